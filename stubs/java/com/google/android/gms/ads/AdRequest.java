// Stand-in for the AdMob ad request, which can't be had. Written from the app's callers:
// new AdRequest.Builder().build(). It carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
