/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine can't be had here): an
 * Activity whose content is the stand-in GL view, and runOnGLThread, which queues on that view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		frame.addView(new Cocos2dxGLSurfaceView(this));
		setContentView(frame);
	}

	public void runOnGLThread(Runnable runnable) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
	}
}
