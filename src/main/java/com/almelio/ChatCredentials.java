package com.almelio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server user id stored in "MeriProfile" when the profile is loaded.
 */
public class ChatCredentials {

    private final SharedPreferences profilePrefs;

    public ChatCredentials(Context context) {
        profilePrefs = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
    }

    /**
     * Null when no user id has been stored yet.
     */
    public String getUserId() {
        return profilePrefs.getString("u_id", null);
    }

    public void clearCredentials() {
        profilePrefs.edit().remove("u_id").commit();
    }
}
