/*
 * Static helpers that the Lua game layer calls through the Cocos2d-x Java bridge for device data,
 * the clipboard, URLs, and store and update prompts. Most methods use sActivity, so
 * initMainActivity must run first. Work that touches the UI is posted to the UI thread with
 * runOnUiThread. Results go back to Lua as a Runnable queued on the GL thread, which calls the Lua
 * function by its integer handle and then releases it. Device and package values are computed once
 * and kept in static fields, so later calls return the cached value.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.almevia.PlatformBase;
import com.almevia.WebViewActivity;

import java.net.HttpURLConnection;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class AppUtils {

    public static ProgressDialog pBar;
    public static int fileLengthBytes;
    public static String lastString = "/mj.apk";
    private static HttpURLConnection httpConnection;

	private static Handler handler = new Handler();

	private static String model;

	private static String sFilePath;

	private static int forceUpdate;

	private static int sLuaFuncContinue;

	private static String imei;

    public static Activity sActivity;

    public static String wifitype;

    /** True while the game activity lives (PushReceiver opens it instead of launching the app). */
    public static boolean APP_IS_RUNNING = false;

    /**
     * Resolves a resource id by name and type in the app's own package; Android returns 0 when no
     * such resource exists.
     */
    public static int getDialogId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Stores the activity that nearly every other method here uses, so it must run before any of
     * them.
     */
    public static void initMainActivity(Activity activity) {
        sActivity = activity;

    }

    private static String versionName;

    /**
     * Reads versionName from the package info on the first call and caches it. An empty name
     * returns "" and stays cached. If the lookup throws, the method returns null and leaves the
     * field unset, so the next call tries again.
     */
    public static String getAppVersionName() {
        if (versionName != null)
            return versionName;

        try {
            versionName = sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0).versionName;
            if (null == versionName || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return versionName;
    }

    static String clipText = "";

    /**
     * Reads the first clipboard item on the UI thread and stores it in clipText. That read is
     * posted and runs later, so the value returned here is whatever clipText held from an earlier
     * read; the fresh text reaches Lua only through callback. A callback of 0 or less means there
     * is no Lua function. An empty clipboard or an item without text leaves clipText unchanged and
     * never calls back.
     */
    public static String getClipText(final int callback) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager systemService = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData primaryClip = systemService.getPrimaryClip();

                if (primaryClip == null) {
                    return;
                }

                ClipData.Item itemAt = primaryClip.getItemAt(0);
                if (itemAt == null || itemAt.getText() == null) {
                    return;
                }

                clipText = itemAt.getText().toString();

                if (callback <= 0) {
                    return;
                }

                // Lua functions must run on the GL thread, so the call is queued there, and the
                // handle is released right after its single use.
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, clipText);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                    }
                });
            }
        });
        return clipText;
    }

    /**
     * Writes text as the plain-text primary clip on the UI thread, then echoes the same text to
     * callback on the GL thread if one is given. The return value is the input text, not a value
     * read back from the clipboard.
     */
    public static String setClipText(final String text, final int callback) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("Simple test", text));
                if (callback <= 0) {
                    return;
                }
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, text);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                    }
                });
            }
        });
        return text;
    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW; if none can, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        sActivity.startActivity(intent);
    }

    /**
     * Opens the URL inside the app's WebViewActivity, passed in the "url" extra.
     */
    public static void openUrlInApp(String url) {
        Intent i = new Intent(sActivity, WebViewActivity.class);
        i.putExtra("url", url);
        sActivity.startActivity(i);
    }

    public static void LogPay(int point, int itemDiscount, int itemSize) {

    }

    /**
     * Builds a JSON string with "mac" and "device_id". When the telephony device id is null or
     * empty it falls back to the Wi-Fi MAC address, and then to ANDROID_ID. Any exception makes
     * the method log and return null.
     */
    public static String getDeviceInfo(Context context) {
        String macAddress, deviceId;
        try {
            JSONObject json = new JSONObject();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            macAddress = info.getMacAddress();

            json.put("mac", macAddress);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = macAddress;
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", deviceId);

            return json.toString();

        } catch (Exception e) {
            Log.e("AppUtils", "getDeviceInfo json解析错误");
        }
        return null;
    }

    /**
     * Play builds show a store prompt. Other builds either show a web prompt for updateType "web"
     * or hand off to AppUpdate.
     */
    public static void callUpdate(final String url, final int force, final String updateType, final int luaFuncContinue) {

        // Only the "googleplay" platform takes this branch, and its dialog is built on the UI
        // thread.
        if (PlatformBase.PlatformGetName() == "googleplay")
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(sActivity)
                            .setTitle("版本更新")
                            .setMessage("发现新版本,是否前往GooglePlay更新?")
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // When the update is forced, cancelling ends the process.
                                    // Otherwise the Lua continue function is called with an empty
                                    // string on the GL thread and then released.
                                    if (force > 0) {
                                        System.exit(0);
                                    } else {
                                        ((Cocos2dxActivity) sActivity).runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncContinue, "");
                                                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncContinue);
                                            }
                                        });
                                    }
                                }
                            })
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // The market: scheme opens the store app; if nothing resolves
                                    // it, the same intent is pointed at the web store page
                                    // instead. The continue function is released without being
                                    // called, so Lua gets no callback after the player chooses to
                                    // update.
                                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(uri);

                                    if (intent.resolveActivity(sActivity.getApplicationContext().getPackageManager()) != null) {
                                        sActivity.startActivity(intent);
                                    } else {
                                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                        sActivity.startActivity(intent);
                                    }
                                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncContinue);

                                }
                            }).create().show();
                }
            });
        else

        {
            try {
                // In the web prompt, cancelling always exits whatever force is, and confirming
                // opens url in an external viewer without notifying Lua.
                if (updateType.equals("web")) {
                    new AlertDialog.Builder(sActivity)
                            .setTitle("发现新版本")
                            .setMessage("是否前往更新")
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    System.exit(0);
                                }
                            })
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    AppUtils.openUrl(url);
                                }
                            }).create().show();
                } else
                    AppUpdate.callUpdate(url, force, updateType, luaFuncContinue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same caching pattern as getAppVersionName: the first successful lookup is kept
     * in packageName, and an exception leaves it null so a later call retries. The store links in
     * callUpdate, rateApp and goodComment are built from this value.
     */
    public static String getPackageName() {
        if (packageName != null)
            return packageName;

        try {
            String pkName = sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0).packageName;

            packageName = pkName;
            if (null == packageName || packageName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return packageName;
    }

    private static String packageName;
    private static String uniqueId;

    /**
     * Derives a UUID from ANDROID_ID, the telephony device id and the SIM serial, computed once
     * and cached in uniqueId. ANDROID_ID's hash fills the most significant 64 bits. The device-id
     * and SIM-serial hashes are combined into the least significant 64 bits.
     */
    public static String getDeviceUUID() {
        if (uniqueId != null)
            return uniqueId;

        String m_szDeviceId = "";
        String m_szSimSerial = "";

        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) sActivity.getBaseContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Appending with += turns a null result into the text "null", so hashCode below never
            // sees null; if the telephony calls throw, both strings stay as initialised.
            m_szDeviceId += TelephonyMgr.getDeviceId(); // IMEI
            m_szSimSerial += TelephonyMgr.getSimSerialNumber();
        } catch (Exception e) {
        }
        ;

        String m_szAndroidID = Settings.Secure.getString(sActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Appending "" turns a null ANDROID_ID into "null" rather than failing at hashCode().
        m_szAndroidID += "";

        // The device-id hash is shifted left 32 bits and OR-ed with the SIM-serial hash to form
        // the least significant half.
        UUID deviceUuid = new UUID(m_szAndroidID.hashCode(), ((long) m_szDeviceId.hashCode() << 32) | m_szSimSerial.hashCode());
        uniqueId = deviceUuid.toString();

        return uniqueId;
    }

    /**
     * Exactly one button fires per dialog, so callback is released once and Lua gets "close", "yes" or
     * "feedback".
     */
    public static void rateApp(final int callback) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(sActivity);
                dialog.setTitle("你真厉害");
                dialog.setMessage("如果玩得开心，请给我们一点鼓励，如果不开心，请告诉我们为什么，谢谢你。O(∩_∩)O~");
                dialog.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "close");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                            }
                        });
                    }
                });

                dialog.setNegativeButton("五星好评", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The store intent is posted to the UI thread while "yes" is queued for
                        // Lua at once, so Lua hears "yes" whether or not a store page opens.
                        sActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.setData(uri);

                                if (intent.resolveActivity(sActivity.getApplicationContext().getPackageManager()) != null) {
                                    sActivity.startActivity(intent);
                                } else {
                                    // Without a store app, this falls back to the web store page
                                    // with the extra reviewId query parameter.
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&reviewId=Z3A6QU9xcFRPRklYNmpTbHhsaDNWa2hQaGNlTkFKcTNBbG9TN1gyOUdmRktIMWxyTnI5NVA4TUk5MG90UmNtd21WZzdyVFZFdm1PbUZOa2d0SnF0WktTSGc"));
                                    sActivity.startActivity(intent);
                                }
                            }
                        });

                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "yes");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                            }
                        });
                    }
                });

                dialog.setNeutralButton("不爽吐槽", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "feedback");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                            }
                        });
                    }
                });

                AlertDialog m_AlertDialog = dialog.create();
                m_AlertDialog.show();

                // After show(), the window height is set to WRAP_CONTENT so the dialog sizes to
                // its content.
                WindowManager.LayoutParams params = m_AlertDialog.getWindow().getAttributes();
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                m_AlertDialog.getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Caches the model, "-v" and the OS release; for example, model X1 on release 10 gives
     * "X1-v10".
     */
    public static String getDeviceModel() {
        if (model != null)
            return model;

        model = android.os.Build.MODEL + "-v" + android.os.Build.VERSION.RELEASE;

        return model;
    }

    /**
     * Returns a manifest meta-data value for key as a string. Only NameNotFoundException is
     * handled, returning null, so callers must pass a key present in the meta-data.
     */
    public static String getServerData(Activity activity, String key) {
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            return bundle.get(key).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps the active network to 0 when there is none, 1 for Wi-Fi and 2 for any other type.
     */
    public static int getNetState() {
        int rs = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            rs = 1;
        else if (networkInfo != null)
            rs = 2;
        return rs;
    }

    public static void goodComment() {
        String pn = getPackageName();
        // indexOf(...) > 0 needs "googleplay" to appear after the first character of the package
        // name, so a name that starts with it, or lacks it, does nothing.
        if (pn.indexOf("googleplay") > 0) {
            Uri uri = Uri.parse("market://details?id=" + pn);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);

            if (intent.resolveActivity(sActivity.getApplicationContext().getPackageManager()) != null) {
                sActivity.startActivity(intent);
            } else {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&reviewId=Z3A6QU9xcFRPRklYNmpTbHhsaDNWa2hQaGNlTkFKcTNBbG9TN1gyOUdmRktIMWxyTnI5NVA4TUk5MG90UmNtd21WZzdyVFZFdm1PbUZOa2d0SnF0WktTSGc"));
                sActivity.startActivity(intent);
            }
        }
    }

    /**
     * Only a non-null id is cached. A null id or an exception returns "unknown" and leaves imei
     * null, so the next call asks TelephonyManager again.
     */
    public static String getDeviceIdIMEI() {
        if (imei != null) {
            return imei;
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) sActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            if (imei == null) {
                return "unknown";
            }
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }
}
