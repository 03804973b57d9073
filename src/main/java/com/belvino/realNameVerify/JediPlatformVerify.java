/*
 * Keeps one shared verification state: the host activity, game id, channel and account, plus the
 * listener interfaces the host supplies. Dialogs and activities in this package reach that state
 * through getInstance and fire the listeners. init must run first; doVerify or doSecondVerify then
 * store the account and callbacks and open a dialog on the stored activity. After a server reply,
 * requestToPoliceCallback stores the parsed UserInfo and doCpPoliceCallback passes its fields to
 * the host, while the other do...Callback methods forward button outcomes to the listener
 * registered last.
 */
package com.belvino.realNameVerify;

import android.app.Activity;
import android.content.Intent;

import com.belvino.realNameVerify.activity.GuestFinish;
import com.belvino.realNameVerify.activity.JediDialog;
import com.belvino.realNameVerify.activity.VerifyAgainActivity;
import com.belvino.realNameVerify.callback.IJediBackToLogin;
import com.belvino.realNameVerify.callback.IJediCallback;
import com.belvino.realNameVerify.callback.IJediEndVerify;
import com.belvino.realNameVerify.callback.IJediVerifyAbandon;
import com.belvino.realNameVerify.callback.IJediVerifyAgain;
import com.belvino.realNameVerify.callback.IJediVerifyLater;
import com.belvino.realNameVerify.common.CommonUtils;
import com.belvino.realNameVerify.common.UserInfo;

import org.json.JSONObject;

public class JediPlatformVerify {
    /**
     * Created lazily by getInstance and then reused, so every caller shares the same fields.
     */
    private static JediPlatformVerify sInstance;

    private String sAccount;
    private String sGameId;
    private String sChannel;
    public Activity sActivity = null;

    /**
     * Read by doVerify: 0 opens the entry dialog through showEntryDialogNoGuest, and any other
     * value opens showEntryDialog; it is public and static so it can be set before doVerify.
     */
    public static int is_allow_guest = 1;
    private IJediCallback mVerifyCallback;
    private UserInfo mUserInfo;

    public IJediBackToLogin iJediBackToLogin = null;
    public IJediVerifyLater iJediVerifyLater = null;
    public IJediVerifyAbandon iJediVerifyAbandon = null;
    public IJediVerifyAgain iJediVerifyAgain = null;
    public IJediEndVerify iJediEndVerify = null;
    private static boolean isVerifyLater_timeOut;

    public static JediPlatformVerify getInstance() {
        if (sInstance == null) {
            sInstance = new JediPlatformVerify();
        }
        return sInstance;
    }

    /**
     * Must run before doVerify, doSecondVerify, doFinishGuest and doGuestVerifyAgain, which all
     * show dialogs or start activities from sActivity; VerifyDialogNoGuest.initKey also switches
     * on the game id, so it must not be null there.
     */
    public void init(Activity activity, String gameId, String sChannel) {
        sActivity = activity;
        sGameId = gameId;
        this.sChannel = sChannel;
    }

    public Activity getActivity() {
        return sActivity;
    }

    public void setVerifyLater_timeOut(boolean is_timeOut) {
        isVerifyLater_timeOut = is_timeOut;
    }

    public boolean IsVerifyLater_timeOut() {
        return isVerifyLater_timeOut;
    }


    /**
     * 开始进行实名认证流程，由SDK的进入界面选择进入实名认证。
     *
     * @param verifyLater   以稍后认证回调接口
     * @param callback      以提交认证数据回调接口
     * @param verifyAbandon 以放弃验证回调接口
     */
    public void doVerify(String account, IJediVerifyLater verifyLater, IJediCallback callback, IJediVerifyAbandon verifyAbandon) {
        // Guards against use before init: nothing is stored and no dialog opens.
        if (sActivity == null) {
            CommonUtils.showToast(sActivity, "初始化未完成");
            return;
        }

        // A later call replaces the account and listeners stored by an earlier one, so only the
        // latest flow's callbacks fire.
        sAccount = account;
        mVerifyCallback = callback;
        iJediVerifyLater = verifyLater;
        iJediVerifyAbandon = verifyAbandon;

        if (is_allow_guest == 0) {
            JediDialog.showEntryDialogNoGuest(sActivity);

        } else {
            JediDialog.showEntryDialog(sActivity);
        }
    }

