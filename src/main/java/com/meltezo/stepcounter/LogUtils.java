/*
 * Logs errors only if the app instance existed and reported debug mode when this class was first
 * loaded.
 */
package com.meltezo.stepcounter;

import android.util.Log;

import com.android.base.app.BaseApp;

class LogUtils {
	public static boolean debugEnabled;
	static {
		if (BaseApp.getInstance() != null) {
			debugEnabled = BaseApp.getInstance().isDebug();
		} else {
			debugEnabled = false;
		}
	}

	
	public static void logError(String tag, String msg) {
		if (debugEnabled == true) {
			Log.e(tag, msg);
		}
	}
}
