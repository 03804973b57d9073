/*
 * Process-wide entry point of the platform SDK, reached through a lazily created singleton. init
 * must run first: it stores the host activity statically, reads whether a local account exists,
 * sets the URL prefix and starts analytics. doLogin opens the pre-login or the login screen.
 * loginCallback stores the server's user data, and doCpLoginCallback passes the user id and token
 * to the game's callback and shows the floating icon. onResume and onPause toggle the icon and
 * forward to TalkingData.
 */
package com.almevia.platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import org.json.JSONObject;

public class JediPlatform {

    private FloatView mViewFloatIcon = null;
    private String mRoleId = "";
    private String mServerId = "";
    private String mAppId;
    private String mAppKey;

    public static Activity sActivity;

    static boolean isFirstLogin = true;
    static boolean isInited;
    static boolean isLogined;
    static boolean isBroughtToBackground;

    private IJediCallback mLoginCallback;
    private IJediCallback mPayCallback;
    /**
     * Static, and assigned only in loginCallback; getUserPhone and the login callback dereference
     * it, while getPlatformUid returns an empty string until it is set.
     */
    static UserInfo mUserInfo;

    /**
     * Set from the local account read in init or by a login; it chooses which screen doLogin
     * opens.
     */
    boolean mHaveAccount;
    /**
     * Cleared by hideFloatIcon so that onResume does not bring back an icon the user hid.
     */
    boolean isFloatViewVisible;

    private static JediPlatform sInstance;

    public static JediPlatform getInstance() {
        if (sInstance == null) {
            sInstance = new JediPlatform();
        }
        return sInstance;
    }

    public void init(Activity activity, String appId, String appKey, String urlPrefix, boolean isDebugMode) {
        // Guarded by the static isInited flag, so a later call with another activity or other ids
        // has no effect.
        if (!isInited) {
            mViewFloatIcon = null;
            isFloatViewVisible = true;
            isLogined = false;
            sActivity = activity;
            mHaveAccount = LocalUser.readLocalUser(activity);
            this.mAppId = appId;
            this.mAppKey = appKey;
            PlatformLogger.doLogger("init with appId:" + appId + " appkey:" + appKey);
            // A null prefix keeps whatever prefix PlatformConst already holds.
            if (urlPrefix != null)
                PlatformConst.setUrlPrefix(urlPrefix);
            PlatformAnalyse.deviceActivate();
            isInited = true;
            initTalkingData(activity, isDebugMode);
            initJediData(activity, appId);
        }
    }

    private void initTalkingData(Activity activity, boolean isDebugMode) {
        String appId = PlatformHelper.getMetaData(activity, "TD_APP_ID");
        String channelId = PlatformHelper.getChannel(activity);
        TalkingDataHelper.init(activity, appId, channelId, !isDebugMode);
    }

    private void initJediData(Activity activity, String appId) {
        PlatformHelper.getChannel(activity);
        PlatformHelper.getPlatform(activity);
    }

    public static void setDebug(boolean isDebug) {
        PlatformLogger.setDebug(isDebug);
    }

    public void doLogin(IJediCallback callback) {
        if (sActivity == null) {
            PlatformHelper.showToast(sActivity, "初始化未完成");
            return;
        }
        mLoginCallback = callback;
        Intent intent;
        if (!mHaveAccount) {
            intent = new Intent(sActivity, ActivityPreLogin.class);
        } else {
            intent = new Intent(sActivity, ActivityLogin.class);
        }
        sActivity.startActivity(intent);
    }

    public void doLogout() {
        isLogined = false;
        if (mViewFloatIcon != null) {
            mViewFloatIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void hideFloatIcon(){
    	if (mViewFloatIcon != null){
    		mViewFloatIcon.setVisibility(View.INVISIBLE);
    		isFloatViewVisible = false;
    	}
    }
    
    public void submitRoleInfo(RoleInfo info) {
        // The account key joins server id and user id with an underscore, so server 3 and uid 1001
        // give 3_1001; the level string must parse as an integer or Integer.valueOf throws.
        TalkingDataHelper.setAccount(info.cpServerId + "_" + info.cpUid);
        TalkingDataHelper.setAccountName(info.cpUserName);
        TalkingDataHelper.setGameServer(info.cpServerName);
        TalkingDataHelper.setLevel(Integer.valueOf(info.cpUserLevel));
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getChannel() {
        return PlatformHelper.getChannel(sActivity);
    }

    public void doEnterGame(String roleId, String serverId) {
        PlatformAnalyse.enterGame(roleId, serverId);
    	this.mRoleId = roleId;
    	this.mServerId = serverId;
    }

    void createFloatView() {
        mViewFloatIcon = new FloatView(sActivity);
        WindowManager.LayoutParams params = FloatView.windowManagerParams;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sActivity.getWindowManager().addView(mViewFloatIcon, params);
        sActivity.getWindowManager().addView(mViewFloatIcon.getMenuView(), params);
    }

    void doCpLoginCallback() {
        PlatformAnalyse.deviceRegist();
        isFirstLogin = false;
        isLogined = true;
        // The game callback and the icon update are posted with runOnUiThread, so they run on the
        // host activity's UI thread whichever thread calls this.
        if (mLoginCallback != null)
            sActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mLoginCallback.callback(0, mUserInfo.getUserId(),
                            mUserInfo.getUserToken());
                }
            });
        if (mViewFloatIcon == null) {
            sActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    createFloatView();
                }
            });
        } else {
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mViewFloatIcon.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    void doCpPayCallback(final int code, final String userId,
                         final String orderInfo) {
        // Nothing is reported while mPayCallback is null.
        if (mPayCallback != null)
            sActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mPayCallback.callback(code, userId, orderInfo);
                }
            });
    }

    void loginCallback(JSONObject data) {
        mHaveAccount = true;
        mUserInfo = new UserInfo(data);
    }

    public void onResume() {
    	// The icon comes back only when it exists, the user is logged in and it was not hidden
    	// through hideFloatIcon; onPause hides it unconditionally.
    	if(mViewFloatIcon != null && isLogined && isFloatViewVisible)
    		mViewFloatIcon.setVisibility(View.VISIBLE);
        TalkingDataHelper.onResume(sActivity);
    }

    public void onPause() {
    	if(mViewFloatIcon != null)
    		mViewFloatIcon.setVisibility(View.INVISIBLE);
        TalkingDataHelper.onPause(sActivity);
    }

    String getUserPhone() {
        return mUserInfo.getUserPhone();
    }

    public String getPlatformUid(){
        if (mUserInfo != null){
            return mUserInfo.getUserId();
        }
        return "";
    }
}
