// Stand-in for the SlidingMenu library's SlidingMenu: a content view that slides aside to show a menu behind it.
package com.zenlenor.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final int mTouchSlop;
	private final int mTouchMargin;
	private Drawable mShadow;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private boolean mMenuShowing;
	private ObjectAnimator mAnimator;
	private float mDownX, mDownY;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTouchMargin = (int) (48 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	/**
	 * The view above, shown when the menu is closed.
	 */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		mAbove.removeAllViews();
		mAbove.addView(view, params);
	}

	/**
	 * The view behind, uncovered by showMenu.
	 */
	public void setMenu(View view, ViewGroup.LayoutParams params) {
		mBehind.removeAllViews();
		mBehind.addView(view, params);
	}

	public void setAboveBackground(Drawable background) {
		mAbove.setBackground(background);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * How much of the view above stays on screen while the menu shows; the menu is that much
	 * narrower than this view.
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
		mBehind.requestLayout();
	}

	/**
	 * How dark (0 to 1) the menu is while the view above still covers it; it brightens as it opens.
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/**
	 * Where a horizontal swipe on the view above opens the menu: TOUCHMODE_MARGIN (left edge) or
	 * TOUCHMODE_FULLSCREEN (anywhere).
	 */
	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing)
			showContent();
		else
			showMenu();
	}

	public void showMenu() {
		mMenuShowing = true;
		mBehind.setVisibility(VISIBLE);
		slideTo(Math.max(0, getWidth() - mBehindOffset));
	}

	public void showContent() {
		mMenuShowing = false;
		slideTo(0);
	}

	private void slideTo(float x) {
		if (mAnimator != null)
			mAnimator.cancel();
		ObjectAnimator animator = ObjectAnimator.ofFloat(mAbove, "translationX", x);
		mAnimator = animator;
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mMenuShowing)
					mBehind.setVisibility(INVISIBLE);
			}
		});
		animator.start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMenuShowing)
			mAbove.setTranslationX(Math.max(0, w - mBehindOffset));
	}

	/**
	 * Draws the fade over the uncovered part of the menu and the shadow along the left edge of the
	 * view above.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) (mAbove.getLeft() + mAbove.getTranslationX());
		if (left <= 0)
			return;
		int open = getWidth() - mBehindOffset;
		if (mFadeDegree > 0 && open > 0) {
			float closed = 1 - Math.min(1f, (float) left / open);
			canvas.save();
			canvas.clipRect(0, 0, left, getHeight());
			canvas.drawColor(Color.argb((int) (255 * mFadeDegree * closed), 0, 0, 0));
			canvas.restore();
		}
		if (mShadow != null && mShadowWidth > 0) {
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}

	/**
	 * Takes over a horizontal swipe that the touch mode allows, and a touch on the view above while
	 * the menu shows.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return mMenuShowing && mDownX >= mAbove.getLeft() + mAbove.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			return swipeAllowed() && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) <= mTouchSlop) {
				if (mMenuShowing)
					showContent();
			} else if (swipeAllowed()) {
				if (dx > 0)
					showMenu();
				else
					showContent();
			}
			return true;
		}
		return true;
	}

	private boolean swipeAllowed() {
		if (mMenuShowing)
			return mDownX >= mAbove.getLeft() + mAbove.getTranslationX();
		return mTouchMode == TOUCHMODE_FULLSCREEN || mTouchMode == TOUCHMODE_MARGIN && mDownX <= mTouchMargin;
	}
}
