/*
 * Backs an expandable list in which each group row shows an icon, a title and an arrow for its
 * open state, and each child row renders an HTML snippet in a WebView. FaqToParents turns BonPlan
 * records into Parents that each hold exactly one child string, so every group expands to a single
 * HTML body. Group icons are looked up by name among the app's drawable resources each time a row
 * is drawn. The inner web client hides a WebView while its page loads and shows a dialog when the
 * load hits an SSL error.
 */
package com.obbera.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.beans.BonPlan;
import com.obbera.beans.Parents;
import com.obbera.fidelio.R;

import java.util.ArrayList;

public class Ad extends BaseExpandableListAdapter {

	/**
	 * The list is stored as passed, and counts and contents are read straight from it, so later
	 * changes to it show only after the adapter's observers are notified.
	 */
	private ArrayList<Parents> mParent;

	private LayoutInflater inflater;

	Context context;

	public Ad(Context context, ArrayList<Parents> parent) {

		inflater = LayoutInflater.from(context);

		this.mParent = parent;
		this.context = context;
	}

	// Call to get the count of Parent
	public int getGroupCount() {
		return mParent.size();
	}

	// Call to get the count of Child
	public int getChildrenCount(int groupPosition) {
		// For lists built by FaqToParents this is always 1.
		return mParent.get(groupPosition).getArrayChildren().size();
	}

	public String getTitle(int groupPosition) {
		return mParent.get(groupPosition).getTitle();
	}

	public String getIcon(int groupPosition) {
		return mParent.get(groupPosition).getIcon();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return mParent.get(groupPosition).getArrayChildren().get(childPosition);
	}

	public Object getGroup(int groupPosition) {
		return null;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public boolean hasStableIds() {

		return true;
	}

	// Set Parents view
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled row still holds the previous group's data, so the icon, arrow and title below
		// are set again on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.roaming_bp_h, parent,
					false);
		}
		ImageView iconTitle = ((ImageView) convertView
				.findViewById(R.id.iconTitle));

		// The icon string must name a drawable in this app's package. An unknown name gives id 0,
		// and the cast below needs a bitmap drawable.
		int iconId = context.getResources().getIdentifier(
				getIcon(groupPosition), "drawable", context.getPackageName());
		Bitmap bmp = ((BitmapDrawable) context.getResources().getDrawable(
				iconId)).getBitmap();
		iconTitle.setImageBitmap(bmp);
		ImageView icon = ((ImageView) convertView.findViewById(R.id.icon));

		// The arrow image reflects the group's current expanded state, which the list passes in on
		// every redraw.
		if (isExpanded) {
			icon.setImageResource(R.drawable.icon_flesh_bonplan);
		} else
			icon.setImageResource(R.drawable.icon_flesh_bonplan2);
		((TextView) convertView.findViewById(R.id.tvTitle))
				.setText(getTitle(groupPosition));
		return convertView;
	}

	// get child view
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Recycled child rows are reused, so the client, settings and HTML are applied again each
		// time.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.roaming_bp_c, parent,
					false);
		}
		((WebView) convertView.findViewById(R.id.tvContent))
				.setWebViewClient(new myWebClient());
		((WebView) convertView.findViewById(R.id.tvContent)).getSettings()
				.setJavaScriptEnabled(true);
		((WebView) convertView.findViewById(R.id.tvContent)).loadData(
				mParent.get(groupPosition).getArrayChildren()
						.get(childPosition), "text/html; charset=UTF-8", null);

		return convertView;
	}

	// return child enabled by default
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	/**
	 * Builds one Parents per BonPlan, in input order, copying the title and icon and using the
	 * content as the only child. An empty input gives an empty list.
	 */
	public static ArrayList<Parents> FaqToParents(ArrayList<BonPlan> results) {
		ArrayList<Parents> DataList = new ArrayList<Parents>();
		ArrayList<String> childData;

		childData = new ArrayList<String>();
		for (BonPlan bonPlan : results) {

			Parents datum = new Parents();

			datum.setTitle(bonPlan.getTitle());
			datum.setIcon(bonPlan.getIcon());

			// each parent gets its own single-entry child list
			childData = new ArrayList<String>();
			childData.add(bonPlan.getContent());

			datum.setArrayChildren(childData);

			DataList.add(datum);
		}

		return DataList;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Inner rather than static so that the SSL dialog can use the adapter's context.
	 */
	public class myWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// INVISIBLE keeps the WebView's layout space while the HTML renders, so the row does
			// not jump in size when it becomes visible.
			view.setVisibility(View.INVISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler,
				SslError error) {
			// Both buttons call handler.cancel(), so the load stops whichever one is pressed.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			String message = "Invalide";
			builder.setMessage(message);
			builder.setPositiveButton("Continuer", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        handler.cancel();
			    }
			});
			builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        handler.cancel();
			    }
			});
			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

}
