/*
 * Reports platform events (device activation, device registration, entering a game, payment
 * success) as form POSTs to PlatformConst.URL_LOGIN through HttpRequest, without a loading dialog.
 * Every event starts from getBaseParams and adds its own fields. The two device events are skipped
 * once their LocalUser flag is set. report sets that flag only after a reply with code 0, so the
 * event is resent on each call until the server accepts it. LocalUser.readLocalUser must have
 * loaded the flags beforehand, or they read as false. JediPlatform.sActivity must be set.
 */
package com.almevia.platform;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformAnalyse {

	public PlatformAnalyse() {
	}

	/**
	 * Base fields are app id, app key, channel and the function name, in that order; func names
	 * the event for the server.
	 */
	public static List<NameValuePair> getBaseParams(String func) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_APP_ID, JediPlatform.getInstance().getAppId()));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_APP_KEY, JediPlatform.getInstance().getAppKey()));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_CHANNEL, JediPlatform.getInstance().getChannel()));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_FUNC, func));

		return params;
	}

	public static void deviceActivate() {
		// There is no in-flight guard: two calls made before the first reply arrives both send the
		// event.
		if (LocalUser.sDeviceActivate) return;
		List<NameValuePair> params = getBaseParams("deviceActivate");
		// The device value is the MD5-based id from PlatformHelper.getUniqueId.
		params.add(new BasicNameValuePair("device", PlatformHelper.getUniqueId(JediPlatform.sActivity)));
		report(params, DEVICE_ACTIVATE);
	}

	public static void deviceRegist() {
		if (LocalUser.sDeviceRegist) return;
		List<NameValuePair> params = getBaseParams("deviceRegist");
		params.add(new BasicNameValuePair("device", PlatformHelper.getUniqueId(JediPlatform.sActivity)));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_UID, JediPlatform.getInstance().getPlatformUid()));
		report(params, DEVICE_REGIST);
	}

	public static void enterGame(String role_id, String server_id) {
		List<NameValuePair> params = getBaseParams("enterGame");
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_UID, JediPlatform.getInstance().getPlatformUid()));
		params.add(new BasicNameValuePair("role_id", role_id));
		params.add(new BasicNameValuePair("server_id", server_id));
		// Zero marks an event that is not a device event, so a successful reply persists nothing.
		report(params, 0);
	}

	public static void paySuccess(String order_id, String from_item) {
		List<NameValuePair> params = getBaseParams("paySuccess");
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_UID, JediPlatform.getInstance().getPlatformUid()));
		params.add(new BasicNameValuePair("order_id", order_id));
		params.add(new BasicNameValuePair("from_item", from_item));
		report(params, 0);
	}

	/**
	 * Both constants are nonzero so that they stay distinct from the 0 used for other events.
	 */
	private static final int DEVICE_ACTIVATE = 1, DEVICE_REGIST = 2;

	/** Posts the event; a device event the server took is remembered so that it is sent once. */
	private static void report(List<NameValuePair> params, final int deviceEvent) {
		HttpRequest.doPostWithoutLoading(PlatformConst.URL_LOGIN, params, new IRequestCallback() {
			@Override
			public void onSuccess(String response) throws JSONException {
				PlatformLogger.doLogger(response);
				// A nonzero code leaves the flag unset, so the event is retried on the next call;
				// a reply without an integer code makes the JSONObject calls throw JSONException
				// out of onSuccess.
				if (new JSONObject(response).getInt("code") != 0) return;
				if (deviceEvent == DEVICE_ACTIVATE) LocalUser.writeDeviceActivate(JediPlatform.sActivity, true);
				if (deviceEvent == DEVICE_REGIST) LocalUser.writeDeviceRegist(JediPlatform.sActivity, true);
			}

			@Override
			public void onError(String error) {
				PlatformLogger.doLogger(error);
			}
		});
	}
}
