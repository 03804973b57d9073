/*
 * Reports a platform login for a user id. It takes PlatformAnalyse's base parameters for
 * "platformLogin", adds the uid and posts them to the login URL without a loading dialog. Both
 * callbacks are empty, so the caller learns nothing of the outcome.
 */
package com.almevia.jedidata;

import com.almevia.platform.HttpRequest;
import com.almevia.platform.IRequestCallback;
import com.almevia.platform.PlatformAnalyse;
import com.almevia.platform.PlatformConst;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 游戏数据上报：平台登录
 */
public class JediData {

	public static void JediDataPlatformLogin(String uid) {
		List<NameValuePair> params = PlatformAnalyse.getBaseParams("platformLogin");
		params.add(new BasicNameValuePair(PlatformConst.URL_POST_FIELDS_KEY_UID, uid));
		HttpRequest.doPostWithoutLoading(PlatformConst.URL_LOGIN, params, new IRequestCallback() {
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onError(String error) {
			}
		});
	}
}
