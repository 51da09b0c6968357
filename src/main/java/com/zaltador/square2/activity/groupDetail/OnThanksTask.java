/*
 * Mirrors the cancel task but adds a thanks for a group. The toggle is locked while the request
 * runs and unlocked afterwards. Success, failure or a server exception is reported to the handler,
 * and any result other than success unchecks the toggle again.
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

public class OnThanksTask extends BaseAsyncTask<String, Void> {

	private CompoundButton buttonView;
	
	protected OnThanksTask(Context ctx, Handler handler, CompoundButton view) {
		super(ctx, handler);
		this.buttonView = view;
	}

	@Override
	protected void onPreExecute() {
		buttonView.setClickable(false);
	}

	@Override
	protected Integer doInBackground(String... params) {
		final int SUCCESS = 1;
		final int FAIL = 2;
		final int COMMON_ERROR = 3;

		int ret = COMMON_ERROR;
		
		// If no group id is passed, nothing is requested and the result stays COMMON_ERROR.
		if (params != null && params.length != 0) {
			final SharePrefHelper prefHelper = SharePrefHelper.getInstance(ctx);
			String sid = prefHelper.readData("sessionId",
					null);
			
			String httpRet = doHttpPost(UrlConfig.getThanksGroupURL(), "sid=" + sid
					+ "&groupid=" + params[0]);

			ResponseState result = JsonUtil.jsonToBean(
					httpRet, ResponseState.class);

			if (result == null) {
				sendMsg(App.ServerException, null);
				ret = COMMON_ERROR;
			} else {
				String errcode = result.getErrCode();
				// "0" is success. Any other code becomes an int, whose message text travels with
				// ThanksFail.
				if (errcode.equals("0")) {
					sendMsg(App.ThanksSucc, null);
					ret = SUCCESS;
				} else {
					String errmsg = App.getErrMsgByCode(Integer
							.parseInt(errcode));
					sendMsg(App.ThanksFail, errmsg);
					ret = FAIL;
				}
			}

		}

		return ret;
	}

	@Override
	protected void onPostExecute(Integer result) {
		buttonView.setClickable(true);
		// the request failed or got no reply, so restore the unchecked state
		if (result != SUCC)
			buttonView.setChecked(false);
	}

}
