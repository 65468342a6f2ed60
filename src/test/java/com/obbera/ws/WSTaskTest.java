/*
 * Points the shared WSTask from getInstance at a path the service lacks, starts getRemoteContent,
 * and polls until the callback's networkCallFailed sets failed. It then checks that the failure
 * was also shown as the "Erreur!" toast.
 */
package com.obbera.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obbera.common.NetworkJobCallBack;
import com.obbera.fidelio.Device;

/** The shared task of getInstance, given its URL and callback by their setters. */
@RunWith(RobolectricTestRunner.class)
public class WSTaskTest {

	/**
	 * Set only by networkCallFailed; the polling loop stops as soon as it turns true.
	 */
	private boolean failed;

	@Test
	public void sharedTaskSendsItsRequestAndShowsAFailure() {
		Device.install();
		WSTask task = WSTask.getInstance(RuntimeEnvironment.getApplication());
		task.setmURL("https://www.service.example/service.php/api/absent");
		task.setmCallBack(new NetworkJobCallBack() {
			public void onBackPressed() {
			}

			public void networkCallStarted() {
			}

			public void networkCallFinished(String response) {
			}

			public void networkCallFailed() {
				failed = true;
			}
		});
		task.getRemoteContent();
		// At most 100 rounds of Device.run(100); if the failure never arrives, the assert below
		// fails the test.
		for (int i = 0; i < 100 && !failed; i++)
			Device.run(100);
		assertTrue(failed);
		assertEquals("Erreur!", ShadowToast.getTextOfLatestToast());
	}
}
