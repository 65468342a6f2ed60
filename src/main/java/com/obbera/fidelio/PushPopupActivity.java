/*
 * Shows a push message as a translucent popup. Its title, text, button labels, image, icon and
 * button actions come from public static fields, which must be filled before the activity starts
 * because init reads them once in onCreate. The image and the icon are fetched by background tasks
 * that are handed the views. The positive button opens a web URL, a map location or an SMS
 * composer, depending on its action type, and then reports the action on a new thread. The
 * negative button closes the popup only when its action is Close.
 */
package com.obbera.fidelio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

public class PushPopupActivity extends Activity implements View.OnClickListener {

	// Variable placeholders
	public static String title;
	public static String content;
	public static String positiveButton;
	public static String negativeButton;
	/**
	 * Holds a URL for type 1, the text after geo: for type 2, or the SMS recipient for type 3. The
	 * literal string NULL hides the positive button. It must be non-null, since init calls equals
	 * on it.
	 */
	public static String positiveButtonAction;
	/**
	 * Compared against the strings 1, 2 and 3. Any other value launches nothing, but the action is
	 * still registered.
	 */
	public static String positiveButtonActionType;
	public static String negativeButtonAction;
	public static String image;
	public static String icon;
	/**
	 * idEnvoi, appId, deviceToken, latitude and longitude are only passed on to
	 * Constant.registerPushAction when the positive button is clicked.
	 */
	public static String idEnvoi;
	public static String appId;
	public static String deviceToken;
	public static String latitude;
	public static String longitude;
	/**
	 * Parsed as an int. A value of 2 keeps the layout's button order, and any other number swaps
	 * the two buttons. A non-numeric value makes Integer.parseInt throw NumberFormatException.
	 */
	public static String positiveButtonPosition;

	// Layout elements
	private TextView txtPushTitle;
	private TextView txtPushContent;
	private ImageView imgPushImage;
	private LinearLayout linearLayout;
	private Button btnPositivePushButton;
	private Button btnNegativePushButton;
	private ImageView imgPushIcon;

	// Declaring typefaces
	private Typeface myriadPro;
	private Typeface helvetica;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflating layout and setting this activity's theme to
		// Translucent_NoTitle
		setContentView(R.layout.advanced_push_popup);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		// A transparent window background lets the popup layout show over whatever was on screen
		// beneath it.
		getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		// Initializing
		init();
	}

	private void init() {

		// Setting typefaces
		myriadPro = Typeface
				.createFromAsset(getAssets(), "myriadpro_bold.otf");
		helvetica = Typeface
				.createFromAsset(getAssets(), "helvetica_neue.ttf");

		// Connecting elements to XML
		txtPushTitle = (TextView) findViewById(R.id.txtPushTitle);
		txtPushContent = (TextView) findViewById(R.id.txtPushContent);
		imgPushImage = (ImageView) findViewById(R.id.imgPushImage);
		imgPushIcon = (ImageView) findViewById(R.id.imgPushIcon);
		btnPositivePushButton = (Button) findViewById(R.id.btnPositivePushButton);
		btnNegativePushButton = (Button) findViewById(R.id.btnNegativePushButton);
		linearLayout = (LinearLayout) findViewById(R.id.advancedPushButtons);

		// Assigning text from populated variables

		txtPushTitle.setText(title);
		txtPushContent.setText(content);
		// Long content scrolls inside the TextView instead of making the popup taller.
		txtPushContent.setMovementMethod(new ScrollingMovementMethod());
		btnPositivePushButton.setText(positiveButton);
		btnNegativePushButton.setText(negativeButton);

		// Assigning typefaces
		txtPushTitle.setTypeface(myriadPro);
		txtPushContent.setTypeface(helvetica);
		btnNegativePushButton.setTypeface(helvetica);
		btnPositivePushButton.setTypeface(helvetica);

		// Setting tag
		imgPushImage.setTag(R.id.tag0, "1"); // For image
		// The kind marker and the source string are stored on the view itself, which is the only
		// argument the download task receives.
		imgPushImage.setTag(R.id.tag1, image);

		// Downloading image from params
		new Constant.DownloadImagesTask().execute(imgPushImage);

		imgPushIcon.setTag(R.id.tag0, "2"); // For icon
		imgPushIcon.setTag(R.id.tag1, icon);

		// Downloading icon
		new Constant.DownloadImagesTask().execute(imgPushIcon);

		// Setting button listeners
		btnPositivePushButton.setOnClickListener(this);
		btnNegativePushButton.setOnClickListener(this);

		// With no positive action, the positive button is hidden. The container is then centered
		// with a 10 top margin. The negative button fills the width with 20 side margins and takes
		// the positive background, black text and 15 padding, so it stands as the single main
		// button.
		if (positiveButtonAction.equals("NULL")) {
			btnPositivePushButton.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			params.topMargin = 10;
			linearLayout.setLayoutParams(params);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER;
			params1.leftMargin = 20;
			params1.rightMargin = 20;
			btnNegativePushButton.setLayoutParams(params1);
			btnNegativePushButton
					.setBackgroundResource(R.drawable.push_positive_button_background);
			btnNegativePushButton.setTextColor(Color.BLACK);
			btnNegativePushButton.setPadding(15, 15, 15, 15);
		}

		// inversion button
		if (Integer.parseInt(positiveButtonPosition) != 2) {
			View btn1, btn2;

			// inversion btn1 with btn2
			btn1 = this.linearLayout.getChildAt(0);
			btn2 = this.linearLayout.getChildAt(1);

			// remove views from linearlayout
			linearLayout.removeAllViews();
			// re-add them again
			linearLayout.addView(btn2);
			linearLayout.addView(btn1);
		}
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == btnPositivePushButton.getId()) {
			// Check which action to assign to positive button
			if (positiveButtonActionType.equals("1")) {
				// Building a URL only checks the string. java.net.URL rejects text without a known
				// protocol, so a bare host name shows the error toast and the popup stays open.
				try {
					URL url = new URL(positiveButtonAction);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(positiveButtonAction)));
					finish();
				} catch (MalformedURLException e) {
					Toast.makeText(PushPopupActivity.this,
							"Une erreure s'est produite, l'URL est invalide.",
							Toast.LENGTH_LONG).show();
				}
			} else if (positiveButtonActionType.equals("2")) {
				// Geolocalisation
				startActivity(new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("geo:" + positiveButtonAction)));
				finish();
			} else if (positiveButtonActionType.equals("3")) {

				// Uri.fromParts builds an sms: URI with positiveButtonAction as the recipient. The
				// new-task flag starts the composer in a task of its own.
				Intent intentMsg = new Intent(Intent.ACTION_VIEW, Uri.fromParts(
						"sms", positiveButtonAction, null));
				intentMsg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentMsg);
				finish();
			}

			// Runs on every positive click after whichever branch ran, including the invalid-URL
			// case where the popup stayed open. The call is kept off the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Register the push action
					Constant.registerPushAction(idEnvoi, appId, deviceToken,
							latitude, longitude);
				}
			}).start();

		} else if (view.getId() == btnNegativePushButton.getId()) {
			// Any other negative action leaves the click without effect.
			if (negativeButtonAction.equals("Close")) {
				finish();
			}
		}
	}

}
