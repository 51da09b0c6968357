/*
 * Asks the server for the thanks state of one ask id and reports the outcome to the handler. The
 * session id comes from Authorize, which renews it if it has expired. The return code is 1 on
 * success, where CheckThanksSucc carries result.result. It is 2 when the server returns a nonzero
 * code, with CheckThanksFail and the mapped text. It is 3 when no parameter is given or the reply
 * cannot be parsed.
 */
package com.zaltador.square2.activity.replylist.task;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.CheckThanksResult;

/**
 * 查询“致仿”状态
 *
 */
public class CheckThanksStateTask extends BaseAsyncTask<String, Void> {

	public CheckThanksStateTask(Context ct, Handler h){
		super(ct, h);
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		int ret;
		
		// 参数过滤
		if (params == null || params.length == 0) {
			ret = 3;
		} else {
			// 检测session是否过期
			Authorize auth = new Authorize(ctx, handler);
			String sessionId = auth.getSessionIdIfOutdate();
			
			// 调用服务
			String param = "sid=" + sessionId + "&asks_id=" + params[0];
			String jsonData = doHttpPost(UrlConfig.getCheckThanksURL(),
					param);
			
			CheckThanksResult result = JsonUtil.jsonToBean(jsonData, CheckThanksResult.class);
			
			// 返回处理
			if (result == null) {
				// json解析错误
				sendMsg(App.ServerException, null);
				// The ServerException message has already gone to the handler, so callers only
				// need the return code.
				ret = 3;
			} else {
				String errCode = result.getErrCode();
				if (errCode.equals("0")) {
					sendMsg(App.CheckThanksSucc, result.result);
					ret = 1;
				} else {
					// The error code must be numeric text because it goes through Integer.parseInt
					// before the lookup.
					String errMsg = App.getErrMsgByCode(Integer
							.parseInt(errCode));
					sendMsg(App.CheckThanksFail, errMsg);
					ret = 2;
				}
			}
		}
		
		return ret;
	}

}
