/*
 * Bridges the Lua game to one ChannelService. init stores the service and sets up the platform,
 * third-party pay and real-name verification from the activity's meta-data. The other static
 * methods forward to that service or to the verification helper. Results go back to Lua as a
 * Runnable queued on the Cocos2d-x GL thread, either to a numbered Lua function through callLua or
 * to the global PlatformCallback through bridgeCallback. init has to run first, because the name,
 * login, logout, pay and role calls all dereference sService.
 */
package com.almevia;

import android.app.Activity;

import com.almevia.adapter.BridgeCallback;
import com.almevia.adapter.ChannelService;
import com.almevia.adapter.LoginCallback;
import com.almevia.adapter.Order;
import com.almevia.adapter.PayCallback;
import com.almevia.adapter.Role;
import com.almevia.p20.jedi.BuildConfig;
import com.almevia.platform.JediPlatform;
import com.almevia.platform.PlatformHelper;
import com.almevia.platform.pay.JediThirdPay;
import com.belvino.realNameVerify.common.CommonUtils;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏(Lua)调用渠道的静态入口，结果在GL线程回传Lua
 */
public class PlatformBase {

	/**
	 * VER goes into every Order and Role built here; GAME_ID names the game to the real-name
	 * verification helper.
	 */
	private static final String VER = "p20";
	private static final String GAME_ID = "cn_p20";

	public static boolean localPushChannelInited = false;

	/**
	 * Set by init and read by the name, login, logout, pay and role calls.
	 */
	private static ChannelService sService;

	/**
	 * 把SDK的消息(类型, 数据)交给游戏
	 */
	public static BridgeCallback bridgeCallback = new BridgeCallback() {
		@Override
		public void doCallback(final String type, final String data) {
			// The JSON is built on the calling thread; only the Lua call itself is queued onto the
			// GL thread, where the engine runs Lua.
			final JSONObject json = new JSONObject();
			try {
				json.put("type", type);
				json.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("PlatformCallback", json.toString());
				}
			});
		}
	};

	public static void init(Activity activity, ChannelService service) {
		// Stored before any SDK setup so later static calls reach this channel.
		sService = service;
		// The app id, key and URL prefix come from manifest meta-data and feed the platform, the
		// pay module and the verification URL prefix alike.
		String appId = PlatformHelper.getMetaData(activity, "JEDI_APP_ID");
		String appKey = PlatformHelper.getMetaData(activity, "JEDI_APP_KEY");
		String urlPrefix = PlatformHelper.getMetaData(activity, "JEDI_URL_PREFIX");
		JediPlatform.getInstance().init(activity, appId, appKey, urlPrefix, BuildConfig.DEBUG);
		JediThirdPay.getInstance().init(activity, appId, appKey, service.getPlatformChannel(), urlPrefix);
		CommonUtils.setUrlPrefix(urlPrefix);
		JediRNVerifyHelper.getInstance().initSDK(activity, GAME_ID, service.getPlatformChannel());
	}

	public static String PlatformGetName() {
		return sService.getPlatformName();
	}

	public static void login(final int luaFunc) {
		sService.doLogin(new LoginCallback() {
			@Override
			public void loginSuccess(String account, String accountExp, String token) {
				// Lua gets e.g. {"result":"success","account":...,"accountExp":...,"token":...};
				// the real-name query starts right after this reply is queued.
				callLua(luaFunc, false, "result", "success", "account", account, "accountExp", accountExp, "token", token);
				// 登录游戏之前先进行实名查询
				JediRNVerifyHelper.getInstance().beforeEnterGameQuery(account);
			}

			@Override
			public void loginFail(String msg) {
				callLua(luaFunc, false, "result", "fail", "msg", msg);
			}
		});
	}

	/**
	 * orderJson is parsed here, so malformed JSON throws JSONException to the caller before any
	 * query; the real-name helper runs the pay and is also given the channel service.
	 */
	public static void pay(String orderJson, final int luaFunc) throws JSONException {
		Order order = new Order(VER, new JSONObject(orderJson));
		JediRNVerifyHelper.getInstance().doPayQuery(order, new PayCallback() {
			@Override
			public void payFinish(int result, String data) {
				// once is true here, so the Lua function is released after its single pay result;
				// result goes into the JSON as a number.
				callLua(luaFunc, true, "result", result, "data", data);
			}
		}, sService);
	}

	public static void logout() {
		sService.PlatformLogout();
	}

	public static void fromSettingQuery(String account) {
		JediRNVerifyHelper.getInstance().fromSettingQuery(account);
	}

	public static void uploadPlayTsToServer(int ts, int playTs) {
		JediRNVerifyHelper.getInstance().uploadPlayTsToServer(ts, playTs);
	}

	/**
	 * type is passed unchanged to the channel's submitUinfo; a malformed roleJson throws before
	 * the channel is called.
	 */
	public static void submitRole(String roleJson, int type) throws JSONException {
		sService.submitUinfo(new Role(VER, new JSONObject(roleJson)), type);
	}

	/**
	 * 登录的函数在注销后重新登录时还会收到结果，只释放只回调一次的函数
	 */
	private static void callLua(final int luaFunc, final boolean once, Object... keysAndValues) {
		final JSONObject json = new JSONObject();
		try {
			// Arguments must come in pairs, a String key and then its value; an odd count fails on
			// the last key when it reads i + 1.
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, json.toString());
				// The release runs after the call on the same GL thread, so the function is never
				// freed before Lua has run it.
				if (once) {
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
				}
			}
		});
	}
}
