/*
 * One message entry, with addtime and content as public strings plus a UserInfo behind accessors
 * named differently from the field userinfo. As a Gson InstanceCreator it returns a new UserInfo
 * on every call.
 */
package com.zaltador.square2.vo.privatemsg;

import com.zaltador.square2.vo.user.UserInfo;
import com.google.gson.InstanceCreator;

import java.io.Serializable;
import java.lang.reflect.Type;

public class PrivateDetail implements Serializable, InstanceCreator<UserInfo> {


    private static final long serialVersionUID = -7147039123526922290L;

    private UserInfo userinfo;

    public String addtime;

    public String content;

    public UserInfo getUserInfo() {
        return userinfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userinfo = userInfo;
    }

    @Override
    public UserInfo createInstance(Type type) {
        return new UserInfo();
    }

}
