package com.almevia.platform;

import android.os.Handler;

/** Waits a few seconds, then sends message 0 to the given handler (FloatView's). */
class MyThread implements Runnable {

	private final Handler mHandler;

	MyThread(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			return;
		}
		mHandler.sendEmptyMessage(0);
	}
}
