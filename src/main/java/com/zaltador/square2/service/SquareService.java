package com.zaltador.square2.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.db.core.BaseSQLiteHelper;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.service.locate.LocateReceiver;
import com.zaltador.square2.vo.NewsCount;

/**
 * 本地服务，作为回复等本地通知服务
 * 
 */
public class SquareService extends Service {

	public static final String TAG = "SquareService";

	private Context ctx = null;
	
	private QryNewMsgThread qryThread = null;
	
	private ConnectChangeReceiver connectChangeReceiver;
	
	private LocateReceiver locateReceiver;
	
	private ServHandler handler = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		App.debugLog(TAG, "Square Service onCreate");
		ctx = getApplicationContext();
		handler = new ServHandler();
		
		startQryThreadItSelf();
		
		connectChangeReceiver = new ConnectChangeReceiver(this);
		connectChangeReceiver.onRegister();
		
		// 定位接收器
		locateReceiver = new LocateReceiver(this);
		locateReceiver.onRegister();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		App.debugLog(TAG, "--->onStart--->" + startId);
		// startId 1 is the start that follows onCreate, which has already started the thread.
		// Later starts restart it only if it has died.
		if(startId > 1) {
			startQryThreadItSelf();
		}
		super.onStart(intent, startId);
	}

	protected void startQryThreadItSelf() {
		// Without a stored token the service stops itself instead of polling.
		if (getLoginState()) {
			startThread();
		} else {
			stopSelf();
		}
	}
	
	protected boolean getLoginState() {
		String token = SharePrefHelper
				.getInstance(getApplicationContext())
				.readData(SharePrefHelper.ACCESSTOKEN,
						null);
		// Any stored token counts as logged in, including an empty string.
		return token != null;
	}
	
	@Override
	public void onLowMemory() {
		App.debugLog(TAG, "--->onLowMemory");
		stopSelf();
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		connectChangeReceiver.onUnRegister();
		locateReceiver.onUnRegister();
		// Clears all of the app's notifications when the service ends.
		NotifyService.getInstance(ctx).cancle();
		stopThread();
		handler = null;
		
		super.onDestroy();
		
		// The database is closed only after the receivers, notifications and thread have been shut
		// down.
		BaseSQLiteHelper.closeDatabase();
		App.debugLog(TAG, "--->onDestroy");
	}

	private void startThread() {
		// Keeps at most one polling thread running at a time.
		if (qryThread != null && qryThread.isAlive()) {
			App.debugLog(TAG, "startThread--->" + "thread is alive");
		} else {
			qryThread = new QryNewMsgThread(ctx, handler);
			qryThread.start();
		}
	}

	private void stopThread() {
		if (qryThread != null) {
			// The interrupt wakes the thread from its sleep, and the flag stops it from looping
			// again.
			qryThread.interrupt();
			qryThread.isKeepRun = false;
			qryThread = null;
		}
	}
	
	private class ServHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == App.GetMessageCount) {
				boolean isLogined = getLoginState();
				// Login is checked again on arrival, so counts fetched just before a logout are
				// dropped.
				if (msg.obj != null && msg.obj instanceof NewsCount && isLogined) {
					NewsCount count = (NewsCount) msg.obj;
					handleNewsCount(count);
				}

			} else if(msg.what == App.AuthorizeError) {
				App.debugLog(TAG, "handleMessage--->" + "can not get sid");
			}
		}
		
	}
	
	private void handleNewsCount(NewsCount count) {
		// Private messages are added to the total that QryNewMsgThread has already reduced. A
		// total of 0 sends no broadcast and leaves existing notifications in place.
		int msgSum = count.getSumCount() + count.getPrivateMsgCount();
		if (msgSum > 0) {
			Intent intent = new Intent("square.intent.action.MessageSummary");
			intent.putExtra("extra", count);
			sendBroadcast(intent);

			NewsNotificationServ serv = NewsNotificationServ.getInstance(ctx);
			serv.notifyNewsCount(count);
		}
	}

}
