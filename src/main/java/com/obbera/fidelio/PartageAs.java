/*
 * Loads the share settings for Facebook, Twitter and Email in the background and stores them in
 * the static fields pFacebook, pTwitter and pEmail. When online, it posts to the partage endpoint,
 * saves a successful reply to the "partage.json" text file and parses it. When offline, it reads
 * that saved file, or the bundled asset when nothing is saved yet. The task's result is always
 * null, so callers read the static fields instead.
 */
package com.obbera.fidelio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.obbera.beans.Partage;
import com.obbera.common.ConnectivityUtil;
import com.obbera.common.MyHttpClient;
import com.obbera.common.Utils;
import com.obbera.ws.WSTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PartageAs extends AsyncTask<Void, Void, JSONObject> {

    FragmentActivity mFragment;
    /**
     * Replaced with new objects each time a reply with status "ok" is parsed.
     */
    public static Partage pFacebook = new Partage();
    public static Partage pTwitter = new Partage();
    public static Partage pEmail = new Partage();
    /**
     * Static, so the latest constructor call sets the context every task uses.
     */
    public static Context context;
    WSTask ws;

    private static final String KEY_CONTENT = "TestFragment:Content";

    public PartageAs(Context con) {
        this.context = con;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected JSONObject doInBackground(Void... params) {

        // If the request below throws, ReponseString is still the asset text.
        String ReponseString = Utils
                .getStringFromassets("partage.json", context);

        // The online and offline branches differ in what they fall back to: online falls back to
        // the asset text, offline falls back to the saved file first.
        if (ConnectivityUtil.isOnline((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {

            DefaultHttpClient client = MyHttpClient.getHTTPClient();

            HttpPost request = new HttpPost("https://www.backend.example/service.php/api/partage");

            try {

                HttpResponse rp = client.execute(request);
                // HttpResponseException extends ClientProtocolException, so a non-200 status ends
                // in the first catch below, and the asset text is parsed instead.
                if (rp.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                    throw new HttpResponseException(rp.getStatusLine().getStatusCode(), rp.getStatusLine().getReasonPhrase());

                ReponseString = Utils.inputToStrint(rp.getEntity().getContent());

                // The reply is cached before it is parsed, so a body that fails to parse is still
                // saved and read back later when offline.
                Utils.saveTextFile("partage.json", ReponseString, context);

            } catch (ClientProtocolException e) {

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {

            ReponseString = Utils.getTextFile("partage.json", context);
            if (ReponseString == null) {

                ReponseString = Utils.getStringFromassets("partage.json",
                        context);
                // Seeds the saved file with the asset text, so the next offline run reads it from
                // storage.
                Utils.saveTextFile("partage.json", ReponseString, context);

            }
        }

        JSONObject jObjectResponse = null;
        try {
            jObjectResponse = new JSONObject(ReponseString);
            JSONObject jObjectHeader = jObjectResponse.getJSONObject("header");
            String Status = jObjectHeader.getString("status");
            // Any status other than "ok", ignoring case, leaves all three static objects as they
            // were.
            if (Status.equalsIgnoreCase("ok")) {
                JSONObject jObjectBody = jObjectResponse
                        .getJSONObject("response");
                // Facebook
                JSONObject Facebook = jObjectBody.getJSONObject("Facebook");
                // twitter
                JSONObject twitter = jObjectBody.getJSONObject("Twitter");
                // Email
                JSONObject Email = jObjectBody.getJSONObject("Email");

                // Objects are replaced one at a time. If a key is missing, for example Twitter's
                // "message", the JSONException stops parsing after pFacebook is replaced, and
                // pTwitter and pEmail keep their older values.
                pFacebook = new Partage();
                // id_app
                String id_app = Facebook.getString("id_app");
                pFacebook.setId_app(id_app);

                // image
                String image = Facebook.getString("image");
                pFacebook.setImage(image);

                // message
                String message = Facebook.getString("message");
                pFacebook.setMessage(message);

                // subject
                String subject = Facebook.getString("subject");
                pFacebook.setSubject(subject);

                // url
                String url = Facebook.getString("url");
                pFacebook.setUrl(url);

                // Also copies the Facebook app id into AproposFragment's static field.
                AproposFragment.FACEBOOK_APP_ID = pFacebook.getId_app();

                pTwitter = new Partage();
                // id_app
                id_app = twitter.getString("id_app");
                pTwitter.setId_app(id_app);

                // image
                image = twitter.getString("image");
                pTwitter.setImage(image);

                // message
                message = twitter.getString("message");
                pTwitter.setMessage(message);

                // subject
                subject = twitter.getString("subject");
                pTwitter.setSubject(subject);

                // url (the Facebook one)
                pTwitter.setUrl(url);

                pEmail = new Partage();
                // id_app
                id_app = Email.getString("id_app");
                pEmail.setId_app(id_app);

                // image
                image = Email.getString("image");
                pEmail.setImage(image);

                // message
                message = Email.getString("message");
                pEmail.setMessage(message);

                // subject
                subject = Email.getString("subject");
                pEmail.setSubject(subject);

                // url (the Facebook one)
                pEmail.setUrl(url);

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Always returns null, so onPostExecute always receives null.
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {

    }

}
