package com.almevia.platform;

/** A saved account and its password, one row of the login screen's drop-down. */
class AccountInfo {

	private String mAccount;
	private String mPwd;

	AccountInfo(String account, String pwd) {
		mAccount = account;
		mPwd = pwd;
	}

	String getAccount() {
		return mAccount;
	}

	String getPwd() {
		return mPwd;
	}
}
