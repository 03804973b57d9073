/*
 * Holds a URL and, when run, calls loadPayUrl on the activity held by the given
 * WeixinPayResponseHandler; it is posted to the UI thread for that.
 */
package com.almevia.platform.pay;

/**
 * 在界面线程打开微信支付页
 */
class WeixinUrlRunnable implements Runnable {
    private final WeixinPayResponseHandler handler;
    private final String url;

    WeixinUrlRunnable(WeixinPayResponseHandler handler, String url) {
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void run() {
        handler.activity.loadPayUrl(url);
    }
}
