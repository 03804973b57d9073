/*
 * Contract for a channel SDK adapter: setup, login and payment with result callbacks, platform
 * name and channel, logout, SDK exit, and submitting role info for a scene type.
 */
package com.almevia.adapter;

import android.app.Activity;

public interface ChannelService {

	/**
	 * 初始化
	 */
	public void init(Activity activity, String ver, String channelLabel);

	public void doLogin(LoginCallback loginCallback);

	/**
	 * 支付
	 */
	public void doPay(Order order, PayCallback pcb);

	public String getPlatformName();

	public String getPlatformChannel();

	public String PlatformLogout();

	public void PlatformDoSdkExit();

	/**
	 * 角色提交
	 * @param roleInfo 角色信息
	 * @param type 场景
	 */
	public void submitUinfo(Role roleInfo, int type);

}
