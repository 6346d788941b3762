// Stand-in for the AdMob SDK entry point (play-services-ads), which can't be had. Written from the
// app's callers; there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
