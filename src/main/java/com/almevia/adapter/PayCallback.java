package com.almevia.adapter;

public interface PayCallback {
	/**
	 *
	 * 支付回调
	 *
	 * @param result 是否成功
	 * @param data 数据
	 */
	public void payFinish(int result, String data);
}
