/*
 * Sends the edited profile to the server in the background and reports the outcome to the handler
 * as a message. The session id is refreshed through Authorize and set on the info. The info's
 * string form is then posted, together with the temporary face image when that file exists. An
 * error code of "0" posts EditUserInfoSucc with the same info and deletes the image; other codes
 * post EditUserInfoFail with the mapped text, and a missing or unparsable response posts
 * NetException.
 */
package com.zaltador.square2.activity.userinfo;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.ResponseState;
import com.zaltador.square2.vo.user.UserEditInfo;

import java.io.File;

public class EditUserInfoTask extends
		BaseAsyncTask<UserEditInfo, String> {

	public EditUserInfoTask(Context ctx, Handler handler) {
		super(ctx, handler);
	}

	@Override
	protected void onPreExecute() {
		showBusyDialog("正在提交用户信息");
	}

	@Override
	protected Integer doInBackground(UserEditInfo... params) {
		if (params.length < 1) {
			sendMsg(App.EditUserInfoFail, "参数错误，编辑用户信息失败");
			return 2;
		}

		Authorize au = new Authorize(ctx, handler);
		String sid = au.getSessionIdIfOutdate();
		UserEditInfo info = params[0];
		info.setSid(sid);

		File upImgFile = getUploadImg();
		String json;
		if (upImgFile.exists()) {
			json = doHttpPost(info, upImgFile);
		} else {
			json = doHttpPost(info, null);
		}

		if (json == null) {
			sendMsg(App.NetException, null);
			return 3;
		}

		ResponseState resp = JsonUtil.jsonToBean(json,
				ResponseState.class);
		if (resp == null) {
			sendMsg(App.NetException, null);
			return 2;
		} 
		String code = resp.getErrCode();
		if (code.equals("0")) {
			sendMsg(App.EditUserInfoSucc, info);
			// The image is deleted only after success, so after a failure it stays in place for
			// the next save.
			if (upImgFile.exists()) upImgFile.delete();
			return 1;
		} else {
			// The error code is parsed as an integer to look up its message.
			String errMsg = App.getErrMsgByCode(Integer.parseInt(code));
			sendMsg(App.EditUserInfoFail, errMsg);
			return 2;
		}
	}

	private File getUploadImg() {
		return new File(PackageParam.UploadImgFile);
	}

	private String doHttpPost(UserEditInfo info, File imgFile) {
		NetAccessUtil netServ = NetAccessUtil.getInstance(ctx);
		String url = UrlConfig.getEditableURL();
		return netServ.doHttpPost(url, info.toString(),
				"facefile", imgFile);
	}

	@Override
	protected void onPostExecute(Integer result) {
		dimissDialog();
	}

}
