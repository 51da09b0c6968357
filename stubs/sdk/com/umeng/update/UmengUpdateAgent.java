/*
 * Stand-in for the Umeng update SDK, which cannot be had. It holds only the members the app calls,
 * and its answer is always "no update": nothing is checked, shown or downloaded.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/**
	 * There is never a newer version to offer, so nothing happens.
	 */
	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}
}
