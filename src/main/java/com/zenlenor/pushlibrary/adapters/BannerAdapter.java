/*
 * Pages a list of Banner objects in a ViewPager, one inflated image view per page, with each image
 * loaded from the banner's banner URL. A tap on a page first reports the click in a background
 * task, using the zone and the last path segment of that URL. It then acts on the banner's type
 * string. The image type opens a full-screen dialog, while the other known types pass the banner's
 * url to a Utils launcher for a store page, a web page, a video or an SMS. The mDialog field holds
 * the most recently built image dialog.
 */
package com.zenlenor.pushlibrary.adapters;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenlenor.pushlibrary.R;
import com.zenlenor.pushlibrary.beans.Banner;
import com.zenlenor.pushlibrary.utils.Constants;
import com.zenlenor.pushlibrary.utils.ImageViewHelperCallback;
import com.zenlenor.pushlibrary.utils.UrlImageViewHelper;
import com.zenlenor.pushlibrary.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class BannerAdapter extends PagerAdapter {
	private ArrayList<Banner> values;
	private BannerClicked clickPub;
	private String zone;
	private FragmentActivity cxt;
	private String FLURRY_APP_ID;

	//BANNER CONSTANTS
	private final static String BANNER_TYPE_URL ="url";
	private final static int BANNER_TYPE_URL_ID =0;

	private final static String BANNER_TYPE_VIDEO ="video";
	private final static int BANNER_TYPE_VIDEO_ID =1;

	private final static String BANNER_TYPE_IMAGE ="image";
	private final static int BANNER_TYPE_IMAGE_ID =2;

	private final static String BANNER_TYPE_APPLICATION ="store";
	private final static int BANNER_TYPE_APPLICATION_ID =3;

	private final static String BANNER_TYPE_SMS ="sms";
	private final static int BANNER_TYPE_SMS_ID =4;

	private final static String BANNER_TYPE_AUDIO ="audio";
	private final static int BANNER_TYPE_AUDIO_ID =5;



	
	
@Override
public int getCount() {
	// A null list gives zero pages, so the pager shows nothing instead of failing.
	return values == null ? 0 : values.size();
}


	public BannerAdapter ( FragmentActivity cxt, ArrayList<Banner> values, String zone, String flurry_id){
		super();
		this.cxt = cxt;
		this.values = values;
		this.zone = zone;

		this.FLURRY_APP_ID = flurry_id;
	}




/**
 * Inflates the page for position, wires its click handling, starts the image load and adds the
 * page at index 0 of the pager. The returned view is the key that isViewFromObject and destroyItem
 * compare against.
 */
@Override
public Object instantiateItem(View collection, int position) {
    final Banner banner = values.get(position);

    LayoutInflater inflater = (LayoutInflater) cxt
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = null;
	view = inflater.inflate(R.layout.adapter_banner, null);

    ImageView  bannerImage=(ImageView)view.findViewById(R.id.bannerimage);


	bannerImage.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// the last path segment of the banner URL identifies the clicked image
			String[] bits = banner.getBanniere().split("/");
			String image = "";
			// When the URL is only slashes, split returns an empty array. This guard then leaves
			// image empty, so no click report is sent.
			if(bits.length!=0)
				image = bits[bits.length-1];

			if(!image.equals("")){
				clickPub = new BannerClicked(cxt,zone,image);
				clickPub.execute();
			}

			handleBannerClick(banner);
		}
	});
    UrlImageViewHelper.setUrlDrawable(bannerImage, banner.getBanniere(),null);


    
    ((ViewPager) collection).addView(view,0);
    
            
    return view;
}
private void handleBannerClick(Banner banner) {
	System.err.println(banner.getType());
	// The audio case does nothing, so a tap on an audio banner only sends the click report.
	switch (getBannerType(banner.getType())) {
	case BANNER_TYPE_IMAGE_ID:
		showFullScreenAdImage(banner.getUrl());
		break;
	case BANNER_TYPE_APPLICATION_ID:
		Utils.launchPlayStore(cxt,banner.getUrl());
		break;
	case BANNER_TYPE_URL_ID:
		Utils.launchURL(cxt,banner.getUrl());
		break;
	case BANNER_TYPE_VIDEO_ID:
		Utils.launchYoutubeVideo(cxt,banner.getUrl());
		break;
	case BANNER_TYPE_SMS_ID:
		Utils.launchSMS(cxt,banner.getUrl());
		break;
	case BANNER_TYPE_AUDIO_ID:

		break;
	}
}

