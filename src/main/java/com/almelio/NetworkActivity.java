/*
 * Shows the no-connection screen and lets the user retry.
 */
package com.almelio;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

public class NetworkActivity extends AppCompatActivity{


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_no_wifi);

    }

    /**
     * A null active network means there is no connection, so only a toast appears. Otherwise the
     * listing screen starts and this one finishes, which keeps it out of the back stack.
     */
    public void retry(View v){
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        if (mWifi == null) {
            Toast.makeText(getBaseContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
        else{
            startActivity(new Intent(NetworkActivity.this, Main_new_listing.class));
            finish();
        }


    }

}
