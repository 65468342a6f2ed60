/*
 * Shows the detail of a pushed item that is loaded from the network. onCreateView builds the
 * request URL from the stored "idPush" value and calls init, which hides header controls. The base
 * class's network callbacks then drive this class: networkCallStarted opens the dialoggetWD
 * progress dialog, and networkCallFailed or setUpLayout closes it. setUpLayout parses
 * getmResponse() and, when the status is ok, fills the views and wires the actions and the PDF
 * row. postToFacebook and showConfirmDialog send a share request and report its reply.
 */
package com.obbera.fidelio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;
import com.obbera.common.NetworkJobCallBack;
import com.obbera.common.Services;
import com.obbera.common.image.UrlImageViewHelper;
import com.obbera.ws.WSTask;
import com.loopj.android.http.RequestParams;
import com.zenlenor.pushlibrary.utils.ImageViewHelperCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPushFragment extends BaseFragment {

    private View mView;
    /**
     * Taken from the "id" argument in onCreateView.
     */
    private String idWidget = null;
    /**
     * Progress dialog for the share request in postToFacebook.
     */
    private ProgressDialog dialog;
    /**
     * Progress dialog for loading the detail, shown in networkCallStarted and closed in
     * networkCallFailed or setUpLayout.
     */
    private ProgressDialog dialoggetWD;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_widget_push, null);
        super.onCreateView(inflater, container, savedInstanceState);
        // getArguments() must be non-null here, or this line throws.
        idWidget = getArguments().getString("id");

        // The id in the query comes from the "idPush" text file, not from the "id" argument; if
        // that file holds 42, the URL ends with "?id=42".
        setmURL(getString(R.string.url_detail_push) + "?id=" + com.obbera.common.Utils.getTextFile("idPush", getActivity()));
        // Runs after setmURL, so the URL is set before init.
        init();
        return mView;

    }

    @Override
    public void init() {
        super.init();
        // INVISIBLE hides these buttons in this fragment's own layout but keeps their space.
        mView.findViewById(R.id.menuBtn).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.imaRt).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.button2).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.bnt_envoi).setVisibility(View.INVISIBLE);
        // Hides the loading label held as a static field on MainActivity.
        MainActivity.txtChargementCata.setVisibility(View.GONE);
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
     * Opens a cancelable progress dialog; networkCallFinished does not close it, and the dismissal
     * happens in setUpLayout.
     */
    @Override
    public void networkCallStarted() {
        super.networkCallStarted();

        dialoggetWD = ProgressDialog.show(getActivity(), "", getActivity()
                        .getString(R.string.loading_message),
                true);
        dialoggetWD.setCancelable(true);
    }

    @Override
    public void networkCallFinished(String result) {
        super.networkCallFinished(result);
    }


    @Override
    public void networkCallFailed() {
        super.networkCallFailed();
        // The dialog is closed only when the fragment is still attached and the dialog was
        // created.
        if (getActivity() != null && dialoggetWD != null)
            dialoggetWD.dismiss();
    }

    /**
     * Does nothing when the fragment is no longer attached to an activity.
     */
    @Override
    public void setUpLayout() {
        super.setUpLayout();
        if (getActivity() != null) {


            if (getActivity() != null && dialoggetWD != null)
                dialoggetWD.dismiss();

            try {
                JSONObject json = new JSONObject(getmResponse());

                // Only status "ok", in any case, fills the screen; any other status leaves the
                // layout unfilled, with just the progress dialog closed.
                if (json.getJSONObject("header").getString("status").equalsIgnoreCase("ok")) {
                    // Declared final because the click listeners below capture it.
                    final JSONObject value = json.getJSONObject("response");

                    ((TextView) mView.findViewById(R.id.headerTitle)).setText(value.getString("titre"));
                    BaseActivity.mHeaderTitle.setText(value.getString("titre"));
                    // An empty field hides its view, otherwise its text is shown; titre_detail is
                    // shown in upper case.
                    if (value.getString("sous_titre").equals(""))
                        ((TextView) mView.findViewById(R.id.titre1TextView)).setVisibility(View.GONE);
                    else ((TextView) mView.findViewById(R.id.titre1TextView)).setText(value
                            .getString("sous_titre"));
                    if (value.getString("text").equals(""))
                        ((TextView) mView.findViewById(R.id.desc1TextView)).setVisibility(View.GONE);
                    else ((TextView) mView.findViewById(R.id.desc1TextView)).setText(value
                            .getString("text"));
                    if (value.getString("titre_detail").equals(""))
                        ((TextView) mView.findViewById(R.id.titre2TextView)).setVisibility(View.GONE);

                    else ((TextView) mView.findViewById(R.id.titre2TextView)).setText(value
                            .getString("titre_detail").toUpperCase());
                    if (value.getString("full_text").equals(""))
                        ((TextView) mView.findViewById(R.id.desc2TextView)).setVisibility(View.GONE);
                    else ((TextView) mView.findViewById(R.id.desc2TextView)).setText(value
                            .getString("full_text"));
                    // The icon falls back to default_wd_icon; both load callbacks do nothing.
                    UrlImageViewHelper.setUrlDrawable((ImageView) mView.findViewById(R.id.iconImageView), value
                                    .getString("icone"), R.drawable.default_wd_icon,
                            new ImageViewHelperCallback() {

                                @Override
                                public void onFinished(boolean result) {
                                }
                            });
                    final ImageView workImageView = (ImageView) mView.findViewById(R.id.WDImageView);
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
                    final TextView textViewAction1 = (TextView) mView.findViewById(R.id.action1TextView);
                    // "none" must match exactly, while "DETAILS" matches in any case; both hide
                    // action1, and any other type shows action_1_text.
                    if (value.getString("action_1_type").equals("none")) {
                        mView.findViewById(R.id.action1).setVisibility(View.GONE);
                    } else if (value.getString("action_1_type").equalsIgnoreCase("DETAILS")) {
                        mView.findViewById(R.id.action1).setVisibility(View.GONE);
                    } else
                        textViewAction1.setText(value.getString("action_1_text"));
                    final TextView textViewAction2 = (TextView) mView.findViewById(R.id.action2TextView);
                    if (value.getString("action_2_type").equals("none")) {
                        mView.findViewById(R.id.action2).setVisibility(View.GONE);
                    } else
                        textViewAction2.setText(value.getString("action_2_text"));

                    View clickAction1 = mView.findViewById(R.id.action1);
                    View clickAction2 = mView.findViewById(R.id.action2);

                    // Calls actionWidget directly with no runtime-permission check, then sends the
                    // analytics event.
                    clickAction1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.obbera.common.Utils.actionWidget(getActivity(), value);
                            try {
                                FlurryAgent.onEvent("Action 1 - " + value.getString("titre"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    clickAction2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Opens the share popup, then records the event; a missing "titre"
                            // only prints a trace.
                            Services.popUpPartage(getActivity(), value);
                            try {
                                FlurryAgent.onEvent("Action 2 - " + value.getString("titre"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    // Shows the PDF row only for a non-empty url_pdf; otherwise the row keeps the
                    // visibility set by the layout.
                    if (!value.getString("url_pdf").equals(""))
                        mView.findViewById(R.id.pdf_LL).setVisibility(View.VISIBLE);

                    TextView titreMagazine = (TextView) mView.findViewById(R.id.titrePDFTextView);
                    // titre_pdf is optional: any exception is swallowed and the layout's text
                    // stays.
                    try {
                        titreMagazine.setText(value.getString("titre_pdf"));
                    } catch (Exception e) {

                    }
                    // Opens PDFFragment inside contentLayout with url_pdf under "url"; the
                    // listener is set even when the row is not shown.
                    mView.findViewById(R.id.pdf_LL).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            PDFFragment fragment = new PDFFragment();
                            Bundle b = new Bundle();

                            try {
                                b.putString("url", value.getString("url_pdf"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            fragment.setArguments(b);

                            com.obbera.common.Utils.addSimpleFragment(getActivity(), fragment, R.id.contentLayout);
                        }
                    });
                }
            } catch (JSONException e) {
                // A malformed response or a missing key stops filling partway, and the back press
                // below leaves the screen.
                e.printStackTrace();

                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Inflates dialog_confirm_upload, sets the message in textView2, and shows it with an OK
     * button; failures in show() are printed and dropped.
     */
    protected void showConfirmDialog(String message) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater
                .inflate(R.layout.dialog_confirm_upload, null);

        TextView txtMsg = (TextView) popupView.findViewById(R.id.textView2);
        txtMsg.setText(message);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setView(popupView);

        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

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
     * Posts the share to url_partage and shows the header message for any status, with no special
     * case for a header code.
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
                            if (json.getJSONObject("header")
                                    .getString("status")
                                    .equalsIgnoreCase("OK")) {
                                showConfirmDialog(json.getJSONObject(
                                        "header").getString("message"));

                            } else {
                                showConfirmDialog(json.getJSONObject(
                                        "header").getString("message"));
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                        // Reached even after a JSONException, so the progress dialog always closes
                        // once a reply arrives.
                        dialog.dismiss();

                    }

                    @Override
                    public void networkCallFailed() {
                        dialog.dismiss();
                    }
                }, mContext);
        // caption is sent as "fb_id", id as "id", and the stored "facebookToken" value as
        // "acces_token".
        RequestParams params = new RequestParams();
        params.put("fb_id", caption);
        params.put("id", id);
        params.put("acces_token",
                com.obbera.common.Utils.getTextFile("facebookToken", getActivity()));
        postToAlerteTask.post(params);
    }
}
