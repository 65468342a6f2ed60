// Stand-in for android-wheel's AbstractWheelTextAdapter: item views for a WheelView, inflated from a layout with a text view.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

	/**
	 * As the text resource: the item layout's root view is the text view.
	 */
	protected static final int NO_RESOURCE = 0;

	private final LayoutInflater inflater;
	private final int itemResource;
	private int itemTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.inflater = LayoutInflater.from(context);
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * The view of item index, reusing convertView when it is given, with getItemText(index) in the
	 * text view; null for an index out of range.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		if (convertView == null)
			convertView = inflater.inflate(itemResource, parent, false);
		View text = itemTextResource == NO_RESOURCE ? convertView : convertView.findViewById(itemTextResource);
		if (text instanceof TextView)
			((TextView) text).setText(getItemText(index));
		return convertView;
	}
}
