/*
 * Response state carrying a list of PrivateDetail entries, read and written through
 * get/setPrivateDetailList although the field is named messagelistinfo. As a Gson InstanceCreator
 * it supplies a new ArrayList presized to 10.
 */
package com.zaltador.square2.vo.privatemsg;

import com.zaltador.square2.vo.ResponseState;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PrivateDeatilListResult extends ResponseState implements
        InstanceCreator<List<PrivateDetail>> {

    private static final long serialVersionUID = -3967914001265498397L;

    private List<PrivateDetail> messagelistinfo;

    @Override
    public List<PrivateDetail> createInstance(Type type) {
        return new ArrayList<PrivateDetail>(10);
    }

    public List<PrivateDetail> getPrivateDetailList() {
        return messagelistinfo;
    }

    /**
     * Stores the given list as it is, without copying it.
     */
    public void setPrivateDetailList(List<PrivateDetail> detail) {
        this.messagelistinfo = detail;
    }

}
