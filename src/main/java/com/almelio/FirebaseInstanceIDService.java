/*
 * Handles Firebase instance ID token refreshes: on each refresh it fetches the current token and
 * logs, under the tag "token", only whether a token was present.
 */
package com.almelio;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseInstanceIDService";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // the token itself is not written to the log
        Log.e("token", "sendRegistrationToServer: " + (token != null ? "token received" : "no token"));
    }
}
