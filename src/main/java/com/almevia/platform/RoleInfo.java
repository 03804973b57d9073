package com.almevia.platform;

/** The game's role, as JediPlatform.submitRoleInfo hands it to TalkingData. */
public class RoleInfo {
	public String cpServerId;
	public String cpUid;
	public String cpUserName;
	public String cpServerName;
	/** A decimal number, e.g. "12". */
	public String cpUserLevel;
}