@Override
public void destroyItem(View collection, int position, Object view) {
    ((ViewPager) collection).removeView((View) view);

}

@Override
public boolean isViewFromObject(View view, Object object) {
    return view == ((View) object);
}


@Override
public void finishUpdate(View container) {}

@Override
public void restoreState(Parcelable state, ClassLoader loader) {}

@Override
public Parcelable saveState() {return null;}

@Override
public void startUpdate(View container) {}

/**
 * Compares type against each known string. Any other string keeps the url id, so "foo" behaves
 * like "url". A null type throws here, because equals is called on type.
 */
private int getBannerType(String type) {
	int value = BANNER_TYPE_URL_ID;
	if(type.equals(BANNER_TYPE_AUDIO))
		value = BANNER_TYPE_AUDIO_ID;
	else if(type.equals(BANNER_TYPE_APPLICATION))
		value = BANNER_TYPE_APPLICATION_ID;
	else if(type.equals(BANNER_TYPE_IMAGE))
		value = BANNER_TYPE_IMAGE_ID;
	else if(type.equals(BANNER_TYPE_SMS))
		value = BANNER_TYPE_SMS_ID;
	else if(type.equals(BANNER_TYPE_URL))
		value = BANNER_TYPE_URL_ID;
	else if(type.equals(BANNER_TYPE_VIDEO))
		value = BANNER_TYPE_VIDEO_ID;
	return value;
}
private Dialog mDialog;
/**
 * Each call replaces mDialog with a new translucent dialog. The dialog's onCreate inflates
 * dialog_ad_image, stretches the window to fill the screen in both directions, loads url into
 * adImage and makes the close button dismiss it.
 */
private void showFullScreenAdImage(final String url) {
	mDialog = new Dialog(cxt,
			android.R.style.Theme_Translucent_NoTitleBar) {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_ad_image);
			// mDialog already refers to this dialog here, because onCreate first runs during
			// show(), after the assignment.
			android.view.WindowManager.LayoutParams wmlp = mDialog
					.getWindow().getAttributes();

			wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
			wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			mDialog.getWindow().setAttributes(wmlp);

			Button close_btn = (Button) findViewById(R.id.close);
			ImageView adImage = (ImageView) findViewById(R.id.adImage);

			UrlImageViewHelper.setUrlDrawable(adImage, url,
					new ImageViewHelperCallback() {

						@Override
						public void onFinished(boolean success) {

						}
					});

			close_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
	};

	// Must come before show(), because the content view is set in onCreate when the dialog is
	// first shown.
	mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	mDialog.setCancelable(true);
	mDialog.show();

}

	/**
	 * Sends a GET request to the click-report URL built from the Flurry id, zone and image. The
	 * task's result is always null, and both response handlers ignore the reply.
	 */
	public class BannerClicked extends AsyncTask<Void, Void, JSONObject>{

		private String zone, image;
		private Context mContext;


		public BannerClicked (Context cxt, String zone, String image){
			this.mContext = cxt;
			this.zone = zone;
			this.image = image;
		}
		@Override
		protected JSONObject doInBackground(Void... params) {
			// When the device is offline, no request is made.
			if (!Constants.isOnline(cxt)) {
				return null;
			}

			String url = Utils.getBannerClickedURL(mContext, FLURRY_APP_ID, zone, image);

			// get runs asynchronously, so doInBackground returns without waiting for the reply.
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url,new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {
				}
			});
			return null;
		}
	}
}
