/*
 * Posts caller-supplied form data together with the session id to the submit-area URL, after first
 * refreshing that session id. doInBackground runs Authorize.getSessionIdIfOutdate, then posts,
 * then reports the outcome to the handler with sendMsg. onPostExecute only closes the busy dialog.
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
import com.zaltador.square2.vo.ResponseState;

/**
 * Posts the stored session id and params[0] as the request body. Returns 1 on success, 2 on bad
 * input, an unreadable reply or a server error, and 3 when there is no response.
 */
public class EditUserAreaTask extends BaseAsyncTask<String, String> {

    public EditUserAreaTask(Context ctx, Handler handler) {
        super(ctx, handler);
    }

    @Override
    protected void onPreExecute() {
        showBusyDialog("正在保存");
    }

    @Override
    protected Integer doInBackground(String... params) {
        if (params.length < 1) {
            sendMsg(App.EditUserInfoFail, "参数错误，编辑用户信息失败");
            return FAIL;
        }
        Authorize auth = new Authorize(ctx, handler);
        // The return value is unused. The call matters because it writes the refreshed sid to
        // preferences, which doHttpPost then reads, so it must come first.
        auth.getSessionIdIfOutdate();

        // params[0] is appended as it is after "sid=...&", so it must already be a form-encoded
        // key=value string.
        String infoString = params[0];
        String info = doHttpPost(infoString);
        if (info == null) {
            sendMsg(App.NetException, null);
            return EXCEP;
        } else {
            ResponseState resp = JsonUtil.jsonToBean(info,
                    ResponseState.class);
            // An unparsable reply is reported as NetException yet returns FAIL, not EXCEP.
            if (resp == null) {
                sendMsg(App.NetException, null);
                return FAIL;
            } else {
                String errcode = resp.getErrCode();
                if (errcode.equals("0")) {
                    sendMsg(App.EditUserInfoSucc, null);
                    return SUCC;
                } else {
                    // Any non-"0" code must be numeric, since it is passed to Integer.parseInt for
                    // the message lookup.
                    String msg = App.getErrMsgByCode(Integer.parseInt(errcode));
                    sendMsg(App.EditUserInfoFail, msg);
                    return FAIL;
                }
            }
        }
    }

    private String doHttpPost(String info) {
        NetAccessUtil netServ = NetAccessUtil.getInstance(ctx);

        String url = UrlConfig.getSubmitAreaURL();
        String sessionId = SharePrefHelper.getInstance(ctx).readData("sessionId", "");
        String param = "sid=" + sessionId + "&" + info;
        return netServ.doHttpPost(url, param);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Results were already sent from doInBackground, so only the dialog is closed here.
        dimissDialog();
    }
}
