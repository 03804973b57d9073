/*
 * Adapts the ChannelService interface to the Jedi platform SDK through one shared instance. init
 * must run first: it stores the activity, platform and channel, registers this instance with
 * PlatformBase and sets isInited, which the login paths check before calling the SDK. The
 * LoginCallback saved by doLogin is reused by PlatformLogout, which logs out and at once starts a
 * new login. Payments turn an Order into a JediOrder, and getChannel reads the channel from a
 * marker entry inside the APK.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;

import com.almevia.JediRNVerifyHelper;
import com.almevia.PlatformBase;
import com.almevia.adapter.ChannelService;
import com.almevia.adapter.LoginCallback;
import com.almevia.adapter.Order;
import com.almevia.adapter.PayCallback;
import com.almevia.adapter.Role;
import com.almevia.jedidata.JediData;
import com.almevia.platform.IJediCallback;
import com.almevia.platform.JediPlatform;
import com.almevia.platform.RoleInfo;
import com.almevia.platform.pay.IJediThirdPayCallback;
import com.almevia.platform.pay.JediOrder;
import com.almevia.platform.pay.JediThirdPay;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelServiceImpl implements ChannelService {
    /**
     * Created eagerly; init passes this same instance to PlatformBase.
     */
    private static ChannelServiceImpl sInstance = new ChannelServiceImpl();
    private String TAG = "PlatformHelper";
    private boolean isInited = false;
    /**
     * platform and channel are static but are assigned through this in init, so every instance
     * shares one value and getChannel sees a channel set by init.
     */
    private static String platform;
    private static String channel;
    private static Activity mActivity;
    private LoginCallback loginCallback;

    public static ChannelServiceImpl getInstance() {
        return sInstance;
    }

    @Override
    public void init(Activity activity, String platform, String channel) {
        isInited = true;
        mActivity = activity;
        this.platform = platform;
        this.channel = channel;

        PlatformBase.init(activity, ChannelServiceImpl.getInstance());
    }

    @Override
    public void doLogin(final LoginCallback loginCallback) {
        // Kept so that the re-login started by PlatformLogout reports through the same callback.
        this.loginCallback = loginCallback;

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Before init, nothing happens and loginCallback is never called.
                if (isInited) {
                    JediPlatform.getInstance().doLogin(new IJediCallback() {
                        @Override
                        public void callback(int code, String uid, String msg) {
                            // Any non-zero code is a failure, and msg goes to loginFail. On
                            // success, uid is stored in loginId and the static userAccount before
                            // the callback and JediData are told.
                            if (code != 0) {
                                loginCallback.loginFail(msg);
                                return;
                            }
                            loginId = uid;
                            userAccount = loginId;

                            loginCallback.loginSuccess(String.valueOf(uid), msg, "luobo");
                            JediData.JediDataPlatformLogin(uid);
                        }
                    });
                }
            }
        });
    }

    @Override
    public String getPlatformName() {
        return platform;
    }

    @Override
    public String getPlatformChannel() {
        return channel;
    }

    @Override
    public void doPay(final Order order, final PayCallback payCallback) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JediOrder jOrder = new JediOrder();
                jOrder.cpServerName = order.getServerName();
                jOrder.cpOrderId = order.getOrderId();
                jOrder.cpProductId = order.getProductId() + "";
                // The fee is the order money multiplied by 100, so a money value of 6 becomes 600.
                jOrder.cpPayFee = order.getMoney() * 100;
                jOrder.cpProductName = order.getProductName();
                jOrder.cpServerId = order.getServerId();
                jOrder.cpProductDesc = order.getProductName();
                jOrder.cpUid = order.getUid() + "";
                JediThirdPay.getInstance().doPay(jOrder, new IJediThirdPayCallback() {
                    @Override
                    public void callLocalPay() {
                    }

                    @Override
                    public void callback(int code, String message) {
                        // Only code 1 reaches payCallback; any other code produces no callback at
                        // all.
                        if (code == 1) {
                            payCallback.payFinish(1, "success");
                            if (JediRNVerifyHelper.isNeedLimit
                                    && JediRNVerifyHelper.age_type < 4) {
                                //需要限制并且未成年的情况下，成功支付后回调
                                JediRNVerifyHelper.getInstance().doCallBackPaySuccess(true);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public String PlatformLogout() {
        // Returns null at once, while logout and re-login run later on the UI thread. The re-login
        // uses the callback saved by the last doLogin, so doLogin must have run first. It passes
        // "jedi" as the third argument where doLogin passes "luobo".
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                JediPlatform.getInstance().doLogout();

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (isInited) {
                            JediPlatform.getInstance().doLogin(new IJediCallback() {
                                @Override
                                public void callback(int code, String uid, String msg) {
                                    if (code != 0) {
                                        loginCallback.loginFail(msg);
                                        return;
                                    }
                                    loginId = uid;
                                    userAccount = loginId;

                                    loginCallback.loginSuccess(String.valueOf(uid), msg, "jedi");
                                    JediData.JediDataPlatformLogin(uid);
                                }
                            });
                        }
                    }
                });
            }
        });

        return null;
    }

    @Override
    public void PlatformDoSdkExit() {

    }

    @Override
    public void submitUinfo(Role role, int type) {
        // Copies the role into a RoleInfo with uid and level turned into strings and submits it,
        // then reports entering the game with the same uid and server id.
        RoleInfo info = new RoleInfo();
        info.cpServerId = role.getServerId();
        info.cpUid = String.valueOf(role.getUid());
        info.cpUserName = role.getUname();
        info.cpServerName = role.getServerName();
        info.cpUserLevel = String.valueOf(role.getUlevel());
        JediPlatform.getInstance().submitRoleInfo(info);
        JediPlatform.getInstance().doEnterGame(info.cpUid, info.cpServerId);
    }

    /**
     * Returns the cached or init-supplied channel if there is one. Otherwise it scans the
     * installed APK as a zip for the first entry whose name contains META-INF/channel_ and uses
     * the rest of that name; for an entry META-INF/channel_abc the channel is "abc". If the scan
     * finds nothing, throws IOException or yields an empty name, the channel becomes "default" and
     * is cached.
     */
    public static String getChannel(Context ctx) {
        if (channel != null)
            return channel;

        String apkPath = ctx.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();

                if (entryName.contains("META-INF/channel_")) {
                    channel = entryName.replace("META-INF/channel_", "");
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            // Closing in finally releases the zip on the break path and the error path alike.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        if (channel==null || channel.length() <=0) {
            channel = "default";
        }
        return channel;
    }

/**
 * Set on each successful login, including the re-login after logout.
 */
public static String userAccount;
public String loginId;
}