    /**
     * Skips the entry choice and opens the verify dialog directly; iJediVerifyLater keeps whatever
     * value it had before.
     */
    public void doSecondVerify(String account,  IJediCallback callback, IJediVerifyAbandon verifyAbandon) {
        if (sActivity == null) {
            CommonUtils.showToast(sActivity, "初始化未完成");
            return;
        }

        sAccount = account;
        mVerifyCallback = callback;
        iJediVerifyAbandon = verifyAbandon;

        JediDialog.showVerifyDialog(sActivity);

    }


    public String getGameId() {
        return sGameId;
    }

    public String getAccount() {
        return sAccount;
    }

    public String getChannel() {
        return sChannel;
    }

    /**
     * 打开游客结束界面。
     *
     * @param iJediBackToLogin 返回登录接口
     */
    public void doFinishGuest(IJediBackToLogin iJediBackToLogin) {
        // Stored before the screen starts so doCpBackLoginCallback can reach it.
        this.iJediBackToLogin = iJediBackToLogin;
        Intent intent = new Intent(sActivity, GuestFinish.class);
        sActivity.startActivity(intent);
    }

    /**
     * 打开再次认证界面。
     *
     * @param iJediVerifyAgain 再次认证回调接口
     */
    public void doGuestVerifyAgain(IJediVerifyAgain iJediVerifyAgain) {
        this.iJediVerifyAgain = iJediVerifyAgain;
        Intent intent = new Intent(sActivity, VerifyAgainActivity.class);
        sActivity.startActivity(intent);
    }


    /**
     * Only records the listener; doEndLaterButtonCallback calls it without a null check, so this
     * must run first.
     */
    public void doEndLaterButton(IJediEndVerify iJediEndVerify) {
        this.iJediEndVerify = iJediEndVerify;

    }

    public void doEndLaterButtonCallback() {
        iJediEndVerify.onEndVerifyLater();
    }

    /**
     * No null check here or in the cancel variant: doGuestVerifyAgain must have set
     * iJediVerifyAgain.
     */
    public void doVerifyAgainEnsureCallback() {
        iJediVerifyAgain.OnVerifyAgainEnsure();
    }

    public void doVerifyAgainCancelCallback() {
        iJediVerifyAgain.OnVerifyAgainCancel();
    }

    public void doCpBackLoginCallback() {
        if (null != iJediBackToLogin) {
            iJediBackToLogin.OnBackLogin();
        }
    }

    /**
     * Replaces any earlier UserInfo; it must run before doCpPoliceCallback, which reads
     * mUserInfo's getters.
     */
    public void requestToPoliceCallback(JSONObject data) {
        mUserInfo = new UserInfo(data);
    }

    public void doCpPoliceCallback() {
        if (null != mVerifyCallback) {
            // The first argument is always true here; the remaining values come from the UserInfo
            // built from the server's data object.
            mVerifyCallback.callback(true, mUserInfo.getIsPlay(), mUserInfo.getIsPay(), mUserInfo.getAge(), mUserInfo.getTotalPay(), mUserInfo.getTs(), mUserInfo.getTotalPlayTs(), mUserInfo.getLeftTs());
        }
    }

    public void doVerifyLaterCallback() {
        // Does nothing when no listener is set, as with the abandon and back-to-login callbacks.
        if (null != iJediVerifyLater) {
            iJediVerifyLater.OnVerifyLater(true);
        }
    }

    public void doVerifyAbandonCallback() {
        if (null != iJediVerifyAbandon) {
            iJediVerifyAbandon.OnVerifyAbandon(true);
        }
    }

}
