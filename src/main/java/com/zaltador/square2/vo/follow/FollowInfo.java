/*
 * Describes one follow record, with its followed object held as an embedded FollowObjectInfo and a
 * locally kept isMyFollow flag. As a Gson InstanceCreator it supplies a fresh FollowObjectInfo, so
 * each deserialized record can own its own nested object.
 */
package com.zaltador.square2.vo.follow;

import com.google.gson.InstanceCreator;

import java.io.Serializable;
import java.lang.reflect.Type;

public class FollowInfo implements Serializable, InstanceCreator<FollowObjectInfo> {

    private static final long serialVersionUID = 315296634367176514L;

    private String id;

    private String userid;

    private String followid;

    private int followtype;

    /**
     * Kept as the raw string it arrives as; nothing here parses or validates it as a time.
     */
    private String addtime;

    /**
     * Stored as a raw int code; nothing in this class turns it into a boolean, so callers must
     * compare against the codes themselves.
     */
    private int isfriend; // 0:单向关注 1:双向关注

    private FollowObjectInfo followobjectinfo;

    /**
     * Public, with no accessors and a default of false; no method here sets it, so it holds only
     * what callers assign.
     */
    public boolean isMyFollow = false;

    /**
     * Ignores the requested type and returns a new FollowObjectInfo on every call, so no instance
     * is shared between records.
     */
    @Override
    public FollowObjectInfo createInstance(Type type) {

        return new FollowObjectInfo();
    }


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public String getUserid() {
        return userid;
    }


    public void setUserid(String userid) {
        this.userid = userid;
    }


    public String getFollowid() {
        return followid;
    }


    public void setFollowid(String followid) {
        this.followid = followid;
    }



    public int getFollowtype() {
        return followtype;
    }


    public void setFollowtype(int followtype) {
        this.followtype = followtype;
    }


    public String getAddtime() {
        return addtime;
    }


    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }


    public int getIsfriend() {
        return isfriend;
    }


    public void setIsfriend(int isfriend) {
        this.isfriend = isfriend;
    }


    public FollowObjectInfo getFollowobjectinfo() {
        return followobjectinfo;
    }


    public void setFollowobjectinfo(FollowObjectInfo followobjectinfo) {
        this.followobjectinfo = followobjectinfo;
    }

}
