/*
 * Handles the reply to an order post. On code 1 the data field is taken as a pay URL and opened
 * through PayRequestLauncher.openPayUrl on a new thread; any other code shows msg as a toast, and
 * a failed request is only logged.
 */
package com.almevia.platform.pay;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

class OrderResponseHandler implements ResponseCallback {
    private final Activity activity;

    OrderResponseHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) throws JSONException {
        SdkLog.logDebug(result);
        JSONObject json = new JSONObject(result);
        int code = json.getInt("code");
        if (code == 1) {
            String url = json.getString("data");
            PayRequestLauncher.openPayUrl(activity, url);
        } else {
            String msg = json.getString("msg");
            // The toast goes to JediActivityPayHome.instance, not to the activity given to the
            // constructor.
            PayUtils.showToast(JediActivityPayHome.instance, msg);
        }
    }

    @Override
    public void onFailure(String errMsg) {
        SdkLog.logDebug(errMsg);
    }
}
