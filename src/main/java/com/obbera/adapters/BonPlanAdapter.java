/*
 * Shows BonPlan records as an accordion, with a title bar (icon, title, arrow) over a hidden panel
 * that renders HTML in a WebView. Tapping a title opens its panel and closes every other one. The
 * views and contents lists track the rows that getView has created so the click handler can reach
 * all of them. Both getView and the click handler drop rows the list no longer shows. Rows are
 * always inflated fresh, and each panel's open state lives in its Boolean tag.
 */
package com.obbera.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.beans.BonPlan;
import com.obbera.fidelio.R;

import java.util.ArrayList;
import java.util.List;

public class BonPlanAdapter extends ArrayAdapter<BonPlan> {
	/**
	 * Holds the same list given to the superclass, so rows are read from it by position.
	 */
	public List<BonPlan> data;
	Context context;
	/**
	 * contents holds the panel of each tracked row, and views holds the row roots, in the order
	 * getView made them.
	 */
	ArrayList<LinearLayout> contents = new ArrayList<LinearLayout>();
	ArrayList<View> views = new ArrayList<View>();

	public BonPlanAdapter(Context context, int textViewResourceId,
			List<BonPlan> objects) {
		super(context, textViewResourceId, objects);
		this.data = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// A row the list hands back is no longer shown, so the lists let it go.
		if (convertView != null) {
			views.remove(convertView);
			contents.remove(convertView.findViewById(R.id.content));
		}
		// A new row is inflated even when convertView exists. convertView only serves to drop it
		// from the tracking lists above.
		View itemView = vi.inflate(R.layout.roaming_bp_item, null);
		BonPlan pdata = data.get(position);
		LinearLayout title = (LinearLayout) itemView.findViewById(R.id.title);
		final LinearLayout content = (LinearLayout) itemView
				.findViewById(R.id.content);
		contents.add(content);
		final ImageView icon = ((ImageView) itemView.findViewById(R.id.icon));
		TextView tvTitle = ((TextView) itemView.findViewById(R.id.tvTitle));
		WebView tvContent = ((WebView) itemView.findViewById(R.id.tvContent));

		tvContent.setWebViewClient(new myWebClient());
		tvContent.getSettings().setJavaScriptEnabled(true);

		ImageView iconTitle = ((ImageView) itemView
				.findViewById(R.id.iconTitle));

		int iconId = context.getResources().getIdentifier(pdata.getIcon(),
				"drawable", context.getPackageName());
		Bitmap bmp = ((BitmapDrawable) context.getResources().getDrawable(
				iconId)).getBitmap();
		iconTitle.setImageBitmap(bmp);
		tvTitle.setText(pdata.getTitle());
		tvContent.loadData(pdata.getContent(), "text/html; charset=UTF-8", null);

		tvContent.setEnabled(false);
		tvContent.setClickable(false);
		// Returning true consumes every touch, so the WebView neither scrolls nor follows links
		// and taps do not reach it.
		tvContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// A freshly inflated panel has no tag, so new rows start collapsed.
		if ((Boolean) content.getTag() != null
				&& (Boolean) content.getTag() == true) {
			content.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.icon_flesh_bonplan);
		} else {
			content.setVisibility(View.GONE);
			icon.setImageResource(R.drawable.icon_flesh_bonplan2);

		}
		// Setting false here means the unboxing in the click handler never meets a null tag.
		content.setTag(false);
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read before the loop below, which resets every tracked tag, this row's own
				// included. Read afterwards, it would always be false and a second tap could never
				// close the row.
				boolean open = (Boolean) content.getTag();
				// A row the list has let go of has no parent, so the lists let it go too.
				for (int i = views.size() - 1; i >= 0; i--) {
					if (views.get(i).getParent() == null)
						contents.remove(views.remove(i).findViewById(R.id.content));
				}
				// Collapses all tracked rows, including the tapped one, and the branch below then
				// reopens it only if it was closed. Example: A is open and B is tapped, so both
				// close and B opens. Tapping B again reads true, so everything closes and B stays
				// shut.
				for (View itemView : views) {
					LinearLayout itemContent = (LinearLayout) itemView
							.findViewById(R.id.content);
					itemContent.setVisibility(View.GONE);
					itemContent.setTag(false);
					((ImageView) itemView.findViewById(R.id.icon))
							.setImageResource(R.drawable.icon_flesh_bonplan2);
				}

				if (!open) {
					content.setTag(true);
					content.setVisibility(View.VISIBLE);
					icon.setImageResource(R.drawable.icon_flesh_bonplan);
				} else {
					content.setTag(false);
					content.setVisibility(View.GONE);
					icon.setImageResource(R.drawable.icon_flesh_bonplan2);
				}
			}
		});

		// Registering the row here makes it reachable by every later click, including clicks on
		// other rows.
		views.add(itemView);
		return itemView;

	}

	/**
	 * Hides the WebView while its page loads and shows it when loading finishes. On an SSL error
	 * it shows a dialog in which both buttons cancel the load.
	 */
	public class myWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
