/*
 * Stand-in for the location part of the Baidu map SDK, which cannot be had. The device does not
 * move, so it reports one fix per request: latitude and longitude come from the system properties
 * square.location.lat and square.location.lng, read at each fix, and default to Guangzhou
 * (23.1291, 113.2644). The fix reaches the listener later on the main looper, never inside the
 * request call. It needs no location permission.
 */
package com.baidu.mapapi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MapLocationManager {

	public static final String PROP_LAT = "square.location.lat";
	public static final String PROP_LNG = "square.location.lng";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean started = false;

	void setStarted(boolean started) {
		this.started = started;
		if (!started) {
			listeners.clear();
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Posts one fix for the listener. It is delivered only if the manager is still started and the
	 * listener still registered when the post runs.
	 */
	public void requestLocationUpdates(final LocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		handler.post(new Runnable() {
			public void run() {
				if (started && listeners.contains(listener)) {
					listener.onLocationChanged(currentFix());
				}
			}
		});
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	private static Location currentFix() {
		Location location = new Location("network");
		location.setLatitude(Double.parseDouble(System.getProperty(PROP_LAT, "23.1291")));
		location.setLongitude(Double.parseDouble(System.getProperty(PROP_LNG, "113.2644")));
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
