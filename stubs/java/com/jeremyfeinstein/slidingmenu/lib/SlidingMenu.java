// Stand-in for the SlidingMenu library's SlidingMenu: a left menu laid over the content, hidden until opened.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A row of the menu ("behind" view), its shadow and a strip of the content left uncovered
 * (the behind offset); a tap on the strip or a swipe to the left closes the menu.
 */
public class SlidingMenu extends LinearLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout mBehind;
	private final View mShadow;
	private final View mStrip;
	private final GestureDetector mSwipe;
	private int mTouchMode;
	private OnOpenedListener mOpenedListener;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
		mBehind = new FrameLayout(context);
		mBehind.setBackgroundColor(Color.WHITE);
		mBehind.setClickable(true);
		addView(mBehind, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		mShadow = new View(context);
		addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		mStrip = new View(context);
		mStrip.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showContent();
			}
		});
		addView(mStrip, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		mSwipe = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (Math.abs(vx) > Math.abs(vy)) {
					// Only TOUCHMODE_FULLSCREEN opens the menu by swipe here; in the library,
					// TOUCHMODE_MARGIN also opens it by a swipe from the edge.
					if (vx > 0 && mTouchMode == TOUCHMODE_FULLSCREEN) {
						showMenu();
					} else if (vx < 0) {
						showContent();
					}
				}
				return false;
			}
		});
	}

	/** Sets the view shown as the menu. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Fed every touch of the window: a swipe to the right opens the menu, to the left closes it. */
	public void onWindowTouch(MotionEvent ev) {
		mSwipe.onTouchEvent(ev);
	}

	public void setShadowWidthRes(int resId) {
		mShadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		mShadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mStrip.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		mStrip.requestLayout();
	}

	/** Dims the uncovered strip of content by this degree (0 to 1). */
	public void setFadeDegree(float degree) {
		mStrip.setBackgroundColor(Color.argb((int) (degree * 255), 0, 0, 0));
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setMode(int mode) {
		// Only LEFT exists here: the menu always opens from the left.
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}

	public void showMenu() {
		if (!isMenuShowing()) {
			// The menu appears at once and onOpened runs right away, where the library slides the
			// menu open and calls onOpened when the slide ends.
			setVisibility(VISIBLE);
			if (mOpenedListener != null) {
				mOpenedListener.onOpened();
			}
		}
	}

	public void showContent() {
		setVisibility(GONE);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
