/*
 * Gets a device location from the LocationManager. It uses the network provider's last known fix
 * and, only when that gives none, the GPS provider's, keeping the result in lastLocation and the
 * static latitude and longitude. The constructor runs refreshLocation at once, so a fix may exist
 * right after construction. resolveAddress reverse-geocodes the coordinates into static address
 * fields for the address getters. All coordinate and address getters return "Unknown" while
 * lastLocation is null.
 */
package com.almelio;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import java.util.List;
import java.util.Locale;

public class GpsTracker extends Service implements LocationListener {

	private final Context context;
	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;
	private boolean locationAvailable = false;
	private Location lastLocation;
	/**
	 * Static, so these coordinates and the address fields below are shared by every instance and
	 * keep whatever any instance last wrote.
	 */
	public static double latitude, longitude;
	private String unknownValue = "Unknown";
	protected LocationManager locationManager;
	public static String featureName, addressLine, subLocality, locality, adminArea,
			postalCode, countryName;

	public GpsTracker(Context context) {
		this.context = context;
		refreshLocation();
	}

	public Location refreshLocation() {
		try {
			locationManager = (LocationManager) context
					.getSystemService(LOCATION_SERVICE);
			gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			networkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// Set true when either provider is enabled; later calls on the same instance never
			// reset it to false.
			if (gpsEnabled || networkEnabled)
				locationAvailable = true;
			if (networkEnabled) {
				// Registers this as listener with 60000 ms minimum time and 10 m minimum distance;
				// onLocationChanged only removes it again, so only the cached last-known fix is ever used.
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 60000, 10, this);
				if (locationManager != null) {
					lastLocation = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (lastLocation != null) {
						latitude = lastLocation.getLatitude();
						longitude = lastLocation.getLongitude();
					}
				}
			}
			// GPS is consulted only while lastLocation is still null after the network step,
			// including when the network provider is disabled.
			if (gpsEnabled && lastLocation == null) {
				locationManager
						.requestLocationUpdates(LocationManager.GPS_PROVIDER,
								60000, 10, this);
				if (locationManager != null) {
					lastLocation = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (lastLocation != null) {
						latitude = lastLocation.getLatitude();
						longitude = lastLocation.getLongitude();
					}
				}
			}
		} catch (Exception e) {

		}
		// Exceptions in the lookup are swallowed, so this returns whatever lastLocation held at
		// that point, possibly null.
		return lastLocation;
	}

	public String getLatitudeString() {
		if (lastLocation == null) {
			return unknownValue;
		}
		// Also writes the fix back to the static field; concatenating with "" gives Double's text
		// form, so 12.5 becomes "12.5".
		latitude = lastLocation.getLatitude();
		return latitude + "";
	}

	public String getLongitudeString() {
		if (lastLocation == null) {
			return unknownValue;
		}
		longitude = lastLocation.getLongitude();
		return longitude + "";
	}

	public boolean isLocationAvailable() {
		return locationAvailable;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Not cancelable, so the user must pick a button; Cancel goes on to loadAccountInfo when the
	 * context is a SplashScreen.
	 */
	public void showLocationSettingsDialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("Enable Location");
		dialog.setMessage("GPS is not enabled. Do you want to go to the settings menu?");
		dialog.setIcon(R.drawable.loc_settings);
		dialog.setPositiveButton("Settings", new OpenSettingsListener());
		dialog.setNegativeButton("Cancel", new CancelDialogListener());
		dialog.setCancelable(false);
		dialog.show();
	}

	class OpenSettingsListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {

			context.startActivity(new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
	}

	class CancelDialogListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			if (context instanceof SplashScreen)
				((SplashScreen) context).loadAccountInfo();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		locationManager.removeUpdates(this);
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

	/**
	 * Geocodes the static latitude and longitude, which match lastLocation after refreshLocation
	 * but may since have been overwritten by another instance, and asks for at most one result.
	 */
	public void resolveAddress() {
		Geocoder g = new Geocoder(context, Locale.ENGLISH);
		try {
			if (lastLocation != null) {
				List<Address> addresses = g.getFromLocation(latitude,
						longitude, 1);
				// An empty result list throws here, and the catch leaves every address field at
				// its earlier value.
				featureName = addresses.get(0).getFeatureName();
				addressLine = addresses.get(0).getAddressLine(0);
				subLocality = addresses.get(0).getSubLocality();
				locality = addresses.get(0).getLocality();
				adminArea = addresses.get(0).getAdminArea();
				postalCode = addresses.get(0).getPostalCode();
				countryName = addresses.get(0).getCountryName();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * With a fix this returns the static field as is; it stays null until resolveAddress succeeds.
	 * The other address getters below follow the same rule.
	 */
	public String getFeatureName() {
		if (lastLocation != null) {
			return featureName;
		}
		return unknownValue;
	}

	public String getAddressLine() {
		if (lastLocation != null) {
			return addressLine;
		}
		return unknownValue;
	}

	public String getSubLocality() {
		if (lastLocation != null) {
			return subLocality;
		}
		return unknownValue;
	}

	public String getLocality() {
		if (lastLocation != null) {
			return locality;
		}
		return unknownValue;
	}

	public String getAdminArea() {
		if (lastLocation != null) {
			return adminArea;
		}
		return unknownValue;
	}

	public String getPostalCode() {
		if (lastLocation != null) {
			return postalCode;
		}
		return unknownValue;
	}

	public String getCountryName() {
		if (lastLocation != null) {
			return countryName;
		}
		return unknownValue;
	}
}
