// Stand-in for the Firebase Cloud Messaging service, which can't be had. Written from the app's
// subclass, which overrides onMessageReceived(RemoteMessage). Nothing delivers messages here: a
// test calls onMessageReceived on the service with a RemoteMessage built from a data map.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
