/*
 * When run, broadcasts the UploadLocate action through the stored context; MainTabActivity posts
 * it on a handler with a ten second delay.
 */
package com.zaltador.square2.activity.main;

import android.content.Context;
import android.content.Intent;

public class DelayRunnable implements Runnable {
	private Context ctx;
	DelayRunnable(Context ctx) {
		this.ctx = ctx;
	}
	@Override
	public void run() {
		Intent intent=new Intent("square.intent.action.UploadLocate");
		ctx.sendBroadcast(intent);
	}

}
