/*
 * Response state that carries one public GroupInfo. As a Gson InstanceCreator it returns a fresh,
 * empty GroupInfo on each call.
 */
package com.zaltador.square2.vo.group;

import com.zaltador.square2.vo.ResponseState;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class GroupInfoResult extends ResponseState implements InstanceCreator<GroupInfo> {


    private static final long serialVersionUID = 5831382744978009877L;

    public GroupInfo groupinfo;

    @Override
    public GroupInfo createInstance(Type type) {
        return new GroupInfo();
    }


}
