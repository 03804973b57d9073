/*
 * Payment order parsed from a JSON object whose key names depend on a version string. "p16u3d"
 * uses camelCase keys, "p20" and "p20n" use snake_case keys, and "p20n" also derives an androidId
 * product code. Missing keys fall back to an empty string or 0. An unknown version leaves every
 * field at its Java default, except currency, which starts as "CNY". After construction only
 * currency and callback change, through their setters.
 */
package com.almevia.adapter;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {
	private String loginId;
	private String loginSession;
	private int money;
	private String serverId;
	private String androidId;
	/**
	 * Never read from JSON; set only through setCallback.
	 */
	private String callback;
	/**
	 * 默认币种：人民币
	 */
	private String currency = "CNY";
	private String orderId;
	private int uid;
	private String userName;
	private String serverName;
	private int userUlv;
	private int payType;
	private String productName;
	private int userCreateTs;
	private int userUg;
	private String gameLoginId;
	private int vipLevel;

	private int serverTime;
	private String payUrl;
	private int goldNum;
	private int productId;

	/**
	 * Throws JSONException when a present key holds a value that getInt cannot turn into a number.
	 */
	public Order(String ver, JSONObject data) throws JSONException {
		switch (ver) {
			case "p16u3d":
				convertP16u3d(data);
				break;
			case "p20":
				convertP20(data);
				break;
			case "p20n":
				convertP20n(data);
				break;
			default:
				break;

		}
	}

	/**
	 * p20 版本
	 */
	private void convertP20(JSONObject data) throws JSONException {
		// Only these ten fields are filled; loginId, loginSession, payUrl, gameLoginId and
		// androidId stay null.
		this.userName = data.has("user_name") ? data.getString("user_name") : "";
		this.serverId = data.has("server_id") ? data.getString("server_id") : "";
		this.orderId = data.has("order_id") ? data.getString("order_id") : "";
		this.serverName = data.has("server_name") ? data.getString("server_name") : "";
		this.userUg = data.has("user_ug") ? data.getInt("user_ug") : 0;
		this.userUlv = data.has("user_ulv") ? data.getInt("user_ulv") : 0;
		this.uid = data.has("user_id") ? data.getInt("user_id") : 0;
		// order_money is read as a string and parsed, so "600" gives 600. A value such as "6.00"
		// makes parseInt throw NumberFormatException, which is not a JSONException.
		this.money = data.has("order_money") ? Integer.parseInt(data.getString("order_money")) : 0;
		this.productId = data.has("product_id") ? data.getInt("product_id") : 0;
		this.productName = data.has("product_name") ? data.getString("product_name") : "";
	}

	/**
	 * p20n 版本，按商品ID生成 androidId
	 */
	public void convertP20n(JSONObject data) throws JSONException {
		this.userName = data.has("user_name") ? data.getString("user_name") : "";
		this.serverId = data.has("server_id") ? data.getString("server_id") : "";
		this.orderId = data.has("order_id") ? data.getString("order_id") : "";
		this.serverName = data.has("server_name") ? data.getString("server_name") : "";
		this.userUg = data.has("user_ug") ? data.getInt("user_ug") : 0;
		this.userUlv = data.has("user_ulv") ? data.getInt("user_ulv") : 0;
		this.uid = data.has("user_id") ? data.getInt("user_id") : 0;
		this.money = data.has("order_money") ? Integer.parseInt(data.getString("order_money")) : 0;
		this.productId = data.has("product_id") ? data.getInt("product_id") : 0;
		this.productName = data.has("product_name") ? data.getString("product_name") : "";
		// androidId depends on the productId range. Below 10 it is "p20n_ad_xp0" plus id+1 (3
		// gives "p20n_ad_xp04", 9 gives "p20n_ad_xp010"). For 10 to 99 the last digit is used (25
		// gives "p20n_ad_ap05"). For 100 to 199 it uses id%100 (112 gives "p20n_ad_mb012"). At 200
		// or more androidId stays null.
		if (productId < 10) {
			androidId = "p20n_ad_xp0" + (productId+1);
		}else if (productId < 100){
			androidId = "p20n_ad_ap0" + productId % 10;
		}else if(productId < 200){
			androidId = "p20n_ad_mb0" + productId % 100;
		}
	}

	/**
	 * p16u3d 版本
	 */
	public void convertP16u3d(JSONObject data) throws JSONException {
		// Only this version fills loginId, loginSession, payUrl, userCreateTs, serverTime,
		// payType, goldNum, vipLevel and gameLoginId, and it reads money as a plain integer.
		this.serverId = data.has("serverId") ? data.getString("serverId") : "";
		this.loginId = data.has("loginId") ? data.getString("loginId") : "";
		this.loginSession = data.has("loginSession") ? data.getString("loginSession") : "";
		this.productName = data.has("productName") ? data.getString("productName") : "";
		this.orderId = data.has("orderId") ? data.getString("orderId") : "";
		this.serverName = data.has("serverName") ? data.getString("serverName") : "";
		this.userName = data.has("userName") ? data.getString("userName") : "";
		this.payUrl = data.has("payUrl") ? data.getString("payUrl") : "";
		this.userCreateTs = data.has("userCreateTs") ? data.getInt("userCreateTs") : 0;
		this.userUg = data.has("userUg") ? data.getInt("userUg") : 0;
		this.serverTime = data.has("serverTime") ? data.getInt("serverTime") : 0;
		this.userUlv = data.has("userUlv") ? data.getInt("userUlv") : 0;
		this.payType = data.has("payType") ? data.getInt("payType") : 0;
		this.money = data.has("money") ? data.getInt("money") : 0;
		this.uid = data.has("uid") ? data.getInt("uid") : 0;
		this.goldNum = data.has("goldNum") ? data.getInt("goldNum") : 0;
		this.vipLevel = data.has("vipLevel") ? data.getInt("vipLevel") : 0;
		this.gameLoginId = data.has("gameLoginId") ? data.getString("gameLoginId") : "";

	}

	public int getProductId() {
		return productId;
	}

	/**
	 * Defaults to "CNY" and is never taken from JSON.
	 */
	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * Null unless the order was built with "p20n" and a productId below 200.
	 */
	public String getAndroidId() {
		return androidId;
	}

	public String getCallback() {
		return callback;
	}

	public int getMoney() {
		return money;
	}

	public String getServerId() {
		return serverId;
	}

	public int getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getServerName() {
		return serverName;
	}

	public int getUserUlv() {
		return userUlv;
	}


	public int getPayType() {
		return payType;
	}

	public String getProductName() {
		return productName;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getLoginSession() {
		return loginSession;
	}

	public int getUserCreateTs() {
		return userCreateTs;
	}

	public int getUserUg() {
		return userUg;
	}

	public int getServerTime() {
		return serverTime;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public int getGoldNum() {
		return goldNum;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public String getGameLoginId() {
		return gameLoginId;
	}
}
