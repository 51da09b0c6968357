/*
 * Base for background jobs that report their outcome as an Integer, can show a blocking progress
 * dialog, post results to a Handler and call an optional OnPostListener. The context and handler
 * given to the constructor may be null; each helper then does nothing or returns null.
 */
package com.zaltador.square2.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.components.CustomProgressDialog;
import com.zaltador.square2.utils.NetAccessUtil;

public abstract class BaseAsyncTask<Params, Progress> extends
		AsyncTask<Params, Progress, Integer> {

	public final int SUCC = 1;
	public final int FAIL = 2;
	public final int EXCEP = 3;
	private CustomProgressDialog dialog = null;
	protected Context ctx = null;
	protected Handler handler;

	protected OnPostListener callListener;
	
	protected BaseAsyncTask(Context ctx, Handler handler) {
		this.ctx = ctx;
		this.handler = handler;
	}

	/**
	 * The dialog cannot be cancelled by the user, so dimissDialog has to close it; nothing is
	 * shown when ctx is null.
	 */
	protected void showBusyDialog(String strPrg) {
		if (ctx != null) {
			dialog = CustomProgressDialog.createCustomDialog(ctx);
			dialog.setCancelable(false);
			dialog.setContentMsg(strPrg);
			dialog.show();
			
		}
	}

	/**
	 * Does nothing if no dialog was created or it is already hidden, so it can be called on any
	 * path.
	 */
	protected void dimissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	protected void sendMsg(int what, Object msg) {
		Message hmsg = new Message();
		hmsg.what = what;
		hmsg.obj = msg;
		// With a null handler the message is dropped.
		if(handler != null)
			this.handler.sendMessage(hmsg);
	}
	
	protected String doHttpPost(String host, String param) {
		if(ctx == null)
			return null;
		
		return NetAccessUtil.getInstance(ctx).doHttpPost(host, param);
	}
	
	public void setCallListener(OnPostListener callListener) {
		this.callListener = callListener;
	}
	
	public interface OnPostListener {
		/**
		 * post执行后成功的回调函数
		 * @param params
		 */
		public void onExecuteSucc(Object... params);
		
		/**
		 * post执行后失败的回调函数
		 * @param params
		 */
		public void onExecuteFail(Object... params);
	}
}
