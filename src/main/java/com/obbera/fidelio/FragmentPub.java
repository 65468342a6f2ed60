/*
 * Full-screen WebView that loads the payment page, the recharge page, or the banner link
 * Pub_Adapter.url. FragmentPaiment's static flags choose the page, with payment checked first. The
 * header reads "Chargement ..." until a title is set. bnt_envoi opens the banner link in an
 * outside app, but it is hidden for payment and recharge. Each page is hidden while loading and
 * shown once finished, and links are followed inside the same view. Both the header back and
 * onDestroy clear the flags so the next FragmentPub falls back to the banner link.
 */
package com.obbera.fidelio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;
import com.obbera.common.Pub_Adapter;

public class FragmentPub extends BaseFragment implements View.OnClickListener {
	private WebView viewPub;
	private TextView bar;
	boolean Header = false;
	private String titre;

	private int pro;
	public static FragmentPub fragmentPub = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity.pause = false;
		View v = inflater.inflate(R.layout.fragment_pub, container, false);

		Bundle args = getArguments();
		try {
			// With no arguments, args is null and the exception is swallowed, leaving titre null
			// so the default title is used.
			titre = args.getString("titre");

		} catch (Exception e) {

		}

		FlurryAgent.onEvent("Pub - Pub");
		MainActivity.txtChargementCata.setVisibility(View.GONE);

		BaseActivity.mHeaderTitle.setText("Chargement ...");

		// The static field receives a new, separate FragmentPub, not this instance.
		fragmentPub = new FragmentPub();
        BaseActivity.buttonFilter.setVisibility(View.GONE);
    	BaseActivity.bnt_envoi.setVisibility(View.GONE);
        BaseActivity.MENU.setBackgroundResource(R.drawable.header_back_btn_bg);
		BaseActivity.MENU.setClickable(false);

		// bnt_envoi is shown again right after being hidden above. It ends up visible unless a
		// payment or recharge branch below hides it.
		BaseActivity.bnt_envoi.setVisibility(View.VISIBLE);
		BaseActivity.bnt_envoi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The banner link opens outside the app only while BaseActivity.detail is true.
				if (BaseActivity.detail) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(Pub_Adapter.url));
					startActivity(intent);
				}
			}
		});

		bar = (TextView) v.findViewById(R.id.progressBarPub);
		viewPub = (WebView) v.findViewById(R.id.webViewPub);
		BaseActivity.rt.setVisibility(View.VISIBLE);
		BaseActivity.rt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears both flags before going back, so a later FragmentPub does not reopen the
				// payment or recharge page.
				FragmentPaiment.paiment = false;
				FragmentPaiment.Recharage = false;
				Header = false;
				viewPub.setVisibility(View.GONE);

				getActivity().onBackPressed();

			}
		});

		viewPub.setWebViewClient(new myWebClient());
        viewPub.getSettings().setJavaScriptEnabled(true);
		viewPub.getSettings().setUserAgentString("Android");
		viewPub.setWebChromeClient(new WebChromeClient() {

			// Header turns true on the first progress report. The bar label is hidden at 100 and
			// is not shown again for later pages.
			public void onProgressChanged(WebView view, int newProgress) {

				Header = true;
				pro = newProgress;

				if (pro == 100) {
					bar.setVisibility(View.GONE);

				}

			}
		});

		// If both flags are set, the payment page loads and the recharge branch is skipped.
		if (FragmentPaiment.paiment) {
			BaseActivity.bnt_envoi.setVisibility(View.GONE);
			viewPub.loadUrl("https://payment.example/pel_mobile.jsp");
			
			if (titre != null)
				BaseActivity.mHeaderTitle.setText(titre);
			else
				BaseActivity.mHeaderTitle.setText("Paiement et Recharge");
			
		} else if (FragmentPaiment.Recharage) {
			BaseActivity.bnt_envoi.setVisibility(View.GONE);

			if (titre != null)
				BaseActivity.mHeaderTitle.setText(titre);
			else
				BaseActivity.mHeaderTitle.setText("Paiement et Recharge");
			
			viewPub.loadUrl("https://payment.example/recharge/pel_recharge.jsp");
		} else {
			viewPub.loadUrl(Pub_Adapter.url);
		}

		// Focus is requested on press and release so inputs inside the page can take focus.
		// Returning false lets the WebView still handle the touch itself.
		viewPub.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus())
						v.requestFocus();
					break;
				}
				return false;
			}
		});
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public class myWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The view hides at the start of every page load, including followed links, and
			// reappears only in onPageFinished. A page that never finishes leaves it invisible.
			view.setVisibility(View.INVISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView, and returning true stops the default
			// handling from running as well.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(final WebView view,
				final SslErrorHandler handler, SslError error) {
			// Pages with an invalid certificate are never loaded.
			handler.cancel();
		}
	}

	@Override
	public void setUpLayout() {
		super.setUpLayout();
	}

	public void setUpLayout(int size) {
		getActivity().getLayoutInflater();
	}

    @Override
    public void onClick(View v) {

    }

	@Override
	public void onDestroy() {
		// The system Back clears both flags too, as the header's back does.
		FragmentPaiment.paiment = false;
		FragmentPaiment.Recharage = false;
		super.onDestroy();
	}

    @Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), getString(R.string.code_flurry));
		FlurryAgent.setContinueSessionMillis(10000);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

}
