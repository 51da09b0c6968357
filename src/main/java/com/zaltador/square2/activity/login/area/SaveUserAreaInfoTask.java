/*
 * Saves the activity's list of places one entry at a time. New entries go to the add URL and the
 * rest go to the update URL, each carrying the session id. The task stops at the first failure and
 * reports EditUserInfoSucc only after every submitted entry returned code "0". An empty list, or
 * one with no district ids at all, also counts as success.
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
import com.zaltador.square2.vo.user.UserLocalInfo;

import java.util.List;

public class SaveUserAreaInfoTask extends BaseAsyncTask<List<UserLocalInfo>, String> {
    public SaveUserAreaInfoTask(Context ctx, Handler handler) {
        super(ctx, handler);
    }

    @Override
    protected void onPreExecute() {
        showBusyDialog("正在提交");
    }

    @Override
    protected Integer doInBackground(List<UserLocalInfo>... params) {
        if (params.length < 1) {
            sendMsg(App.EditUserInfoFail, "参数错误，编辑用户信息失败");
            return FAIL;
        }
        Authorize auth = new Authorize(ctx, handler);
        String sid = auth.getSessionIdIfOutdate();
        List<UserLocalInfo> areaList = params[0];
        // Entries are sent in list order. If the third one fails, the first two are already saved
        // on the server while the handler gets the failure.
        for (int i = 0; i < areaList.size(); i++) {
            String json;
            UserLocalInfo info = areaList.get(i);
            // 未选择区县的常用地不提交
            if (info.getDistrict_areaid() != null) {
                // The activity sets newAdd on rows it creates, and entries without that flag go to
                // the update URL.
                if (info.isNewAdd()) {
                    json = saveArea(info, sid);
                } else {
                    json = updateArea(info, sid);
                }
                // A missing reply ends the whole save with EXCEP, so the entries after this one
                // are not sent.
                if (json == null) {
                    sendMsg(App.NetException, null);
                    return EXCEP;
                }
                ResponseStateLocal resp = JsonUtil.jsonToBean(json,
                        ResponseStateLocal.class);
                if (resp == null) {
                    sendMsg(App.NetException, null);
                    return FAIL;
                }
                String code = resp.getErrCode();

                if (code.equals("0")) {
                    continue;
                } else {
                    String errMsg = App.getErrMsgByCode(Integer.parseInt(code));
                    sendMsg(App.EditUserInfoFail, errMsg);
                    return FAIL;
                }
            }
        }
        sendMsg(App.EditUserInfoSucc, null);
        return SUCC;
    }

    protected String saveArea(UserLocalInfo info ,String sid) {
        // The session id is written into the entry itself before serialising, so the entry keeps
        // that value afterwards.
        info.setUserid(sid);
        return doHttpPost(info);
    }
    protected String updateArea(UserLocalInfo info ,String sid) {
        info.setUserid(sid);
        return doHttpPostUpdate(info);
    }

    private String doHttpPost(UserLocalInfo info) {
        NetAccessUtil netServ = NetAccessUtil.getInstance(ctx);
        String url = UrlConfig.getAddLocation();
        // Adds use toString and updates use infoToString, so the two requests serialise the entry
        // differently.
        return netServ.doHttpPost(url, info.toString());
    }
    private String doHttpPostUpdate(UserLocalInfo info) {
        NetAccessUtil netServ = NetAccessUtil.getInstance(ctx);
        String url = UrlConfig.getUpdateLocation();
        return netServ.doHttpPost(url, info.infoToString());
    }
    @Override
    protected void onPostExecute(Integer result) {
        dimissDialog();
    }
}
