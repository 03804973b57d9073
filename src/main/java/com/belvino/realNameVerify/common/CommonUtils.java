/*
 * Holds the verification endpoint URL, the server function names, per-game signing keys and a
 * toast helper that works from any thread. setUrlPrefix must be called before URL_VERIFY is read,
 * or URL_VERIFY stays null.
 */
package com.belvino.realNameVerify.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class CommonUtils {

    /** 实名验证接口地址：前缀 + "verify"，由setUrlPrefix按设置给出 */
    public static String URL_VERIFY;

    /**
     * Function names sent to the verification server.
     */
    public static final String func_isOpenVerify = "isOpenVerify";
    public static final String func_check = "check";
    public static final String func_visitorLogin = "visitorLogin";
    public static final String func_paySum = "paySum";
    public static final String func_playTsSum = "playTsSum";
    public static final String func_begin = "begin";

    /** 各游戏的签名key，与实名服务器一致 */
    public static final String p16_key = "p16-verify-sign-key";
    public static final String p16s_key = "p16s-verify-sign-key";
    public static final String p20_key = "p20-verify-sign-key";
    public static final String p20n_key = "p20n-verify-sign-key";
    public static final String p21_key = "p21-verify-sign-key";

    public static void setUrlPrefix(String prefix) {
        // No separator is added, so the prefix must end with one: "api/" becomes "api/verify", but
        // "api" becomes "apiverify".
        URL_VERIFY = prefix + "verify";
    }

    public static void showToast(final Context context, final String msg) {
        // Posting to the main looper lets HTTP worker threads show messages, since Toast needs a
        // looper thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
