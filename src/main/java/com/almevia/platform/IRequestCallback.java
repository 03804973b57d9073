package com.almevia.platform;

import org.json.JSONException;

/** Answer of an HttpRequest post: the body on HTTP 200, or the failure's message. */
public interface IRequestCallback {
	void onSuccess(String response) throws JSONException;

	void onError(String error);
}
