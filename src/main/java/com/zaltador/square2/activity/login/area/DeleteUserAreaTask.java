/*
 * Deletes one saved place on the server by its id, using the session id from Authorize. It reports
 * DeleteAreaSucc or DeleteAreaFail to the handler, or NetException when no usable reply came back.
 */
package com.zaltador.square2.activity.login.area;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.ResponseStateLocal;

public class DeleteUserAreaTask extends BaseAsyncTask<String, String>{

    public DeleteUserAreaTask(Context ctx, Handler handler) {
        super(ctx, handler);
    }

    @Override
    protected void onPreExecute() {
        showBusyDialog("正在删除");
    }

    @Override
    protected Integer doInBackground(String... params) {
        // With no id it reports EditUserInfoFail, which the activity shows as a save failure.
        if (params.length < 1) {
            sendMsg(App.EditUserInfoFail, "参数错误，编辑用户信息失败");
            return FAIL;
        }
        Authorize auth = new Authorize(ctx, handler);
        String sid = auth.getSessionIdIfOutdate();
        String localId = params[0];
        String json = doHttpPostDelete(localId,sid);
        if (json == null) {
            sendMsg(App.NetException, null);
            return EXCEP;
        }
        ResponseStateLocal resp = JsonUtil.jsonToBean(json,
                ResponseStateLocal.class);
        // An unparseable reply is reported like a missing one, but it returns FAIL instead of
        // EXCEP.
        if (resp == null) {
            sendMsg(App.NetException, null);
            return FAIL;
        }
        String code = resp.getErrCode();

        if (code.equals("0")) {
            sendMsg(App.DeleteAreaSucc, null);
            return SUCC;
        } else {
            // The non-zero code is mapped to a message for the failure toast.
            String errMsg = App.getErrMsgByCode(Integer.parseInt(code));
            sendMsg(App.DeleteAreaFail, errMsg);
            return FAIL;
        }
    }

    private String doHttpPostDelete(String localid,String sid) {
        NetAccessUtil netServ = NetAccessUtil.getInstance(ctx);
        String url = UrlConfig.getDeleteLocation();
        // The body is sid=<session>&localid=<id>, posted to the delete URL.
        String param = "sid=" + sid + "&localid=" + localid;
        return netServ.doHttpPost(url, param);
    }
    @Override
    protected void onPostExecute(Integer result) {
        dimissDialog();
    }
}
