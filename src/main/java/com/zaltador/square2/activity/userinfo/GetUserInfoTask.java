/*
 * Loads the current user's detailed profile using the session id and caches part of it before
 * reporting. After Authorize supplies the session id, the response is parsed into
 * UserDetailInfoResult. On code "0" the area, gender, nickname and introduction are written to
 * shared preferences before GetUserInfoSucc is posted, so the preferences are already updated when
 * the handler sees the data. Other codes post GetUserInfoError, and a null response posts
 * NetException.
 */
package com.zaltador.square2.activity.userinfo;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.user.UserDetailInfo;
import com.zaltador.square2.vo.user.UserDetailInfoResult;

public class GetUserInfoTask extends
		BaseAsyncTask<String, String> {

	public GetUserInfoTask(Context ct, Handler h) {
		super(ct, h);
	}

	@Override
	protected void onPreExecute() {
		String msg = ctx.getString(R.string.square_data_loading);
		showBusyDialog(msg);
	}

	@Override
	protected Integer doInBackground(String... params) {
		Authorize au = new Authorize(ctx, handler);
		String sid = au.getSessionIdIfOutdate();

		UserDetailInfoResult userinfo = getLastestInfo(sid);
		if (userinfo == null) {
			return 2;
		}

		String code = userinfo.getErrCode();
		if (code.equals("0")) {
			saceUserInfo(userinfo.getUserInfo());
			sendMsg(App.GetUserInfoSucc, userinfo.getUserInfo());
			return 1;
		} else {
			String errMsg = App.getErrMsgByCode(Integer.parseInt(code));
			sendMsg(App.GetUserInfoError, errMsg);
			return 2;
		}
	}

	private void saceUserInfo(UserDetailInfo info) {
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		pref.writeData("areaid", info.getAreaid());
		// The area is stored as province-city, the same form EditUserInfoActivity shows and later
		// splits on the dash.
		pref.writeData("area", new StringBuilder()
		.append(info.getProvince()).append("-")
		.append(info.getCity()).toString());
		pref.writeData("gender", info.getGender());
		pref.writeData("nickName", info.getUserName());
		pref.writeData("introduce", info.getIntroduce());
	}

	private UserDetailInfoResult getLastestInfo(String sid) {
		NetAccessUtil netServ = NetAccessUtil.getInstance(ctx);
		String url = UrlConfig.getMyInfoURL();
		String responseText = netServ.doHttpPost(url, "sid="+sid);
		if (responseText == null) {
			sendMsg(App.NetException, null);
			return null;
		} else {
			return JsonUtil.jsonToBean(responseText,
					UserDetailInfoResult.class);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		dimissDialog();
	}
}
