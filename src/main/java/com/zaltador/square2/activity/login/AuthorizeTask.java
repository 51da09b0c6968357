/*
 * Runs the login step in the background in one of two modes, chosen by the arguments to execute.
 * With no arguments it exchanges the stored accesstoken for a new sid through Authorize. With an
 * account and a password it posts the credentials and stores the returned accesstoken, sid and
 * userId. doInBackground returns a FLAG_ value, and onPostExecute closes the busy dialog opened in
 * onPreExecute and turns that flag into a LoginSucc or AuthorizeError message.
 */
package com.zaltador.square2.activity.login;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.user.UserAuthorizeResult;

public class AuthorizeTask extends BaseAsyncTask<String, String> {
    private SharePrefHelper pref;

    private static final int FLAG_ACCESSTOKEN_EMPTY = 3;
    private static final int FLAG_SESSIONID_DONE = 1;
    private static final int FLAG_SESSIONID_FAIL = 2;

    public AuthorizeTask(Context c, Handler h) {
        super(c, h);
        pref = SharePrefHelper.getInstance(c);
    }

    @Override
    protected void onPreExecute() {
        showBusyDialog("登录中，请稍候...");
    }

    @Override
    protected Integer doInBackground(String... params) {
        int status = 0;
        String accesstoken = null;
        // With arguments, both params[0] and params[1] are read, so a login call must pass the
        // account and then the password.
        if (params == null || params.length == 0) {
            accesstoken = pref.readData("accesstoken", null);
            // An empty token is treated like a missing one and ends with FLAG_ACCESSTOKEN_EMPTY
            // before any request is made.
            if (accesstoken == null || accesstoken.equals("")) {
                return FLAG_ACCESSTOKEN_EMPTY;
            } else {
                status = getSessionId(accesstoken);
            }
        } else {
            status = getAccesstoken(params[0], params[1]);
        }
        return status;
    }

    /**
     * @param accesstoken
     * @return 1：获取sessionId成功， 2：sessionId为NULL
     */
    protected int getSessionId(String accesstoken) {
        // Authorize shares this task's handler, so its NetException and AuthorizeError messages
        // reach the same receiver.
        Authorize auth = new Authorize(ctx, handler);
        String sessionId = auth.getNewSessionId(accesstoken);
        int result = FLAG_SESSIONID_DONE;
        if (sessionId != null) {
            // The stored sid is replaced only on success, so a failed refresh keeps the previous
            // value.
            pref.writeData("sessionId", sessionId);
        } else {
            result = FLAG_SESSIONID_FAIL;
        }
        return result;
    }

    protected int getAccesstoken(String account, String passwd) {

        String url = UrlConfig.getAuthorizeURL();
        // Both values go through NetAccessUtil.encode before being joined into the form body.
        String param = "username=" + NetAccessUtil.encode(account) + "&password=" + NetAccessUtil.encode(passwd);

        String result = doHttpPost(url, param);

        return handlePostResult(result);
    }

    /**
     * Starts as FLAG_SESSIONID_FAIL and becomes FLAG_SESSIONID_DONE only for code "0". No reply
     * sends NetException, and an unparsable reply sends ServerException. Any other code sends
     * LoginFail with the text looked up for that numeric code.
     */
    private int handlePostResult(String result) {

        int status = FLAG_SESSIONID_FAIL;

        if (result == null) {
            sendMsg(App.NetException, null);
            return status;
        }

        UserAuthorizeResult loginResult = JsonUtil
                .jsonToBean(result, UserAuthorizeResult.class);

        if (loginResult == null) {
            sendMsg(App.ServerException, null);
            return status;
        }
        String errCode = loginResult.getErrCode();

        if ("0".equals(errCode)) {
            saveLigonInfo(loginResult);
            status = FLAG_SESSIONID_DONE;
        } else {
            String statusString = App.getErrMsgByCode(Integer.parseInt(errCode));
            sendMsg(App.LoginFail, statusString);
        }
        return status;
    }

    private void saveLigonInfo(UserAuthorizeResult loginResult) {
        // Each field is stored only when present, so a reply without one keeps the earlier saved
        // value.
        if (loginResult.accesstoken != null) {
            pref.writeData("accesstoken", loginResult.accesstoken);
        }

        if (loginResult.sid != null) {
            pref.writeData("sessionId", loginResult.sid);
        }

        if (loginResult.userid != null) {
            pref.writeData("userId", loginResult.userid);
        }
        // LoginActivity.setDefaultAccount prefills the e-mail only when this account type is
        // stored.
        pref.writeData("accountType", "nomal_account");
        App.Config.IsLogined = true;
    }

    @Override
    protected void onPostExecute(Integer result) {
        dimissDialog();
        // Flag 2 sends nothing here, because any messages for it were sent during the background
        // work.
        if (result == FLAG_SESSIONID_DONE) {
            sendMsg(App.LoginSucc, null);
        } else if (result == FLAG_ACCESSTOKEN_EMPTY) {
            sendMsg(App.AuthorizeError, null);
        }
    }
}
