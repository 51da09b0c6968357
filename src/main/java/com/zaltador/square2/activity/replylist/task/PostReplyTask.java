/*
 * Posts a reply with an ask id and content text, using a freshly obtained session id, then shows
 * toasts based on the returned score info. Fewer than two parameters, no response, or an
 * unparseable reply give 3. A server error gives 2 and PostReplyFail. Success stores scoreInfo for
 * onPostExecute and sends no handler message. onPostExecute acts only on code 1.
 */
package com.zaltador.square2.activity.replylist.task;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.ScoreInfo;
import com.zaltador.square2.vo.reply.ReplyReq;
import com.zaltador.square2.vo.reply.ReplyResult;

public class PostReplyTask extends BaseAsyncTask<String, String> {
	/**
	 * Set on the background thread on success and read by onPostExecute afterwards.
	 */
	private ScoreInfo scoreInfo;
	public PostReplyTask(Context ct, Handler h) {
		super(ct, h);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Integer doInBackground(String... params) {

		int ret;

		if (params.length < 2) {
			ret = 3;
		} else {
			// 获取新的sessionId
			Authorize auth = new Authorize(ctx, handler);
			// Always requests a new session id rather than reusing the stored one.
			String sessionId = auth.getNewSessionId();

			// 调用服务
			ReplyReq req = new ReplyReq();
			req.sid = sessionId;
			req.askId = params[0];
			req.content = params[1];
			
			// The request body is whatever ReplyReq.toString produces from the three fields.
			String jsonData = doHttpPost(UrlConfig.getReplyURL(), req.toString());
			// A null response means the request itself failed, so NetException is sent and the
			// JSON step is skipped.
			if(jsonData == null){
				ret = 3;
				sendMsg(App.NetException, null);
				return ret;
			}
			
			ReplyResult result = JsonUtil.jsonToBean(jsonData,
					ReplyResult.class);
			// 返回处理
			if (result == null) {
				// json解析错误
				sendMsg(App.ServerException, null);
				ret = 3;
			} else {
				String errCode = result.getErrCode();
				if (errCode.equals("0")) {
					scoreInfo = result.getScoreInfo();
					ret = 1;
				} else {
					String errMsg = App.getErrMsgByCode(Integer
							.parseInt(errCode));
					sendMsg(App.PostReplyFail, errMsg);
					ret = 2;
				}
			}
		}

		return ret;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == null)
			return;

		int iResult = result.intValue();

		// Only success needs UI work here, because the failure paths have already messaged the
		// handler.
		switch (iResult) {
		case 1:
			handleByScore(scoreInfo);
		}
	}

	private void handleByScore(ScoreInfo scoreInfo) {
		String limitScore = scoreInfo == null ? null : scoreInfo.limitscore;

		// A limit score of "0" or null, or no score info, suppresses every toast, including the
		// success one.
		if ("0".equals(limitScore) || limitScore == null)
			return;

		CommonUtil.showToast(ctx, "发布成功");

		// A second toast follows when the score differs from the limit. For example, limit "10"
		// with score "8" shows both toasts, while "10" and "10" shows only the first. Its text is
		// fixed whatever the score.
		if (!limitScore.equals(scoreInfo.score)) {
			CommonUtil.showToast(ctx, "恭喜您，获得" + 2 + "个积分");
		}
	}
}
