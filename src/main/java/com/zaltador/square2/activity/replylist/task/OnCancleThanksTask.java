/*
 * Cancels the user's thanks for one ask id, using the session id stored in shared preferences. The
 * toggle is made unclickable in onPreExecute and clickable again in onPostExecute, so only one
 * request runs per tap. On success a toast is shown. If the server rejects the request, the button
 * is checked again to undo the user's uncheck. On code 3 the button is left as the user set it.
 */
package com.zaltador.square2.activity.replylist.task;

import android.content.Context;
import android.os.Handler;
import android.widget.CompoundButton;

import com.zaltador.square2.App;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.ResponseState;

/**
 * 取消“致仿”
 *
 */
public class OnCancleThanksTask extends BaseAsyncTask<String, Void> {
	
	private CompoundButton buttonView;
	
	public OnCancleThanksTask(Context ct, Handler h, CompoundButton bv){
		super(ct, h);
		this.buttonView = bv;
	}
	
	@Override
	protected void onPreExecute() {
    	//组织网络调用期间，不响应用户的点击事件，防止重复调用
		buttonView.setClickable(false);
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		int ret;
		
		// 参数过滤
		if (params == null || params.length == 0) {
			ret = 3;
		} else {
			// 从共享数据中获取sessionId
			SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
			// With no stored id, null is concatenated, so the request carries the text "sid=null".
			String sessionId = pref.readData("sessionId", null);
			
			// 调用服务
			String param = "sid=" + sessionId + "&ask_id=" + params[0];
			String jsonData = doHttpPost(UrlConfig.getCnacleThanksURL(),
					param);
			
			ResponseState result = JsonUtil.jsonToBean(jsonData, ResponseState.class);
			
			// 返回处理
			if (result == null) {
				// json解析错误
				sendMsg(App.ServerException, null);
				ret = 3;
			} else {
				String errCode = result.getErrCode();
				if (errCode.equals("0")) {
					sendMsg(App.CancleThanksSucc, null);
					ret = 1;
				} else {
					String errMsg = App.getErrMsgByCode(Integer
							.parseInt(errCode));
					sendMsg(App.CancleThanksFail, errMsg);
					ret = 2;
				}
			}
		}
		
		return ret;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// This runs before the result checks, so the button becomes usable again on every outcome.
		buttonView.setClickable(true);
		if (result.intValue() == 1) {
			CommonUtil.showToast(ctx, "取消成功");
		} else if (result.intValue() == 2) {
			// Restores the checked state because the cancel did not take effect on the server.
			buttonView.setChecked(true);
		}
	}

}
