/*
 * Debug log of the platform SDK: doLogger writes to logcat only after setDebug(true).
 */
package com.almevia.platform;

import android.util.Log;

public class PlatformLogger {

	private static boolean sDebug;

	public static void setDebug(boolean isDebug) {
		sDebug = isDebug;
	}

	public static void doLogger(String msg) {
		if (sDebug) {
			Log.d("JediPlatform", msg);
		}
	}
}
