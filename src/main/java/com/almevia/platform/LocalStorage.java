/*
 * Stores boolean flags in the default shared preferences. A key never written reads as false, and
 * setBoolean writes synchronously through commit.
 */
package com.almevia.platform;

import android.content.Context;
import android.preference.PreferenceManager;

/** Flags kept in the context's default preferences. */
class LocalStorage {

	static boolean getBoolean(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

	static void setBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
