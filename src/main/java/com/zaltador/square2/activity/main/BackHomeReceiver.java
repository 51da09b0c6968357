/*
 * Lets an activity close itself when the "square.intent.action.BackHome" broadcast arrives. The
 * owner calls onRegister to start listening and onUnRegister before it is destroyed, and onReceive
 * finishes that same activity when the action matches.
 */
package com.zaltador.square2.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BackHomeReceiver extends BroadcastReceiver{
	private Activity parentActivity;
	public BackHomeReceiver(Activity parent){
		this.parentActivity=parent;
	}
	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		if ("square.intent.action.BackHome".equals(action)) {
			parentActivity.finish();
		}

	}
	public void onRegister(){
		IntentFilter filter = new IntentFilter("square.intent.action.BackHome");
		parentActivity.registerReceiver(this, filter);
	}
	public void onUnRegister(){
		parentActivity.unregisterReceiver(this);
	}
	
}
