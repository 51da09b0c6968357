package com.zaltador.square2.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltador.square2.App;

/**
 * Registered on the owning service, so it only receives broadcasts between onRegister and
 * onUnRegister.
 */
public class ConnectChangeReceiver extends BroadcastReceiver {

	private Service service;
	
	public ConnectChangeReceiver(Service ser) {
		service = ser;
	}
	
	public void onRegister() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		service.registerReceiver(this, filter);
	}
	
	public void onUnRegister() {
		service.unregisterReceiver(this);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Any connectivity change lands here, but only the Wi-Fi state is recorded.
		App.Config.WifiConnEnable = wifiInfo.isConnected();
	}
}
