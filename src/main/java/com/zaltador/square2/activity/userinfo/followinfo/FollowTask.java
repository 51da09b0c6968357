/*
 * Posts a follow request for one id in the background and shows the outcome on the button that
 * started it. onPreExecute disables the button. doInBackground refreshes the session id, posts
 * sid, followtype and followid, and sends FollowSucc, FollowFail or ServerException through
 * sendMsg. onPostExecute relabels the button, notifies the call listener and enables the button
 * again, so a second tap is blocked while the request runs.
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
import com.zaltador.square2.vo.follow.FollowResult;

public class FollowTask extends BaseAsyncTask<String, Void> {

	private CompoundButton compButtom;
	/**
	 * Sent as followtype; the adapter passes the item's own type.
	 */
	private int followTyle = FollowType.FollowUser;
	/**
	 * Set only when the server answers with a non-zero code, for the toast in onPostExecute.
	 */
	private String errmsg;

	/**
	 * Keeps the default FollowUser type. With a non-null handler, failures are reported only
	 * through message 835 (258 when no answer parses), with no toast.
	 */
	public FollowTask(Context ctx, Handler handler, CompoundButton btn) {
		super(ctx, handler);
		compButtom = btn;
	}
	
	public FollowTask(Context ctx, CompoundButton btn, int type) {
		super(ctx, null);
		compButtom = btn;
		this.followTyle = type;
	}

	@Override
	protected void onPreExecute() {
		compButtom.setEnabled(false);
	}

	@Override
	protected Integer doInBackground(String... params) {
		// 1 means followed; 2 means any failure, including an empty argument list.
		Integer result = 2;

		if (params == null || params.length == 0) {
			return result;
		}

		Authorize auth = new Authorize(ctx, handler);
		// The session id is fetched again when outdated and saved to preferences before use.
		String sid = auth.getSessionIdIfOutdate();
		SharePrefHelper.getInstance(ctx).writeData(
				"sessionId", sid);

		StringBuilder pmSb = new StringBuilder();
		// For session S, type 1 and id 42 the body is sid=S&followtype=1&followid=42.
		pmSb.append("sid=").append(sid)
			.append("&followtype=").append(this.followTyle);
		pmSb.append("&followid=").append(params[0]);
		String jsonString = doHttpPost(UrlConfig.getFollowUrl(), pmSb.toString());
		FollowResult followRt = JsonUtil.jsonToBean(jsonString,
				FollowResult.class);
		if (followRt == null) {
			sendMsg(App.ServerException, null);
			return result;
		}

		final String code = followRt.getErrCode();
		if ("0".equals(code)) {
			result = 1;
			sendMsg(App.FollowSucc, null);
		} else {
			int errCode = Integer.parseInt(code);
			errmsg = App.getErrMsgByCode(errCode);
			result = 2;
			sendMsg(App.FollowFail, errmsg);
		}

		return result;
	}
	
	/**
	 * Takes effect only if called before execute.
	 */
	public void setFollowTyle(int followTyle) {
		this.followTyle = followTyle;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 1) {
			compButtom.setText(ctx.getString(R.string.square_cancle_follow));
			
			if (callListener != null) {
				callListener.onExecuteSucc(compButtom);
			}
			
			CommonUtil.showToast(ctx, "关注成功");
		} else {
			if (handler == null) {
				CommonUtil.showToast(ctx, errmsg);
			}
			compButtom.setText(ctx.getString(R.string.square_follow));
			// Unchecking undoes the tap's toggle, so the listener sees the box as not followed.
			compButtom.setChecked(false);
			
			if (callListener != null) {
				callListener.onExecuteFail(compButtom);
			}
		}
		compButtom.setEnabled(true);
	}

}
