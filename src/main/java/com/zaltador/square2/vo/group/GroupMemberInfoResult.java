/*
 * Response state carrying a public list of GroupMemberInfo. Its Gson InstanceCreator hands out a
 * new ArrayList with initial capacity 6 on each call, which presizes the list without capping it.
 */
package com.zaltador.square2.vo.group;

import com.zaltador.square2.vo.ResponseState;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GroupMemberInfoResult extends ResponseState implements InstanceCreator<List<GroupMemberInfo>> {


    private static final long serialVersionUID = -8909328143659879649L;

    public List<GroupMemberInfo> groupuserlist;

    @Override
    public List<GroupMemberInfo> createInstance(Type type) {
        return new ArrayList<GroupMemberInfo>(6);
    }


}
