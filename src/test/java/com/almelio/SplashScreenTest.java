/*
 * Tests the SplashScreen start-up path. The launcher opens it, it asks for a Google account and
 * then for fine location, and it routes to home, the blocked screen or the reactivation screen by
 * the server state. Failures show toasts: an offline device and a block check with no usable
 * answer. The first-start test follows a new user from "New User" to "Active User". That change
 * happens only once the home screen runs bound to the chat service.
 */
package com.almelio;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.almelio.Chat.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import static com.almelio.AccountSupport.requested;
import static com.almelio.AccountSupport.started;
import static com.almelio.AccountSupport.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SplashScreenTest {

    @Test
    public void launcherShowsSplashAndAsksForAccount() {
        // Confirms the manifest's launcher activity really is SplashScreen rather than relying on
        // the class name alone.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progress).getVisibility());
        Intent picker = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertNotNull(picker);
        // The account picker is asked for by action string, so Robolectric needs no Play services
        // to see the request.
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.getAction());
    }

    @Test
    public void firstStartWithChosenAccountReachesHomeAndRegisters() {
        Application app = RuntimeEnvironment.getApplication();
        String email = "f" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent picker = shadowOf(splash).getNextStartedActivityForResult().intent;
        // Feeds the chosen Google account back to the splash screen, which must save its name as
        // the signed-in email.
        shadowOf(splash).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, email).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        assertEquals(email, new PreferenceStore(app).getEmail());

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not call the permission callback by itself. The test grants the
        // permission, then calls the handler directly with request code 112 and a granted result.
        splash.onRequestPermissionsResult(112, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(email.replace("@", "_").replace(".", "-"),
                PreferenceManager.getDefaultSharedPreferences(app).getString("ejabber_u_name", ""));

        Intent home = started(splash, Main_new_listing.class);
        assertEquals("1", home.getStringExtra("Visible"));
        // The buylead and block-check requests go out after home is started, so the first one is
        // polled. At this point the user is still "New User".
        TestSupport.waitFor("buylead", () -> requested("buylead.php", email));
        assertTrue(requested("block_user_v39.php", email));
        assertEquals("New User", state(email));

        // The host binds the home screen to the chat service it starts.
        MyService chat = Robolectric.buildService(MyService.class).create().get();
        // Routes the home screen's bindService call to this service's binder. Without it the bind
        // would have nothing to connect to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), chat.onBind(null));
        Robolectric.buildActivity(Main_new_listing.class, home).setup();
        // Registration through user_app_new.php happens only once home is running. It is what
        // turns the state into "Active User".
        TestSupport.waitFor("registration", () -> requested("user_app_new.php", email));
        assertEquals("Active User", state(email));
    }

    private static SplashScreen start(String email, String serverState) {
        // Sets the user's server state before each start, so one signed-in user can be routed to
        // different screens in turn.
        TestSupport.server("standin/user", "email", email, "state", serverState);
        return AccountSupport.startApp();
    }

    @Test
    public void blockedAndDeactivatedUsersGetTheirScreens() {
        String email = TestSupport.signIn();
        started(start(email, "blocked"), Blocked_User.class);
        started(start(email, "deactivated"), Reactivate_Account.class);
    }

    @Test
    public void offlineStartSaysCheckConnection() {
        String email = TestSupport.signIn();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the splash screen checks the
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start(email, "active");
        assertEquals("Please check your Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockCheckWithNoAnswerSaysServerIsNotResponding() {
        TestSupport.signIn();
        // Status 0 stands for no answer at all, and 500 for a server error. Both must give the
        // same toast.
        for (int status : new int[]{0, 500}) {
            // Clears the toast from the previous pass, so the wait below cannot succeed on an old
            // message.
            ShadowToast.reset();
            TestSupport.apiFails(status);
            try {
                AccountSupport.startApp();
                TestSupport.waitFor("the failure told (" + status + ")", () ->
                        "Server is not responding. Please try again after some time.".equals(ShadowToast.getTextOfLatestToast()));
            } finally {
                // Restoring the API inside finally keeps a failed pass from leaving later tests
                // with a broken server.
                TestSupport.apiRestored();
            }
        }
    }
}
