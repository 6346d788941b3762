/*
 * Ties an XMPP session to the service's lifetime: onCreate reads the user name stored under
 * "ejabber_u_name" in default preferences, gets the XmppManager instance for it and connects, and
 * onDestroy disconnects. The instance and the user name are static, so other classes reach the
 * connection through xmppConnection. onStartCommand returns START_NOT_STICKY, so the system does
 * not recreate the service after killing it.
 */
package com.almelio.Chat;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class MyService extends Service {

    public static XmppManager xmppConnection;
    public static boolean serviceRunning = false;
    private static String username;
    String defaultValue = "";
    SharedPreferences prefs;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<MyService>(this);
    }
   
    @Override
    public void onCreate() {
    	
        super.onCreate();
        prefs = PreferenceManager
                .getDefaultSharedPreferences(MyService.this);
        username = prefs.getString("ejabber_u_name", "0");
        xmppConnection = XmppManager.getInstance(this, "shop.example", username, "password");
        xmppConnection.connect("onCreate");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        xmppConnection.connection.disconnect();
       
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
