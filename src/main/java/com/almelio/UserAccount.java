/*
 * Adds read-only device and app details to GpsTracker, each read at call time from the stored
 * context, the Build constants or a system service.
 */
package com.almelio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * GpsTracker (location state and the "Enable Location" dialog) plus the device details sent
 * with the account.
 */
public class UserAccount extends GpsTracker {

    private final Context context;

    public UserAccount(Context context) {
        super(context);
        this.context = context;
    }

    public String getAndroidId() {
        // The secure-settings device identifier, which can change after a factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getAppVersion() {
        try {
            // versionName from the manifest; any lookup failure gives an empty string instead of
            // an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public String getCountryCode() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // ISO country code of the registered network; it can be empty, for example with no network
        // registration.
        return telephonyManager.getNetworkCountryIso();
    }

    public String getNetworkType() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // Type name of the active network, such as WIFI or MOBILE; empty when no network is
        // active.
        return activeNetwork != null ? activeNetwork.getTypeName() : "";
    }

    public String getSimOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Carrier name read from the SIM; empty when no SIM is ready.
        return telephonyManager.getSimOperatorName();
    }
}
