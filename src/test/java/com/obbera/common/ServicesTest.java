package com.obbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.widget.WebDialog;
import com.obbera.fidelio.DashboardFragmentTest;
import com.obbera.fidelio.Device;
import com.obbera.fidelio.MainActivity;
import com.obbera.fidelio.R;

/** Action 2 of a widget: the share pop-up of Services.popUpPartage. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@Test
	public void shareOpensEachChannelWithTheOfferTexts() {
		Device.install();
		Application app = RuntimeEnvironment.getApplication();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		DashboardFragmentTest.waitForTitles(a, DashboardFragmentTest.SERVER);
		ListView lv = DashboardFragmentTest.list(a);
		ListAdapter rows = DashboardFragmentTest.widgets(lv);
		View catalogue = rows.getView(0, null, lv);

		catalogue.findViewById(R.id.action2).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(View.GONE, d.findViewById(R.id.whatsAppRL).getVisibility());
		d.findViewById(R.id.smsRL).performClick();
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("Catalogue Fidelio.\n\u00c9changez vos points", sms.getStringExtra("sms_body"));
		assertTrue(!d.isShowing());

		catalogue.findViewById(R.id.action2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mailRL).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Catalogue Fidelio.\n\u00c9changez vos points", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("D\u00e9couvrez le Catalogue Fidelio : https://play.google.com/store/apps/details?id=com.obbera.fidelio&referrer=catalogue",
				mail.getStringExtra(Intent.EXTRA_TEXT));

		catalogue.findViewById(R.id.action2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.twitterRL).performClick();
		Intent tweet = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertTrue(tweet.getDataString(), tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text=Catalogue Fidelio.\n\u00c9changez vos points.\nD\u00e9couvrez le sur : "));

		catalogue.findViewById(R.id.action2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.facebookRL).performClick();
		// No Facebook app here: the web feed dialog opens.
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		shadowOf(app.getPackageManager()).installPackage(whatsapp);
		catalogue.findViewById(R.id.action2).performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, d.findViewById(R.id.whatsAppRL).getVisibility());
		d.findViewById(R.id.whatsAppRL).performClick();
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", share.getPackage());
		assertEquals("Catalogue Fidelio.\n\u00c9changez vos points.\nD\u00e9couvrez le Catalogue Fidelio : "
				+ "https://play.google.com/store/apps/details?id=com.obbera.fidelio&referrer=catalogue", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
