/*
 * Main screen that other classes reach through its static fields (context, pause, lat and lang,
 * the loading labels). onCreate logs fragment views and signature hashes, then starts PartageAs
 * and MessageMesPointsAS. It then places DashboardFragment in contentLayout, registers a receiver
 * for SMS send results, and either opens a push fragment or calls initVideo. envoyerSMS sends at
 * once when SEND_SMS is held. Otherwise it stores the message in static fields and requests the
 * permission, and onRequestPermissionsResult finishes the send. onActivityResult turns a picked
 * contact into a number written to Utils.Tel. setDeviceLocation and getLocation fill the
 * coordinates and prompt for GPS.
 */
package com.obbera.fidelio;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.gsm.SmsManager;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.obbera.common.BaseActivity;
import com.obbera.common.MyLocation;
import com.obbera.common.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Request codes 239 to 242 are kept distinct so results can be told apart; this class handles
     * only SMS_PERMISSION_REQUEST_CODE itself.
     */
    public static final int CALL_PERMISSION_REQUEST_CODE = 241;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
            }
        });

        // Passing true also reports child fragments, so every fragment whose view is created, at
        // any depth, is logged by class name.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {

            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                Log.d(TAG, "FragmentNavigator => " + f.getClass().getSimpleName());
            }

        }, true);

        Log.e("start", "start");
        try {
            // Looks up this app's own package by its literal name. Each signing certificate is
            // hashed with SHA-1 (the "SHA" algorithm name) and logged in Base64. Either lookup
            // failure is ignored.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.obbera.fidelio",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:",
                        Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        Log.e("fin", "fin");


        mAccountManager = AccountManager.get(this);
        // envoyerSMS builds its PendingIntents from this static context, so it depends on a
        // MainActivity having been created.
        context = this;
        MainActivity.pause = false;

        init();

        try {

            // A failure while creating or starting either task is swallowed; if the first throws,
            // the second is never started.
            PartageAs p = new PartageAs(context);
            p.execute();
            MessageMesPointsAS messagePointsAS = new MessageMesPointsAS(context);
            messagePointsAS.execute();

        } catch (Exception ex) {

        }

        setmParentView((RelativeLayout) findViewById(R.id.parent));
        setMcontentLayout((RelativeLayout) findViewById(R.id.contentLayout));
        // The dashboard fragment is created only when the inherited field is still null, then
        // added without a back-stack entry, so Back does not remove it.
        if (mDashboardFragment == null)
            mDashboardFragment = new DashboardFragment();
        Utils.addSimpleFragmentSansStack(MainActivity.this, mDashboardFragment, R.id.contentLayout);

        // Affichage textNotification catalogue et chargement en haut de la page

        txtChargement = (TextView) findViewById(R.id.txtChargement);
        txtChargementCata = (TextView) findViewById(R.id.txtChargementCat);
        // INVISIBLE keeps the label's layout space, while GONE frees it. Both labels are static so
        // other screens can show them during loading.
        txtChargement.setVisibility(View.INVISIBLE);
        txtChargementCata.setVisibility(View.GONE);


        initHeader();
        // Receives the ENVOYER broadcast sent once per SMS part. RESULT_OK shows the sent toast,
        // and any other result code shows the failure toast. No receiver for DISTRIBUER is
        // registered here, so delivery reports are not shown.
        BroadcastReceiverEnvoyer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(MainActivity.this, getString(R.string.demande_envoyee), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(MainActivity.this, getString(R.string.message_sms_non_envoye), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        try {
            // A failed registration is ignored, while onDestroy unregisters unconditionally.
            MainActivity.this.registerReceiver(BroadcastReceiverEnvoyer, new IntentFilter(ENVOYER));
        } catch (Exception e) {

        }


        // Show push detail
        try {
            // Missing extras, a missing "isPush" or a null typePush all throw into the catch
            // below. The catch runs the same initVideo call as the non-push branch. The pushed
            // fragments get the stored idPush as their "id" argument.
            String isPush = getIntent().getExtras().getString("isPush");
            if (isPush.equals("true")) {
                Bundle extrasWhats = getIntent().getExtras();
                // The push type and id come from stored text, not from the intent extras. Only the
                // "isPush" extra decides whether this branch runs.
                String typePush = Utils.getTextFile("typePush", MainActivity.this);
                String idPush2 = Utils.getTextFile("idPush", MainActivity.this);
                if (typePush.equalsIgnoreCase("w")) {
                    DetailPushFragment detailFragment = new DetailPushFragment();
                    Bundle Bundle = new Bundle();
                    Bundle.putString("id", idPush2);
                    detailFragment.setArguments(Bundle);
                    Utils.addSimpleFragment(MainActivity.this, detailFragment, R.id.contentLayout);
                } else if (typePush.equalsIgnoreCase("c")) {
                    FicheProduitPushFragment detailFragment = new FicheProduitPushFragment();
                    Bundle Bundle = new Bundle();
                    Bundle.putString("id", idPush2);
                    detailFragment.setArguments(Bundle);
                    Utils.addSimpleFragment(MainActivity.this, detailFragment, R.id.contentLayout);

                } else if (typePush.equalsIgnoreCase("lc")) {
                    CatalogFragment fragment = mCatalogFragment;
                    Utils.addSimpleFragment(MainActivity.this, fragment, R.id.contentLayout);
                }

            } else
                com.zenlenor.pushlibrary.utils.Utils.initVideo(MainActivity.this, R.id.contentt, "F4PZGNXCH5T76P8HWKXW", new String[]{"1", "100"}, "1");

        } catch (Exception e) {
            com.zenlenor.pushlibrary.utils.Utils.initVideo(MainActivity.this, R.id.contentt, "F4PZGNXCH5T76P8HWKXW", new String[]{"1", "100"}, "1");
        }

    }

    /**
     * Each use below is wrapped in try/catch, so a helper that is null or throws only prints a
     * stack trace.
     */
    public static UiLifecycleHelper uiHelper;

    public static String Points, Telephone;;

    private static final String TAG = MainActivity.class.getSimpleName();
    public BroadcastReceiver BroadcastReceiverEnvoyer;

    /**
     * These action strings must match both the IntentFilter registered in onCreate and the intents
     * inside the PendingIntents in envoyerSMS.
     */
    static String ENVOYER = "SMS_ENVOYER";
    static String DISTRIBUER = "SMS_DISTRIBUER";
    /**
     * Set by the GPS dialog: true after Cancel, false after opening the settings.
     */
    public static Boolean invitationDenied = false;
    /**
     * Both stay 0.0 until setDeviceLocation gets a fix, and getLocation treats both being 0.0 as
     * no fix.
     */
    public static double lat, lang;
    public static boolean pause;
    public static String selectedNumber;
    public static TextView txtChargement;
    public static TextView txtChargementCata;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Once SEND_SMS is granted, the message stored by envoyerSMS, if any, is sent; granted or
            // refused, it is then forgotten. Other codes go to the superclass.
            case SMS_PERMISSION_REQUEST_CODE:
                String body = messageBody;
                messageBody = null;
                // grantResults may be empty when the request is interrupted, hence the length
                // check before reading index 0.
                if (body != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Goes through envoyerSMS again, which rechecks the permission before sending.
                    envoyerSMS(this, messageReceiver, body);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //GEOLOCALISATION
    public void setDeviceLocation() {

        Log.e("setDeviceLocation()", "setting the location");

        // A null location makes getLatitude throw; the exception is caught and logged, and lat and
        // lang keep their old values.
        MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

            @Override
            public void gotLocation(Location location) {
                try {
                    lat = location.getLatitude();
                    lang = location.getLongitude();
                } catch (Exception e) {
                    Log.e("setDeviceLocation()", e.getMessage());
                }
            }

        };

        MyLocation myLocation = new MyLocation();
        myLocation.getLocation(MainActivity.this, locationResult);


    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("onStart()", "MainActivity");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            uiHelper.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    CatalogFragment catalogue;

    /**
     * Every result is treated as a contact pick after being forwarded to uiHelper. A null data or
     * Uri throws, is logged, and leaves number empty and Utils.Tel unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("ali", "ali");
        List<String> contactNumbers = new ArrayList<String>();
        try
        {
            // Forwarded first so the helper sees every result, before it is treated as a contact
            // pick.
            uiHelper.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Cursor cursor = null;
        String number = "";

        try {

            // get the contact id from the Uri
            String id = data.getData().getLastPathSegment();

            // query the phone numbers of the contact
            cursor = getContentResolver().query(Phone.CONTENT_URI, null,
                    Phone.CONTACT_ID + "=?", new String[]{id}, null);

            // Phone.DATA is the column that holds the phone number.
            int numberIdx = cursor.getColumnIndex(Phone.DATA);

            // Collects every number of the contact in cursor order; number is left holding the
            // last one.
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    number = cursor.getString(numberIdx);
                    contactNumbers.add(number);
                    cursor.moveToNext();
                }


            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs in finally, so it runs even when the query failed; contactNumbers is then
            // empty.
            final CharSequence[] numberItems = contactNumbers.toArray(new String[contactNumbers.size()]);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (Utils.Tel == null)
                Utils.init(getApplicationContext());
            builder.setItems(numberItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String s = numberItems[item].toString().replaceFirst("212", "0");
                    Utils.Tel.setText(s);
                }
            });

            final AlertDialog alert = builder.create();
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            try {
                // With several numbers the first is used, otherwise the one read; none leaves Tel
                // as it was. For example "+212612345678" becomes "0612345678".
                if (contactNumbers.size() > 1) {
                    number = contactNumbers.get(0).replaceFirst("\\+212", "0");
                    Utils.Tel.setText(number);
                } else if (contactNumbers.size() == 1)
                    Utils.Tel.setText(number.replaceFirst("\\+212", "0"));

            } catch (Exception e) {
            }
        }
        if (number.length() == 0) {

        }
        // Passed on so fragments and the base class can still receive the result.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Holds one pending message between the permission request and its result; a second request
     * before the result replaces it.
     */
    private static String messageBody;
    private static String messageReceiver;

    /**
     * Returns true only when SEND_SMS is already held and sendMultipartTextMessage did not throw.
     * A call that only requests the permission returns false, even if the message is sent later.
     */
    public static boolean envoyerSMS(Activity activity, String messageReceiver, String messageBody) {
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED) {
            // You can use the API that requires the permission.
            String SENT = ENVOYER;
            String DELIVERED = DISTRIBUER;
            // Uses the static context set in onCreate, not activity. With request code 0 and no
            // flags, every call shares the same PendingIntent for each action.
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,new Intent(SENT), 0);

            PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,new Intent(DELIVERED), 0);
            SmsManager sms = SmsManager.getDefault();

            // Splits the body into parts that each fit one SMS; a short body gives a single part.
            ArrayList<String> parts = sms.divideMessage(messageBody);

            ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>();
            // The same PendingIntent is repeated once per part, so the ENVOYER receiver, and its
            // toast, fires once for each part. For example, three parts give three toasts.
            for (int i = 0; i < parts.size();  i++) {
                sentPIs.add(sentPI);
            }

            ArrayList<PendingIntent> deliveredPIs = new ArrayList<PendingIntent>();
            for (int i = 0; i < parts.size();  i++) {
                deliveredPIs.add(deliveredPI);
            }

            try {
                // SmsManager throws IllegalArgumentException for an empty destination or empty
                // parts; that case returns false.
                sms.sendMultipartTextMessage(messageReceiver, null, parts, sentPIs, deliveredPIs);
                return true;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "", e);
                return false;
            }

        }else{
            MainActivity.messageReceiver = messageReceiver;
            MainActivity.messageBody = messageBody;
            // The result reaches onRequestPermissionsResult of the activity passed in, so the
            // stored message is sent only when that activity is a MainActivity.
            ActivityCompat.requestPermissions(activity,new String[]{android.Manifest.permission.SEND_SMS},SMS_PERMISSION_REQUEST_CODE);
            return false;
        }
    }

    public static final int SMS_PERMISSION_REQUEST_CODE = 239;

    @Override
    public void onPause() {
        super.onPause();
        try {
            uiHelper.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(BroadcastReceiverEnvoyer);
        try {
            uiHelper.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    public void startNetwork(View view) {

    }

    static Context context;



    private AccountManager mAccountManager;

    public void setmAccountManager(AccountManager mAccountManager) {
        this.mAccountManager = mAccountManager;
    }


    /**
     * Updated by getLocation from the provider status.
     */
    private boolean isGPSEnabled = false;

    // flag for network status
    private boolean isNetworkEnabled = false;

    private boolean canGetLocation = false;

    public Location location; // location
    private double latitude; // latitude
    private double longitude; // longitude

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 2;

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    // Declaring a Location Manager
    public LocationManager locationManager;

    /**
     * Only reads the provider status and may prompt. It returns the location field as it stands
     * and does not start location updates.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // The prompt appears only when GPS is off and there is no fix yet. For example, lat
            // 33.5 with lang 0.0 shows no dialog.
            if (!isGPSEnabled && lang == 0.0 && lat == 0.0) {
                showGpsActivationDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    public void showGpsActivationDialog() {
        AlertDialog.Builder builder = null;
        // On API 11 and above the dialog uses the Holo light theme; older versions use the
        // activity's own theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                    android.R.style.Theme_Holo_Light_Dialog));
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setMessage(getResources().getString(R.string.gps_message));
        builder.setPositiveButton(getResources().getString(R.string.gps_parametres),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        invitationDenied = false;
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });

        builder.setNegativeButton(getString(R.string.gps_annuler),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        invitationDenied = true;
                    }
                });
        builder.show();

    }


    @Override
    public void onBackPressed() {
        // Hides both static loading labels before the back navigation, so they do not linger over
        // the previous fragment. A failure only prints a stack trace.
        try {
            txtChargement.setVisibility(View.GONE);
            txtChargementCata.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onBackPressed();

    }
    public static String dateFincon;

    /**
     * Declared alongside the other request codes but not handled in this class.
     */
    public static final int CONTACT_PERMISSION_REQUEST_CODE = 240;

    public static final int LOCATION_PERMISSION_REQUEST_CODE = 242;


}
