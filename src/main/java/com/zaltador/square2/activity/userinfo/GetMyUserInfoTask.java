/*
 * Fetches the stored user's profile by user id in the background and posts the result to the
 * handler. The id is read from shared preferences and posted to the my-user-info URL, and the JSON
 * is parsed into UserLocalInfoResult. Code "0" posts GetUserInfoSucc with the user info and code
 * "30" posts GetAreaNathing. Any other code posts GetUserInfoError with its mapped text, and a
 * null response posts NetException.
 */
package com.zaltador.square2.activity.userinfo;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.user.UserLocalInfoResult;

public class GetMyUserInfoTask extends
		BaseAsyncTask<String, String> {

	public GetMyUserInfoTask(Context ct, Handler h) {
		super(ct, h);
	}

	@Override
	protected void onPreExecute() {
		String msg = ctx.getString(R.string.square_data_loading);
		showBusyDialog(msg);
	}

	@Override
	protected Integer doInBackground(String... params) {

		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		// With no stored id, uid is null and the request body becomes "userid=null".
		String uid = pref.readData("userId", null);
		App.debugLog("uid", "" + uid);

		UserLocalInfoResult userinfo = getLastestInfo(uid);
		if (userinfo == null) {
			return 2;
		}

		String code = userinfo.getErrCode();
		if (code.equals("0")) {
			sendMsg(App.GetUserInfoSucc, userinfo.getUserInfo());
			return 1;
		} else if (code.equals("30")) {
			sendMsg(App.GetAreaNathing, null);
			return 1;
		} else {
			String errMsg = App.getErrMsgByCode(Integer.parseInt(code));
			sendMsg(App.GetUserInfoError, errMsg);
			return 2;
		}
	}

	private UserLocalInfoResult getLastestInfo(String uid) {
		NetAccessUtil netServ = NetAccessUtil.getInstance(ctx);
		String url = UrlConfig.getMyUserInfoURL();
		String responseText = netServ.doHttpPost(url, "userid="+uid);
		App.debugLog("result", responseText);
		if (responseText == null) {
			sendMsg(App.NetException, null);
			return null;
		} else {
			return JsonUtil.jsonToBean(responseText,
					UserLocalInfoResult.class);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		dimissDialog();
	}
}
