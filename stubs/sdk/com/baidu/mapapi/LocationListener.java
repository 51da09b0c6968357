/*
 * Stand-in for the Baidu map SDK's location callback, which cannot be had. Written from the app's
 * use: one abstract method that receives a fix.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);
}
