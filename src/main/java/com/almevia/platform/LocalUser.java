/*
 * Keeps remembered login accounts and device flags in the calling activity's private
 * SharedPreferences, and mirrors them in static fields that other classes read directly.
 * readLocalUser must run first: it loads the settings and the JSON array of account/password
 * objects into sLocalUsers, then picks the last-login credentials. The write methods update the
 * static fields and then persist them with a synchronous commit. writeLocalUser and delLocalUser
 * dereference sLocalUsers, so calling them before readLocalUser throws NullPointerException.
 * Activity.getPreferences names the file after the activity's class, so every call must pass an
 * activity of the same class to see the same data.
 */
package com.almevia.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalUser {
	/**
	 * Preference key whose value is the JSON text of the whole sLocalUsers array.
	 */
	private final static String ACCOUNTS_INFO_KEY = "userAccountsInfo";
	final static String ACCOUNT_KEY = "account";
	final static String PWD_KEY = "pwd";
	final static String AUTO_LOGIN_KEY = "autoLogin";
	final static String LAST_LOGIN_KEY = "lastLogin";
	final static String LAST_LOGIN_TS = "lastLoginTs";
	
	final static String DEVICE_ACTIVE_KEY = "deviceActivate";
	final static String DEVICE_REGIST_KEY = "deviceRegist";
	
	/**
	 * Null until readLocalUser runs; each element is an object holding ACCOUNT_KEY and PWD_KEY
	 * strings, in insertion order.
	 */
	static JSONArray sLocalUsers;
	static boolean sDeviceActivate;
	static boolean sDeviceRegist;
	public static String sLastLoginAccount;
	public static String sLastLoginPwd;
	/**
	 * Starts true, matching the default that readLocalSetting uses when nothing is stored.
	 */
	public static boolean sAutoLogin = true;

	// 写入用户
	public static void writeLocalUser(Activity activity, String account, String pwd) {
		// Seeds the last-login fields when none are known; sLastLoginAccount then equals account,
		// so the check further down skips writeLastLogin for this call.
		if(sLastLoginAccount == null) {
			sLastLoginAccount = account;
			sLastLoginPwd = pwd;
		}
		// isSaved records that the account already exists; needWrite decides whether the whole
		// array is written back.
		boolean isSaved = false, needWrite = true;
		try {
			int length = sLocalUsers.length();
			for(int i = 0; i < length; ++i) {
				JSONObject item = sLocalUsers.getJSONObject(i);
				// Matches on the exact account string, and only the first match is handled: an
				// unchanged password writes nothing, while a new one mutates the stored object in
				// place.
				if(((String)item.get(ACCOUNT_KEY)).equals(account)) {
					isSaved = true;
					if(((String)item.get(PWD_KEY)).equals(pwd)) {
						needWrite = false;
						break;
					} else {
						item.put(PWD_KEY, pwd);
						needWrite = true;
						break;
					}
				}
			}
			// An unknown account is appended at the end, so it becomes the last entry.
			if(!isSaved) {
				JSONObject json = new JSONObject();
				json.put(ACCOUNT_KEY, account);
				json.put(PWD_KEY, pwd);
				
				sLocalUsers.put(json);
				needWrite = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// An entry without an account or password key makes get throw, and nothing is
			// persisted on this call.
			needWrite = false;
		}
		if(needWrite) {
			saveLocalUser(activity);
		}
		// The stored last-login account changes only when a different account logs in.
		if(!sLastLoginAccount.equals(account)) {
			writeLastLogin(activity, account);
		}
		sLastLoginPwd = pwd;
	}

	/**
	 * Serializes the entire array under ACCOUNTS_INFO_KEY; commit blocks until the write finishes.
	 */
	private static void saveLocalUser(Activity activity) {
		String write_str = sLocalUsers.toString();
		SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(ACCOUNTS_INFO_KEY, write_str);
		editor.commit();
	}

	// 删除指定用户
	public static void delLocalUser(Activity activity, String account) {
		// Rebuilds the array without the given account, which removes every duplicate of it.
		// Entries whose account cannot be read are also left out of memory, and the array is
		// persisted only if a match was found.
		int length = sLocalUsers.length();
		JSONArray accountsArr = new JSONArray();
		boolean needWrite = false;
		for(int i = 0; i < length; ++i) {
			try {
				JSONObject account_info = sLocalUsers.getJSONObject(i);
				if(!((String)account_info.get(ACCOUNT_KEY)).equals(account)) {
					accountsArr.put(account_info);
				} else {
					needWrite = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sLocalUsers = accountsArr;
		if(needWrite) {
			saveLocalUser(activity);
		}
	}

	static void readLocalSetting(SharedPreferences sp) {
		// Defaults when nothing is stored: auto-login on, no last account, both device flags
		// false.
		sAutoLogin = sp.getBoolean(AUTO_LOGIN_KEY, true);
		sLastLoginAccount = sp.getString(LAST_LOGIN_KEY, null);
		sDeviceActivate = sp.getBoolean(DEVICE_ACTIVE_KEY, false);
		sDeviceRegist = sp.getBoolean(DEVICE_REGIST_KEY, false);
	}
	
	// 从配置文件读取保存过的用户
	public static boolean readLocalUser(Activity activity) {
		int length = 0;
		SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
		readLocalSetting(sp);
		String readData = sp.getString(ACCOUNTS_INFO_KEY, "");
		try {
			if(!readData.equals("")) {
				sLocalUsers = new JSONArray(readData);
			} else {
				sLocalUsers = new JSONArray();
			}
			length = sLocalUsers.length();
			if(length > 0) {
				// With a known last account, copies its password; if that account is no longer
				// stored, sLastLoginPwd keeps its previous value.
				if(sLastLoginAccount!=null) {
					for(int i = 0; i < length; ++i) {
						String acc_item = ((JSONObject)sLocalUsers.get(i)).getString(LocalUser.ACCOUNT_KEY);
						if(sLastLoginAccount.equals(acc_item)) {
							sLastLoginPwd = ((JSONObject)sLocalUsers.get(i)).getString(PWD_KEY);
							break;
						}
					}
				} else {
					// With no last account, the first stored entry supplies both account and
					// password.
					sLastLoginAccount = ((JSONObject)sLocalUsers.get(0)).getString(LocalUser.ACCOUNT_KEY);
					sLastLoginPwd = ((JSONObject)sLocalUsers.get(0)).getString(PWD_KEY);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return length>0;
	}

	public static void writeLastLogin(Activity activity, String account) {
		sLastLoginAccount = account;
		SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(LAST_LOGIN_KEY, account);
		editor.commit();
	}

	public static void writeAutoLogin(Activity activity, boolean autoLogin) {
		// Writes only when the value changes, so repeated calls with the same value cost no disk
		// write.
		if(sAutoLogin != autoLogin) {
			sAutoLogin = autoLogin;
			SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(AUTO_LOGIN_KEY, autoLogin);
			editor.commit();
		}
	}

	/**
	 * Called by PlatformAnalyse once the server accepts the device event; setting the flag stops
	 * further reports.
	 */
	public static void writeDeviceActivate(Activity activity, boolean activated) {
		sDeviceActivate = activated;
		SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(DEVICE_ACTIVE_KEY, activated);
		editor.commit();
	}

	public static void writeDeviceRegist(Activity activity, boolean registered) {
		sDeviceRegist = registered;
		SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(DEVICE_REGIST_KEY, registered);
		editor.commit();
	}
}
