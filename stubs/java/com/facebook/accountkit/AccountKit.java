// Stand-in for Facebook Account Kit (discontinued), which can't be had. Written from the app's
// callers: getCurrentAccount(callback). There is never a signed-in Account Kit account here, so the
// callback always gets onError.
package com.facebook.accountkit;

public final class AccountKit {

    private AccountKit() {
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        callback.onError(new AccountKitError(AccountKitError.Type.NOT_AVAILABLE));
    }
}
