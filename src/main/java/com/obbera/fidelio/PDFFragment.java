/*
 * Displays a remote document whose address comes from the "url" argument, by loading it in a
 * WebView through an online document viewer. While each page loads, a progress bar replaces the
 * WebView. init also hides several buttons in the fragment's own layout and switches the shared
 * BaseActivity header to back mode, with the rt control calling onBackPressed.
 */
package com.obbera.fidelio;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obbera.common.BaseActivity;

public class PDFFragment extends Fragment{
	 
    private View mView;
     
    ProgressBar progressBar;
     
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
         
        super.onCreateView(inflater, container, savedInstanceState);
         
        // Inflated without a parent, so layout parameters from a container are not applied to the
        // root.
        mView = inflater.inflate(R.layout.fragment_pdf, null);
 
        // init needs mView, so it must run after the inflate.
        init();

        return mView;
    }
     
    public void init() {
        // The fragment must be created with arguments holding "url"; without arguments
        // getArguments() returns null and this line throws.
        String url = getArguments().getString("url");
        progressBar = (ProgressBar) mView.findViewById(R.id.pdf_progressBar);
        WebView webView = (WebView) mView.findViewById(R.id.pdfWebView);
        webView.setWebViewClient(new myWebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The document address is added to the viewer address as the url query parameter, as
        // given.
        webView.loadUrl( "https://docs.google.com/a/company.example/viewer?embedded=false&url="  +url);


        // These ids are looked up in this fragment's layout, not in the activity header.
        mView.findViewById(R.id.menuBtn).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.imaRt).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.button2).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.bnt_envoi).setVisibility(View.INVISIBLE);

        MainActivity.txtChargementCata.setVisibility(View.GONE);
        BaseActivity.MENU.setBackgroundResource(R.drawable.header_back_btn_bg);
        BaseActivity.MENU.setClickable(false);
        BaseActivity.Retour.setVisibility(View.GONE);

        BaseActivity.rt.setVisibility(View.VISIBLE);

        BaseActivity.rt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // There is no null check, so a click after detachment would throw.
                getActivity().onBackPressed();

            }
        });

    }
     
    public class myWebClient extends WebViewClient
    {
        /**
         * The WebView is hidden until onPageFinished shows it again and hides the progress bar.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
            super.onPageStarted(view, url, favicon);
        }
         
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }
        
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load when an SSL error occurs.
            super.onReceivedSslError(view, handler, error);
        }
    }
}
