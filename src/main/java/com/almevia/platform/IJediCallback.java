package com.almevia.platform;

/** The game's callback: code 0 is a login, with the user id and the token as msg. */
public interface IJediCallback {
	void callback(int code, String uid, String msg);
}
