/*
 * Response state for a list of groups: a count held as text plus a list of GroupInfo. Its Gson
 * InstanceCreator gives each list a new ArrayList presized to 10.
 */
package com.zaltador.square2.vo.group;

import com.zaltador.square2.vo.ResponseState;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GroupListResult extends ResponseState implements InstanceCreator<List<GroupInfo>> {


    private static final long serialVersionUID = 5831382744978009877L;

    /**
     * Kept as a String, so callers must parse it before any arithmetic; nothing here checks it
     * against the size of grouplist.
     */
    private String count;

    private List<GroupInfo> grouplist;

    @Override
    public List<GroupInfo> createInstance(Type type) {

        return new ArrayList<GroupInfo>(10);
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }


    public List<GroupInfo> getGrouplist() {
        return grouplist;
    }

    public void setGrouplist(List<GroupInfo> grouplist) {
        this.grouplist = grouplist;
    }

}
