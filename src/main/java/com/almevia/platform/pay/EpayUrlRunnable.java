/*
 * Holds the handler and URL so that the load can be posted as a Runnable; run calls loadPayUrl on
 * the handler's activity.
 */
package com.almevia.platform.pay;

/**
 * 在界面线程打开易宝支付页
 */
class EpayUrlRunnable implements Runnable {
    private final EpayResponseHandler handler;
    private final String url;

    EpayUrlRunnable(EpayResponseHandler handler, String url) {
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void run() {
        handler.activity.loadPayUrl(url);
    }
}
