/*
 * Plays a full-screen splash video from a raw resource, then restores the music volume saved at
 * start and opens the next screen through an implicit intent. onCreate either finishes at once or
 * hides the system bars and runs initView. initView wires the prepare and completion listeners,
 * and completion calls hideSplashViewVideo and then startGame. The activity and its views are kept
 * in static fields shared by these steps. Small helpers handle the keyboard, layout lookup by
 * name, and integers in the "Cocos2dxPrefsFile" preferences.
 */
package com.almevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SplashActivity extends Activity {

	private static final String PREFS_NAME = "Cocos2dxPrefsFile";
	private static CustomVideoView video;
	private static View sViewSplash;
	private static Activity sActivity = null;
	private static RelativeLayout sVideoLayout;
	private static int sBeforeVolume;

    /**
     * 屏幕跳转，定制化构建
     */
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        sActivity = this;
        // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity closes
        // without hiding the bars or playing the video.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
        	finish();
        }else{
        	hideBottomUIMenu();
        	initView();
        }
    }

	//播放开屏视频，播放结束后跳转到下一个页面
	private void initView() {
		// Saved before playback so startGame can put the music volume back afterwards.
		sBeforeVolume = getVoiceVolume();

		// The layout is resolved by name at run time and added on top of the window content, so
		// the view lookups below search this inflated tree.
		sViewSplash = ((LayoutInflater)sActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(SplashActivity.this.getLayoutId(sActivity, "activity_splash_video"), null);
		FrameLayout.LayoutParams layoutParamsFW = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		sActivity.addContentView(sViewSplash, layoutParamsFW);

		video = (CustomVideoView) ResourcesManager.getViewTypeId(sActivity, "videoView");
		sVideoLayout = (RelativeLayout) ResourcesManager.getViewTypeId(sActivity, "videoLayout");
		// Builds an android.resource URI from the package name and the numeric id of the raw
		// resource named "bekko".
		Uri uri = Uri.parse("android.resource://" + sActivity.getPackageName() + "/" + ResourcesManager.getRawId(sActivity, "bekko"));
		video.setVideoURI(uri);
		video.setZOrderMediaOverlay(true);
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						// The background is cleared only once the first video frame renders, so it
						// stays visible while the video loads.
						if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
							video.setBackgroundColor(Color.TRANSPARENT);
						}
						return true;
					}
				});
				video.start();
			}
		});

		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				hideSplashViewVideo();
				startGame();
			}
		});
	}

	private void hideSplashViewVideo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Because video is set to null below, a second call does nothing.
				if(video != null) {
					video.setVisibility(View.GONE);
					video.stopPlayback();
					sVideoLayout.setVisibility(View.GONE);
					sViewSplash.setVisibility(View.GONE);
					video = null;
				}
			}
		});
	}

	/**
	 * Above API 11 and below 19 only the navigation bar is hidden. From 19 the status bar is
	 * hidden too, in sticky immersive mode, so swiped-in bars hide again by themselves. At 11 or
	 * lower nothing changes.
	 */
	protected void hideBottomUIMenu() {
        // 隐藏虚拟按键
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    public void hideSoftKeyboard(Activity activity){
        View view = activity.getCurrentFocus();
        if(view != null){
            InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void startGame() {
		setVoiceVolume(sBeforeVolume, this);

        Intent intent = new Intent();
        // Implicit intent whose action is the package name plus ".aftersplash"; the target is
        // whichever activity declares that action.
        intent.setAction(sActivity.getPackageName() + ".aftersplash");
        startActivity(intent);
        finish();
    }

    /**
     * 获取资源ID
     * @param context 上下文
     * @param id_str 资源字符串
     * @return 资源ID
     */
    public int getLayoutId(Context context, String id_str){
        return getResourcesIdentifier(context, id_str, "layout");
    }

    private int getResourcesIdentifier(Context context, String id_str, String defType){
        return context.getResources().getIdentifier(id_str, defType, context.getPackageName());
    }

    private void setVoiceVolume(int index, Context context) {
        try {
            AudioManager audioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Index 0 is kept, index 1 is replaced by the current volume so the level stays
            // unchanged, and any other value is applied directly: a saved 7 sets the music stream
            // to 7. Exceptions are printed and swallowed.
            if (index == 0) {
                index = 0;
            } else if (index == 1) {
                index = currentVolume;
            }
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getVoiceVolume() {
        AudioManager audioMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        return audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

	public void setIntegerForKey(String key, int value)
	{
		SharedPreferences.Editor prefs = getSharedPreferences(
				PREFS_NAME,
				MODE_PRIVATE).edit();
		prefs.putInt(key, value);
		prefs.commit();
	}

	public int getIntegerForKey(String key, int defaultValue) {
		SharedPreferences settings = getSharedPreferences(
				PREFS_NAME,
				MODE_PRIVATE);
		int value = defaultValue;

		try {
			// getInt throws when the key holds a non-integer type; a missing key simply yields
			// defaultValue.
			value = settings.getInt(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to the raw stored object: "42" parses to 42, 3.9f truncates to 3, true
			// becomes 1, and any other type gives 0, not defaultValue. A non-numeric string makes
			// parseInt throw out of this method.
			Object v = settings.getAll().get(key);

			if (v instanceof String) {
				value = Integer.parseInt(v.toString());
			}else if (v instanceof Float) {
				value = ((Float) v).intValue();
			}else if (v instanceof Boolean) {
				value = ((Boolean) v).booleanValue() ? 1 : 0;
			}else {
				value = 0;
			}
		}

		return value;
	}
}
