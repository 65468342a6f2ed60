package com.obbera.ws;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.obbera.fidelio.ApplicationContext;

/**
 * A single shared instance, created on the first getInstance call. It registers itself for
 * location updates, and onLocationChanged overwrites the public location field.
 */
public class LocationCriteria implements LocationListener {
	
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;//1 minutes
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

	private static LocationCriteria instance = null;

	public Location location;

	private LocationCriteria()
	{

	}

	public static LocationCriteria getInstance() {

		if(instance==null)
		{
			instance = new LocationCriteria();
		}

		return instance;
	}

	public void getLocationWithCriteria() 
	{
		LocationManager locationManager = (LocationManager) ApplicationContext.getContext().getSystemService(Context.LOCATION_SERVICE);

		String provider = getProviderName();
		// No enabled provider matches: there is nothing to listen to, and location is kept.
		if (provider == null) {
			return;
		}

		// Updates arrive at most once a minute, and only after at least 10 m of movement.
		locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

		location = new Location(provider);

		// A zero latitude or longitude counts as no fix. It is replaced by the provider's last
		// known location when one exists.
		if(location.getLatitude()==0 || location.getLongitude()==0)
		{
			Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
			
			if(lastKnownLocation!=null)
			{
				location = lastKnownLocation;
			}
		}
	}

	private String getProviderName() {
		LocationManager locationManager = (LocationManager) ApplicationContext.getContext().getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();

		criteria.setPowerRequirement(Criteria.POWER_LOW); // Chose your desired power consumption level.
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // Choose your accuracy requirement.
		criteria.setCostAllowed(true); // Choose if you want to allow for 'cost' to be involved with the data download. (NB: Using 3G or GPRS networks can add cost to the users bill irrespective of your own app download size cost).

		// Passing true limits the choice to enabled providers. The result is null when none
		// matches the criteria.
		String provider = locationManager.getBestProvider(criteria, true);

		return provider;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		Log.i("UpdatedLocation", "onLocationChanged : " + this.location.getLatitude() + "/" + this.location.getLongitude());
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
