/*
 * Fetches one page of groups for the user's area from the server and parses it into
 * GroupListResult. On success it fills the given adapter and reports GetGroupInfoSucc through the
 * handler. doInBackground builds the request and returns 1 on success or 2 on failure, sending
 * ServerException or GetGroupInfoFail itself. onPostExecute acts only on 1 with a non-null list.
 */
package com.zaltador.square2.activity.post.group;

import android.app.Activity;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.activity.ReflashAbleAysnTask;
import com.zaltador.square2.activity.userinfo.UserInfoHandler;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.HttpCacheDao;
import com.zaltador.square2.db.dao.IDataDao;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.group.GroupInfo;
import com.zaltador.square2.vo.group.GroupListResult;

import java.util.List;

public class GetGroupListTask extends ReflashAbleAysnTask<String, String> {
    private CustomBaseAdapter<GroupInfo> adapter;
    /**
     * Set only by a successful response in doInBackground, and read in onPostExecute.
     */
    private List<GroupInfo> groupList;
    /**
     * Sent as the offset parameter of every request.
     */
    public final int PageSize = 8;

    public GetGroupListTask(Activity ctx, Handler handler, CustomBaseAdapter<GroupInfo> adapter) {
        super(ctx, handler);
        this.adapter = adapter;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(String... params) {
        int result = 2;

        // With no argument the body is "offset=8"; with "2" it becomes "offset=8&page=2".
        String reqParam = "offset=" + PageSize;
        if (params != null && params.length > 0) {
            reqParam += "&page=" + params[0];
        }

        SharePrefHelper sharePref = SharePrefHelper.getInstance(ctx);
        // The stored area id is only passed to UserInfoHandler, which returns the id actually
        // sent. When that result is null, no areaid is added.
        String areaId = sharePref.readData("locate_area_id", null);
        areaId = UserInfoHandler.getInstance().getUserAreaId(ctx, areaId);
        if (areaId != null) {
            reqParam += "&areaid=" + areaId;
        }
        String jsonString = doHttpPost(UrlConfig.getGroupListURL(), reqParam);

        GroupListResult groupResult = JsonUtil.jsonToBean(jsonString, GroupListResult.class);
        // A body that does not parse counts as a server error.
        if (null == groupResult) {
            result = 2;
            sendMsg(App.ServerException, null);
        } else {
            String errorCode = groupResult.getErrCode();
            // Server code "0" means success. Any other code is turned into message text for
            // GetGroupInfoFail.
            if (errorCode.equals("0")) {
                groupList = groupResult.getGrouplist();
                result = 1;
            } else {

                String errorInfo = App.getErrMsgByCode(Integer.parseInt(errorCode));
                result = 2;
                sendMsg(App.GetGroupInfoFail, errorInfo);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == 1 && groupList != null) {
            // The adapter is optional; the success message is sent either way.
            if (adapter != null) {
                adapter.setListData(groupList);
                adapter.notifyDataSetChanged();
            }

            sendMsg(App.GetGroupInfoSucc, groupList);
        }
    }

    @Override
    protected IDataDao getDataDao() {
        return HttpCacheDao.getInstance(ctx);
    }

}
