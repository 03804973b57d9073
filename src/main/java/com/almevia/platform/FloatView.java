/*
 * Draggable floating icon in a window, with a menu view that a tap shows or hides. onTouchEvent
 * tracks raw screen coordinates: a press records the start point, moves reposition the icon
 * through the shared static layout params, and a release within 20 pixels of the start on both
 * axes counts as a click and toggles the menu. On release the icon snaps to the left or right
 * screen edge, depending on which half it ended in. The menu opens the user center or asks
 * JediPlatform to hide the icon.
 */
package com.almevia.platform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

public class FloatView extends ImageView
{
	/**
	 * Shared by every FloatView and also used to place the menu view, so positioning the menu
	 * overwrites the icon's x and y held in this object.
	 */
	public static WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
	/**
	 * 记录当前手指位置在屏幕上的横坐标和纵坐标值
	 */
	private float x;
	private float y;
	/**
	 * 手指向下按下触屏的横坐标和纵坐标值
	 */
	private float mStartX;
	private float mStartY;
	/**
	 * 记录手指在按下的时候后在FloatView图标上的X和Y的坐标
	 */
	private float mTouchX;
	private float mTouchY;
	/**
	 * 屏幕宽度的一半
	 */
	private int mWindowWidthHalf;

	private PopupWindow pop;

	private android.view.WindowManager windowManager = (android.view.WindowManager) getContext()
			.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

	private Thread mMyThread;

	private View mMenuView = null;

	private View.OnClickListener mClickListener;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	public FloatView(Context context)
	{
		super(context);
		setBackgroundResource(ResourcesManager.getDrawableId(context, "jd_float_icon"));
		mClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showMenu();
			}
		};
		mWindowWidthHalf = windowManager.getDefaultDisplay().getWidth() / 2;
	}
	
	public View getMenuView()
	{
		// The menu is inflated once and cached; showMenu and onTouchEvent read mMenuView directly,
		// so this must have been called before the first touch.
		if (mMenuView == null)
		{
			mMenuView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					ResourcesManager.getLayoutId(getContext(), "jd_float_view"), null);
			final ImageView btnUserCenter = (ImageView) mMenuView.findViewById(ResourcesManager.getViewId(
					getContext(),
					"jd_btn_userCenter"));
			btnUserCenter.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mMenuView.setVisibility(View.INVISIBLE);
					showUserCenter();
				}
			});
			mMenuView.findViewById(ResourcesManager.getViewId(getContext(), "jd_btn_hide"))
					.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							mMenuView.setVisibility(View.INVISIBLE);
							JediPlatform.getInstance().hideFloatIcon();
						}
					});
		}
		return mMenuView;
	}
	
	private void startSleepHandler()
	{
		if (mMyThread == null)
		{
			mMyThread = new Thread(new MyThread(handler));
			mMyThread.start();
		} else
		{
			mMyThread.start();
		}
	}
	
	private void showUserCenter()
	{
		Intent intent = new Intent(getContext(), ActivityUserCenter.class);
		getContext().startActivity(intent);
	}
	
	private void showMenu()
	{
		if (mMenuView.getVisibility() == View.INVISIBLE)
		{
			mMenuView.setVisibility(View.VISIBLE);
			updateMenuPosition();
		} else
		{
			mMenuView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void onNotExist()
	{
		PlatformHelper.showToast(getContext(), "暂未开放，敬请期待");
	}
	/**
	 * 回调函数.onTouch在捕获触摸事件的时候回调
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// 触屏实时位置
		Rect frame = new Rect();
		/**
		 * 获取窗口的可见区域，frame.top 即状态栏高度，需从纵坐标中减去
		 */
		getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// 获取相对于屏幕的坐标，即以屏幕左上角为原点
		x = event.getRawX();
		// y is measured from the bottom of the status bar, frame.top, instead of the screen top.
		y = event.getRawY() - statusBarHeight;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// 获得相对View的坐标，即以此View左上角为原点
			mTouchX = event.getX();
			mTouchY = event.getY();
			// 记录按下时的屏幕坐标
			mStartX = x;
			mStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 更新浮动窗口位置参数
			updateViewPosition();
			// 拖动超过阈值时隐藏菜单
			if (Math.abs(x - mStartX) > 20F || Math.abs(y - mStartY) > 20F)
			{
				mMenuView.setVisibility(View.INVISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			// 屏幕坐标不变，算点击事件
			if (Math.abs(x - mStartX) < 20F && Math.abs(y - mStartY) < 20F)
			{
				if (mClickListener != null)
				{
					mClickListener.onClick(this);
				}
			}
			// checkDirection rewrites x to 0 or the full width before the position update; on a
			// 1080-pixel-wide screen, a release at x 700 puts the icon at 1080 minus mTouchX.
			checkDirection();
			updateViewPosition();
			break;
		}

		return true;
	}

	private void checkDirection()
	{
		if (x < mWindowWidthHalf)
		{
			x = 0;
		}
		else
		{
			x = mWindowWidthHalf * 2;
		}
	}
	/**
	 * 更新浮动窗口显示的位置
	 */
	private void updateViewPosition()
	{
		// 更新浮动窗口位置参数
		windowManagerParams.x = (int) (x - mTouchX);
		windowManagerParams.y = (int) (y - mTouchY);
		windowManager.updateViewLayout(this, windowManagerParams);
	}
	
	private void updateMenuPosition()
	{
		// On the left half the menu sits to the right of the icon, shifted by the icon's width; on
		// the right half it sits to its left, shifted by the menu's own width.
		if (x < mWindowWidthHalf)
		{
			windowManagerParams.x = (int) (x - mTouchX) + getWidth();
		}
		else
		{
			windowManagerParams.x = (int) (x - mTouchX) - mMenuView.getWidth();
		}
		windowManagerParams.y = (int) (y - mTouchY);
		windowManager.updateViewLayout(mMenuView, windowManagerParams);
	}
}
