/*
 * Shows the page named by the "url" argument in a WebView, with a progress bar visible while it
 * loads. onCreateView inflates the layout and calls init. init loads the page and reconfigures the
 * host's shared header views: MENU gets a back background and stops taking clicks, Retour is
 * hidden, and rt is shown and sends clicks to the activity's back handling. The inner client hides
 * the WebView and shows the bar from each page start until that page finishes.
 */
package com.obbera.fidelio;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;

public class WebViewFragment extends BaseFragment {
	
	private View mView;
	private WebView mWebView;
	private String mURLWebView;
	private ProgressBar progressBar;
	private ImageView backgroundImageView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.web_view_fragment, container, false);
		
		this.setmURL("");
		
		this.init();
		
		return mView;
	}	
	
	@Override
	public void init()
	{
		super.init();
		
		// getArguments() returns null when no arguments were set, and this line then throws; the
		// bundle must carry a "url" string.
		mURLWebView = getArguments().getString("url");
		mWebView = (WebView)mView.findViewById(R.id.mWebView);
		progressBar = (ProgressBar)mView.findViewById(R.id.mProgressBar);
		
		// The client is set before loadUrl so the first page's start and finish already reach it
		// and drive the progress bar.
		mWebView.setWebViewClient(new myWebClient());
		mWebView.getSettings().setJavaScriptEnabled(true); // enable javascript   
		mWebView.loadUrl(mURLWebView);
		
		BaseActivity.MENU.setBackgroundResource(R.drawable.header_back_btn_bg);
		BaseActivity.MENU.setClickable(false);
		BaseActivity.Retour.setVisibility(View.GONE);
		BaseActivity.rt.setVisibility(View.VISIBLE);
		
		
		// A click is forwarded to the activity's back handling, so it pops the back stack the same
		// way the back key does.
		BaseActivity.rt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
		
	}
	
	public class myWebClient extends WebViewClient
	{
	    /**
	     * Runs for each page load, redirects included, so the bar can reappear after a page has
	     * been shown.
	     */
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	
	    	progressBar.setVisibility(View.VISIBLE);
	    	view.setVisibility(View.INVISIBLE);

	        super.onPageStarted(view, url, favicon);

	    }

	    public void onPageFinished(WebView view, String url) {
	    	
	    	progressBar.setVisibility(View.GONE);
	    	view.setVisibility(View.VISIBLE);

	        super.onPageFinished(view, url);

	    }
	    /**
	     * Leaves the error to the default WebViewClient handling, which cancels the request on a
	     * certificate error.
	     */
	    @Override
	    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
	        
	        super.onReceivedSslError(view, handler, error);
	    }
	}
}
