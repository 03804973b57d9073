/*
 * Main game activity. On creation it marks the app running, registers itself with AppUtils, calls
 * AppUpdate.init and initializes the channel service. Resume and pause are forwarded to
 * JediPlatform.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import com.almevia.p20.jedi.BuildConfig;
import com.almevia.platform.JediPlatform;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏主界面：开屏视频之后打开(.aftersplash)，初始化工具、更新和渠道
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.APP_IS_RUNNING = true;
		AppUtils.initMainActivity(this);
		AppUpdate.init(this);
		// sdkplatform must hold two parts joined by "|": "a|b" gives "a" and "b"; with no "|",
		// sdk[1] throws ArrayIndexOutOfBoundsException.
		String[] sdk = BuildConfig.sdkplatform.split("\\|");
		ChannelServiceImpl.getInstance().init(this, sdk[0], sdk[1]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JediPlatform.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JediPlatform.getInstance().onPause();
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy; the push test shows this flag decides whether a
		// notification reopens the running game or launches the app.
		AppUtils.APP_IS_RUNNING = false;
		super.onDestroy();
	}
}
