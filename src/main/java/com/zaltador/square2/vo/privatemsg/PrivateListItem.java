/*
 * One entry of a private-message list, exposed entirely through public fields: fromuserid,
 * messagecount, addtime, content and a nested UserInfo.
 */
package com.zaltador.square2.vo.privatemsg;

import com.zaltador.square2.vo.user.UserInfo;
import com.google.gson.InstanceCreator;

import java.io.Serializable;
import java.lang.reflect.Type;

public class PrivateListItem implements Serializable, InstanceCreator<UserInfo> {


    private static final long serialVersionUID = -2871822433011289573L;

    /**
     * The two constant strings equal the names of the fields below; keep them in step if either
     * field is renamed.
     */
    public final static String Node_From_User_Id = "fromuserid";

    public final static String Node_Msg_Count = "messagecount";


    public String fromuserid;
    public String messagecount;
    public String addtime;
    public String content;

    public UserInfo userinfo;


    @Override
    public UserInfo createInstance(Type type) {
        return null;
    }

}
