/*
 * Adds no behaviour to VideoView; the constructor taking an AttributeSet is the one layout
 * inflation calls.
 */
package com.almevia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 开屏视频的播放控件，由布局 activity_splash_video 创建
 */
public class CustomVideoView extends VideoView {

	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
