/*
 * Stand-in for the Baidu map SDK's manager, which cannot be had. It is a location device: while it
 * is started, its location manager answers each request with one fix taken from the system
 * properties square.location.lat and square.location.lng (see MapLocationManager).
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private MapLocationManager locationManager;

	public BMapManager(Context context) {
		locationManager = new MapLocationManager();
	}

	public boolean start() {
		locationManager.setStarted(true);
		return true;
	}

	/**
	 * Stopping drops every listener and every fix not yet delivered.
	 */
	public boolean stop() {
		locationManager.setStarted(false);
		return true;
	}

	public void destroy() {
		stop();
	}

	public MapLocationManager getLocationManager() {
		return locationManager;
	}
}
