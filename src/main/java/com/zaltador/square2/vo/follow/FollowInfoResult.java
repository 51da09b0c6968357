/*
 * Wraps a response that carries a list of FollowInfo records. As a Gson InstanceCreator it returns
 * a new ArrayList with initial capacity 10, which presizes the list but does not cap it.
 */
package com.zaltador.square2.vo.follow;

import com.zaltador.square2.vo.ResponseState;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FollowInfoResult extends ResponseState implements InstanceCreator<List<FollowInfo>> {


    private static final long serialVersionUID = 2806030770318717480L;

    private List<FollowInfo> followlist;

    @Override
    public List<FollowInfo> createInstance(Type type) {
        return new ArrayList<FollowInfo>(10);
    }


    /**
     * With no setter and a private field, the list can only be filled reflectively, as Gson does;
     * it stays null until then.
     */
    public List<FollowInfo> getFollowlist() {
        return followlist;
    }

}
