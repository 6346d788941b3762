/*
 * Shows the show_after_inertial_ad layout and closes the activity after 2000 ms, using a Handler
 * created on the main thread.
 */
package com.almelio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class ShowAfterIntertialAd extends Activity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.show_after_inertial_ad);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ShowAfterIntertialAd.this.finish();
            }
        }, 2000L);
    }
}
