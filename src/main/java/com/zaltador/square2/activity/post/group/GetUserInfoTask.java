/*
 * Asks the server for name suggestions that match one typed key, and reports them through the
 * handler as a list of UserInfo. doInBackground returns 1 on success, 2 on any network, parse or
 * server error, and 3 when the key is missing or empty. Every outcome except 3 sends a message.
 * Suggestions of both the user and the group type become UserInfo so the user adapter can show
 * them.
 */
package com.zaltador.square2.activity.post.group;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.AutoListInfo;
import com.zaltador.square2.vo.AutoListResult;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * desc : 获取用户数据任务
 * 
 */
public class GetUserInfoTask extends BaseAsyncTask<String, Void> {

    /**
     * Sent as the limit parameter of each request.
     */
    public final int MaxSize = 8;

    protected GetUserInfoTask(Context ctx, Handler handler) {
        super(ctx, handler);
    }

    @Override
    protected Integer doInBackground(String... params) {

        int result = 2;
        if (params == null || params.length == 0) {
            // Returns 3 without making a request or sending a message.
            return 3;
        }
        String key = params[0];
        if ("".equals(key)) {
            return 3;
        }
        // NetAccessUtil encodes the key before it is placed in the body, which reads
        // "limit=8&key=" followed by the encoded key.
        String urlParams = "limit=" + MaxSize + "&key=" + NetAccessUtil.encode(key);
        String jsonString = doHttpPost(UrlConfig.getUserNameSuggestURL(), urlParams);
        // A null body is reported as ServerException before any parsing.
        if (jsonString == null) {
            sendMsg(App.ServerException, null);
            return 2;
        }

        AutoListResult autoListBean = JsonUtil.jsonToBean(jsonString, AutoListResult.class);
        if (null == autoListBean) {
            result = 2;
            sendMsg(App.ServerException, null);
        } else {
            String errorCode = autoListBean.getErrCode();
            // Code "0" sends GetAutoUserTextSucc with the converted list, which is null when the
            // server returned no suggestions.
            if (errorCode.equals("0")) {
                List<AutoListInfo> autoInfoList = autoListBean.getAutoInfoList();
                List<UserInfo> userList = getAutoDataList(autoInfoList);
                result = 1;
                sendMsg(App.GetAutoUserTextSucc, userList);
            } else {
                String errorInfo = App.getErrMsgByCode(Integer.parseInt(errorCode));
                result = 2;
                sendMsg(App.GetAutoUserTextFail, errorInfo);
            }
        }
        return result;
    }

    /**
     * Returns null for a null or empty input. Each entry keeps its id; user entries take username
     * and face, group entries take group name and logo, and any other type keeps only the id. One
     * user entry and one group entry give two UserInfo objects in the same order.
     */
    private List<UserInfo> getAutoDataList(List<AutoListInfo> autoInfoList) {
        List<UserInfo> userList = null;
        if (null != autoInfoList) {
            int len = autoInfoList.size();
            if (len != 0) {
                userList = new ArrayList<UserInfo>(len);
                for (int i = 0; i < len; i++) {
                    AutoListInfo info = autoInfoList.get(i);
                    UserInfo user = new UserInfo();
                    user.setId(info.getId());
                    if ("user".equals(info.getType())) {
                        user.setUsername(info.getUsername());
                        user.setFace(info.getFace());
                    } else if ("group".equals(info.getType())) {
                        user.setUsername(info.getGroupname());
                        user.setFace(info.getGrouplogo());
                    }
                    userList.add(user);
                }

                // The source list is emptied after copying, so the caller's list is changed.
                autoInfoList.clear();
            }
        }
        return userList;
    }

    /**
     * Both checks read the AsyncTask status, so a task not yet started is neither running nor
     * finished.
     */
    public boolean isTaskFinish() {
        return (getStatus() == AsyncTask.Status.FINISHED);
    }

    public boolean isRunning() {
        return (getStatus() == AsyncTask.Status.RUNNING);
    }
}
