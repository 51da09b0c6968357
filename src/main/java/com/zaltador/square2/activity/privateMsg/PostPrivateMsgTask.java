/*
 * Sends one private message to the server on a background thread and reports the outcome to the
 * caller's handler. The session id is refreshed into the message before the message is serialized
 * with toString and posted. The JSON reply is parsed into a ResponseState. The busy dialog shown
 * before the request is dismissed when the task finishes, whatever the outcome.
 */
package com.zaltador.square2.activity.privateMsg;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.ResponseState;
import com.zaltador.square2.vo.privatemsg.PostPrivateMsg;

public class PostPrivateMsgTask extends BaseAsyncTask<PostPrivateMsg, Void> {
	protected PostPrivateMsgTask(Context context, Handler han) {
		super(context, han);
	}

	@Override
	protected void onPreExecute() {
		showBusyDialog("发布中...");
	}

	@Override
	protected Integer doInBackground(PostPrivateMsg... params) {
		// The returned state is 1 on success, 2 when the server reports an error code, and 3 for
		// missing parameters or an unreadable reply. onPostExecute ignores it, so callers learn
		// the result only from the handler messages.
		int state = 1;
		if (params.length == 0) {
			sendMsg(App.PostNewPrivateFail, "请求参数异常...");
			state = 3;
		} else {
			PostPrivateMsg msg = params[0];
			Authorize auth = new Authorize(ctx, handler);
			// Filled in before toString so the serialized request carries the current session id.
			String sid = auth.getSessionIdIfOutdate();
			msg.sid = sid;
			String reqString = msg.toString();
			String resp = doHttpPost(UrlConfig.getSendPrivateMsgURL(), reqString);

			ResponseState result = JsonUtil.jsonToBean(resp, ResponseState.class);
			if (result == null) {
				sendMsg(App.ServerException, null);
				state = 3;
			} else {
				String code = result.getErrCode();
				// "0" means success; any other code is turned into message text through
				// App.getErrMsgByCode.
				if (code.equals("0")) {
					sendMsg(App.PostNewPrivateSucc, null);
					state = 1;

				} else {
					String errMsg = App.getErrMsgByCode(Integer.parseInt(code));
					sendMsg(App.PostNewPrivateFail, errMsg);
					state = 2;
				}
			}
		}
		return state;
	}

	@Override
	protected void onPostExecute(Integer result) {
		dimissDialog();
	}
}
