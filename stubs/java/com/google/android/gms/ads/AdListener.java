// Stand-in for the AdMob ad listener, which can't be had. Written from the app's callers, which
// override these callbacks and call super: every callback does nothing by default.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
