/*
 * Groups static helpers shared across the platform code: a loading dialog, toasts, device
 * identifiers, manifest meta-data lookups, and request parameters or URLs built from the
 * JediPlatform singleton. Many of them read JediPlatform.sActivity, which must be set before they
 * are called. getLoginedListParams and referToUrl also read mUserInfo, so they need a logged-in
 * user. Layouts, views, animations and styles are looked up by name through ResourcesManager.
 */
package com.almevia.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PlatformHelper {

	public static Dialog createLoadingDialog(Context context, String msg) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(ResourcesManager.getLayoutId(context, "jd_loading"), null);
		LinearLayout layout = (LinearLayout) v.findViewById(ResourcesManager.getViewId(context, "jd_loading_dialog"));

		ImageView img = (ImageView) v.findViewById(ResourcesManager.getViewId(context, "jd_loading_img"));
		// Starts the loading animation on the image before the dialog is built, so it is already
		// running when the dialog appears.
		img.startAnimation(AnimationUtils.loadAnimation(context, ResourcesManager.getAnimId(context, "jd_loading_animation")));

		Dialog loadingDialog = new Dialog(context, ResourcesManager.getStyleId(context, "jd_loading_dialog"));// 创建自定义样式dialog

		loadingDialog.setCancelable(false);// 点击back键不可取消
		loadingDialog.setContentView(layout);// 设置布局
		return loadingDialog;
	}

	public static void showToast(final Context context, final String msg) {
		// Posts to the UI thread of sActivity, so the toast can be requested from any thread; the
		// context passed in is used only to build it.
		JediPlatform.sActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取设备id
	 * @return deviceId 设备id
	 */
	public static String getDeviceId() {
		// Returns the UUID derived in getDeviceUUID, not the telephony id from getImei.
		return getDeviceUUID();
	}

	/**
	 * 获取imei
	 * @return imei imei
	 */
	public static String getImei() {
		TelephonyManager telephonyManager = (TelephonyManager) JediPlatform.sActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * 获取MAC
	 * @return mac
	 */
	public static String getMac() {
		WifiManager wifi = (WifiManager)JediPlatform.sActivity.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	/**
	 * 获取设备唯一标示
	 */
	public static String getDeviceUUID() {
		try{
			TelephonyManager tm = (TelephonyManager) JediPlatform.sActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId;
			// Prefixing "" turns a null value into the string "null", so the hashCode calls below
			// never meet null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + android.provider.Settings.Secure.getString(JediPlatform.sActivity.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
			// The most significant 64 bits come from the Android ID hash, and the least
			// significant from the telephony id hash shifted into the upper 32 bits, OR'd with the
			// SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			String deviceId = deviceUuid.toString();
			return deviceId;
		} catch (Exception e){
			return null;
		}
	}

	/**
	 * 获取输入栏的内容
	 * @return 输入栏输入的内容
	 */
	public static String getEditText(Context context, String editTextName) {
		EditText editText = (EditText) ResourcesManager.getViewTypeId(context, editTextName);
		String text = editText.getText().toString();
		return text;
	}

	/**
	 * 获取manifest.xml中存放的渠道等信息
	 */
	public static String getMetaData(Context context, String tag) {
		// Returns "default" when the tag is absent or empty; only NameNotFoundException is caught,
		// so the application must declare at least one meta-data entry or metaData is null.
		String value = "default";
		PackageManager pm = context.getPackageManager(); //包管理者对象,获取预清单文件信息
		try {
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String name = info.metaData.getString(tag);
			if (name != null && !name.isEmpty()) {
				value = name;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * 获取manifest.xml中存放的平台名
	 */
	public static String getPlatform(Context context) {
		// Reads the same way as getMetaData with the key JEDI_PLATFORM, but falls back to "luobo".
		String platformname = "luobo";
		PackageManager pm = context.getPackageManager(); //包管理者对象,获取预清单文件信息
		try {
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String name = info.metaData.getString("JEDI_PLATFORM");
			if (name != null && !name.isEmpty()) {
				platformname = name;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return platformname;
	}

	/**
	 * 获取manifest本身存放的渠道号
	 */
	public static String getChannel(Context context) {
		// Reads the same way as getMetaData with the key JEDI_CHANNEL, including the "default"
		// fallback.
		String channelname = "default";
		PackageManager pm = context.getPackageManager(); //包管理者对象,获取预清单文件信息
		try {
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String name = info.metaData.getString("JEDI_CHANNEL");
			if (name != null && !name.isEmpty()) {
				channelname = name;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelname;
	}

	/**
	 * 获取系统语言
	 */
	public static String getLanguage() {
		// Returns the language code of the default locale, such as "en" or "zh".
		return Locale.getDefault().getLanguage();
	}


	/**  
	 * 获取程序名
	 */  
	public static String getApplicationName(Context context) {  
		PackageManager packageManager = null;  
		ApplicationInfo applicationInfo = null;  
		try {  
			packageManager = context.getApplicationContext()  
					.getPackageManager();  
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);  
		} catch (PackageManager.NameNotFoundException e) {  
			applicationInfo = null;  
		}  
		String applicationName = (String) packageManager  
				.getApplicationLabel(applicationInfo);  
		return applicationName;  
	} 

	/**
	 * Puts the function name first and then adds the app fields and the logged-in user's account,
	 * uid and token, so mUserInfo must already be filled.
	 */
	public static List<NameValuePair> getLoginedListParams(String func) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_FUNC, func));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_APP_ID, JediPlatform.getInstance().getAppId()));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_APP_KEY, JediPlatform.getInstance().getAppKey()));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_CHANNEL, JediPlatform.getInstance().getChannel()));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_ACCOUNT, JediPlatform.getInstance().mUserInfo.getUserAccount()));
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_UID, JediPlatform.getInstance().mUserInfo.getUserId()));  
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_TOKEN, JediPlatform.getInstance().mUserInfo.getUserToken()));

		return params;
	}

	/** 
	 * 是否进入后台运行
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {  
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);  
		// An empty task list counts as the foreground; the result is true only when the top task's
		// top activity belongs to another package.
		if (!tasks.isEmpty()) {  
			ComponentName topActivity = tasks.get(0).topActivity;  
			if (!topActivity.getPackageName().equals(context.getPackageName())) {  
				return true;  
			}  
		}  
		return false;  
	}

	/**
	 * 打开网页
	 */
	public static void referToUrl(Activity activity, String url) {

		Intent intent = new Intent();        
		intent.setAction("android.intent.action.VIEW");    
		// The query string is appended directly after url, so url must not already contain one.
		intent.setData(Uri.parse(url + getParseParams()));  
		activity.startActivity(intent);
	}

	private static String getParseParams(){
		// Each value passes through Uri.encode, so characters such as & or = in a token cannot
		// split the query.
		return String.format("?account=%s&app_id=%s&app_key=%s&uid=%s&token=%s",
				Uri.encode(JediPlatform.getInstance().mUserInfo.getUserAccount()),
				Uri.encode(JediPlatform.getInstance().getAppId()),
				Uri.encode(JediPlatform.getInstance().getAppKey()),
				Uri.encode(JediPlatform.getInstance().mUserInfo.getUserId()),
				Uri.encode(JediPlatform.getInstance().mUserInfo.getUserToken()));
	}
	
	/**
	 * 获取设备Unique id
	 */
	public static String getUniqueId(Context context) {
		String m_szLongID;
		m_szLongID = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID becomes the text "null" here, so the value is still hashed.
		m_szLongID = m_szLongID + Build.SERIAL;
		try {
			// Returns 32 lowercase hex characters; if MD5 is unavailable, the raw concatenated
			// string is returned instead.
			return toMD5(m_szLongID);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return m_szLongID;
	}

	private static String toMD5(String value) throws NoSuchAlgorithmException {
		// getBytes uses the platform's default charset.
		byte[] data = MessageDigest.getInstance("MD5").digest(value.getBytes());
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < data.length; ++i) {
			// Masking maps each signed byte to 0..255 so a negative byte does not print as
			// "ffffff..", and a single hex digit is padded with a leading 0, so 0x0a becomes "0a".
			int num = 0x000000FF & data[i];
			String hex = Integer.toHexString(num);
			if(hex.length() < 2) {
				sb.append(0);
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
