/*
 * Static helpers behind push notifications: getXMLFromAdvancedPush downloads an XML document,
 * turns it into text with convertStreamToString, parses it with getDomElement, and reads fields
 * through getValue and getElementValue into an AdvancedPushData with its buttons.
 * DownloadImagesTask fetches a bitmap off the UI thread and falls back to a bundled drawable when
 * that fails. registerPushAction reports an action on a push to the server. All of these methods
 * block on the network except the AsyncTask, so they must not be called from the UI thread.
 */
package com.obbera.fidelio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Constant {


	public static final String SERVER_URL ="https://push.example/scripte_php/";

	public static final String GCM_PUSH_SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String ADVANCED_PUSH_BASE_URL = "https://push.example/scripte_php/xmlPush/";

	public static String tag = "MTAG";


	public static final String CONSOLASTUPDATE = "CONSOLASTUPDATE";




	/**
	 * Reads the whole stream as UTF-8, one line at a time, and appends "\n" after every line. Any
	 * line ending, including "\r\n", therefore comes out as "\n", and a non-empty result always
	 * ends with one. On an IOException it returns whatever was read up to that point. The stream
	 * is always closed, so the caller cannot reuse it.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// 8192 is the reader's buffer size in characters.
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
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

	//  =========================================  Advanced Push ==========================================


	public static AdvancedPushData getXMLFromAdvancedPush(String url) {
		// data stays null until the request and the parse succeed. Any exception is caught below
		// and makes the method return null. This includes the NullPointerException raised when
		// getDomElement returns null for bad XML.
		AdvancedPushData data = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGetReq;
			httpGetReq = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGetReq);
			String xml = convertStreamToString(httpResponse.getEntity()
					.getContent());
			Document doc = getDomElement(xml);
			// Every "root" element writes into the same data object, so the last root wins. With
			// no root at all, an empty AdvancedPushData is returned rather than null.
			NodeList RowNodes = doc.getElementsByTagName("root");
			data = new AdvancedPushData();

			for (int i = 0; i < RowNodes.getLength(); i++) {
				Element e = (Element) RowNodes.item(i);
				data.setIcon(getValue(e, "icon"));
				// "contenu" holds HTML and is stored as the plain text that Html.fromHtml renders
				// from it.
				data.setContent(Html.fromHtml(getValue(e, "contenu")).toString());
				data.setTitle(getValue(e, "titre"));
				data.setImage(getValue(e, "image"));
				// getElementsByTagName searches all descendants. Each "action" replaces the
				// positive button, so only the last one found is kept.
				NodeList rowElements = e.getElementsByTagName("action");
				for (int j = 0; j < rowElements.getLength(); j++) {
					Element el = (Element) rowElements.item(j);
					AdvancedPushButton button = new AdvancedPushButton();
					button.setLibelle(getValue(el, "libelle"));
					button.setLien(getValue(el, "lien"));
					button.setPosition(getValue(el, "position"));
					button.setType(getValue(el, "type"));
					data.setPositiveButton(button);
				}

				// "close" buttons carry only a label and a link. As with actions, the last one
				// overwrites the earlier ones.
				rowElements = e.getElementsByTagName("close");
				for (int j = 0; j < rowElements.getLength(); j++) {
					Element el = (Element) rowElements.item(j);
					AdvancedPushButton button = new AdvancedPushButton();
					button.setLibelle(getValue(el, "libelle"));
					button.setLien(getValue(el, "lien"));
					data.setNegativeButton(button);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}

	/**
	 * Takes the first descendant with the given tag. A missing tag gives "", not null.
	 */
	public static String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		return getElementValue(n.item(0));
	}

	/**
	 * Returns the value of the first direct TEXT_NODE child. CDATA sections are a different node
	 * type, so an element holding only CDATA or only child elements yields "".
	 */
	public final static String getElementValue(Node elem) {
		Node kid;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				for (kid = elem.getFirstChild(); kid != null; kid = kid
						.getNextSibling()) {
					if (kid.getNodeType() == Node.TEXT_NODE) {
						return kid.getNodeValue();
					}
				}
			}

		}
		return "";
	}

	/**
	 * Returns null on any configuration, parse or read failure, so callers must check the result.
	 */
	public static Document getDomElement(String xml) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations where the parser supports it
		try {
			// If the parser rejects this feature, the exception is ignored and parsing goes on
			// with default settings. When the feature is accepted, input containing a DOCTYPE
			// fails with a SAXException and yields null.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);

		} catch (ParserConfigurationException e) {
			return null;
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

		return doc;
	}

	//  ====================================== Download images =================================================

	public static class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

		/**
		 * This field is set in doInBackground on the worker thread and read in onPostExecute on
		 * the UI thread.
		 */
		ImageView imageView = null;

		@Override
		protected Bitmap doInBackground(ImageView... imageViews) {
			// Only the first view passed is used. Its R.id.tag1 tag must hold the image URL as a
			// String.
			this.imageView = imageViews[0];
			return downloadImage((String)imageView.getTag(R.id.tag1));
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap comes from a failed download or an undecodable stream. In that case
			// R.id.tag0 picks the fallback: "2" selects fideliopush and any other value selects
			// push_popup_image. equals is called on that tag, so it must be set before execute.
			if(result==null)
				if(imageView.getTag(R.id.tag0).equals("2"))
					imageView.setImageResource(R.drawable.fideliopush);
				else
					imageView.setImageResource(R.drawable.push_popup_image);
			else
				imageView.setImageBitmap(result);
		}

		/**
		 * MalformedURLException is an IOException, so a bad URL also ends here and returns null.
		 * BitmapFactory returns null for data it cannot decode.
		 */
		private Bitmap downloadImage(String url) {
			Bitmap bm = null;
			try {
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bm;
		}
	}


	public static void registerPushAction(String idEnvoi,String id_App,String device_id,String lat,String lng){
		// Parameters are concatenated without URL-encoding, so the values must already be safe in
		// a query string. The POST carries no body.
		String url = Constant.SERVER_URL + 
				"registerPushAction.php?"+
				"id_App="+id_App+
				"&id_envoi="+idEnvoi+
				"&id_device="+device_id+
				"&latitude="+lat+
				"&longitude="+lng;
		HttpPost httppost = new HttpPost(url);
		System.out.println(url);
		HttpClient client = new DefaultHttpClient();
		try {
			// The response is ignored, and failures are only logged.
			client.execute(httppost);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure alike, releasing the client's connections.
			client.getConnectionManager().shutdown();
		}
	}



}
