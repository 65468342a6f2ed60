/*
 * Shows the detail screen for one item whose JSON arrives as a fragment argument rather than from
 * a network request. init parses that JSON into the shared value field, fills or hides each view
 * depending on whether its field is empty, and wires the two action buttons and the PDF row.
 * Action 1 goes through checkActionsPermissions, which may ask for a runtime permission;
 * onRequestPermissionsResult then resumes the same action with the same value. postToFacebook
 * sends a share request whose replies are shown through showConfirmDialog, and it keeps its
 * progress dialog in the dialog field.
 */
package com.obbera.fidelio;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;
import com.obbera.common.Log;
import com.obbera.common.NetworkJobCallBack;
import com.obbera.common.Service;
import com.obbera.common.Services;
import com.obbera.common.Utils;
import com.obbera.common.image.UrlImageViewHelper;
import com.obbera.ws.WSTask;
import com.loopj.android.http.RequestParams;
import com.zenlenor.pushlibrary.utils.ImageViewHelperCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailFragment extends BaseFragment {
	/**
	 * Parsed in init and read later by the click listeners and by onRequestPermissionsResult, so a
	 * granted permission resumes the action for the same item.
	 */
	private JSONObject value;
	private final String TAG = DetailFragment.class.getSimpleName();
	/**
	 * Created in postToFacebook's networkCallStarted and dismissed by its finished and failed
	 * callbacks.
	 */
	private ProgressDialog dialog;
	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflated before init runs, because init finds every child view through mView.
		mView = inflater.inflate(R.layout.fragment_detail, null);
		super.onCreateView(inflater, container, savedInstanceState);
		// An empty URL is set because the content comes from the "widgette" argument.
		setmURL("");
		init();
		return mView;
	}

	/**
	 * Finishes the action that checkActionsPermissions put off while waiting for a permission; a
	 * denial or an empty result does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

// Make sure it's our original READ_CONTACTS request
		if (requestCode == MainActivity.CONTACT_PERMISSION_REQUEST_CODE) {
			// grantResults can be empty when the request is interrupted, so its length is checked
			// before index 0 is read.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				Service.popUprechrgeFidelio(getActivity(), value);
			}
		} else if (requestCode == MainActivity.SMS_PERMISSION_REQUEST_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Utils.actionWidget(getActivity(), value);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}


	}

	@Override
	public void init() {
		super.init();

		// The argument must be a JSON object string; if parsing fails, the catch below skips all
		// view filling, but the header setup after it still runs.
		String widget = getArguments().getString("widgette");

		try {
			value = new JSONObject(widget);

			// getString throws JSONException for a missing key, which ends the whole block at that
			// point, so later views and listeners are left as they are.
			BaseActivity.mHeaderTitle.setText(value.getString("titre"));
			// An empty field hides its view, otherwise its text is shown; for example,
			// "sous_titre":"" hides titre1TextView.
			if (value.getString("sous_titre").equals(""))
				((TextView) mView.findViewById(R.id.titre1TextView))
						.setVisibility(View.GONE);
			else ((TextView) mView.findViewById(R.id.titre1TextView))
					.setText(value.getString("sous_titre"));
			if (value.getString("text").equals(""))
				((TextView) mView.findViewById(R.id.desc1TextView))
						.setVisibility(View.GONE);
			else ((TextView) mView.findViewById(R.id.desc1TextView))
					.setText(value.getString("text"));
			if (value.getString("titre_detail").equals(""))
				((TextView) mView.findViewById(R.id.titre2TextView))
						.setVisibility(View.GONE);

			else ((TextView) mView.findViewById(R.id.titre2TextView))
					.setText(value.getString("titre_detail").toUpperCase());
			if (value.getString("full_text").equals(""))
				((TextView) mView.findViewById(R.id.desc2TextView))
						.setVisibility(View.GONE);
			else ((TextView) mView.findViewById(R.id.desc2TextView))
					.setText(value.getString("full_text"));
			// The icon falls back to default_wd_icon; both load callbacks do nothing.
			UrlImageViewHelper.setUrlDrawable((ImageView) mView.findViewById(R.id.iconImageView),
					value
							.getString("icone"), R.drawable.default_wd_icon,
					new ImageViewHelperCallback() {

						@Override
						public void onFinished(boolean result) {
						}
					});
			ImageView workImageView = (ImageView) mView.findViewById(R.id.WDImageView);
			UrlImageViewHelper.setUrlDrawable(workImageView, value
							.getString("full_image"), null,
					new ImageViewHelperCallback() {

						@Override
						public void onFinished(boolean result) {
						}
					});
			// The large image view is hidden when the "image" field is empty.
			if (value.getString("image").equals(""))
				workImageView.setVisibility(View.GONE);

			TextView textViewAction1 = (TextView) mView.findViewById(R.id.action1TextView);
			// "none" must match exactly, while "DETAILS" matches in any case; both hide the whole
			// action1 container, and any other type shows action_1_text.
			if (value.getString("action_1_type").equals("none")) {
				mView.findViewById(R.id.action1).setVisibility(View.GONE);
			} else if (value.getString("action_1_type").equalsIgnoreCase("DETAILS")) {
				mView.findViewById(R.id.action1).setVisibility(View.GONE);
			} else {
				textViewAction1.setText(value.getString("action_1_text"));
			}

			TextView textViewAction2 = (TextView) mView.findViewById(R.id.action2TextView);
			if (value.getString("action_2_type").equals("none")) {
				mView.findViewById(R.id.action2).setVisibility(View.GONE);
			} else {
				textViewAction2.setText(value.getString("action_2_text"));
			}

			View clickAction1 = mView.findViewById(R.id.action1);
			View clickAction2 = mView.findViewById(R.id.action2);

			// The analytics event is sent first; a missing "titre" only prints a trace and does
			// not stop the action.
			clickAction1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						FlurryAgent.onEvent("Action 1 - "
								+ value.getString("titre"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					checkActionsPermissions(value);


				}
			});
			clickAction2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Opens the share popup with the item, then records the event.
					Services.popUpPartage(getActivity(), value);
					try {
						FlurryAgent.onEvent("Action 2 - " + value.getString("titre"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// Only the visibility depends on url_pdf; the click listener below is set either way.
			if (value.getString("url_pdf").equals("")) {
				mView.findViewById(R.id.pdf_LL).setVisibility(View.GONE);
			}
			TextView titreMagazine = (TextView) mView.findViewById(R.id.titrePDFTextView);
			// titre_pdf is optional: any exception is swallowed and the layout's text stays.
			try {
				titreMagazine.setText(value.getString("titre_pdf"));
			} catch (Exception e) {

			}


			// Opens PDFFragment inside contentLayout, passing url_pdf under the key "url".
			mView.findViewById(R.id.pdf_LL).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					PDFFragment fragment = new PDFFragment();
					Bundle b = new Bundle();

					try {
						b.putString("url", value.getString("url_pdf"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					fragment.setArguments(b);

					Utils.addSimpleFragment(getActivity(), fragment, R.id.contentLayout);
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// These header changes act on static BaseActivity views and run whether or not the JSON
		// parsed. rt becomes the back button and MENU is made unclickable.
		BaseActivity.bnt_envoi.setVisibility(View.GONE);
		BaseActivity.buttonFilter.setVisibility(View.GONE);
		BaseActivity.rt.setClickable(false);
		BaseActivity.MENU.setBackgroundResource(R.drawable.header_back_btn_bg);
		BaseActivity.MENU.setClickable(false);
		BaseActivity.Retour.setVisibility(View.GONE);
		BaseActivity.rt.setVisibility(View.VISIBLE);
		BaseActivity.rt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				getActivity().onBackPressed();


			}
		});

	}

	/**
	 * Chooses the action by action_1_type without regard to case. For example, "SMS" checks
	 * SEND_SMS: if granted it calls actionWidget at once, otherwise it asks for the permission
	 * with SMS_PERMISSION_REQUEST_CODE and onRequestPermissionsResult continues. A null value or a
	 * missing key shows "Erreur!", and other exceptions are logged.
	 */
	private void checkActionsPermissions(final JSONObject value) {
		if (value != null && value.has("action_1_type")) {
			try {
				if (value.getString("action_1_type").equalsIgnoreCase("RECHARGEFIDELIO")) {
					if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
							== PackageManager.PERMISSION_GRANTED) {

						Service.popUprechrgeFidelio(getActivity(), value);

					} else {
						requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, MainActivity.CONTACT_PERMISSION_REQUEST_CODE);
					}
				} else if (value.getString("action_1_type").equalsIgnoreCase("sms")) {
					if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS)
							== PackageManager.PERMISSION_GRANTED) {

						Utils.actionWidget(getActivity(), value);

					} else {
						requestPermissions(new String[]{Manifest.permission.SEND_SMS}, MainActivity.SMS_PERMISSION_REQUEST_CODE);
					}
				} else {
					Utils.actionWidget(getActivity(), value);
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		} else {
			Toast.makeText(getActivity(), "Erreur!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posts the share to url_partage, sending caption as "fb_id", id as "id", and the token stored
	 * in the "facebookToken" file as "acces_token".
	 */
	private void postToFacebook(final Context mContext, final String id, final String caption) {
		WSTask postToAlerteTask = new WSTask(mContext.getString(R.string.url_partage),
				new NetworkJobCallBack() {

					@Override
					public void onBackPressed() {

					}

					@Override
					public void networkCallStarted() {

						// The dialog field is set here, and the finished and failed callbacks
						// dismiss it, so they depend on this callback having run first.
						dialog = ProgressDialog.show(mContext, "", mContext
										.getString(R.string.loading_message),
								true);
						dialog.setCancelable(true);

					}

					@Override
					public void networkCallFinished(String result) {

						try {
							JSONObject json = new JSONObject(result);
							// A header code of "2010" shows a session-expired alert whose Ok
							// button does nothing more. Otherwise the header message goes to
							// showConfirmDialog whether the status is OK or not.
							if (json.getJSONObject("header").has("code")
									&& json.getJSONObject("header")
									.getString("code")
									.equals("2010")) {

								AlertDialog.Builder builder = new AlertDialog.Builder(
										mContext);
								builder.setMessage(
										"Votre session Facebook a expire veuillez vous reconnecter")
										.setCancelable(false)
										.setPositiveButton("Ok",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												})
										.setNegativeButton("Annuler", null)
										.show();
							} else {
								if (json.getJSONObject("header")
										.getString("status")
										.equalsIgnoreCase("OK")) {
									showConfirmDialog(json.getJSONObject(
											"header").getString("message"));

								} else {
									showConfirmDialog(json.getJSONObject(
											"header").getString("message"));
								}
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}

						// Reached even after a JSONException, so the progress dialog closes in
						// every case.
						dialog.dismiss();

					}

					@Override
					public void networkCallFailed() {
						dialog.dismiss();
					}
				}, mContext);
		RequestParams params = new RequestParams();
		params.put("fb_id", caption);
		params.put("id", id);
		params.put("acces_token",
				com.obbera.common.Utils.getTextFile("facebookToken", getActivity()));
		postToAlerteTask.post(params);
	}

	/**
	 * Inflates dialog_confirm_upload, puts the message into textView2, and shows it with one OK
	 * button; a failure in show() is printed and dropped.
	 */
	protected void showConfirmDialog(String message) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.dialog_confirm_upload, null);

		TextView txtMsg = (TextView) popupView.findViewById(R.id.textView2);
		txtMsg.setText(message);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		alertDialog.setView(popupView);

		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = alertDialog.create();
		try {
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same as showConfirmDialog, but it uses the fixed dialog_err_upload layout and takes no
	 * message.
	 */
	protected void showErrDialog() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.dialog_err_upload, null);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		alertDialog.setView(popupView);

		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alertDialog.create();
		try {
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
