// Stand-in for the Firebase Instance ID service, which can't be had. Written from the app's
// subclass, which overrides onTokenRefresh() and calls super. Nothing refreshes a token here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
