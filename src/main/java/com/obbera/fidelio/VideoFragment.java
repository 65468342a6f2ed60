/*
 * Streams one fixed MP4 address into a VideoView, with a MediaController anchored to it, and
 * starts playback as soon as the view is created. A separate private helper blurs a drawable at
 * half resolution and caches the result as a file beside the app's files directory. It then shows
 * that image scaled to the screen width at 80% opacity. The decoding and blurring run on a
 * background thread, and the image update returns to the UI thread.
 */
package com.obbera.fidelio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Switch;
import android.widget.VideoView;

import com.obbera.common.Blur;
import com.obbera.common.ImageUtils;

import java.io.File;

public class VideoFragment extends Fragment {
	private Switch mSwitch;
	private View headerView;
	private static final int TOP_HEIGHT = 700;
	private ImageView mBlurredImage;
	private ImageView mNormalImage;
	private float alpha;
	View view;

	// save our header or result
	private final static String BLURRED_IMG_PATH = "blurred_image.png";
	private ListView mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_video, container, false);
		
		final Button close=(Button)view.findViewById(R.id.close);
		final VideoView videoView = (VideoView) view.findViewById(R.id.videoView1);

		// set the media controller buttons
		MediaController mediaController = new MediaController(getActivity());
		mediaController.setAnchorView(videoView);
		view.findViewById(R.id.content);
		

		// create a uri for the video
		Uri uri = Uri.parse("http://media.example/clients/pratique/mt.mp4");  

		MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				
			}
		};
		videoView.setOnCompletionListener(completionListener);
		MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				
			}
		};
		videoView.setOnPreparedListener(onPreparedListener);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
			}
		});
		
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(uri);
		videoView.requestFocus();
		// start() is called before the stream is prepared; VideoView keeps the request and begins
		// playing once preparation completes.
		videoView.start();
		return view;
	}
	
	// Methode qui realise le floue
		private void flou() {
		final int screenWidth = ImageUtils.getScreenWidth(getActivity());
		// Declaration Elements de layout
		mBlurredImage = (ImageView) view
				.findViewById(R.id.blurred_image);
		mNormalImage = (ImageView) view.findViewById(R.id.normal_image);
		// getFilesDir() and the file name are joined without a separator. updateView builds the
		// path the same way, so the two must change together.
		final File blurredImage = new File(getActivity().getFilesDir()
				+ BLURRED_IMG_PATH);
		// Verification si l'image existe dans le repertoire
		if (!blurredImage.exists()) {
			// The blur runs only when the cache file is missing. inSampleSize 2 decodes at half
			// width and half height, a quarter of the pixels, before Blur.fastblur is applied with
			// 12.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Taille de l'image
					BitmapFactory.Options options = new BitmapFactory.Options();
					int sampleSize = 2;
					options.inSampleSize = sampleSize;
					// decoder l'image et stocker ses données dans bitmap
					Bitmap bkg = BitmapFactory.decodeResource(getResources(),
							R.drawable.image, options);
					// sauvegarder l'image
					ImageUtils.storeImage(Blur.fastblur(getActivity(), bkg, 12),
							blurredImage);
					// taille de l'image a afficher
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateView(screenWidth);

						}
					});
				}
			}).start();
		} else {
			updateView(screenWidth);
		}
		// Activation de l'image
		alpha = 0.8f;
		mBlurredImage.setAlpha(alpha);
	}

	// redimensionnement de l'image
	private void updateView(int width) {
				// decoder l'image
		Bitmap bitmap = BitmapFactory.decodeFile(getActivity()
				.getFilesDir()
				+ BLURRED_IMG_PATH);
		// The height scales by the same factor as the width, which keeps the aspect ratio: a
		// 400×300 file at width 1080 gives 300*1080/400 = 810.
		int newHeight = (int) ((float) bitmap.getHeight() * width / bitmap.getWidth());
		// Adapter la taille de l'image à la taille de l'ecran
		Bitmap finalBitmap = Bitmap.createScaledBitmap(bitmap, width, newHeight, false);
		// afficher l'image
		mBlurredImage.setImageBitmap(finalBitmap);
	}

}
