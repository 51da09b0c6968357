/*
 * Holds a private message to send and renders it as a form-style query string through toString.
 */
package com.zaltador.square2.vo.privatemsg;

import com.zaltador.square2.utils.NetAccessUtil;

public class PostPrivateMsg {
    /**
     * 用户ID
     */
    public String uid;
    /**
     * Session ID
     */
    public String sid;
    /**
     * 私信内容
     */
    public String content;

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        // Null ids become empty values rather than the text null. uid goes out under the key
        // userid, and only content passes through NetAccessUtil.encode.
        sb.append("sid=").append(nullToString(sid));
        sb.append("&userid=").append(nullToString(uid));
        sb.append("&content=").append(NetAccessUtil.encode(content));

        return sb.toString();
    }

    protected Object nullToString(Object t) {

        if (t == null)
            return "";

        return t;
    }

}
