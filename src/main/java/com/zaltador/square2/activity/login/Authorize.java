/*
 * Obtains and refreshes the session id stored as "sessionId" in SharePrefHelper by sending the
 * stored "accesstoken" to the server. getSessionIdIfOutdate checks an existing sid and keeps it
 * when the check fails. getNewSessionId asks for a fresh sid and gives null on failure. Both post
 * through doHttpPost, turn the JSON reply into a UserAuthorizeResult, and report problems as
 * messages to the Handler passed in. Because doHttpPost returns its reply directly, the tasks in
 * this package call these methods from doInBackground.
 */
package com.zaltador.square2.activity.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.user.UserAuthorizeResult;

public class Authorize {

    private Context ctx = null;
    private Handler handler;

    public Authorize(Context context, Handler handler) {
        this.ctx = context;
        this.handler = handler;
    }

    /**
     * 检查本地保存的sid，<br>
     * 1.有accesstoken:向服务器校验sid，返回服务器给出的sid，失败时返回原sid<br>
     * 2.无accesstoken:通知未登录，返回null <br>
     * 
     * @return sessionid
     */
    public String getSessionIdIfOutdate() {
        String sid = null;
        SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
        // The stored sid is read first so it can be sent for checking and kept as the fallback
        // value.
        sid = pref.readData("sessionId", null);

        String accesstoken = pref.readData("accesstoken",
                null);

        if (accesstoken != null) {
            sid = this.getSessionIdIfOutdate(sid, accesstoken);
            App.debugLog(this.toString(), "SESSION_ID refreshed");
            // Written back even when the server check failed; in that case it is the same sid that
            // was read.
            pref.writeData("sessionId", sid);
        } else {
            // Without a token no request is made. The handler gets AuthorizeError, and the stored
            // sid is left untouched.
            handler.sendEmptyMessage(App.AuthorizeError);
            sid = null;
        }

        return sid;
    }

    /**
     * Returns the server's sid only when errCode is "0" and a sid is present. A missing reply,
     * unparsable JSON or any other code returns the sid passed in. Example: a reply with errCode
     * "0" but no sid gives back the caller's sid.
     */
    public String getSessionIdIfOutdate(String sid, String accesstoken) {
        String url = UrlConfig.getCheckSessionIdURL();
        String param = "accesstoken=" + accesstoken + "&sid=" + sid;

        // 访问接口
        String result = doHttpPost(url, param);

        // For a null reply this also sends NetException to the handler.
        UserAuthorizeResult authorizeResult = analyPostResult(result);

        // 服务器返回有效sid时使用该sid
        if (authorizeResult != null) {
            String errCode = authorizeResult.getErrCode();
            String resultSid = authorizeResult.sid;
            if (errCode.equals("0") && resultSid != null) {
                return resultSid;
            }
        }

        return sid;
    }

    /***
     * 该方法通过本地保存的accesstoken获取新的sessionid
     * 
     * @return sessionid 失败返回null
     */
    public String getNewSessionId() {
        SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
        String accesstoken = pref.readData("accesstoken",
                null);
        return getNewSessionId(accesstoken);
    }

    public String getNewSessionId(String accesstoken) {

        // 获取服务器超时后得新的sessionid
        String url = UrlConfig.getSessionIdURL();
        String param = "accesstoken=" + accesstoken;

        String result = doHttpPost(url, param);
        String resultSid = null;
        // Checked here so analyPostResult is skipped; either way a missing reply produces a single
        // NetException message.
        if (result == null) {
            handler.sendEmptyMessage(App.NetException);
            resultSid = null;
        } else {
            UserAuthorizeResult authorizeResult = analyPostResult(result);
            // handleAuthorizeResult returns null for an unparsable reply or a non-zero code, so
            // null means failure to the caller.
            resultSid = handleAuthorizeResult(authorizeResult);
        }
        return resultSid;
    }

    // CHECKSTYLE:OFF
    private String doHttpPost(String url, String param) {
        NetAccessUtil netServ = NetAccessUtil.getInstance(ctx);
        return netServ.doHttpPost(url, param);
    }

    /**
     * Maps the raw reply to UserAuthorizeResult through JsonUtil; when there was no reply it first
     * sends NetException and returns null.
     */
    private UserAuthorizeResult analyPostResult(String result) {
        UserAuthorizeResult authorizeResult = null;

        if (result == null) {
            handler.sendEmptyMessage(App.NetException);
            authorizeResult = null;
        } else {
            authorizeResult = JsonUtil.jsonToBean(
                    result, UserAuthorizeResult.class);
        }

        return authorizeResult;
    }

    private String handleAuthorizeResult(UserAuthorizeResult authorizeResult) {
        String returnStr = null;

        if (authorizeResult != null) {
            String errCode = authorizeResult.getErrCode();
            // A "0" code returns the sid field, which may itself be null. Any other code must be
            // numeric for Integer.parseInt, and the text from App.getErrMsgByCode travels as the
            // Message obj with what set to AuthorizeError.
            if (errCode.equals("0")) {
                returnStr = authorizeResult.sid;
            } else {
                String statusString = App
                        .getErrMsgByCode(Integer.parseInt(errCode));
                Message msg = Message.obtain(this.handler, App.AuthorizeError, statusString);
                this.handler.sendMessage(msg);
            }
        }
        return returnStr;
    }
    // CHECKSTYLE:ON

}
