/*
 * Builds and shows the app's full-screen pop-ups and small list dialogs for recharges, loyalty
 * advantages and orders, and posts the related web requests. Each popUp method creates an
 * anonymous Dialog subclass. Its onCreate inflates a layout, stretches the window to match the
 * parent, fills in texts and wires listeners; the method then requests no title, makes the dialog
 * cancelable and shows it. Dialogs lead into one another: popUprechrgeMoi_ami opens
 * popUpSMSRechargemoi or popUpSMSAmi, popUprechrgeFidelio opens rechargeDialog or
 * rechargeDialogProch, popUpAvantageFidelio leads through its confirmation to postAvantage, and
 * popUpCommande leads to postCommande. State is shared through static fields: dialogs, the code
 * edit text, the pass code string and the progress spinners. Network calls go through WSTask with
 * a NetworkJobCallBack whose callbacks show and dismiss the spinners.
 */
package com.obbera.common;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.adapters.callBacks.ContactCallback;
import com.obbera.beans.User;
import com.obbera.fidelio.FragmentPaiment;
import com.obbera.fidelio.FragmentPub;
import com.obbera.fidelio.MesPointsFragment;
import com.obbera.fidelio.R;
import com.obbera.ws.WSTask;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Service {
	/**
	 * Shared by popUpSMS, popUpUSSD, popUpActionCallAmi and popUpSMSAmi, and each call replaces
	 * it. Their listeners read the field when clicked, so they act on whichever of these dialogs
	 * was created last.
	 */
	private static Dialog mDialog;
	/**
	 * Holds the self-or-friend chooser. The SMS pop-ups dismiss it after a background send, inside
	 * a try, so a null field (chooser never opened) is silently ignored.
	 */
	public static Dialog mDialogrecharge;
	public static Dialog mDialogrechargefidelio;
	public static Dialog mDialogrechargefidelioProche;
	public static Dialog mDialogAvantagefidelio;
	public static Dialog mDialogAvantagefidelioConfirmarion;
	public static Dialog mDialogCommande;

	/**
	 * Overwritten in onCreate by popUpSMS, popUpSMSRechargemoi, popUpActionCallAmi and
	 * popUpSMSAmi. Watchers and click handlers read the field at event time, not the view they
	 * were created with, so building another of these pop-ups changes which field they read.
	 */
	public static EditText codeRechargeEditText;
	public static Dialog rechargemoiDialog;

	private final static String RECHARGE_CLASSIQUE = "Recharge Classique";
	private final static String HEURE_JAWAL = "Pass Heures Jawal";
	private final static String PASSE_SMS = "Pass SMS";
	private final static String PASSE_INTERNET_3G = "Pass Internet 3G";
	private final static String PASSE_MT_TALK = "Pass MT Talk";
	private final static String PASSE_INTERNATIONAL = "Pass International";

	/**
	 * Passed to popUpAvantageFidelioConfirmation. The same string picks the confirmation text
	 * there and is posted unchanged as the "type" parameter by postAvantage.
	 */
	private final static String TYPE_AVANTAGE_DEBIT = "debit";
	private final static String TYPE_AVANTAGE_PASSE_INTERNET = "pass_internet";

	/**
	 * Created in networkCallStarted and dismissed in networkCallFinished or networkCallFailed.
	 * They are static so the callbacks reach the spinner of the most recent call.
	 */
	public static ProgressDialog progressDialogAvantage;
	public static ProgressDialog progressDialogCommande;

	/**
	 * Full-screen pop-up with one code field and a fixed "MON COMPTE" header; titre is not
	 * displayed. Tapping the footer substitutes the typed text for every "CODE_RECHARGE" in body.
	 * When isInBackground is true, the message is sent through Utils.sendSMS; otherwise the
	 * messaging app is opened, prefilled, addressed to number.
	 */
	public static void popUpSMS(final Context context, String text1, String text2,
			String titre, final String body, final String number,
			final boolean isInBackground) {
		// An anonymous subclass so layout and listeners are set up in onCreate, which runs on the
		// first show(). By then mDialog is already assigned, so the mDialog reads inside onCreate
		// see this instance.
		mDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_sms);

				// The translucent no-title theme plus MATCH_PARENT on both dimensions makes the
				// window cover the whole screen, leaving the layout to draw its own card.
				WindowManager.LayoutParams params = mDialog.getWindow()
						.getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialog.getWindow().setAttributes(
						params);

				View close = findViewById(R.id.close);

				((TextView) findViewById(R.id.text1_pop_up)).setText(text1);
				((TextView) findViewById(R.id.text2_pop_up)).setText(text2);
				((TextView) findViewById(R.id.headTextView)).setText("MON COMPTE");

				codeRechargeEditText = (EditText) findViewById(R.id.editText1);
				final View footerView = findViewById(R.id.footerView);
				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});

				codeRechargeEditText.addTextChangedListener(new TextWatcher() {

					@SuppressWarnings("deprecation")
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@SuppressWarnings("deprecation")
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@SuppressLint("NewApi") @SuppressWarnings("deprecation")
					@Override
					public void afterTextChanged(Editable s) {
						// The footer turns to the valid background only at exactly 14 characters;
						// 13 or 15 keep the default. The click handler below does not check the
						// length, so a tap still sends whatever was typed.
						if (codeRechargeEditText.getText().toString().length() == 14) {
							footerView
									.setBackgroundResource(R.drawable.coreners_footer_pop_up_valide);
						} else {
							footerView
									.setBackgroundResource(R.drawable.coreners_footer_pop_up);
						}

					}
				});

				footerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The background path sends without user review and then shows
						// showConfirmDialog2. The other path uses ACTION_SENDTO with a smsto: URI
						// and the "sms_body" extra, so the user reviews and sends the message in
						// their messaging app.
						if (isInBackground) {
							// For example, body "RECH CODE_RECHARGE" with "12345678901234" typed
							// becomes "RECH 12345678901234"; every occurrence of the placeholder
							// is replaced.
							Utils.sendSMS(context, number,
									body.replaceAll("CODE_RECHARGE",
											codeRechargeEditText.getText()
													.toString()));
							showConfirmDialog2(context);
							// Swallows any exception, including the NullPointerException raised
							// when the recharge chooser was never created.
							try {
								mDialogrecharge.dismiss();
							} catch (Exception e) {
							}
						} else {
							Uri uri = Uri.parse("smsto:" + number);
							Intent i = new Intent(Intent.ACTION_SENDTO, uri);
							i.putExtra(
									"sms_body",
									body.replaceAll("CODE_RECHARGE",
											codeRechargeEditText.getText()
													.toString()));
							context.startActivity(i);
						}
						// Dismisses on both paths, after the SMS or the intent has been started.
						mDialog.dismiss();
					}
				});

				findViewById(R.id.imageView2).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
			}

		};
		// Called before show(). onCreate calls setContentView, and requesting a window feature
		// after content is added throws an AndroidRuntimeException.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(true);
		mDialog.show();
	}

	/**
	 * Same pop-up as popUpSMS, but the message is exactly the typed code, with no placeholder
	 * substitution. It is held in rechargemoiDialog, so building it leaves mDialog untouched.
	 */
	public static void popUpSMSRechargemoi(final Context context, String text1, String text2,
			String titre, final String body, final String number,
			final boolean isInBackground) {
		rechargemoiDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_sms);

				WindowManager.LayoutParams params = rechargemoiDialog.getWindow()
						.getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				rechargemoiDialog.getWindow().setAttributes(
						params);

				View close = findViewById(R.id.close);

				((TextView) findViewById(R.id.text1_pop_up)).setText(text1);
				((TextView) findViewById(R.id.text2_pop_up)).setText(text2);
				((TextView) findViewById(R.id.headTextView)).setText("MON COMPTE");

				codeRechargeEditText = (EditText) findViewById(R.id.editText1);
				final View footerView = findViewById(R.id.footerView);
				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rechargemoiDialog.dismiss();
					}
				});
				codeRechargeEditText.addTextChangedListener(new TextWatcher() {

					@SuppressWarnings("deprecation")
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@SuppressWarnings("deprecation")
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@SuppressLint("NewApi") @SuppressWarnings("deprecation")
					@Override
					public void afterTextChanged(Editable s) {
						if (codeRechargeEditText.getText().toString().length() == 14) {
							footerView
									.setBackgroundResource(R.drawable.coreners_footer_pop_up_valide);
						} else {
							footerView
									.setBackgroundResource(R.drawable.coreners_footer_pop_up);
						}

					}
				});

				footerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isInBackground) {
							// The SMS text is only the field's content; e.g. typing
							// "12345678901234" sends that string as is.
							Utils.sendSMS(context, number,
									codeRechargeEditText.getText().toString());
							showConfirmDialog2(context);
							try {
								mDialogrecharge.dismiss();
							} catch (Exception e) {
							}
						} else {
							Uri uri = Uri.parse("smsto:" + number);
							Intent i = new Intent(Intent.ACTION_SENDTO, uri);
							i.putExtra("sms_body", codeRechargeEditText.getText()
									.toString());
							context.startActivity(i);
						}
						// Closes rechargemoiDialog rather than mDialog, matching the field this
						// method assigned.
						rechargemoiDialog.dismiss();
					}
				});

				findViewById(R.id.imageView2).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
			}

		};
		rechargemoiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rechargemoiDialog.setCancelable(true);
		rechargemoiDialog.show();
	}

	/**
	 * Inflates the confirmation layout into a plain AlertDialog whose single OK button only
	 * dismisses it. It is shown after background SMS sends, from every path that calls it.
	 */
	public static void showConfirmDialog2(final Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vGroup = inflater.inflate(R.layout.dialog_confirm_upload_2, null);

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				context);
		builder.setView(vGroup);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		android.app.AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Chooser with two buttons that read the same six keys from value. "popup_text_haut" and
	 * "popup_text_bas" become the two texts, "titre" the title and "sms_text" the body.
	 * "action_1_value_android" becomes the recipient number, and the boolean "action_1_direct"
	 * selects a background send. The left button opens popUpSMSRechargemoi and the right button
	 * opens popUpSMSAmi.
	 */
	public static void popUprechrgeMoi_ami(final Activity context,
			final JSONObject value) {
		// Stored statically so a later background send from the SMS pop-ups can close it.
		mDialogrecharge = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_recharge);

				WindowManager.LayoutParams params = mDialogrecharge.getWindow()
						.getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialogrecharge.getWindow().setAttributes(
						params);

				View close = findViewById(R.id.close);
				View rechargeMoi = findViewById(R.id.rechargeMoi);

				View rechargeAmi = findViewById(R.id.rechargeAmi);

				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

				rechargeMoi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// If any key is missing, getString throws before the next pop-up is
							// built. The exception is only printed, and dismiss() below is
							// skipped, so the chooser stays open.
							popUpSMSRechargemoi(context, value.getString("popup_text_haut"),
									value.getString("popup_text_bas"), value
											.getString("titre"), value
											.getString("sms_text"), value.getString("action_1_value_android"),value.getBoolean("action_1_direct"));
							// Runs after the next pop-up is built and shown, so the chooser closes
							// beneath it.
							dismiss();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				rechargeAmi.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							popUpSMSAmi(context, value.getString("popup_text_haut"),
									value.getString("popup_text_bas"), value
									.getString("titre"), value
									.getString("sms_text"), value.getString("action_1_value_android"),value.getBoolean("action_1_direct"));
							dismiss();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

			}

		};
		mDialogrecharge.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogrecharge.setCancelable(true);
		mDialogrecharge.show();
	}

	/**
	 * Pop-up with three actions titled from value's "titre". action1 sets
	 * FragmentPaiment.Recharage and adds a FragmentPub titled "Recharge en ligne" into
	 * contentLayout. action2 opens rechargeDialog with an empty type. action3 opens the
	 * rechargeDialogProch list. Each action dismisses this pop-up after starting the next step.
	 */
	public static void popUprechrgeFidelio(final FragmentActivity context,
			final JSONObject value) {
		mDialogrechargefidelio = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_recharge_fidelio);

				WindowManager.LayoutParams params = mDialogrechargefidelio
						.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialogrechargefidelio.getWindow().setAttributes(
						params);

				View close = findViewById(R.id.close);

				// A missing "titre" leaves the header as inflated; the JSONException is only
				// printed.
				try {
					((TextView) findViewById(R.id.headTextView))
							.setText(value.getString("titre"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

				findViewById(R.id.action1).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The static flag is set before the fragment is added and is not
								// reset anywhere in this class once this pop-up closes.
								FragmentPaiment.Recharage=true;
								FragmentPub fragmentPub=new FragmentPub();
								Bundle bundle = new Bundle();
								bundle.putString("titre", "Recharge en ligne");
								fragmentPub.setArguments(bundle);
								Utils.addSimpleFragment(context, fragmentPub,
										R.id.contentLayout);
								dismiss();
							}
						});

				findViewById(R.id.action2).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// An empty type matches none of rechargeDialog's labels. It falls
								// through to the final branch, with eight amounts from 5 to 300 DH
								// and an empty code.
								rechargeDialog(context, "").show();
								dismiss();
							}
						});

				findViewById(R.id.action3).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								rechargeDialogProch(context).show();
								dismiss();
							}
						});
			}

		};
		mDialogrechargefidelio.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogrechargefidelio.setCancelable(true);
		mDialogrechargefidelio.show();
	}

	/**
	 * Builds a six-entry type list, then returns a dialog without showing it; the caller calls
	 * show(). Any entry except the last opens rechargeDialog with that entry's label. The last
	 * entry places a phone call instead.
	 */
	public static Dialog rechargeDialogProch(final FragmentActivity context) {
		final List<String> list = new ArrayList<String>();
		list.add("Recharge Classique");
		list.add("Pass Heures Jawal");
		list.add("Pass SMS");
		list.add("Pass Internet 3G");
		list.add("Pass MT Talk");
		list.add("Pass International");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.select_dialog_singlechoice, list);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(null);
		builder.setIcon(0);
		builder.setAdapter(adapter,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int pos) {
						// With six entries, only pos 5 satisfies pos + 1 == 6 and takes the call
						// branch. pos 2, for instance, opens rechargeDialog with the third label.
						if (pos + 1 == list.size()) {
							// ACTION_CALL dials without a confirmation screen and needs the
							// CALL_PHONE permission. Without it, startActivity throws a
							// SecurityException.
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel://" + 550));
							context.startActivity(intent);
						} else {
							rechargeDialog(context, list.get(pos)).show();
						}
					}
				});
		Dialog dialog = builder.create();
		return dialog;

	}

	/**
	 * Pop-up titled from value's "titre". Only its close button dismisses it; the three action
	 * handlers have empty bodies.
	 */
	public static void popUprechrgeFidelioProche(final FragmentActivity activity,
			final JSONObject value) {
		mDialogrechargefidelioProche = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_recharge_fidelio_proche);

				WindowManager.LayoutParams params = mDialogrechargefidelioProche
						.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialogrechargefidelioProche.getWindow().setAttributes(
						params);

				View close = findViewById(R.id.close);
				try {
					((TextView) findViewById(R.id.headTextView))
							.setText(value.getString("titre"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				findViewById(R.id.action1).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
				findViewById(R.id.action2).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
				findViewById(R.id.action3).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
			}

		};
		mDialogrechargefidelioProche.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogrechargefidelioProche.setCancelable(true);
		mDialogrechargefidelioProche.show();
	}

	/**
	 * Pop-up titled from value's "titre" whose two actions open popUpAvantageFidelioConfirmation.
	 * action1 passes the pass_internet type and action2 the debit type, and each closes this
	 * pop-up after the confirmation is shown.
	 */
	public static void popUpAvantageFidelio(final FragmentActivity context,
			final  JSONObject value) {
		mDialogAvantagefidelio = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_avantage_fidelio);

				WindowManager.LayoutParams params = mDialogAvantagefidelio
						.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialogAvantagefidelio.getWindow().setAttributes(
						params);

				View close = findViewById(R.id.close);
				try {
					((TextView) findViewById(R.id.headTextView))
							.setText(value.getString("titre"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				findViewById(R.id.action1).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								popUpAvantageFidelioConfirmation(context,
										TYPE_AVANTAGE_PASSE_INTERNET);
								dismiss();
							}
						});
				findViewById(R.id.action2).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								popUpAvantageFidelioConfirmation(context,
										TYPE_AVANTAGE_DEBIT);
								dismiss();
							}
						});

			}
		};
		mDialogAvantagefidelio.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogAvantagefidelio.setCancelable(true);
		mDialogAvantagefidelio.show();

	}

	/**
	 * Confirmation pop-up whose message depends on Type. Confirm calls postAvantage with the same
	 * Type and closes; cancel only closes. Type must be non-null, because equals is called on it.
	 */
	public static void popUpAvantageFidelioConfirmation(final FragmentActivity context,
			final String Type) {
		mDialogAvantagefidelioConfirmarion = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_avantage_fideio_conformation);

				WindowManager.LayoutParams params = mDialogAvantagefidelioConfirmarion
						.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialogAvantagefidelioConfirmarion
						.getWindow()
						.setAttributes(
								params);
				TextView txt_Appel = (TextView) findViewById(R.id.txt_appel);
				// Only the two known types set a message. Any other value leaves the layout's
				// default text, but confirming still posts that value.
				if (Type.equals(TYPE_AVANTAGE_PASSE_INTERNET)) {
					txt_Appel
							.setText(context
									.getString(R.string.text_avantage_confirmation_passe_internet));
				} else if (Type.equals(TYPE_AVANTAGE_DEBIT)) {
					txt_Appel
							.setText(context
									.getString(R.string.text_avantage_confirmation_debit));

				}
				findViewById(R.id.btn_annuler).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
				findViewById(R.id.btn_confirmer).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The pop-up closes right after the request is started; the result
								// dialog is built later in postAvantage's callback on context, so
								// it does not depend on this pop-up.
								postAvantage(context, Type);
								dismiss();
							}
						});
			}
		};
		mDialogAvantagefidelioConfirmarion
				.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogAvantagefidelioConfirmarion.setCancelable(true);
		mDialogAvantagefidelioConfirmarion.show();

	}

	/**
	 * Reset and then set by each rechargeDialog call, and read when an item is clicked. If two
	 * list dialogs from rechargeDialog exist at once, clicks in the older one use the newer call's
	 * code.
	 */
	static String code = "";

	/**
	 * Chooses the amount list and the code for the given type label, and returns an unshown
	 * dialog. Picking an amount strips " DH" and passes the number and code to
	 * Utils.PopRechargeV2. The label must match exactly; type must be non-null.
	 */
	public static Dialog rechargeDialog(final FragmentActivity context,
			final String type) {
		final List<String> list = new ArrayList<String>();
		// Reset first so branches that set no code, and the final fallback branch, pass an empty
		// code rather than a previous call's value.
		code = "";
		if (type.equals("Recharge Classique")) {
			list.add("5 DH");
			list.add("10 DH");
			list.add("20 DH");
			list.add("30 DH");
			list.add("50 DH");
			list.add("100 DH");
			list.add("200 DH");
			list.add("300 DH");

		} else if (type.equals("Pass Heures Jawal")) {
			list.add("5 DH");
			list.add("10 DH");
			list.add("20 DH");
			list.add("30 DH");
			list.add("50 DH");
			code = "*2";

		} else if (type.equals("Pass SMS")) {
			list.add("5 DH");
			list.add("10 DH");
			list.add("20 DH");
			list.add("30 DH");
			list.add("50 DH");
			list.add("100 DH");
			list.add("200 DH");
			code = "*1";

		} else if (type.equals("Pass Internet 3G")) {
			list.add("10 DH");
			list.add("20 DH");
			list.add("30 DH");
			list.add("50 DH");
			list.add("100 DH");
			list.add("200 DH");
			code = "*3";

		} else if (type.equals("Pass MT Talk")) {
			list.add("5 DH");
			list.add("10 DH");
			list.add("30 DH");
			code = "*6";

		} else if (type.equals("Pass International")) {
			list.add("20 DH");
			list.add("30 DH");

		} else {
			list.add("5 DH");
			list.add("10 DH");
			list.add("20 DH");
			list.add("30 DH");
			list.add("50 DH");
			list.add("100 DH");
			list.add("200 DH");
			list.add("300 DH");
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.select_dialog_singlechoice, list);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Rechargez");
		builder.setIcon(0);
		builder.setAdapter(adapter,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int pos) {
						// Only the literal "call" places the phone call; that value still builds
						// the fallback list, so any amount tapped dials.
						if (type.equals("call")) {
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel://" + 550));
							context.startActivity(intent);
						} else {
							// For example, the third label builds seven amounts with code "*1".
							// Tapping "20 DH" calls PopRechargeV2 with "20" and "*1".
							Utils.PopRechargeV2(context, list.get(pos)
									.replace(" DH", ""), code);
						}
					}
				});
		Dialog dialog = builder.create();
		return dialog;

	}

	/**
	 * Full-screen pop-up with a phone number field that can be filled from contacts. Tapping the
	 * footer replaces "NUMERO_TELEPHONE" in body with the typed number and starts an ACTION_CALL
	 * on the result. context must be a BaseActivity, or the cast in onCreate throws a
	 * ClassCastException.
	 */
	public static void popUpUSSD(final Activity context, String text1, String text2,
			String titre, final String body) {
		mDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_ussd);

				WindowManager.LayoutParams params = mDialog.getWindow()
						.getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialog.getWindow().setAttributes(
						params);

				View close = findViewById(R.id.close);

				((TextView) findViewById(R.id.text1_pop_up)).setText(text1);
				((TextView) findViewById(R.id.text2_pop_up)).setText(text2);
				((TextView) findViewById(R.id.headTextView)).setText(titre);
				final View footerView = findViewById(R.id.footerView);

				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				final EditText numEditText = (EditText) findViewById(R.id.editText1);
				
				 ((BaseActivity)context).setContactCallback(new ContactCallback() {
					
					@Override
					public void setContact(String contact) {
						String num=Utils.ValidatePhoneNumber(contact);
						numEditText.setText(num);
						
					}
				});
				;

				findViewById(R.id.repView).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Starts the contacts picker with request code 0; the pick result
								// is handled outside this class.
								Intent contactPickerIntent = new Intent(
										Intent.ACTION_PICK,
										ContactsContract.Contacts.CONTENT_URI);
								context.startActivityForResult(contactPickerIntent,
										0);
							}
						});

				numEditText.addTextChangedListener(new TextWatcher() {

					@SuppressWarnings("deprecation")
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@SuppressWarnings("deprecation")
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@SuppressLint("NewApi") @SuppressWarnings("deprecation")
					@Override
					public void afterTextChanged(Editable s) {
						// Here the valid background appears at exactly 10 characters, unlike 14 in
						// the SMS pop-ups. The click handler does not enforce this length.
						if (numEditText.getText().toString().length() == 10) {
							footerView
									.setBackgroundResource(R.drawable.coreners_footer_pop_up_valide);
						} else {
							footerView
									.setBackgroundResource(R.drawable.coreners_footer_pop_up);
						}

					}
				});

				footerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(Intent.ACTION_CALL);
						// Uri.encode percent-encodes the whole string except letters, digits and
						// _-!.~'()*. For example, "*100*0600000000#" becomes "*100*0600000000%23",
						// with only the "#" encoded.
						intent.setData(Uri.parse("tel://"
								+ Uri.encode(body.replaceAll(
										"NUMERO_TELEPHONE",
										numEditText.getText().toString()))));
						context.startActivity(intent);

						mDialog.dismiss();

					}
				});
			}

		};
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(true);
		mDialog.show();
	}

	/**
	 * Full-screen pop-up listing one button per element of the JSON array in body, each labelled
	 * with its "text_button". A tap closes this pop-up and opens a confirmation dialog. Without
	 * stored "Moncompte" text, it opens a dialog that leads to MesPointsFragment instead.
	 */
	public static void popUpCommande(final FragmentActivity context, String text1,
			String text2, String titre, final String body,
			final AccountManager accountManager) {
		mDialogCommande = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_commande);

				WindowManager.LayoutParams params = mDialogCommande.getWindow()
						.getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialogCommande.getWindow().setAttributes(
						params);

				View close = findViewById(R.id.close);

				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

				((TextView) findViewById(R.id.text1_pop_up)).setText(text1);
				((TextView) findViewById(R.id.text2_pop_up)).setText(text2);
				((TextView) findViewById(R.id.headTextView)).setText(titre);
				final LinearLayout contentLL = (LinearLayout) findViewById(R.id.contentLL);

				try {
					// Malformed body or a missing "text_button" ends the loop at that element. The
					// failing element is not added; buttons added before it remain.
					JSONArray jsonArray = new JSONArray(body);
					for (int i = 0; i < jsonArray.length(); i++) {
						final JSONObject value = jsonArray.getJSONObject(i);
						View child = getLayoutInflater().inflate(
								R.layout.button_pop_up, null, false);
						((TextView) child.findViewById(R.id.action1TextView))
								.setText(value.getString("text_button"));
						child.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Loaded from assets on every tap; createFromAsset throws a
								// RuntimeException if "helvetica.ttf" is missing.
								Typeface myTypeface = Typeface
										.createFromAsset(context.getAssets(),
												"helvetica.ttf");
								// A null result, meaning nothing is stored under "Moncompte",
								// selects the MesPointsFragment branch below.
								final String num = Utils.getTextFile(
										"Moncompte", context);
								if (num != null) {
									// Built on the activity context rather than this pop-up, so it
									// stays open after dismiss() below closes the list.
									final Dialog commander = new Dialog(context);

									commander
											.requestWindowFeature(Window.FEATURE_NO_TITLE);
									View view = ((LayoutInflater) context
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
											.inflate(
													R.layout.pop_up_dialog_sms,
													null, false);
									commander.setContentView(view);
									commander.getWindow().setBackgroundDrawable(
											new ColorDrawable(
													android.graphics.Color.TRANSPARENT));
									commander.show();

									final TextView txt = (TextView) view
											.findViewById(R.id.txt_appel);
									txt.setTypeface(myTypeface);
									try {
										txt.setText("Vous venez de commander le "
												+ value.getString("text_button")
												+ ", merci de confirmer votre choix");
										txt.setTextColor(Color
												.parseColor("#000000"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									final Button appeler = (Button) view
											.findViewById(R.id.btn_appeler);
									Button annuler = (Button) view
											.findViewById(R.id.btn_annuler);

									appeler.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ConnectivityManager connManager = (ConnectivityManager) context
													.getSystemService(Context.CONNECTIVITY_SERVICE);

											// When offline, only a toast is shown and nothing is
											// posted; the confirmation closes either way.
											if (ConnectivityUtil
													.isOnline(connManager)) {
												String telephone = User
														.gettelephone(accountManager);

												// The whole JSON element, serialized, is posted as
												// "terminal", together with the number from
												// User.gettelephone.
												postCommande(context, value
														.toString(), telephone);
											} else {
												Toast.makeText(
														context,
														"Merci  de vérifier votre connexion internet",
														Toast.LENGTH_SHORT)
														.show();
											}
											commander.dismiss();
										}

									});

									annuler.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											commander.dismiss();
										}
									});
								} else {
									final Dialog dialogappel = new Dialog(context);
									dialogappel
											.requestWindowFeature(Window.FEATURE_NO_TITLE);
									View view = ((LayoutInflater) context
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
											.inflate(
													R.layout.pop_up_dialog_commander_horline,
													null, false);
									// A new fragment is stored in the shared static field when
									// this dialog opens. It is added to contentLayout only if the
									// user taps the button.
									BaseActivity.mPointsFragment = new MesPointsFragment();
									dialogappel.setContentView(view);
									dialogappel.getWindow()
											.setBackgroundDrawable(
													new ColorDrawable(
															android.graphics.Color.TRANSPARENT));
									dialogappel.show();
									Button appeler = (Button) view
											.findViewById(R.id.btn_appeler);

									appeler.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Utils.addSimpleFragment(context,
													BaseActivity.mPointsFragment,
													R.id.contentLayout);
											dialogappel.dismiss();
										}

									});
								}
								// Runs right after either inner dialog is shown, so the list
								// pop-up always closes on a tap.
								dismiss();
							}
						});
						contentLL.addView(child);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		mDialogCommande.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogCommande.setCancelable(true);
		mDialogCommande.show();
	}

	/**
	 * Pop-up with a friend's number field and a code field. Tapping the footer builds a call
	 * string from body and starts ACTION_CALL on it. context must be a BaseActivity for the
	 * contact callback cast.
	 */
	public static void popUpActionCallAmi(final Activity context, String text1,
			String text2, String titre, final String body, String text4,
			final boolean isInBackground) {
		mDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_sms_amis);

				WindowManager.LayoutParams params = mDialog.getWindow()
						.getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialog.getWindow().setAttributes(
						params);

				View close = findViewById(R.id.close);

				((TextView) findViewById(R.id.text1_pop_up)).setText(text1);
				((TextView) findViewById(R.id.text2_pop_up)).setText(text2);
				((TextView) findViewById(R.id.headTextView))
						.setText("LE COMPTE D'UN AMI");

				findViewById(R.id.repView).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent contactPickerIntent = new Intent(
										Intent.ACTION_PICK,
										ContactsContract.Contacts.CONTENT_URI);
								context.startActivityForResult(contactPickerIntent,
										0);
							}
						});

				final View footerView = findViewById(R.id.footerView);

				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});

				findViewById(R.id.imageView2).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});

				final EditText numEditText = (EditText) findViewById(R.id.numeroEditText1);
				 ((BaseActivity)context).setContactCallback(new ContactCallback() {
					
					@Override
					public void setContact(String contact) {
						String num=Utils.ValidatePhoneNumber(contact);
						numEditText.setText(num);
						
					}
				});

				// Assigned to the shared static field, and the footer handler reads that field at
				// tap time.
				codeRechargeEditText = (EditText) findViewById(R.id.codeRechargeEditText1);

				numEditText.addTextChangedListener(new TextWatcher() {

					@SuppressWarnings("deprecation")
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@SuppressWarnings("deprecation")
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@SuppressLint("NewApi") @SuppressWarnings("deprecation")
					@Override
					public void afterTextChanged(Editable s) {
						// The valid background depends on the number field reaching exactly 14
						// characters; the code field's length is not checked.
						if (numEditText.getText().toString().length() == 14) {
							footerView
									.setBackgroundResource(R.drawable.coreners_footer_pop_up_valide);
						} else {
							footerView
									.setBackgroundResource(R.drawable.coreners_footer_pop_up);
						}

					}
				});

				footerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL);
						// The number is substituted first, then "CODE_RECHARGE" in that result.
						// For example, "NUMERO_TELEPHONE*CODE_RECHARGE" with "06" and "99" gives
						// "06*99", which is then percent-encoded as in popUpUSSD.
						intent.setData(Uri.parse("tel://"
								+ Uri.encode(body.replaceAll("NUMERO_TELEPHONE",
										numEditText.getText().toString())
										.replaceAll("CODE_RECHARGE",
												codeRechargeEditText.getText()
														.toString()))));
						context.startActivity(intent);

						mDialog.dismiss();

					}
				});
			}

		};
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(true);
		mDialog.show();
	}

	/**
	 * Same two-field pop-up as popUpActionCallAmi, but it sends an SMS to number instead of
	 * calling. The number and code are substituted into body in that order. Background sends use
	 * Utils.sendSMS; otherwise the messaging app opens prefilled.
	 */
	public static void popUpSMSAmi(final Activity context, String text1, String text2,
			String titre, final String body, final String number,
			final boolean isInbackground) {
		mDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.pop_up_sms_amis);

				WindowManager.LayoutParams params = mDialog.getWindow()
						.getAttributes();
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				mDialog.getWindow().setAttributes(
						params);

				View close = findViewById(R.id.close);

				((TextView) findViewById(R.id.text1_pop_up)).setText(text1);
				((TextView) findViewById(R.id.text2_pop_up)).setText(text2);
				((TextView) findViewById(R.id.headTextView))
						.setText("LE COMPTE D'UN AMI");

				findViewById(R.id.repView).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent contactPickerIntent = new Intent(
										Intent.ACTION_PICK,
										ContactsContract.Contacts.CONTENT_URI);
								context.startActivityForResult(contactPickerIntent,
										0);
							}
						});
				final View footerView = findViewById(R.id.footerView);

				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});

				findViewById(R.id.imageView2).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});

				final EditText numEditText = (EditText) findViewById(R.id.numeroEditText1);
				 ((BaseActivity)context).setContactCallback(new ContactCallback() {
					
					@Override
					public void setContact(String contact) {
						String num=Utils.ValidatePhoneNumber(contact);
						numEditText.setText(num);
						
					}
				});
				;

				codeRechargeEditText = (EditText) findViewById(R.id.codeRechargeEditText1);

				numEditText.addTextChangedListener(new TextWatcher() {

					@SuppressWarnings("deprecation")
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@SuppressWarnings("deprecation")
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@SuppressLint("NewApi") @SuppressWarnings("deprecation")
					@Override
					public void afterTextChanged(Editable s) {
						if (numEditText.getText().toString().length() == 14) {
							footerView
									.setBackgroundResource(R.drawable.coreners_footer_pop_up_valide);
						} else {
							footerView
									.setBackgroundResource(R.drawable.coreners_footer_pop_up);
						}

					}
				});

				footerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both branches build the same text; only the delivery differs. For
						// example, "NUMERO_TELEPHONE CODE_RECHARGE" with "06" and "99" becomes "06
						// 99".
						if (isInbackground) {
							Utils.sendSMS(
									context,
									number,
									body.replaceAll("NUMERO_TELEPHONE",
											numEditText.getText().toString())
											.replaceAll(
													"CODE_RECHARGE",
													codeRechargeEditText
															.getText()
															.toString()));
							showConfirmDialog2(context);
							// Closes the self-or-friend chooser if it exists; a null field is
							// caught and ignored.
							try {
								mDialogrecharge.dismiss();
							} catch (Exception e) {
							}
						} else {
							Uri uri = Uri.parse("smsto:" + number);
							Intent i = new Intent(Intent.ACTION_SENDTO, uri);
							i.putExtra(
									"sms_body",
									body.replaceAll("NUMERO_TELEPHONE",
											numEditText.getText().toString())
											.replaceAll(
													"CODE_RECHARGE",
													codeRechargeEditText
															.getText()
															.toString()));
							context.startActivity(i);
						}
						mDialog.dismiss();
					}
				});
			}

		};
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCancelable(true);
		mDialog.show();
	}
	/**
	 * Requests the URL from R.string.url_facebook_id through WSTask.UpdateLocalData. Only when the
	 * header status is "ok", ignoring case, is the response's "facebook_app_id" saved with
	 * Utils.saveTextFile. Any other status, malformed JSON or a failed call leaves the stored file
	 * untouched.
	 */
	public static void updateFacebookId(final Context context) {

		NetworkJobCallBack networkJobCallBack = new NetworkJobCallBack() {

			@Override
			public void onBackPressed() {

			}

			@Override
			public void networkCallStarted() {

			}

			@Override
			public void networkCallFinished(String response) {
				JSONObject responseJsonObject = null;
				JSONObject headerjsonObject = null;
				try {
					responseJsonObject = new JSONObject(response);
					headerjsonObject = responseJsonObject
							.getJSONObject("header");

					if (headerjsonObject.getString("status")
							.equalsIgnoreCase("ok")) {
						JSONObject jsonObject = responseJsonObject.getJSONObject("response");
						String facebook_id = jsonObject.getString("facebook_app_id");
						Utils.saveTextFile(
								"FILE_FACEBOOK_ID",
								facebook_id, context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void networkCallFailed() {

			}
		};
		WSTask wsTask = new WSTask(context
				.getString(R.string.url_facebook_id), networkJobCallBack,
				context);

		wsTask.UpdateLocalData();
	}
	/**
	 * Posts "type" and "telephone" to R.string.url_postAvantage. "telephone" is read from the
	 * stored "Moncompte" text and may be null if nothing was saved. A spinner shows while the
	 * request runs. On an "ok" status, a dialog shows the header's "message"; other statuses show
	 * nothing.
	 */
	public static void postAvantage(final Context context,String type) {

		RequestParams requestParams = new RequestParams();
		requestParams.put("type", type);
		requestParams.put("telephone", Utils.getTextFile("Moncompte",context));

		NetworkJobCallBack networkJobCallBack = new NetworkJobCallBack() {

			@Override
			public void onBackPressed() {

			}

			@Override
			public void networkCallStarted() {

				progressDialogAvantage = ProgressDialog.show(context, "",
						context.getString(R.string.chargement), true);
				// Cancelable, so the user can hide the spinner with back. A later dismiss() on an
				// already dismissed dialog does nothing.
				progressDialogAvantage.setCancelable(true);
			}

			@Override
			public void networkCallFinished(String response) {
				JSONObject responseJsonObject = null;
				JSONObject headerjsonObject = null;
				try {
					responseJsonObject = new JSONObject(response);
					headerjsonObject = responseJsonObject
							.getJSONObject("header");

					if (headerjsonObject.getString("status")
							.equalsIgnoreCase("ok")) {
						final Dialog dialogappel = new Dialog(context);
						dialogappel.requestWindowFeature(Window.FEATURE_NO_TITLE);
						View view = ((LayoutInflater) context
								.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE))
								.inflate(
										R.layout.pop_up_confirmation_avantage_fidelio,
										null, false);
						((TextView) view.findViewById(R.id.txt))
								.setText(new JSONObject(response).getJSONObject("header").getString("message"));
						BaseActivity.mPointsFragment = new MesPointsFragment();
						dialogappel.setContentView(view);
						dialogappel.getWindow().setBackgroundDrawable(
								new ColorDrawable(android.graphics.Color.TRANSPARENT));
						dialogappel.show();
						Button appeler = (Button) view
								.findViewById(R.id.btn_appeler);

						appeler.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								dialogappel.dismiss();
							}

						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the parsing try so the spinner closes even when parsing throws. The
				// inner try also swallows a null field if networkCallStarted never ran.
				try{
					progressDialogAvantage.dismiss();
				}catch(Exception e){}
			}

			@Override
			public void networkCallFailed() {
				try{
					progressDialogAvantage.dismiss();
				}catch(Exception e){}
			}
		};
		WSTask wsTask = new WSTask(context
				.getString(R.string.url_postAvantage), networkJobCallBack,
				context);

		wsTask.post(requestParams);
	}
	/**
	 * Same flow as postAvantage, but it posts "terminal" and "telephone" to a fixed endpoint and
	 * uses its own spinner field. The success dialog reuses the confirmation layout and shows the
	 * header's "message".
	 */
	public static void postCommande(final Context context,String terminal,String telephone) {

		RequestParams requestParams = new RequestParams();
		requestParams.put("terminal", terminal);
		requestParams.put("telephone", telephone);

		NetworkJobCallBack networkJobCallBack = new NetworkJobCallBack() {

			@Override
			public void onBackPressed() {

			}

			@Override
			public void networkCallStarted() {

				progressDialogCommande = ProgressDialog.show(context, "",
						context.getString(R.string.chargement), true);
				progressDialogCommande.setCancelable(true);
			}

			@Override
			public void networkCallFinished(String response) {
				JSONObject responseJsonObject = null;
				JSONObject headerjsonObject = null;
				try {
					responseJsonObject = new JSONObject(response);
					headerjsonObject = responseJsonObject
							.getJSONObject("header");

					if (headerjsonObject.getString("status")
							.equalsIgnoreCase("ok")) {
						final Dialog dialogappel = new Dialog(context);
						dialogappel.requestWindowFeature(Window.FEATURE_NO_TITLE);
						View view = ((LayoutInflater) context
								.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE))
								.inflate(
										R.layout.pop_up_confirmation_avantage_fidelio,
										null, false);
						((TextView) view.findViewById(R.id.txt))
								.setText(new JSONObject(response).getJSONObject("header").getString("message"));
						BaseActivity.mPointsFragment = new MesPointsFragment();
						dialogappel.setContentView(view);
						dialogappel.getWindow().setBackgroundDrawable(
								new ColorDrawable(android.graphics.Color.TRANSPARENT));
						dialogappel.show();
						Button appeler = (Button) view
								.findViewById(R.id.btn_appeler);

						appeler.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								dialogappel.dismiss();
							}

						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs whether parsing succeeded or failed; networkCallFailed does the same for
				// failed calls.
				try{
					progressDialogCommande.dismiss();
				}catch(Exception e){}
			}

			@Override
			public void networkCallFailed() {
				try{
					progressDialogCommande.dismiss();
				}catch(Exception e){}
			}
		};
		WSTask wsTask = new WSTask(
				"https://www.service.example/service.php/api/commandAvance", networkJobCallBack,
				context);

		wsTask.post(requestParams);
	}
}
