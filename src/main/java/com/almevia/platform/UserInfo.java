/*
 * Copies four fields of a server answer into a user object. Through optString, a missing uid,
 * token or account becomes an empty string, while a missing phone becomes "0". Only the phone can
 * change afterwards.
 */
package com.almevia.platform;

import org.json.JSONObject;

/** The logged-in user, from the server's login (or register) answer. */
public class UserInfo {

	private String mUserId;
	private String mUserToken;
	private String mUserAccount;
	private String mUserPhone;

	UserInfo(JSONObject data) {
		mUserId = data.optString("uid");
		mUserToken = data.optString("token");
		mUserAccount = data.optString("account");
		mUserPhone = data.optString("phone", "0");
	}

	public String getUserId() {
		return mUserId;
	}

	public String getUserToken() {
		return mUserToken;
	}

	public String getUserAccount() {
		return mUserAccount;
	}

	public String getUserPhone() {
		return mUserPhone;
	}

	public void setUserPhone(String phone) {
		mUserPhone = phone;
	}
}
