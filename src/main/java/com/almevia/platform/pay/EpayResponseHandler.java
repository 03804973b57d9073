/*
 * Handles the JSON reply for the epay activity: code 1 hands the returned url to EpayUrlRunnable
 * on the activity's UI thread, any other code shows the server's msg as a toast, and a failed
 * request is only logged.
 */
package com.almevia.platform.pay;

import org.json.JSONException;
import org.json.JSONObject;

class EpayResponseHandler implements ResponseCallback {
    final JediActivityEpay activity;

    EpayResponseHandler(JediActivityEpay activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) throws JSONException {
        SdkLog.logDebug(result);
        JSONObject json = new JSONObject(result);
        int code = json.getInt("code");
        // Any code other than 1 is treated as an error whose text is in msg.
        if (code == 1) {
            final String url = json.getString("url");
            activity.runOnUiThread(new EpayUrlRunnable(this, url));
        } else {
            String msg = json.getString("msg");
            PayUtils.showToast(activity, msg);
        }
    }

    @Override
    public void onFailure(String errMsg) {
        SdkLog.logDebug(errMsg);
    }
}
