// Stand-in for the AmazingListView library's AmazingAdapter: a sectioned list adapter that drives the pinned header.
package com.foound.amazinglistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {

	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * PUSHED_UP on the last row of a section, whose end pushes the header up; GONE when there is
	 * nothing to show.
	 */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0)
			return PINNED_HEADER_GONE;
		int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1)
			return PINNED_HEADER_PUSHED_UP;
		return PINNED_HEADER_VISIBLE;
	}

	/**
	 * The row from getAmazingView, told whether it is the first of its section.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Unlike the library's adapter, which calls onNextPageRequested when the last row is
		// built, this getView never asks for another page.
		View view = getAmazingView(position, convertView, parent);
		bindSectionHeader(view, position, getPositionForSection(getSectionForPosition(position)) == position);
		return view;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof AmazingListView)
			((AmazingListView) view).configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Paging hook of the library; this list has no paging, so it is never called.
	 */
	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/**
	 * Fills the pinned header for the section of position, at the given alpha (0 to 255).
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
