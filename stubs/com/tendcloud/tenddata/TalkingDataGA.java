/*
 * Stand-in for the TalkingData game analytics SDK (a service that can't be had here): every call
 * is logged and recorded in events, in the order it came.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TalkingDataGA {

	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	static void record(String event) {
		Log.i("TalkingData", event);
		events.add(event);
	}

	public static void init(Context context, String appId, String channelId) {
		record("init " + appId + " " + channelId);
	}

	public static void onResume(Context context) {
		record("onResume");
	}

	public static void onPause(Context context) {
		record("onPause");
	}
}
