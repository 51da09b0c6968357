/*
 * Stand-in for the Umeng analytics SDK, which cannot be had. It holds only the members the app
 * calls. Nothing is reported anywhere, and no online parameters are fetched.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	/**
	 * No online parameters exist, so every key answers "" (never null).
	 */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
