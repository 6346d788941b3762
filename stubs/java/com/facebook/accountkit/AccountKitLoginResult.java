// Stand-in for the Facebook Account Kit login result (read from an Intent extra, so Parcelable),
// which can't be had. Written from the app's callers: getError(), wasCancelled(), getAccessToken().
package com.facebook.accountkit;

import android.os.Parcelable;

public interface AccountKitLoginResult extends Parcelable {

    AccountKitError getError();

    boolean wasCancelled();

    AccessToken getAccessToken();
}
