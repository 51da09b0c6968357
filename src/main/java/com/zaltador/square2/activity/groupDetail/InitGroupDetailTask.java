/*
 * Loads one group's details in the background while a busy dialog is shown. The first param is the
 * group id, and the request also asks for tag info. On success it sends GetGroupInfoSucc with the
 * group. For a logged-in user it then starts a follow-state check and fetches the thanks state,
 * sending CheckThanksSucc with the raw result string. In that case the task's status comes from
 * the thanks step.
 */
package com.zaltador.square2.activity.groupDetail;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.userinfo.followinfo.CheckFollowState;
import com.zaltador.square2.activity.userinfo.followinfo.FollowType;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.CheckThanksResult;
import com.zaltador.square2.vo.group.GroupInfoResult;

public class InitGroupDetailTask extends BaseAsyncTask<String, String> {

	protected InitGroupDetailTask(Context ctx, Handler handler) {
		super(ctx, handler);
	}

	@Override
	protected void onPreExecute() {
		showBusyDialog("数据加载中");
	}

	@Override
	protected Integer doInBackground(String... params) {
		int status;
		// No request is made and no message is sent in this case; the task just ends with EXCEP.
		if (params == null || params.length == 0) {
			status = EXCEP; // 参数值为空或者个数为0时，不请求后台service
		} else {
			String groupId = params[0];
			String json = doHttpPost(UrlConfig.getGroupInfoURL(), "groupid="
					+ groupId + "&taginfo=1");
			// A null reply from the post is treated as a network failure.
			if (json == null) {
				sendMsg(App.NetException, null);
				status = FAIL;
			} else {
				GroupInfoResult result = JsonUtil.jsonToBean(json,
						GroupInfoResult.class);
				if (result == null) {
					sendMsg(App.ServerException, null);
					return FAIL;
				}
				String code = result.getErrCode();
				if ("0".equals(code)) {
					// The group is sent before the follow and thanks checks, so the screen can
					// fill in first.
					sendMsg(App.GetGroupInfoSucc, result.groupinfo);
					String id = result.groupinfo.getId();
					if(App.Config.IsLogined){
						new CheckFollowState(ctx, handler).check(id, FollowType.FollowGroup);
						// This replaces the status, so a failed thanks check makes the task FAIL
						// even though the group itself loaded.
						status = checkThankState(id);
					}else{
						status = SUCC;
					}
				} else {
					String errString = App.getErrMsgByCode(Integer
							.parseInt(code));
					sendMsg(App.GetTagsErr, errString);
					status = FAIL;
				}
			}
		}
		return status;
	}

	private int checkThankState(String gid) {
		int i;
		// The session id is read from shared preferences under the key "sessionId" and sent as
		// sid.
		String sid = SharePrefHelper.getInstance(ctx).readData("sessionId", null);
		String jsonString = doHttpPost(UrlConfig.getCheckGroupThanksURL(),
				"sid=" + sid + "&groups_id=" + gid);
		CheckThanksResult result = JsonUtil.jsonToBean(jsonString, CheckThanksResult.class);
		if (result == null) {
			sendMsg(App.ServerException, null);
			i = EXCEP;
		} else {
			String code = result.getErrCode();
			if (code.equals("0")) {
				// The result string may hold one flag or several flags separated by commas; the
				// activity checks the thanks button if any flag is "1".
				sendMsg(App.CheckThanksSucc, result.result);
				i = SUCC; //协议处理完全成功
			} else {
				String errmsg = App.getErrMsgByCode(Integer.parseInt(code));
				sendMsg(App.CheckThanksFail, errmsg);
				i = FAIL; //协议执行逻辑错误
			}
		}
		return i;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// The busy dialog is dismissed on every outcome, because this runs whatever status
		// doInBackground returned.
		dimissDialog();
	}

}
