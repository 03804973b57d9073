/*
 * Receives the outcome of ChannelService.doLogin: account and token on success, or a failure
 * message.
 */
package com.almevia.adapter;

public interface LoginCallback {
	/**
	 * 登录成功回调
	 */
	public void loginSuccess(String account, String accountExp, String token);

	/**
	 * 登录失败回调
	 */
	public void loginFail(String msg);
}
