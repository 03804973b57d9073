/*
 * Result callback for HttpRequest.doPost, invoked on its worker thread.
 */
package com.belvino.realNameVerify.http;

import org.json.JSONException;

public interface IRequestCallback {
    void onSuccess(String response) throws JSONException;

    void onError(String error);
}
