/*
 * Two-outcome request callback; onSuccess may throw JSONException while parsing the result.
 */
package com.almevia.platform.pay;

import org.json.JSONException;

interface ResponseCallback {
    void onSuccess(String result) throws JSONException;

    void onFailure(String errMsg);
}
