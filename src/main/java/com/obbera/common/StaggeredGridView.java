/*
 * ScrollView that holds one horizontal row of equal-width vertical columns and hands items out to
 * the columns in turn. Setting an adapter, or any data change the adapter reports, rebuilds every
 * column from scratch. Every item view is made fresh by calling getView with a null convertView,
 * so nothing is recycled and the cost grows with the item count.
 */
package com.obbera.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * Vertically scrolling grid whose columns stack items of different heights. Items go to the
 * columns in turn; the column count comes from android:numColumns (2 by default).
 */
public class StaggeredGridView extends ScrollView {

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	private LinearLayout mColumnsLayout;
	private int mColumnCount;
	private int mItemMargin;
	private ListAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * Both a change and an invalidation rebuild the whole grid from the adapter's current
	 * contents.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.numColumns });
		// Reads android:numColumns, defaults to 2, and never allows fewer than 1 column, so the
		// modulo in fill() cannot divide by zero.
		mColumnCount = Math.max(1, a.getInt(0, 2));
		a.recycle();
		mColumnsLayout = new LinearLayout(context);
		mColumnsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mColumnsLayout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setItemMargin(int margin) {
		mItemMargin = margin;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		// Detaches from the previous adapter so that its changes no longer rebuild this grid.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fill();
	}

	private void fill() {
		// Drops all previous columns and item views before rebuilding.
		mColumnsLayout.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		LinearLayout[] columns = new LinearLayout[mColumnCount];
		for (int c = 0; c < mColumnCount; c++) {
			columns[c] = new LinearLayout(getContext());
			columns[c].setOrientation(LinearLayout.VERTICAL);
			// A width of 0 with a weight of 1 splits the row equally; the item margin is halved on
			// each side, so adjacent columns are one full margin apart.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			lp.leftMargin = mItemMargin / 2;
			lp.rightMargin = mItemMargin / 2;
			mColumnsLayout.addView(columns[c], lp);
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			// Round-robin placement: with 5 items and 2 columns, items 0, 2 and 4 go left and
			// items 1 and 3 go right, whatever their heights.
			LinearLayout column = columns[i % mColumnCount];
			View child = mAdapter.getView(i, null, column);
			child.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						// The position is captured per item, and the id comes from the adapter
						// when the item is clicked.
						mOnItemClickListener.onItemClick(StaggeredGridView.this, v, position, mAdapter.getItemId(position));
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = mItemMargin;
			column.addView(child, lp);
		}
	}
}
