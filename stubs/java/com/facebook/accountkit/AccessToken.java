// Stand-in for a Facebook Account Kit access token, which can't be had. Written from the app's
// callers: getAccountId().
package com.facebook.accountkit;

public class AccessToken {

    private final String accountId;

    public AccessToken(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
