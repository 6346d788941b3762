/*
 * Stores and reads the camera flash mode as a string in a private preferences file. When nothing
 * is stored, it reads back as auto.
 */
package com.almelio;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

/**
 * Holds Flash Config Values
 */
public class CameraPrefs {

    /**
     * A string saved by setFlashMode comes back unchanged; the value is not checked against the
     * modes the camera supports.
     */
    protected static String getFlashMode(Context context) {

        SharedPreferences prefs = getPreferences(context);

        if( prefs != null )
            return prefs.getString("squarecamera__flash_mode", Camera.Parameters.FLASH_MODE_AUTO);

        return Camera.Parameters.FLASH_MODE_AUTO;
    }

    protected static void setFlashMode(Context context, String mode) {

        SharedPreferences prefs = getPreferences(context);

        if( prefs != null ) {

            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("squarecamera__flash_mode", mode);
            // apply saves in the background and reports no errors.
            edit.apply();
        }
    }

    private static SharedPreferences getPreferences(Context context) {

        return context.getSharedPreferences("com.almelio", Context.MODE_PRIVATE);
    }
}
