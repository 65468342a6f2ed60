/*
 * Array adapter that turns each JSONObject of a list into a widget card. getView reads the keys
 * titre, sous_titre_widget, text, icone, image, action_1_type, action_2_type and the two action
 * texts, loads two images with Glide, and wires up to two action buttons: the first hands the
 * object to Utils.actionWidget, the second to Services.popUpPartage. postToFacebook sends a share
 * request through WSTask and reports the server header with dialogs. Its progress dialog lives in
 * a field that networkCallStarted fills and the finished and failed callbacks dismiss, so that
 * call order is required.
 */
package com.obbera.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.obbera.common.NetworkJobCallBack;
import com.obbera.common.Services;
import com.obbera.common.Utils;
import com.obbera.fidelio.R;
import com.obbera.ws.WSTask;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WDAdapter extends ArrayAdapter<JSONObject> {

    ArrayList<LinearLayout> contents = new ArrayList<LinearLayout>();
    ArrayList<View> views = new ArrayList<View>();
    /**
     * Holds the same list reference that was handed to the ArrayAdapter constructor; getView
     * indexes it by position, so position must be below its size.
     */
    public List<JSONObject> data;
    /**
     * Activity used for Glide loads, the action click handlers and the progress dialog of the
     * share request.
     */
    FragmentActivity context;

    /**
     * Set only in networkCallStarted and dismissed in networkCallFinished or networkCallFailed; a
     * dismiss before any start would find it null.
     */
    ProgressDialog dialog;

    public WDAdapter(FragmentActivity context, int textViewResourceId,
                     ArrayList<JSONObject> objects) {
        super(context, textViewResourceId, objects);
        this.data = objects;
        this.context = context;

    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {

        final JSONObject value = data.get(position);


        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so the GONE visibilities set below never need
        // resetting to VISIBLE for a later position.
        View v = vi.inflate(R.layout.adapter_widget, null);
        // Any missing key makes getString throw here; the catch at the end stops the setup at that
        // point and the row is still returned.
        try {
            ((TextView)v.findViewById(R.id.titleTextView)).setText(value.getString("titre").toUpperCase());// For the upper case of the widget title
            // An empty subtitle hides the view instead of leaving a blank line in the card.
            if(value.getString("sous_titre_widget").equals("")){
                ((TextView)v.findViewById(R.id.sousTitleTextView)).setVisibility(View.GONE);
            }else{
                ((TextView)v.findViewById(R.id.sousTitleTextView)).setText(value.getString("sous_titre_widget"));
            }
            TextView tv =((TextView)v.findViewById(R.id.descTextView));
            // An empty description hides the view; the setText after it still runs on the hidden
            // view.
            if(value.getString("text").equals("")){
                v.findViewById(R.id.descTextView).setVisibility(View.GONE);
            }
            tv.setText(value.getString("text"));

            ImageView imageView = (ImageView) v.findViewById(R.id.iconImageView);
            // Loaded as a bitmap; if the load fails, default_wd_icon is shown instead.
            Glide.with(context).load(value.getString("icone")).asBitmap().error(R.drawable.default_wd_icon).into(imageView);

            imageView = (ImageView) v.findViewById(R.id.WDImageView);
            Glide.with(context).load(value.getString("image")).asBitmap().error(R.drawable.default_wd).into(imageView);

            // With an empty image URL the view is hidden, although the Glide load above has
            // already been started on it.
            if (value.getString("image").equals("")) {
                imageView.setVisibility(View.GONE);
            }

            // The listener is attached whatever the type; the button is hidden just below when
            // action_1_type is "none".
            v.findViewById(R.id.action1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.actionWidget(context, value);
                    // For the Flurry Action 1
                    try {
                        // The event name joins a fixed prefix with the title, e.g. "Action 1 - "
                        // plus the card title; a JSONException here is only logged, and
                        // actionWidget has already run.
                        FlurryAgent.onEvent("Action 1 - " + value.getString("titre"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The separator is hidden whenever either action is "none", since it only makes sense
            // between two visible buttons.
            if(value.getString("action_1_type").equals("none")){
                v.findViewById(R.id.action1).setVisibility(View.GONE);
                v.findViewById(R.id.sep).setVisibility(View.GONE);

            }
            // When both types are "none" the whole action bar goes, not just the two buttons.
            if(value.getString("action_1_type").equals("none") && value.getString("action_2_type").equals("none")) {
                v.findViewById(R.id.actionLL).setVisibility(View.GONE);
            }

            // Only the action 1 icon is chosen here, case-insensitively: "agence" or "AGENCE" both
            // give action1_agence_ville; any other type keeps the layout's default icon.
            if (value.getString("action_1_type").equalsIgnoreCase("Agence")) {
                ImageView iv = (ImageView) v.findViewById(R.id.action1ImageView);
                iv.setImageResource(R.drawable.action1_agence_ville);
            } else if (value.getString("action_1_type").equalsIgnoreCase("Catalogue")) {
                ImageView iv = (ImageView) v.findViewById(R.id.action1ImageView);
                iv.setImageResource(R.drawable.action1_catalogue);
            }

            // Unlike the icon choice above, this test is case-sensitive, so only the exact text
            // "none" hides action 2.
            if (value.getString("action_2_type").equals("none")) {
                v.findViewById(R.id.action2).setVisibility(View.GONE);
                v.findViewById(R.id.sep).setVisibility(View.GONE);

            } else {
                v.findViewById(R.id.action2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Services.popUpPartage(context, value);
                    }
                });
            }

            ((TextView) v.findViewById(R.id.action1TextView)).setText(value.getString("action_1_text"));
            ((TextView)v.findViewById(R.id.action2TextView)).setText(value.getString("action_2_text"));

        } catch (JSONException e) {
            // After a JSONException, every view not yet set keeps its layout default, for example
            // the action texts stay as inflated.
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Posts fb_id, id and the stored Facebook token to the url_partage endpoint; the callbacks
     * then show a progress dialog, read the response header and show the outcome.
     */
    private void postToFacebook(final Context mContext, String id, String fbId) {
        WSTask task = new WSTask(mContext.getString(R.string.url_partage),
                new NetworkJobCallBack() {

                    @Override
                    public void networkCallStarted() {
                        // Stored in the field so the later callbacks can dismiss it; the user may
                        // cancel it, which does not stop the request.
                        dialog = ProgressDialog.show(context, "",
                                context.getString(R.string.partage_en), true);
                        dialog.setCancelable(true);

                    }

                    @Override
                    public void networkCallFinished(String result) {

                        try {
                            JSONObject data = new JSONObject(result);
                            // The code "2010" is checked before the status: it shows a
                            // session-expired prompt whose Ok clears the saved profile keys by
                            // saving null to each.
                            if (data.getJSONObject("header").has("code") && data.getJSONObject("header").getString("code").equals("2010")) {
                                new AlertDialog.Builder(mContext)
                                        .setMessage("Votre session Facebook a expir\u00e9 veuillez vous reconnecter")
                                        .setCancelable(false)
                                        .setPositiveButton("Ok", new
                                                DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Clear the stored Facebook profile
                                                        Utils.saveTextFile("facebookId", null, mContext);
                                                        Utils.saveTextFile("facebookName", null, mContext);
                                                        Utils.saveTextFile("Birthday", null, mContext);
                                                    }
                                                })
                                        .setNegativeButton("Annuler", null)
                                        .show();
                            } else if (data.getJSONObject("header").getString("status").equalsIgnoreCase("OK")) {
                                // Success and failure both show the header message through the
                                // same dialog; only the session-expired code gets a different
                                // dialog.
                                showConfirmDialog(data.getJSONObject("header").getString("message"));
                            } else {
                                showConfirmDialog(data.getJSONObject("header").getString("message"));
                            }
                        } catch (JSONException e) {
                            // A parse error is only logged; the progress dialog is still dismissed
                            // below, so the user is not left with a spinner.
                            e.printStackTrace();
                        }


                        dialog.dismiss();

                    }

                    @Override
                    public void networkCallFailed() {
                        // A failed call only removes the progress dialog, with no message shown.
                        dialog.dismiss();

                    }

                    @Override
                    public void onBackPressed() {

                    }
                }, mContext);

        RequestParams parms = new RequestParams();
        parms.put("fb_id", fbId);
        parms.put("id", id);
        // The token is read from the same text storage that the session-expired branch clears the
        // profile from.
        parms.put("acces_token", Utils.getTextFile("facebookToken", mContext));
        // Starts the request; the callbacks above run later, starting with networkCallStarted.
        task.post(parms);
    }

    /**
     * Shows the given text in the textView2 of dialog_confirm_upload with an OK button that only
     * dismisses; any exception thrown by show() is logged instead of propagating.
     */
    protected void showConfirmDialog(String data) {

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View settingView = vi.inflate(R.layout.dialog_confirm_upload, null);
        ((TextView) settingView.findViewById(R.id.textView2)).setText(data);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(settingView);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showConfirmDialog but with the fixed dialog_err_upload layout and no text of its
     * own.
     */
    protected void showErrDialog() {

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View settingView = vi.inflate(R.layout.dialog_err_upload, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(settingView);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
