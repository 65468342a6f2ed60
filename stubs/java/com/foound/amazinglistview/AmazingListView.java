// Stand-in for the AmazingListView library's AmazingListView: a ListView that pins the current section's header on top.
package com.foound.amazinglistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AmazingListView extends ListView {

	private AmazingAdapter adapter;
	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The view drawn over the top rows; the adapter fills it through configurePinnedHeader.
	 */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		mHeaderVisible = false;
		if (view != null) {
			if (view.getLayoutParams() == null)
				view.setLayoutParams(generateDefaultLayoutParams());
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	/**
	 * Takes only an AmazingAdapter, which also becomes the scroll listener.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter type fails here with ClassCastException, where the library throws
		// IllegalArgumentException; a null adapter passes the cast and clears the scroll listener.
		this.adapter = (AmazingAdapter) adapter;
		setOnScrollListener(this.adapter);
		super.setAdapter(adapter);
	}

	public void configureHeaderView(int position) {
		if (mHeaderView == null || adapter == null)
			return;
		switch (adapter.getPinnedHeaderState(position)) {
		case AmazingAdapter.PINNED_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case AmazingAdapter.PINNED_HEADER_VISIBLE:
			adapter.configurePinnedHeader(mHeaderView, position, 255);
			if (mHeaderView.getTop() != 0)
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			mHeaderVisible = true;
			break;
		case AmazingAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			if (firstView == null)
				break;
			// The last row of the section pushes the header up and fades it as it leaves.
			int bottom = firstView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			int y = 0;
			int alpha = 255;
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				alpha = 255 * (headerHeight + y) / headerHeight;
			}
			adapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y)
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			mHeaderVisible = true;
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			canvas.save();
			canvas.translate(0, mHeaderView.getTop());
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}
}
