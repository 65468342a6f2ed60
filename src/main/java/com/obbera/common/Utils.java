/*
 * Static helpers for an Android app that keep text, cached images and account flags in one private
 * SharedPreferences file, read through getTextFile and written through saveTextFile. Banner lists
 * are parsed from a cached JSON string into static fields. Other helpers run fragment
 * transactions, show recharge, SMS and video popups, and turn JSON widget descriptions into
 * screens, calls, USSD codes, SMS, store links or shares. Shared mutable state lives in static
 * fields: mDialog, Tel, intent_contacts, the banner lists and MainActivity.pause, which is set to
 * true before each action that leaves the app. initBanners only finds data after the "json_pub"
 * key has been saved, and VideoBanner returns a dialog the caller must show.
 */
package com.obbera.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.gsm.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import net.iharder.Base64;
import com.obbera.adapters.callBacks.ContactCallback;
import com.obbera.beans.Agence;
import com.obbera.beans.Bannier;
import com.obbera.beans.Pub;
import com.obbera.fidelio.DetailFragment;
import com.obbera.fidelio.FragmentPaiment;
import com.obbera.fidelio.FragmentPub;
import com.obbera.fidelio.MainActivity;
import com.obbera.fidelio.MesPointsFragment;
import com.obbera.fidelio.MessageMesPointsAS;
import com.obbera.fidelio.NumeroUtilsConsoFragment;
import com.obbera.fidelio.NumeroUtilsEcouteFragment;
import com.obbera.fidelio.R;
import com.obbera.fidelio.WebViewFragment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class Utils {

    private static final String TAG = "Utils";
    /**
     * Banner lists filled by initBanners, one per zone id looked up there. They stay null until
     * initBanners runs. The first five become empty lists at the start of its loading pass, even
     * when parsing later fails, but mListePUB6 is not touched until the final assignment.
     */
    public static ArrayList<Pub> mListePUB1;
    public static ArrayList<Pub> mListePUB2;
    public static ArrayList<Pub> mListePUB3;
    public static ArrayList<Pub> mListePUB4;
    public static ArrayList<Pub> mListePUB5;
    public static ArrayList<Pub> mListePUB6;

    public static int Zone;
    public static boolean tag;
    /**
     * Shared by PopRechargeV2 and VideoBanner. Each call replaces it, so it only ever refers to
     * the popup built most recently.
     */
    public static Dialog mDialog;
    /**
     * Cleared by VideoBanner each time it builds a dialog; nothing else in this class sets it.
     */
    public static boolean isVideoInBottom = false;
    public static FrameLayout screen;
    public static LinearLayout recherche;
    public static LinearLayout recherche2;
    public static ScrollView rechercheSV;
    public static LinearLayout rechercheSource;

    /**
     * Reads the banner JSON cached under "json_pub", keeps the unexpired entries of each zone and
     * copies the entries of six fixed zone ids into the static lists. Errors are printed and
     * swallowed, so callers get no failure signal and must check the lists themselves.
     */
    public static void initBanners(Context ctx) {
        System.out.println("*************************initBanners");
        // Loading only happens while mListePUB1 is null or empty. A failed or non-OK pass
        // therefore leaves it empty, and the next call tries again, while a successful pass with
        // banners makes every later call a no-op until the list is cleared.
        if (mListePUB1 == null || mListePUB1.size() == 0) {
            System.out.println("*************************initBanners ifffffffffff");

            mListePUB1 = new ArrayList<>();
            mListePUB2 = new ArrayList<>();
            mListePUB3 = new ArrayList<>();
            mListePUB4 = new ArrayList<>();
            mListePUB5 = new ArrayList<>();
            // Null when nothing has been saved under this key yet, which leads to the else branch
            // below with nothing loaded.
            String file = Utils.getTextFile("json_pub", ctx);
            if (file != null) {
                ArrayList<Bannier> listBannieres = new ArrayList<>();
                try {
                    Bannier b;
                    JSONObject jsonObj = new JSONObject(file);
                    JSONObject header = jsonObj.getJSONObject("header");
                    String status = header.getString("status");
                    JSONObject response = jsonObj.getJSONObject("response");
                    // Zones is read before the status check, so a response without that array
                    // throws and ends in the catch even when the status is not "OK".
                    JSONArray zones = response.getJSONArray("Zones");
                    if (status.equalsIgnoreCase("OK")) {
                        for (int i = 0; i < zones.length(); i++) {
                            JSONObject object = zones.getJSONObject(i);
                            b = new Bannier();
                            b.setIdZone(object.getString("idZone"));
                            // Android's getString turns any non-null value into text, so this
                            // works whether listBannieres holds an encoded string or a nested
                            // array; the text is then parsed again as a JSONArray.
                            String jsonBanners = object.getString("listBannieres");
                            ArrayList<Pub> pubs = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(jsonBanners);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject obj = jsonArray.getJSONObject(j);

                                Pub p = new Pub();

                                p.setBanniere(obj.getString("banniere"));
                                p.setDateDeDebut(obj.getString("dateDeDebut"));
                                p.setDateExpiration(obj.getString("dateExpiration"));
                                p.setType(obj.getString("type"));
                                p.setUrl(obj.getString("url"));
                                p.setType_url(obj.getString("type_url"));
                                p.setAction_type_device(obj.getString("action_type_device"));
                                String dateString = p.getDateExpiration();
                                // Expiry strings must be day/month/year with slashes; any other
                                // shape makes parse throw and the banner is skipped by the catch
                                // below.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                Date dateActu = new Date();
                                try {
                                    // The parsed expiry is midnight at the start of that day, and
                                    // a banner is kept only while the current time is at or before
                                    // it. A banner whose expiry names day D is therefore dropped
                                    // for the whole of day D.
                                    if (dateActu.compareTo(sdf.parse(dateString)) <= 0) {
                                        pubs.add(p);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            b.setListBannieres(pubs);
                            listBannieres.add(b);
                        }
                        // Each zone is looked up by its id string. An exception thrown by any
                        // lookup ends the sequence in the catch, so the lists assigned before it
                        // keep their new values and the later ones keep the empty lists made
                        // above.
                        mListePUB1 = Bannier.getbanParId(listBannieres, "7").getListBannieres();
                        mListePUB2 = Bannier.getbanParId(listBannieres, "8").getListBannieres();
                        mListePUB3 = Bannier.getbanParId(listBannieres, "9").getListBannieres();
                        mListePUB4 = Bannier.getbanParId(listBannieres, "10").getListBannieres();
                        mListePUB5 = Bannier.getbanParId(listBannieres, "11").getListBannieres();
                        mListePUB6 = Bannier.getbanParId(listBannieres, "25").getListBannieres();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                System.out.println("*************************initBanners json null");
            }
        } else {
            System.out.println("*************************initBanners elseeeeeeeeeeeee");
        }
    }

    /**
     * permet de vérifier la disponibilité de la connexion
     *
     * @param ctx: le context
     */
    public static Boolean hasNetworkConnection(Context ctx) {
        // Returns true only when there is an active network that reports itself both connected and
        // available. isOnline further down is looser and only checks that an active network
        // exists.
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null)
            return false;
        if (!networkInfo.isConnected())
            return false;
        if (!networkInfo.isAvailable())
            return false;
        return true;
    }

    /**
     * get the drawable object by a url
     *
     * @param url:     URL
     * @param src_nam: source name
     * @param ctx:     context
     * @throws MalformedURLException
     * @throws IOException
     */
    public static Drawable drawableFromUrl(String url, String src_nam, Context ctx)
            throws MalformedURLException, IOException {
        // Images are cached in the preferences file with the URL itself as the key. The first call
        // downloads the image, stores it as Base64 PNG text and returns the unscaled drawable.
        // Later calls decode the stored text through getBitmapFromBase64FullSize, which also
        // scales the image by device class, so cached and freshly downloaded results can differ in
        // size.
        if (Utils.getTextFile(url, ctx) == null) {
            // The URL content is cast straight to an InputStream; content types that
            // URL.getContent returns as other objects make this cast fail with an exception.
            InputStream in = (InputStream) new URL(url).getContent();
            Drawable drawable = Drawable.createFromStream(in, src_nam);
            in.close();
            // Only BitmapDrawable results can be encoded, because imageToBase64String casts to
            // that class.
            Utils.saveTextFile(url, imageToBase64String(drawable), ctx);
            return drawable;
        } else {

            // The stored value is read a second time here rather than reused from the check above.
            String strValue = Utils.getTextFile(url, ctx);
            return Utils.getBitmapFromBase64FullSize(strValue, ctx);
        }
    }

    /**
     * @param drawable: Drawable
     * @return string base64
     */
    public static String imageToBase64String(Drawable drawable) {

        // Throws ClassCastException for any drawable that is not a BitmapDrawable, such as a shape
        // or vector drawable.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 80 for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
        byte[] b = baos.toByteArray();
        // Encodes with the net.iharder Base64 library; getBitmapFromBase64FullSize decodes with
        // the same library.
        return Base64.encodeBytes(b);
    }

    public static Drawable bitmapToDrawable(Bitmap bit, Context ctx) {
        Drawable d = new BitmapDrawable(ctx.getResources(), bit);
        return d;
    }

    /**
     * Decodes Base64 image text and rescales it according to the integer resource is_siii: 1 keeps
     * the size, 2 uses 0.8, 4 uses 1.3 and any other value uses 0.7. For example, a 100x50 image
     * with value 2 becomes 80x40. Any failure, including text that is not a valid image, is
     * swallowed and returns null.
     */
    public static Drawable getBitmapFromBase64FullSize(String imageBase64, Context ctx) {
        Drawable dr = null;
        try {
            byte[] decodedString = Base64.decode(imageBase64.getBytes());
            // decodeByteArray returns null for bytes that are not an image, and createBitmap then
            // throws, which is caught below and gives a null result.
            Bitmap bit = Bitmap.createBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
            Bitmap bitmap;
            // le facteur d'échelle dépend de la ressource is_siii
            if (ctx.getResources().getInteger(R.integer.is_siii) == 1)
                bitmap = Bitmap.createScaledBitmap(bit, 1 * bit.getWidth(), 1 * bit.getHeight(), true);
            else if (ctx.getResources().getInteger(R.integer.is_siii) == 2)
                bitmap = Bitmap.createScaledBitmap(bit, (int) (0.8d * bit.getWidth()),
                        (int) (0.8d * bit.getHeight()), true);
            else if (ctx.getResources().getInteger(R.integer.is_siii) == 4)
                bitmap = Bitmap.createScaledBitmap(bit, (int) (1.3d * bit.getWidth()),
                        (int) (1.3d * bit.getHeight()), true);
            else
                bitmap = Bitmap.createScaledBitmap(bit, (int) (0.7d * bit.getWidth()),
                        (int) (0.7d * bit.getHeight()), true);
            dr = bitmapToDrawable(bitmap, ctx);
        } catch (Exception e1) {
        }
        return dr;

    }

    /**
     * Reads the whole stream line by line with the platform default charset and ends every line
     * with a newline, including the last one. Unlike inputToStrint, this closes the stream, and
     * read errors are thrown to the caller.
     */
    public static String streamToString(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append("\n");
        }
        in.close();
        return out.toString();
    }

    /**
     * Converts the gap between the two dates to whole seconds and returns true only when it is
     * strictly more than one day. For example, 90000 seconds gives true, while exactly 86400
     * seconds or a negative gap gives false.
     */
    public static boolean compareDates(Date currentDate, Date lastDate) {
        long diff = (currentDate.getTime() - lastDate.getTime()) / 1000;
        return diff > DAY;
    }

    /**
     * @param s: string
     * @return md5
     */
    public static String md5(String s) {
        // Hashes the bytes of s in the platform default charset and returns 32 lowercase hex
        // characters. If the MD5 algorithm is unavailable, it returns an empty string.
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Adding 256 before hex conversion always gives three digits, and substring(1) drops
            // the leading one. For example, byte 0x0a becomes 266, which is "10a" in hex, and is
            // appended as "0a".
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toString((messageDigest[i] & 0xff) + 256, 16).substring(1));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Retirer un "Fragment" avec animation
     *
     * @param activity: Activity
     * @param toFragm:  fragment
     */
    public static void chFragment(FragmentActivity activity, Fragment toFragm) {
        // Despite its name, this only removes the given fragment with the shared enter and exit
        // animations. Nothing is added to the back stack, and the commit runs asynchronously.
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.setCustomAnimations(R.anim.add_fragment_anim, R.anim.remove_fragment_anim, R.anim.add_fragment_anim, R.anim.remove_fragment_anim);
        trans.remove(toFragm);
        trans.commit();

    }

    /**
     * With isAdd true, the fragment replaces whatever is in contentLayout. With isAdd false, it is
     * added on top only when it is not already added, which avoids an add of a fragment that is
     * already attached.
     */
    public static void addFragment(FragmentActivity activity, Fragment fromFragm, Fragment toFragm, boolean shouldAddToBackStack, boolean isAdd) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.setCustomAnimations(R.anim.add_fragment_anim, R.anim.remove_fragment_anim, R.anim.add_fragment_anim, R.anim.remove_fragment_anim);
        if (isAdd) {
            trans.replace(R.id.contentLayout, toFragm);
        } else if (!toFragm.isAdded())
            trans.add(R.id.contentLayout, toFragm);

        // A null back-stack name means the entry can only be popped by position, not by name.
        if (shouldAddToBackStack) {
            trans.addToBackStack(null);
        }
        trans.commit();

        if (fromFragm != null) {
            trans.detach(fromFragm);
        }
    }

    /**
     * Recuperer le tag d'un fragment
     *
     * @param fromFragment: from Fragment
     * @return String
     */
    public static String getTagForTabLayout(Fragment fromFragment) {
        // Maps the two listening and usage fragments to their simple class names. Null input or
        // any other fragment type gives null.
        if (fromFragment == null)
            return null;
        if (fromFragment instanceof NumeroUtilsConsoFragment)
            return NumeroUtilsConsoFragment.class.getSimpleName();
        if (fromFragment instanceof NumeroUtilsEcouteFragment)
            return NumeroUtilsEcouteFragment.class.getSimpleName();
        return null;
    }

    /**
     * Returns true without touching the activity or its fragments.
     */
    public static Boolean removeFragmentFromBackStack(FragmentActivity activity, String fragmentTag) {
        return true;
    }

    /**
     * Returns true without removing anything, so the calls to it before each transaction below
     * have no effect on the fragment manager.
     */
    public static Boolean removeStaledFragment(FragmentActivity activity, String fragmentTag, Boolean isCalleeCommitingTransaction) {
        return true;
    }

    /**
     * Returns the first fragment in the support manager's list whose tag equals fragmentTag, or
     * null when none matches. A null fragmentTag never matches, because only non-null tags are
     * compared.
     */
    public static Fragment restoreFragment(FragmentActivity activity, String fragmentTag) {
        Fragment fragment = null;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f.getTag() != null && f.getTag().equals(fragmentTag)) {
                fragment = f;
                break;
            }
        }
        return fragment;
    }

    private static void toast(Activity a, String txt) {
        Toast.makeText(a, txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the container content with the fragment, tagged with its simple class name so
     * findFragmentByTag can find it, and leaves no back-stack entry. Failures are only logged.
     */
    public static void addSimpleFragmentWithoutBackStack(FragmentActivity activity,
                                                         Fragment fragment, int containerViewId) {
        try {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager()
                    .beginTransaction();
            String tag = fragment.getClass().getSimpleName();
            removeStaledFragment(activity, tag, false);

            fragmentTransaction.replace(containerViewId, fragment, tag);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.e("addSimpleFragmentWithoutBackStack", e.getMessage());
        }
    }

    public static EditText Tel;

    /**
     * Inflates the recharge popup layout without showing it, only to give Tel an EditText.
     * PopRecharge later points Tel at the field of the popup it actually shows.
     */
    public static void init(Context ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.pop_up_dialog_recharge, null, false);
        Tel = (EditText) v.findViewById(R.id.editText1);
    }

    public static Fragment findFragmentByTag(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Like addSimpleFragmentWithoutBackStack, but also records a back-stack entry named after the
     * class, so Back restores the previous content. actionWidget uses this for the web, payment
     * and detail screens.
     */
    public static void addSimpleFragment(FragmentActivity activity, Fragment fragment, int containerViewId) {
        try {
            String tag = fragment.getClass().getSimpleName();
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager()
                    .beginTransaction();
            removeStaledFragment(activity, tag, false);

            fragmentTransaction.replace(containerViewId, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.e("Utils", e.getMessage());
        }
    }

    /**
     * Replaces the container content without a tag and without a back stack, so findFragmentByTag
     * cannot find this fragment by its class name later.
     */
    public static void addSimpleFragmentSansStack(FragmentActivity activity, Fragment fragment, int containerViewId) {
        try {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager()
                    .beginTransaction();
            String tag = fragment.getClass().getSimpleName();
            removeStaledFragment(activity, tag, false);
            fragmentTransaction.replace(containerViewId, fragment);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.e("Utils", e.getMessage());
        }
    }

    /**
     * Dials immediately with ACTION_CALL only when CALL_PHONE is already granted. Otherwise it
     * only prints a line; no permission request is made here.
     */
    public static void call(String Tel, Context ctx, int ECOUTETYPE, int SUIVICONSOTYPE) {

        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            // Set before leaving the app, which is the same step every call and SMS action in this
            // class takes.
            MainActivity.pause = true;
            Intent i = new Intent(android.content.Intent.ACTION_CALL);
            i.setData(Uri.parse("tel://" + Tel));
            ctx.startActivity(i);
        } else {
            System.out.println("Utils.call => CALL_PHONE permission denied");
        }
    }

    static Activity cxt;

    /**
     * Shows a non-cancellable popup whose text is the message of the first entry in
     * MessageMesPointsAS.numeroSms. That list must already hold at least one entry, or get(0)
     * throws before the buttons are wired.
     */
    public static void ObtenirCode(final Activity cxt, final String Montant) {
        final Typeface tf = Typeface.createFromAsset(cxt.getAssets(),
                "helvetica.ttf");

        final Dialog dialogappel = new Dialog(cxt);
        dialogappel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.pop_up_dialog_sms, null, false);
        // Touching outside does not close the popup, so only the two buttons dismiss it.
        dialogappel.setCanceledOnTouchOutside(false);
        dialogappel.setContentView(v);
        dialogappel.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogappel.show();
        TextView txt = (TextView) v.findViewById(R.id.txt_appel);
        txt.setTypeface(tf);
        txt.setText(MessageMesPointsAS.numeroSms.getNumeros().get(0).getMessage());
        Button btnAppel = (Button) v.findViewById(R.id.btn_appeler);
        btnAppel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.pause = true;
                Intent i = new Intent(android.content.Intent.ACTION_CALL);
                // Sends the amount as the SMS body to the fixed short number, through
                // MainActivity.envoyerSMS.
                MainActivity.envoyerSMS(cxt, "1111", Montant);

                dialogappel.dismiss();
            }
        });
        Button btnAnuller = (Button) v.findViewById(R.id.btn_annuler);
        btnAnuller.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling clears the pause flag that the send path sets.
                MainActivity.pause = false;
                dialogappel.dismiss();
            }
        });
    }

    /**
     * Shows the terms popup. Accepting or refusing sets the checked state of the static
     * MesPointsFragment.btnCCG, which must already exist or the click throws.
     */
    public static void CGU(Context cxt) {

        Typeface tf = Typeface.createFromAsset(cxt.getAssets(),
                "helvetica.ttf");

        final Dialog dialogappel = new Dialog(cxt);
        dialogappel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.pop_up_dialog_cgu, null, false);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.detail_apropos_texte);

        dialogappel.setContentView(v);
        dialogappel.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogappel.show();
        Button btnAppel = (Button) v.findViewById(R.id.btn_appeler);
        btnAppel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MesPointsFragment.btnCCG.setChecked(true);
                dialogappel.dismiss();
            }
        });
        Button btnAnuller = (Button) v.findViewById(R.id.btn_annuler);
        btnAnuller.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MesPointsFragment.btnCCG.setChecked(false);
                dialogappel.dismiss();
            }
        });
    }

    /**
     * Builds a full-screen translucent recharge dialog whose setup runs in onCreate, which Android
     * calls during the show() at the end. The activity must be a BaseActivity, because the dialog
     * registers a contact callback on it.
     */
    public static void PopRechargeV2(final Activity cxt, final String Montant,
                                     final String code) {
        // The anonymous subclass lets the layout and listeners be wired once the dialog window
        // exists.
        mDialog = new Dialog(cxt, android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.pop_up_sms_amis);
                // mDialog is static, so the handlers below dismiss this dialog itself: another
                // popup that assigns mDialog, such as VideoBanner, may have replaced it by then.
                android.view.WindowManager.LayoutParams params = mDialog.getWindow()
                        .getAttributes();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mDialog.getWindow().setAttributes(params);
                final View cancel = findViewById(R.id.close);
                TextView topTextView = (TextView) findViewById(R.id.text1_pop_up);
                topTextView.setText("");
                TextView bottomTextView = (TextView) findViewById(R.id.text2_pop_up);
                bottomTextView.setText("");
                TextView headTextView = (TextView) findViewById(R.id.headTextView);
                headTextView.setText("Paiement et Recharge");
                View codeRL = findViewById(R.id.codeRL);
                codeRL.setVisibility(View.GONE);
                findViewById(R.id.repView).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With READ_CONTACTS granted, this opens the contact picker with request
                        // code PICK_CONTACT. Otherwise it only asks for the permission, so the
                        // user has to tap again after granting it.
                        if (ActivityCompat.checkSelfPermission(cxt, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                            MainActivity.pause = true;
                            intent_contacts = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            cxt.startActivityForResult(intent_contacts, PICK_CONTACT);
                        } else {
                            ActivityCompat.requestPermissions(cxt, new String[]{Manifest.permission.READ_CONTACTS}, MainActivity.CONTACT_PERMISSION_REQUEST_CODE);
                        }
                    }
                });
                final View footerView = findViewById(R.id.footerView);
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();

                    }
                });
                View iv = findViewById(R.id.imageView2);
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
                // The number picked from contacts comes back through the activity's contact
                // callback and is normalised with ValidatePhoneNumber before it fills this field.
                final EditText numEditText = (EditText) findViewById(R.id.numeroEditText1);
                ((BaseActivity) cxt).setContactCallback(new ContactCallback() {

                    @Override
                    public void setContact(String contactNumber) {
                        numEditText.setText(Utils.ValidatePhoneNumber(contactNumber));
                    }
                });
                numEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The footer only changes appearance here, turning to the valid style at
                        // exactly 10 characters; the real check happens on click.
                        if (numEditText.getText().toString().length() == 10) {
                            footerView.setBackgroundResource(R.drawable.coreners_footer_pop_up_valide);
                        } else {
                            footerView.setBackgroundResource(R.drawable.coreners_footer_pop_up);
                        }
                    }
                });
                footerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String num = numEditText.getText().toString();
                        // Sending needs exactly 10 characters starting with "0". Other input only
                        // shows a toast and keeps the dialog open.
                        if (!num.isEmpty() && num.startsWith("0") && num.length() == 10) {
                            MainActivity.pause = true;
                            // The body is the number, a "#", then Montant and code joined without
                            // a separator. For example, "0612345678", "50" and "X" give
                            // "0612345678#50X".
                            MainActivity.envoyerSMS(cxt, "540", numEditText.getText().toString() + "#" + Montant + code);
                            dismiss();
                        } else {
                            Toast.makeText(cxt, "Numéro non valide!", Toast.LENGTH_LONG).show();
                        }
                    }

                });

            }
        };
        // This must come before show(), because window features cannot be requested once the
        // dialog's content has been set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(true);
        mDialog.show();
    }

    /**
     * Call type constants; the call method takes matching parameters but does not read them.
     */
    public static final int ECOUTETYPE = 1;
    public static final int SUIVICONSOTYPE = 0;
    /**
     * Request code that both recharge popups use for the contact picker. The activity result is
     * delivered to the activity, not to this class.
     */
    public static int PICK_CONTACT = 1000;
    /**
     * Holds the most recent contact-picker intent that either recharge popup created.
     */
    static Intent intent_contacts;

    /**
     * Older recharge popup. It pre-fills the static Tel field from MainActivity.selectedNumber
     * and, unlike PopRechargeV2, opens the contact picker without checking READ_CONTACTS and sends
     * without validating the number.
     */
    public static void PopRecharge(final Activity cxt, final String Montant,
                                   final String code) {

        Typeface tf = Typeface.createFromAsset(cxt.getAssets(),
                "helvetica.ttf");

        final Dialog dialogappel = new Dialog(cxt);
        dialogappel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) cxt.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.pop_up_dialog_recharge, null, false);
        dialogappel.setContentView(v);
        dialogappel.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogappel.show();
        // Tel is reassigned on every call, so it always refers to the field of the popup shown
        // last.
        Tel = (EditText) v.findViewById(R.id.editText1);
        try {
            // Any exception while pre-filling, for example from an unset selected number, is
            // ignored and leaves the field empty.
            Tel.setText(MainActivity.selectedNumber);
        } catch (Exception e) {

        }
        ((Button) v.findViewById(R.id.button1)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.pause = true;
                intent_contacts = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                cxt.startActivityForResult(intent_contacts, PICK_CONTACT);
            }
        });
        Button btnAppel = (Button) v.findViewById(R.id.btn_appeler);
        btnAppel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                MainActivity.pause = true;
                // Same body layout as PopRechargeV2: number, "#", Montant, then code.
                MainActivity.envoyerSMS(cxt, "540", Tel.getText().toString() + "#" + Montant + code);
                dialogappel.dismiss();
            }
        });
        Button btnAnuller = (Button) v.findViewById(R.id.btn_annuler);
        btnAnuller.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.pause = false;
                dialogappel.dismiss();
            }
        });
    }

    /**
     * Haversine distance between two coordinates given as decimal-degree strings, returned in
     * metres. Unparsable text throws NumberFormatException.
     */
    public static float distFrom(String lat1, String lng1, String lat2,
                                 String lng2) {
        float lat11 = Float.parseFloat(lat1);
        float lng11 = Float.parseFloat(lng1);

        float lat22 = Float.parseFloat(lat2);
        float lng22 = Float.parseFloat(lng2);

        // The Earth's radius in miles, so dist below is in miles until it is multiplied by the
        // metres-per-mile factor.
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(lat22 - lat11);
        double dLng = Math.toRadians(lng22 - lng11);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat11))
                * Math.cos(Math.toRadians(lat22)) * Math.sin(dLng / 2)
                * Math.sin(dLng / 2);
        // c is the central angle in radians. For points one degree of latitude apart on the same
        // meridian, c is about 0.01745, dist about 69.09 miles, and the result about 111,170
        // metres.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;

        int meterConversion = 1609;

        return new Float(dist * meterConversion).floatValue();
    }

    /**
     * Expects coordinates scaled by one million, that is microdegrees, and returns the distance in
     * metres from Location.distanceTo. For example, 33500000 becomes 33.5 degrees.
     */
    public static float DistanceTwo(double LatitudeFrom, double
            LongitudeFrom, double LatitudeTo, double LongitudeTo) {

        Location locationFrom = new Location("");
        Location locationTo = new Location("");
        locationFrom.setLatitude(LatitudeFrom / 1E6);
        locationFrom.setLongitude(LongitudeFrom / 1E6);

        locationTo.setLatitude(LatitudeTo / 1E6);
        locationTo.setLongitude(LongitudeTo / 1E6);

        return (locationFrom.distanceTo(locationTo));
    }

    /**
     * Reads the cgu raw resource one byte at a time and decodes it with the platform default
     * charset. A read error is printed and whatever was read before it is returned.
     */
    private static String readTxt(Context ctx) {
        InputStream inputStream = ctx.getResources().openRawResource(R.raw.cgu);
        System.out.println(inputStream);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return byteArrayOutputStream.toString();

    }

    public static String UpperCaseWords(String x) { // majuscules les premières
        // lettres de chaque mot
        String str = x;
        // Lowercases first, then capitalises each word. For example,
        // "bONJOUR maroc" becomes "Bonjour Maroc".
        String[] words = str.trim().toLowerCase().split("\\s");
        str = "";
        // Splitting on single whitespace characters produces empty words for runs of spaces. Those
        // add nothing, so "a  b" becomes "A B".
        for (int i = 0; i < words.length; i++) {
            if (words[i].length() > 0)
                str += words[i].substring(0, 1).toUpperCase()
                        + words[i].substring(1) + " ";
            else
                str += words[i].toUpperCase();
        }

        return str.trim();
    }

    /**
     * Joins all lines without any separator, so line breaks are lost: "a\nb" becomes "ab". Errors
     * are printed and the partial text is returned, and the stream is left open for the caller to
     * close.
     */
    public static String inputToStrint(InputStream is) {

        String line = "";
        StringBuilder total = new StringBuilder();

        try { // Déclaration du BufferedReader pour lire les données envoyé au
            // retour de la requète
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            // Une boucle qui parcours le BufferedReader pour lire les données
            while ((line = rd.readLine()) != null) {
                // Append the data in line by line in "total"
                total.append(line);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return total.toString();
    }

    /**
     * Reads an asset as UTF-8 text with a newline after every line. A missing asset or any read
     * error gives null rather than an exception.
     */
    public static String getStringFromassets(String filename, Context ctx) {
        AssetManager am = ctx.getAssets();
        InputStream is = null;

        // A failed open leaves is null; the reader built from it below then throws, and that error
        // is turned into the null result.
        try {
            is = am.open(filename);
        } catch (IOException e1) {
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();

            return sb.toString();
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * True as soon as one agency has both a non-blank latitude and a non-blank longitude. An empty
     * list gives false, and a null coordinate throws NullPointerException.
     */
    public static boolean isValidAgence(ArrayList<Agence> listAgence) {

        for (Agence a : listAgence) {
            if (!a.getLatitude().trim().equals("")
                    && !a.getLongitude().trim().equals("")) {

                return true;
            }
        }
        return false;
    }

    /**
     * Copies in 1 KB chunks until end of stream. An error stops the copy and is thrown to the
     * caller, and neither stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                // Read byte from input stream

                int count = is.read(bytes, 0, buffer_size);
                // read returns -1 only at end of stream; a count of 0 simply loops again.
                if (count == -1)
                    break;

                // Write byte from output stream
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Retourner le contenu d'un fichier 'file' s'il se trouve sous la même
     * collection ou Dossier
     */
    public static String getTextFile(String file, Context ctx) {
        // Every "file" in this class is a key in the single private preferences file. The result
        // is null when the key is absent, or when the key or the context is null.
        String res = null;
        if (file != null && ctx != null) {
            SharedPreferences sp = ctx.getSharedPreferences(
                    "fidelio_preferences", Context.MODE_PRIVATE);
            res = sp.getString(file, null);
        }
        return res;
    }

    /**
     * Sauvegarder une chaine dans un fichier 'file' sous la même collection ou
     * Dossier
     */
    public static void saveTextFile(String file, String w, Context ctx) {
        // Overwrites any earlier value for the key; storing null removes the entry. A null context
        // throws here, unlike in getTextFile.
        SharedPreferences sp = ctx.getSharedPreferences("fidelio_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putString(file, w);
        // commit writes synchronously, so a getTextFile call made right after this one sees the
        // new value.
        edt.commit();
    }

    /**
     * Returns the text after the last "/". Because split drops trailing empty strings, "a/b/"
     * gives "b".
     */
    public static String SplitText(String url) {
        String str[] = url.split("/");
        int n = str.length - 1;
        String a = str[n];
        return a;
    }

    /**
     * The letters form day/month/year and a 24-hour time; the non-letter characters %20 are copied
     * literally, so the date and time are separated by a URL-encoded space.
     */
    public static String DateActule() {
        Date date = new Date();
        String formattedDate = new SimpleDateFormat(
                "dd/MM/yyyy%20HH:mm:ss").format(date);
        return formattedDate;
    }

    /**
     * Returns a full-screen video dialog without showing it; the caller must call show(), which
     * triggers onCreate and starts playback of url. The dialog is also stored in mDialog.
     */
    public static Dialog VideoBanner(final String url, final Context context) {

        isVideoInBottom = false;
        // Setup sits in onCreate because the layout and views exist only once the dialog is first
        // shown.
        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.fragment_video);

                WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
                params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;

                mDialog.getWindow().setAttributes(params);
                Button close = (Button) findViewById(R.id.close);
                final VideoView mVideoView = (VideoView) findViewById(R.id.videoView1);

                final MediaController mediaController = new MediaController(context);
                mediaController.setAnchorView(mVideoView);

                findViewById(R.id.content);

                Uri video = Uri.parse(url);

                View viewBottom = findViewById(R.id.viewBottom);

                mVideoView.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Reaching the end of the video closes the dialog through the static
                        // mDialog rather than through this dialog directly.
                        mDialog.dismiss();
                    }
                });

                mVideoView.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                    }
                });

                close.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                mVideoView.setMediaController(mediaController);
                mVideoView.setVideoURI(video);
                mVideoView.requestFocus();

                // start is called right after the URI is set; VideoView starts playback once
                // preparation finishes.
                mVideoView.start();
            }
        };

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(true);

        return mDialog;

    }

    /**
     * Unlike VideoBanner, playback here starts in the prepared callback. Any setup exception is
     * swallowed, so a bad URL silently plays nothing.
     */
    private static void PlayVideo(Context ctx, final VideoView mVideoView, String url) {
        try {
            final MediaController mediaController = new MediaController(ctx);
            mediaController.setAnchorView(mVideoView);

            Uri video = Uri.parse(url);
            mVideoView.setMediaController(mediaController);
            mVideoView.setVideoURI(video);

            mVideoView.requestFocus();
            mVideoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mVideoView.start();

                }
            });

        } catch (Exception ex) {

        }

    }

    /**
     * Dispatches on action_1_type. "none", "sms", "telephone", "ussd", "store", "url" and
     * "classement" must match exactly, including case; the other types ignore case. A missing key
     * throws JSONException, which is caught at the bottom and only printed. Several branches cast
     * the activity to MainActivity.
     */
    public static void actionWidget(FragmentActivity activity, JSONObject json) {
        try {
            if (json.getString("action_1_type").equals("none")) {

            } else if (json.getString("action_1_type").equalsIgnoreCase("Agence")) {

                ((MainActivity) activity).addAgenceFragment();


            } else if (json.getString("action_1_type").equalsIgnoreCase("CONSO")) {
                // Usage tracking needs an account key: with "Moncompte" stored it opens the usage
                // screen, otherwise the account screen. AVANTAGES below uses the opposite test.
                if (Utils.getTextFile("Moncompte", activity) != null) {

                    ((MainActivity) activity).addSuiviConsoFragment();

                } else {

                    ((MainActivity) activity).openMonCompte();
                }

            } else if (json.getString("action_1_type").equalsIgnoreCase("Catalogue")) {
                ((MainActivity) activity).addCatalogFragmentSansMenu(true);

            } else if (json.getString("action_1_type").equals("sms")) {

                // Without SEND_SMS this only requests the permission; the widget action itself is
                // not retried here.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS)
                        == PackageManager.PERMISSION_GRANTED) {

                    // The sub-type is checked first, then the placeholders in sms_text. The check
                    // for both placeholders must come before the CODE_RECHARGE-only check, because
                    // any text with both would also pass that one.
                    if (json.getString("type").equalsIgnoreCase("RECHARGEMOI")) {

                        Service.popUprechrgeMoi_ami(activity, json);

                    } else if (json.getString("sms_text").contains("CODE_RECHARGE") && json.getString("sms_text").contains("NUMERO_TELEPHONE")) {


                        Service.popUpSMSAmi(activity, json.getString("popup_text_haut"), json.getString("popup_text_bas"), json.getString("titre"), json.getString("sms_text"), json.getString("action_1_value_android"), json.getBoolean("action_1_direct"));


                    } else {

                        try {
                            if (json.getString("sms_text").contains("CODE_RECHARGE")) {

                                Service.popUpSMS(activity, json.getString("popup_text_haut"), json.getString("popup_text_bas"), json.getString("titre"), json.getString("sms_text"), json.getString("action_1_value_android"), json.getBoolean("action_1_direct"));


                            } else {
                                // A direct action sends from the app after a confirmation dialog
                                // in sendSMS. Otherwise the default messaging app opens with the
                                // recipient and body filled in.
                                if (json.getBoolean("action_1_direct")) {

                                    sendSMS(activity, json.getString("action_1_value_android"), json.getString("sms_text"));
                                } else {

                                    Uri uri = Uri
                                            .parse("smsto:"
                                                    + json.getString("action_1_value_android"));
                                    Intent smsto = new Intent(
                                            Intent.ACTION_SENDTO, uri);
                                    smsto.putExtra("sms_body",
                                            json.getString("sms_text"));
                                    activity.startActivity(smsto);
                                }
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.SEND_SMS}, MainActivity.SMS_PERMISSION_REQUEST_CODE);
                }
            } else if (json.getString("action_1_type").equals("telephone")) {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {



                    // Templates containing both placeholders go to the friend-call popup, and that
                    // call passes action_1_value_android for two of its arguments. Templates
                    // containing only NUMERO_TELEPHONE go to the USSD popup. Anything else is
                    // dialled directly.
                    if (json.getString("action_1_value_android").contains("CODE_RECHARGE") && json.getString("action_1_value_android").contains("NUMERO_TELEPHONE")) {


                        Service.popUpActionCallAmi(activity, json.getString("popup_text_haut"), json.getString("popup_text_bas"), json.getString("titre"), json.getString("action_1_value_android"), json.getString("action_1_value_android"), json.getBoolean("action_1_direct"));

                    } else if (json.getString("action_1_value_android").contains("NUMERO_TELEPHONE")) {

                        Service.popUpUSSD(activity, json.getString("popup_text_haut"), json.getString("popup_text_bas"), json.getString("titre"), json.getString("action_1_value_android"));


                    } else {


                        try {
                            // The number is trimmed and prefixed with "tel:" without URI encoding,
                            // unlike the ussd branch.
                            String phone = json.getString("action_1_value_android").trim();
                            phone = "tel:" + phone;
                            Intent call = new Intent(
                                    android.content.Intent.ACTION_CALL);
                            call.setData(Uri.parse(phone));
                            activity.startActivity(call);

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }

                } else {
                    // As with SMS, a missing permission only triggers a request.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, MainActivity.CALL_PERMISSION_REQUEST_CODE);
                }

            } else if (json.getString("action_1_type").equals("ussd")) {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {


                    if (json.getString("action_1_value_android").contains("CODE_RECHARGE") && json.getString("action_1_value_android").contains("NUMERO_TELEPHONE")) {


                        Service.popUpActionCallAmi(activity, json.getString("popup_text_haut"), json.getString("popup_text_bas"), json.getString("titre"), json.getString("action_1_value_android"), json.getString("action_1_value_android"), json.getBoolean("action_1_direct"));

                    } else if (json.getString("action_1_value_android").contains("NUMERO_TELEPHONE")) {

                        Service.popUpUSSD(activity, json.getString("popup_text_haut"), json.getString("popup_text_bas"), json.getString("titre"), json.getString("action_1_value_android"));


                    } else {


                        try {
                            // Uri.encode turns characters such as "#" into percent escapes, so a
                            // USSD code is not cut off as a URI fragment.
                            String accessNumber = Uri.encode(json.getString("action_1_value_android").trim());
                            Intent call = new Intent(Intent.ACTION_CALL);
                            call.setData(Uri.parse("tel://" + accessNumber));
                            activity.startActivity(call);

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }

                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, MainActivity.CALL_PERMISSION_REQUEST_CODE);
                }

            } else if (json.getString("action_1_type").equals("store")) {
                // store handles three android_store_type values: "developper" opens a developer
                // page, while "" and "application" open an app page. Any other value does nothing.
                if (json.getString("android_store_type").equalsIgnoreCase("developper")) {
                    try {
                        String storeLink = json.getString(
                                "action_1_value_android").trim();
                        try {

                            activity.startActivity(new Intent(
                                    Intent.ACTION_VIEW, Uri
                                    .parse("https://play.google.com/store/apps/developer?id="
                                            + storeLink)));
                        } catch (ActivityNotFoundException anfe) {
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                } else if (json.getString("android_store_type")
                        .equalsIgnoreCase("")) {
                    // Tries the store app scheme first and falls back to the web page when no
                    // activity handles it.
                    try {
                        String myLink = json.getString(
                                "action_1_value_android").trim();
                        try {

                            activity.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + myLink)));
                        } catch (ActivityNotFoundException anfe) {

                            activity.startActivity(new Intent(
                                    Intent.ACTION_VIEW, Uri
                                    .parse("http://play.google.com/store/apps/details?id="
                                            + myLink)));
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                } else if (json.getString("android_store_type")
                        .equalsIgnoreCase("application")) {
                    try {
                        String myLink = json.getString(
                                "action_1_value_android").trim();
                        try {

                            activity.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + myLink)));
                        } catch (ActivityNotFoundException anfe) {

                            activity.startActivity(new Intent(
                                    Intent.ACTION_VIEW, Uri
                                    .parse("http://play.google.com/store/apps/details?id="
                                            + myLink)));
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }

            } else if (json.getString("action_1_type").equals("url")) {
                // Opens the trimmed value in the in-app web view and adds it to the back stack
                // through addSimpleFragment.
                WebViewFragment webpageFragment = new WebViewFragment();
                Bundle webViewUrlBundle = new Bundle();
                webViewUrlBundle.putString("url",
                        json.getString("action_1_value_android").trim());
                webpageFragment.setArguments(webViewUrlBundle);

                Utils.addSimpleFragment(activity, webpageFragment, R.id.contentLayout);
            } else if (json.getString("action_1_type").equals("classement")) {

            } else if (json.getString("action_1_type").equalsIgnoreCase(
                    "PAIEMENT")) {

                // Sets the static payment flag before the fragment is created, so the flag is
                // already set when FragmentPub is shown.
                FragmentPaiment.paiment = true;
                FragmentPub fragment = new FragmentPub();
                Bundle b = new Bundle();
                b.putString("titre", json.getString("titre"));
                fragment.setArguments(b);
                Utils.addSimpleFragment(activity, fragment, R.id.contentLayout);

            } else if (json.getString("action_1_type").equalsIgnoreCase(
                    "RECHARGEFIDELIO")) {
                // The recharge popup is only offered once CALL_PHONE is granted.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {

                    Service.popUprechrgeFidelio(activity, json);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, MainActivity.CALL_PERMISSION_REQUEST_CODE);
                }


            } else if (json.getString("action_1_type").equalsIgnoreCase(
                    "AVANTAGES")) {
                // Without a stored "Moncompte" key the points screen opens; with one, the benefits
                // popup is shown.
                if (Utils.getTextFile("Moncompte", activity) == null) {

                    ((MainActivity) activity).addMesPointssansMenuFragment();

                } else {

                    Service.popUpAvantageFidelio(activity, json);

                }
            } else if (json.getString("action_1_type").equalsIgnoreCase(
                    "DETAILS")) {
                // The whole widget JSON is passed as text under "widgette" for the detail screen.
                DetailFragment fragment = new DetailFragment();
                Bundle b = new Bundle();
                b.putString("widgette", json.toString());
                fragment.setArguments(b);

                Utils.addSimpleFragment(activity, fragment, R.id.contentLayout);
            } else if (json.getString("action_1_type").equalsIgnoreCase("FIDELIO_TERMINAL")) {
                Intent intent = new Intent(activity, MainActivity.class);
                // Both push values are written with a synchronous commit before MainActivity is
                // started with the "isPush" extra, so they are already stored when that activity
                // starts.
                Utils.saveTextFile("typePush", "c", activity);
                Utils.saveTextFile("idPush", json.getString("action_1_value_android"), activity);
                intent.putExtra("isPush", "true");
                activity.startActivity(intent);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    /**
     * Only acts when action_2_type is "partage", in any case, and shares action_2_value as plain
     * text through the system chooser.
     */
    public static void actionWidgetShare(Context ctx, JSONObject json) {
        try {
            if (json.getString("action_2_type")
                    .equalsIgnoreCase("partage")) {
                String msg = json.getString("action_2_value");
                Intent shareInt = new Intent(Intent.ACTION_SEND);
                shareInt.setType("text/plain");
                shareInt.putExtra(Intent.EXTRA_TEXT, msg);
                ctx.startActivity(Intent.createChooser(shareInt, "Partager"));
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    /**
     * Same share chooser as actionWidgetShare, for a message supplied directly.
     */
    public static void Share(Context ctx, String msg) {

        Intent shareInt = new Intent(Intent.ACTION_SEND);
        shareInt.setType("text/plain");
        shareInt.putExtra(Intent.EXTRA_TEXT, msg);
        ctx.startActivity(Intent.createChooser(shareInt, "Partager"));

    }

    /**
     * Login state is just the presence of the "facebookId" key in the preferences file.
     */
    public static boolean isUserConnected(Context ctx) {
        if (Utils.getTextFile("facebookId",
                ctx) != null) {
            return true;
        } else
            return false;
    }

    /**
     * Removes "#31#", spaces, dashes and slashes, then returns a 10-digit national number starting
     * with "06" when possible. For example, "+212 6 12-34-56-78" becomes "+212612345678", matches
     * the "+2126" prefix and, from its last 8 digits, gives "0612345678". A null input throws
     * NullPointerException.
     */
    public static String ValidatePhoneNumber(String defaultPhone) {
        defaultPhone = defaultPhone.replaceAll("#31#", "");
        defaultPhone = defaultPhone.replaceAll(" ", "");
        defaultPhone = defaultPhone.replaceAll("-", "");
        defaultPhone = defaultPhone.replaceAll("/", "");
        if (defaultPhone.length() == 10 && defaultPhone.startsWith("06")) {
            return defaultPhone;
        } else if ((defaultPhone.startsWith("+2126")
                || defaultPhone.startsWith("+21206")
                || defaultPhone.startsWith("002126")
                || defaultPhone.startsWith("0021206"))
                && defaultPhone.length() >= 8) {
            // Only the last 8 digits are kept, so extra or missing digits in the middle are not
            // detected; the length check only ensures that substring cannot fail.
            String num = defaultPhone.substring(defaultPhone.length() - 8,
                    defaultPhone.length());
            return "06" + num;
        } else {
            // Numbers that match neither form are returned cleaned but otherwise unchanged.
            return defaultPhone;

        }
    }

    /**
     * Shows a confirmation dialog, and only the Envoyer button sends. Without SEND_SMS it only
     * prints a line and shows nothing.
     */
    public static void sendSMS(final Context mContext, final String phoneNumber, final String message) {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Envoyer SMS");
            builder.setMessage("Vous allez envoyer un SMS au: " + phoneNumber);
            builder.setNegativeButton("Annuler", null);
            builder.setPositiveButton("Envoyer", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<PendingIntent> spi = new ArrayList<>();
                    ArrayList<PendingIntent> dpi = new ArrayList<>();
                    // Request code 0 and flags 0 return the same PendingIntent on each call, and
                    // every message part is given this one sent intent and one delivered intent.
                    PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, new Intent(mContext, SmsSentReceiver.class), 0);
                    PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0, new Intent(mContext, SmsDeliveredReceiver.class), 0);
                    try {
                        SmsManager sms = SmsManager.getDefault();
                        ArrayList<String> messageParts = sms.divideMessage(message);
                        // One sent and one delivered intent is added per part because
                        // sendMultipartTextMessage pairs the lists with messageParts by index.
                        for (int i = 0; i < messageParts.size(); i++) {
                            spi.add(i, pi);
                            dpi.add(i, deliveredPI);
                        }
                        // Send errors are caught, printed and reported with a short toast.
                        sms.sendMultipartTextMessage(phoneNumber, null, messageParts, spi, dpi);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "SMS sending failed...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        } else {
            System.out.println("Utils.sendSMS => SEND_SMS permission denied!");
        }
    }

    /**
     * Number of seconds in a day, used by compareDates.
     */
    private static final int DAY = 86400;
    private static final int HOUR = 216000;

    /**
     * True when every element of subset is in superset; an empty subset always gives true, and
     * duplicates are checked one by one.
     */
    public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String p : subset) {

            if (!superset.contains(p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only checks that an active network exists, without testing whether it is connected, so it
     * can return true where hasNetworkConnection returns false.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(ctx.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * The context must be an Activity, or the cast throws; the toast itself uses the application
     * context and runs on the UI thread.
     */
    public static void showToastOnUiTread(final Context activity, final String msg) {
        ((Activity) activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reads UTF-8 text with an 8 KB buffer and a newline after every line. On a read error the
     * text read so far is returned, and the stream is closed in every case.
     */
    public static String convertStreamToString(InputStream is) {

        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8 * 1024);
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Returns the id stored under "FILE_FACEBOOK_ID", or the app_id string resource when nothing
     * is stored.
     */
    public static String getFacebookID(Context ctx) {
        String id = Utils.getTextFile("FILE_FACEBOOK_ID",
                ctx);
        if (id == null) {
            return ctx.getString(R.string.app_id);
        } else {
            return id;
        }
    }

    /**
     * Service endpoint addresses. They are public and not final, so any code can reassign them.
     */
    public static String BP = "https://www.service-host.example/service.php/api/bonPlan",
            SIMUL = "https://www.service-host.example/service.php/api/taxationSimulateur",
            PAYS = "https://www.service-host.example/service.php/api/pays",
            TAXATION = "https://www.service-host.example/service.php/api/taxation";

    /**
     * Matches on a package-name prefix, so a prefix such as "com.example" also matches
     * "com.example.app". The full installed-application list is scanned on every call.
     */
    public static boolean isApplicationInstalled(Context c, String name) {
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = c.getPackageManager();
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.startsWith(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only that the text parses as well-formed XML, with no schema or DTD validation. Any
     * exception, including one from null input, gives false.
     */
    public static boolean ValidateSyntaxXML(String xmlString) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = dbf.newDocumentBuilder();
            builder.parse(new InputSource(new StringReader(xmlString)));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Accepts anything Double.parseDouble accepts, such as " 12 ", "1e3", "NaN" or "Infinity". A
     * null argument throws NullPointerException, which is not caught here.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Public static activity reference that nothing in this class assigns or reads.
     */
    public static FragmentActivity fragmentActivity;

}
