/*
 * Response state carrying a list of PrivateListItem entries, read and written through
 * get/setPrivateItemList although the field is named messagelist. Its Gson InstanceCreator returns
 * a new ArrayList presized to 6.
 */
package com.zaltador.square2.vo.privatemsg;

import com.zaltador.square2.vo.ResponseState;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PrivateListResult extends ResponseState implements
        InstanceCreator<List<PrivateListItem>> {

    private static final long serialVersionUID = -2686869692808894604L;

    private List<PrivateListItem> messagelist;

    @Override
    public List<PrivateListItem> createInstance(Type type) {
        return new ArrayList<PrivateListItem>(6);
    }

    /**
     * Returns the stored list without copying it; it is null until set or deserialized.
     */
    public List<PrivateListItem> getPrivateItemList() {
        return messagelist;
    }

    public void setPrivateItemList(List<PrivateListItem> itemList) {
        this.messagelist = itemList;
    }

}
