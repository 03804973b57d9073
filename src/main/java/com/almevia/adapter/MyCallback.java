/*
 * Single-method callback that receives a result string.
 */
package com.almevia.adapter;

public interface MyCallback {
	public void onCallback(String result);
}
