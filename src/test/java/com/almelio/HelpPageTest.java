/*
 * Drives Help_Page. The first test checks that three web views hold their string texts and that
 * the tabs switch sections. It then waits for the screen to copy the server profile into the
 * MeriProfile preferences. The second test follows the flash button through a permission request
 * to the camera screen.
 */
package com.almelio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HelpPageTest {

    /**
     * Reads the HTML last loaded into the WebView through its Robolectric shadow and checks it
     * contains the given string resource's text.
     */
    private static void assertShows(Help_Page help, int webView, int text) {
        assertTrue(shadowOf((WebView) help.findViewById(webView)).getLastLoadDataWithBaseURL().data.contains(help.getString(text)));
    }

    @Test
    public void showsHelpPrivacyAndTermsAndRefreshesTheUserInfo() {
        Context app = RuntimeEnvironment.getApplication();
        String email = AccountSupport.registeredUser();
        // The server profile is set before the screen opens, so the refresh below can only pass
        // with these values.
        TestSupport.server("profile_edit_v64.php", "email", email, "name", "Asha", "mobile", "9876543210");
        Help_Page help = Robolectric.buildActivity(Help_Page.class,
                new Intent(app, Help_Page.class).putExtra("multi", "1")).setup().get();
        assertShows(help, R.id.help, R.string.help);
        assertShows(help, R.id.pp1, R.string.pp);
        assertShows(help, R.id.tou1, R.string.tou);
        // Tapping pp hides the help section and shows for_pp1.
        help.findViewById(R.id.pp).performClick();
        assertEquals(View.GONE, help.findViewById(R.id.for_help).getVisibility());
        assertEquals(View.VISIBLE, help.findViewById(R.id.for_pp1).getVisibility());
        help.findViewById(R.id.tou).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.for_tou1).getVisibility());

        SharedPreferences profile = app.getSharedPreferences("MeriProfile", 0);
        // The profile arrives asynchronously; the mobile is then stored twice, prefixed "+91-"
        // under u_mobile and bare under smobile.
        TestSupport.waitFor("the user info", () -> profile.getString("u_name", "").equals("Asha"));
        assertEquals("+91-9876543210", profile.getString("u_mobile", ""));
        assertEquals("9876543210", profile.getString("smobile", ""));
        assertTrue(app.getSharedPreferences("SessionTable", 0).getBoolean("isLoggedIn", false));
    }

    @Test
    public void grantedPermissionsOpenTheCameraForACompletedProfile() {
        Context app = RuntimeEnvironment.getApplication();
        AccountSupport.registeredUser();
        // The static field is cleared so a value left by another test cannot alter the path taken.
        Help_Page.secretId = null;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("u_name", "not null").commit();
        Help_Page help = Robolectric.buildActivity(Help_Page.class,
                new Intent(app, Help_Page.class).putExtra("multi", "1")).setup().get();
        help.findViewById(R.id.flash).performClick();
        // Whatever permissions the click requested are granted and replayed to the callback with
        // code 11; new int[n] is all zeros, which equals PERMISSION_GRANTED.
        String[] asked = shadowOf(help).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        help.onRequestPermissionsResult(11, asked, new int[asked.length]);
        AccountSupport.started(help, CameraActivity.class);
    }
}
