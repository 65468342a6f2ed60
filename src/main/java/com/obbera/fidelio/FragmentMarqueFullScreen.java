/*
 * Shows the product image named by FicheProduitFragment.ImgProduit on a full screen. Tapping
 * either the image or the back button returns to the previous screen, but only while
 * BaseActivity.detail is true; otherwise the tap does nothing.
 */
package com.obbera.fidelio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obbera.common.BaseActivity;
import com.obbera.common.BaseFragment;
import com.obbera.common.ImageLoader;
import com.obbera.common.image.UrlImageViewHelper;
import com.zenlenor.pushlibrary.utils.ImageViewHelperCallback;

public class FragmentMarqueFullScreen extends BaseFragment implements
		View.OnClickListener {

	public static FragmentMarqueFullScreen fragmentPub = null;
	private ProgressBar bar;
	private ImageView viewImg;
	private Button back;
	ImageLoader mLoader;
	LinearLayout Lback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity.pause = false;
		View v = inflater.inflate(R.layout.fragment_imgfullscreen, container,
				false);
		viewImg = (ImageView) v.findViewById(R.id.imageFull);
		viewImg.setOnClickListener(this);
		back = (Button) v.findViewById(R.id.imageback);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back navigation happens only while BaseActivity.detail is true.
				if (BaseActivity.detail) {
					getActivity().onBackPressed();
					BaseActivity.detail = true;
				}
			}
		});
		mLoader = new ImageLoader(getActivity(), 200, R.raw.mykeystore);

		// An empty ImgProduit skips loading, so the layout's own image stays. Otherwise the image
		// loads from that URL with default_wd_icon as its placeholder, and the callback ignores
		// whether loading succeeded.
		if (!FicheProduitFragment.ImgProduit.equalsIgnoreCase(""))
			UrlImageViewHelper.setUrlDrawable(viewImg, FicheProduitFragment.ImgProduit, R.drawable.default_wd_icon,
					new ImageViewHelperCallback() {
						@Override
						public void onFinished(boolean success) {
						}
					});
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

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
		// Only R.id.imageFull is handled, under the same detail rule as the back button.
		switch (v.getId()) {
		case R.id.imageFull:

			if (BaseActivity.detail) {
				getActivity().onBackPressed();
				BaseActivity.detail = true;
			}
			break;

		}
	}

}
