/*
 * Reverse-geocodes a Location passed in the intent and reports the outcome to a ResultReceiver
 * also passed in the intent. Requests run one after another on the IntentService worker thread.
 * The code sent says what happened: 0 for no location, 1 for no address, 2 for success. On success
 * the address fields are flattened into a single string under "address_result".
 */
package com.almelio;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GetAddressIntentService extends IntentService {
    /**
     * Set again from each request's "add_receiver" extra before sendResult can be called.
     */
    private ResultReceiver receiver;

    /**
     * latitude and longitude hold the coordinates of the last address found and stay unchanged
     * when a lookup fails.
     */
    public double latitude;

    public  double longitude;


    public GetAddressIntentService() {
        super("GetAddressIntentService");
    }

    /**
     * This array is reused across requests, and every success overwrites all nine slots.
     */
    String[] addressParts = new String[9];

    private void sendResult(int message, String result) {
        Bundle bundle = new Bundle();
        bundle.putString("address_result", result);
        receiver.send(message, bundle);

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Geocoder geocoder = null;
        // Without a receiver there is nowhere to report to, so the request is dropped without a
        // result.
        receiver = intent.getParcelableExtra("add_receiver");

        if (receiver == null) {
            Log.e("GetAddressIntentService", "No receiver, not processing the request further");
            return;
        }

        Location location = intent.getParcelableExtra("add_location");

        if (location == null) {
            sendResult(0, "No location, can't go further without location");
            return;
        }

        geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> addresses = null;
        try
        {
            // Only one candidate is requested, and any failure, including no network or no
            // geocoder backend, leaves addresses null.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        }
        catch (Exception ioException) {
            Log.e("", "Error in getting address for the location");
        }
        if (addresses == null || addresses.size() == 0) {
            sendResult(1, "No address found for the location");
        } else {
            Address address = addresses.get(0);
            StringBuffer addressDetails = new StringBuffer();
            latitude  = address.getLatitude();
            longitude  = address.getLongitude();


            // Each part gets a "_And_" suffix, so a latitude of 12.5 becomes "12.5_And_". A
            // missing Address field is written by String.valueOf as "null_And_".
            addressParts[0] = String.valueOf(latitude).concat("_And_");
            addressParts[1] = String.valueOf(longitude).concat("_And_");


            addressParts[2] =  String.valueOf(address.getFeatureName()).concat("_And_");


            addressParts[3] =  String.valueOf(address.getSubLocality()).concat("_And_");
            addressParts[4] =   String.valueOf(address.getLocality()).concat("_And_");
            addressParts[5] =  String.valueOf(address.getAddressLine(0)).concat("_And_");
            addressParts[6] =   String.valueOf(address.getAdminArea()).concat("_And_");
            addressParts[7] = String.valueOf(address.getCountryName()).concat("_And_");
            addressParts[8] =   String.valueOf(address.getPostalCode()).concat("_And_");



            // Arrays.toString wraps the nine parts in brackets and joins them with ", ", giving
            // "[12.5_And_, 77.6_And_, ...]".
            sendResult(2, Arrays.toString(addressParts));
        }
    }


}
