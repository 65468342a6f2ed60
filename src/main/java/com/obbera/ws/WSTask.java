/*
 * Sends HTTP requests through a static loopj AsyncHttpClient, with each WSTask serving as its own
 * response handler. Request methods tell the NetworkJobCallBack that a call started, then issue a
 * GET or POST to mURL. onSuccess or onFailure later reports the outcome to that callback, and
 * successful bodies are also cached under the URL.
 */
package com.obbera.ws;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.obbera.common.CacheManager;
import com.obbera.common.Log;
import com.obbera.common.NetworkJobCallBack;
import com.obbera.fidelio.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class WSTask extends AsyncHttpResponseHandler {

	private static final String TAG = "WSTask";

	/**
	 * Static and assigned only by the Context constructor, so every instance shares the last
	 * client built, along with its basic-auth credentials.
	 */
	private static AsyncHttpClient mHTTPClient;
	private String mURL;
	private RequestParams mRequestParams;
	private NetworkJobCallBack mCallBack;
	private String mResult;
	private static WSTask instance = null;
	ProgressDialog progressDialog;
	private Context context;

	public WSTask(String url, NetworkJobCallBack callBack, RequestParams params) {

		setmRequestParams(params);

		this.mURL = url;
		this.mCallBack = callBack;
	}

	public WSTask(String url, NetworkJobCallBack callBack, Context ctx) {

		mHTTPClient = new AsyncHttpClient();
		
		mHTTPClient.setBasicAuth(ctx.getString(R.string.security_key), ctx.getString(R.string.security_value));

		this.mURL = url;

		this.mCallBack = callBack;

		this.context = ctx;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

		try 
		{
			String content = new String(responseBody);

			setmResult(content);

			// The callback runs before the cache write, so if it throws, the entry is not cached;
			// any exception here is only logged.
			mCallBack.networkCallFinished(content);
			
			CacheManager.sharedCacheManager(context).putCacheEntry(mURL, content, context);
		} 
		catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		// Called outside the try, so an exception from the callback propagates and the toast is
		// not shown.
		mCallBack.networkCallFailed();

		try {

			Toast.makeText(context, "Erreur!", Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	@Deprecated
	public void post(Context context, RequestParams params, Header[] headers)
	{
		mHTTPClient.post(context, getmURL(), headers, params, null, this);
	}
	
	public void post(RequestParams params) 
	{
		mCallBack.networkCallStarted();
		
		mHTTPClient.post(mURL, params, this);
	}
	
	public void UpdateLocalData()
	{
		mCallBack.networkCallStarted();
			
		mHTTPClient.get(mURL, this);
	}
	
	public void getRemoteContent() {
		
		// With a null or empty URL nothing is sent and networkCallStarted is not called.
		if(mURL!=null && !mURL.isEmpty())
		{
			mCallBack.networkCallStarted();
			
			mHTTPClient.get(mURL, this);
		}
	}

	/**
	 * The flag is unused and the URL is not checked.
	 */
	public void getRemoteContent(boolean cancel) {

		mCallBack.networkCallStarted();
		
		
		mHTTPClient.get(mURL, this);
	}

	public void postDataToServer(RequestParams params) {
		
		mCallBack.networkCallStarted();
		
		// The params travel in the GET query string.
		mHTTPClient.get(mURL, params, this);
	}


	public String getmURL() {
		return mURL;
	}

	public void setmURL(String mURL) {
		this.mURL = mURL;
	}

	public NetworkJobCallBack getmCallBack() {
		return mCallBack;
	}

	public void setmCallBack(NetworkJobCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	public String getmResult() {
		return mResult;
	}

	public void setmResult(String mResult) {
		this.mResult = mResult;
	}

	public RequestParams getmRequestParams() {
		return mRequestParams;
	}

	public void setmRequestParams(RequestParams mRequestParams) {
		this.mRequestParams = mRequestParams;
	}
	
	private WSTask(Context context)
	{
		this(null, null, context);
	}

	/**
	 * Builds the shared instance only on the first call, with a null URL and callback; later
	 * context arguments are ignored.
	 */
	public static WSTask getInstance(Context context)
	{
		if(instance==null)
		{
			instance = new WSTask(context);
		}

		return instance;
	}
}
