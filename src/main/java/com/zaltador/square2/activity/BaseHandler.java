package com.zaltador.square2.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.utils.CommonUtil;

public abstract class BaseHandler extends Handler {

	protected Context ctx;

	public BaseHandler(Context ct) {
		this.ctx = ct;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any non-null error text short-circuits: a toast is shown, failMsgCallback runs, and
		// handleSelfMsg never receives that message.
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
		// These codes get fixed text. The codes below use msg.obj as the text, and reach
		// handleSelfMsg when obj is null.
		case 257:
		case 258:
			errmsg = "您的网络状况出问题了";
			break;
		case 515:
		case 774:
		case 776:
		case 784:
		case 786:
		case 788:
		case 790:
		case 792:
		case 793:
		case 802:
		case 808:
		case 821:
		case 823:
		case 825:
		case 833:
		case 835:
		case 837:
		case 850:
		case 857:
			if(msg.obj != null)
				errmsg = String.valueOf(msg.obj);
			break;
		case 772:
			errmsg = "身份验证异常！";
			break;
		// Codes not listed return null and go to handleSelfMsg.
		default:
			break;
		}
		return errmsg;
	}

	public abstract void failMsgCallback();
	
	public abstract void handleSelfMsg(Message msg);

}
