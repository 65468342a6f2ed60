/*
 * Turns off every provider on Robolectric's LocationManager, asks the shared LocationCriteria
 * instance for a location, and checks that its location field stays null. The providers are
 * switched off before the request, so there is no provider it could read a fix from.
 */
package com.obbera.ws;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.location.LocationManager;

/** Asking for the location when every provider is off. */
@RunWith(RobolectricTestRunner.class)
public class LocationCriteriaTest {

	@Test
	public void noEnabledProviderLeavesTheLocationUnset() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getAllProviders())
			shadowOf(manager).setProviderEnabled(provider, false);
		LocationCriteria.getInstance().getLocationWithCriteria();
		assertNull(LocationCriteria.getInstance().location);
	}
}
