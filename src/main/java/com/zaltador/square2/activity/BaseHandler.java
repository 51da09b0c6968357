/*
 * Turns known error codes into a text shown as a toast and then calls failMsgCallback; every other
 * message goes to handleSelfMsg. Only one of the two subclass hooks runs per message.
 */
package com.zaltador.square2.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.utils.CommonUtil;

public abstract class BaseHandler extends Handler {

	protected Context ctx;

	public BaseHandler(Context ct) {
		this.ctx = ct;
	}

	@Override
	public void handleMessage(Message msg) {
		String errmsg = this.transferErrMsg(msg);
		if (errmsg != null) {
			CommonUtil.showToast(ctx, errmsg);
			failMsgCallback();
		} else
			this.handleSelfMsg(msg);
	}

	/**
	 * 把错误码转给错误信息，不处理时返回null，处理之后返回errmsg
	 * 
	 * @param msg
	 */
	protected String transferErrMsg(Message msg) {
		String errmsg = null;
		switch (msg.what) {
		case App.NetException:
		case App.ServerException:
			errmsg = "您的网络状况出问题了";
			break;
		case App.FlushViewError:
		case App.RegFail:
		case App.LoginFail:
		case App.SendNewQuestionFail:
		case App.GetUserInfoError:
		case App.GetReplyListErr:
		case App.PostReplyFail:
		case App.GetTagsErr:
		case App.IgnoreAskFail:
		case App.EditUserInfoFail:
		case App.PostNewPrivateFail:
		case App.GetGroupInfoFail:
		case App.CheckThanksFail:
		case App.ThanksFail:
		case App.CancleThanksFail:
		case App.FollowFail:
		case App.CancleFollowFail:
		case App.AddressFail:
		case App.GetSquareInfoFail:
			// These codes carry their own text in msg.obj; with a null obj errmsg stays null, so
			// the message goes to handleSelfMsg instead of the failure path.
			if(msg.obj != null)
				errmsg = String.valueOf(msg.obj);
			break;
		case App.AuthorizeError:
			errmsg = "身份验证异常！";
			break;
		// Unlisted codes return null and are left to the subclass.
		default:
			break;
		}
		return errmsg;
	}

	public abstract void failMsgCallback();
	
	public abstract void handleSelfMsg(Message msg);

}
