/*
 * Sends an unfollow request for one id and updates a toggle button with the outcome. The button is
 * disabled in onPreExecute and enabled again in onPostExecute. doInBackground gets a session id,
 * posts sid, follow type and id, and returns 1 on success or 2 on any failure. onPostExecute turns
 * that result into button text, toasts and listener calls.
 */
package com.zaltador.square2.activity.userinfo.followinfo;

import android.content.Context;
import android.os.Handler;
import android.widget.CompoundButton;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.login.Authorize;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.ResponseState;

/**
 * 取消关注
 */
public class CancleFollowTask extends BaseAsyncTask<String, Void> {
	
	private CompoundButton compButtom;
	
	private String errmsg;
	/**
	 * Defaults to a user follow; the three-argument constructor or setFollowTyle changes it.
	 */
	private int followTyle = FollowType.FollowUser;
	
	public CancleFollowTask(Context ctx, Handler handler, CompoundButton btn) {
		
		super(ctx, handler);
		this.compButtom = btn;
	}
	
	public CancleFollowTask(Context ctx, CompoundButton btn, int followType) {
		super(ctx, null);
		this.compButtom = btn;
		this.followTyle = followType;
	}

	@Override
	protected void onPreExecute() {
		compButtom.setEnabled(false);
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		
		if(params == null || params.length == 0)
			return 2;
		
		Authorize auth = new Authorize(ctx, handler);
		String sid = auth.getSessionIdIfOutdate();
		// The session id from getSessionIdIfOutdate is stored under "sessionId" before it is sent.
		SharePrefHelper.getInstance(ctx).writeData("sessionId", sid);
		
		String jsonString = doHttpPost(UrlConfig.getCnacleFollowUrl(), 
						"sid=" + sid + "&followtype=" + followTyle + "&followid=" + params[0]);
		ResponseState result = JsonUtil.jsonToBean(jsonString, ResponseState.class);
		if(result == null){
			sendMsg(App.ServerException, null);
			return 2;
		}
		String code = result.getErrCode();
		if("0".equals(code)){
			
			sendMsg(App.FollowSucc, null);
			return 1;
		}else{
			// The message is kept in errmsg so onPostExecute can show it when there is no handler.
			errmsg = App.getErrMsgByCode(Integer.parseInt(code));
			sendMsg(App.FollowFail, errmsg);
			return 2;
		}
	}
	
	public void setFollowTyle(int followTyle) {
		this.followTyle = followTyle;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(result.intValue() == 1){
			compButtom.setText(ctx.getString(R.string.square_follow));
			CommonUtil.showToast(ctx, "成功取消关注");
			if(callListener != null)
				callListener.onExecuteSucc(compButtom);
		}else{
			// With a handler, the text goes only in the FollowFail message; this toast covers
			// tasks built without one.
			if(handler == null)
				CommonUtil.showToast(ctx, errmsg);
			
			// On failure the cancel-follow label and the checked state are restored.
			compButtom.setText(ctx.getString(R.string.square_cancle_follow));
			compButtom.setChecked(true);
			if(callListener != null)
				callListener.onExecuteFail(compButtom);
		}
		compButtom.setEnabled(true);
	}
}
