/*
 * Holds a follow-check response: the inherited response state plus a list of FollowState entries.
 * As a Gson InstanceCreator it yields a new empty ArrayList for that list type.
 */
package com.zaltador.square2.vo.follow;

import com.zaltador.square2.vo.ResponseState;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CheckResult extends ResponseState implements InstanceCreator<List<FollowState>> {


    private static final long serialVersionUID = -1941009998223328278L;

    private List<FollowState> withusers;

    @Override
    public List<FollowState> createInstance(Type type) {
        return new ArrayList<FollowState>();
    }

    /**
     * Returns the field itself, not a copy, so changes made by a caller show up here; it stays
     * null until deserialization fills it.
     */
    public List<FollowState> getFollowState() {
        return withusers;
    }

}
