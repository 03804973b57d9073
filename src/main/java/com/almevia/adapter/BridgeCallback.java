/*
 * Receives a result as a type label plus a data string.
 */
package com.almevia.adapter;

public interface BridgeCallback {
	/**
	 *
	 * 支付回调
	 */
	public void doCallback(String type, String data);
}
