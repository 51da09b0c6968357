/*
 * Asks the server to withdraw a thanks for a group and keeps a toggle button in step with that
 * request. The button is made unclickable before the request and clickable again when it ends, so
 * no second toggle can start an overlapping request. The outcome goes to the handler through
 * sendMsg, and any result other than success puts the button back to checked.
 */
package com.zaltador.square2.activity.groupDetail;

import android.content.Context;
import android.os.Handler;
import android.widget.CompoundButton;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.ResponseState;

public class OnCancleThanksTask extends BaseAsyncTask<String, Void> {

	private CompoundButton buttonView;
	
	protected OnCancleThanksTask(Context ctx, Handler handler, CompoundButton view) {
		super(ctx, handler);
		this.buttonView = view;
	}

	@Override
	protected void onPreExecute() {
		buttonView.setClickable(false);
	}

	@Override
	protected Integer doInBackground(String... params) {
		// These are the task's own result codes. A null or empty parameter array leaves ret at
		// COMMON_ERROR, and then no request or message is sent.
		final int SUCCESS = 1;
		final int FAIL = 2;
		final int COMMON_ERROR = 3;

		int ret = COMMON_ERROR;
		
		if (params != null && params.length != 0) {
			final SharePrefHelper prefHelper = SharePrefHelper.getInstance(ctx);
			String sid = prefHelper.readData("sessionId",
					null);
			
			// Only params[0] is used, as the group id. The session id is read from preferences on
			// every run.
			String httpRet = doHttpPost(UrlConfig.getCnacleThanksGroupURL(), "sid=" + sid
					+ "&groupid=" + params[0]);

			ResponseState result = JsonUtil.jsonToBean(
					httpRet, ResponseState.class);

			if (result == null) {
				sendMsg(App.ServerException, null);
				ret = COMMON_ERROR;
			} else {
				String errcode = result.getErrCode();
				// An error code of "0" means success. Any other code is parsed as an integer and
				// mapped to a message text, which is sent with the failure.
				if (errcode.equals("0")) {
					sendMsg(App.CancleThanksSucc, null);
					ret = SUCCESS;
				} else {
					String errmsg = App.getErrMsgByCode(Integer
							.parseInt(errcode));
					sendMsg(App.CancleThanksFail, errmsg);
					ret = FAIL;
				}
			}

		}

		return ret;
	}

	@Override
	protected void onPostExecute(Integer result) {
		buttonView.setClickable(true);
		// the request failed or got no reply, so restore the checked state
		if (result != SUCC)
			buttonView.setChecked(true);
	}

}
