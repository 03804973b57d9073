/*
 * Player role data, built either empty and filled through setters, or from a JSON object whose key
 * names depend on a version string: "p16u3d", "p20" or "p20n". Missing keys fall back to an empty
 * string or 0, and an unknown version leaves every field at its Java default. Each version fills a
 * different set of fields, so which getters return data depends on the version used.
 */
package com.almevia.adapter;

import org.json.JSONException;
import org.json.JSONObject;

public class Role {
	private String serverId;
	private int uid;
	private String uname;
	private int ulevel;
	private String gameLoginId;
	private String loginId;
	private String userArea;
	/**
	 * Scene or event code, read from "type" in p16u3d and from "event_type" in p20n.
	 */
	private int type;
	private String vip;
	private String serverName;
	private int userCreateTs;
	private int serverTs;
	/**
	 * Never set from JSON; only setUserUg changes it.
	 */
	private int userUg;
	private int ugold;
	private int userLevelupTs;

	/**
	 * Empty role for callers that fill the fields through setters.
	 */
	public Role() {

	}
	public Role(String ver, JSONObject data) throws JSONException {
		switch (ver){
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
	 * Only this version sets userLevelupTs, and it takes type from event_type; vip defaults to
	 * "0".
	 */
	private void convertP20n(JSONObject data)  throws JSONException {

		this.serverId = data.has("server_id")?data.getString("server_id"):"";
		this.serverName = data.has("server_name")?data.getString("server_name"):"";
		this.uid = data.has("user_id")?data.getInt("user_id"):0;
		this.ulevel = data.has("user_ulv")?data.getInt("user_ulv"):0;
		this.uname = data.has("user_name")?data.getString("user_name"):"";
		this.vip = data.has("user_vip")?data.getString("user_vip"):"0";
		this.loginId = data.has("user_account")?data.getString("user_account"):"";
		this.userCreateTs = data.has("user_create_ts")?data.getInt("user_create_ts"):0;
		this.type = data.has("event_type")?data.getInt("event_type"):0;
		this.userLevelupTs = data.has("ulv_up_time")?data.getInt("ulv_up_time"):0;
	}

	/**
	 * Only this version fills ugold and gameLoginId, and it uses the short keys uid, ulevel and
	 * uname.
	 */
	public void convertP16u3d(JSONObject data) throws JSONException {


		this.serverId = data.has("server_id")?data.getString("server_id"):"";
		this.serverName = data.has("server_name")?data.getString("server_name"):"";
		this.uid = data.has("uid")?data.getInt("uid"):0;
		this.ulevel = data.has("ulevel")?data.getInt("ulevel"):0;
		this.ugold = data.has("ugold")?data.getInt("ugold"):0;
		this.uname = data.has("uname")?data.getString("uname"):"";
		this.loginId = data.has("login_id")?data.getString("login_id"):"";
		this.userArea = data.has("user_area")?data.getString("user_area"):"";
		// vip is read as an integer and stored as its decimal string, so 5 becomes "5"; when
		// absent it is "0".
		this.vip = data.has("vip")?""+data.getInt("vip"):"0";
		this.gameLoginId = data.has("gameLoginId")?data.getString("gameLoginId"):"";
		this.type = data.has("type")?data.getInt("type"):0;
	}

	/**
	 * This version fills userArea and serverTs but not type, so getType returns 0.
	 */
	public void convertP20(JSONObject data) throws JSONException {

		this.serverId = data.has("server_id")?data.getString("server_id"):"";
		this.serverName = data.has("server_name")?data.getString("server_name"):"";
		this.uid = data.has("user_id")?data.getInt("user_id"):0;
		this.ulevel = data.has("user_ulv")?data.getInt("user_ulv"):0;
		this.uname = data.has("user_name")?data.getString("user_name"):"";
		this.loginId = data.has("user_account")?data.getString("user_account"):"";
		this.userArea = data.has("user_area")?data.getString("user_area"):"";
		// ulv_up_time goes into serverTs here, while p20n puts the same key into userLevelupTs.
		this.serverTs = data.has("ulv_up_time")?data.getInt("ulv_up_time"):0;
		// Without user_vip, vip is left unchanged (null on a new object) instead of defaulting to
		// "0" as in the other versions.
		if (data.has("user_vip")) {
			this.vip = data.getString("user_vip");
		}
		this.userCreateTs = data.has("user_create_ts")?data.getInt("user_create_ts"):0;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public void setUlevel(int ulevel) {
		this.ulevel = ulevel;
	}

	public void setGameLoginId(String gameLoginId) {
		this.gameLoginId = gameLoginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUgold() {
		return ugold;
	}

	public String getServerId() {
		return serverId;
	}

	public String getUserArea() {
		return userArea;
	}

	public void setUserArea(String userArea) {
		this.userArea = userArea;
	}

	public int getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getServerName() {
		return serverName;
	}

	public String getVip() {
		return vip;
	}

	public int getUlevel() {
		return ulevel;
	}

	public String getGameLoginId() {
		return gameLoginId;
	}

	public String getLoginId() {
		return loginId;
	}

	public int getType() {
		return type;
	}

	public int getUserCreateTs() {
		return userCreateTs;
	}

	public void setUserCreateTs(int userCreateTs) {
		this.userCreateTs = userCreateTs;
	}

	public int getServerTs() {
		return serverTs;
	}

	public void setServerTs(int serverTs) {
		this.serverTs = serverTs;
	}

	public int getUserUg() {
		return userUg;
	}

	public void setUserUg(int userUg) {
		this.userUg = userUg;
	}
}
