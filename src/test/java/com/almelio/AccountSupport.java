package com.almelio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/** What the start, account and profile tests share: the screens an activity starts and what the server holds. */
final class AccountSupport {

    private AccountSupport() {
    }

    /** Waits until the activity has started the screen, and returns the Intent it started it with. */
    static Intent started(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        TestSupport.waitFor(screen.getSimpleName() + " started", () -> {
            for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null && found[0] == null;
                 next = shadowOf(activity).getNextStartedActivity())
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
                    found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the app again with the stored account and the location permission granted, as each start after the first. */
    static SplashScreen startApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    /** A user the server knows, signed in on the device. */
    static String registeredUser() {
        String email = TestSupport.signIn();
        TestSupport.server("user_app_new.php", "email", email);
        return email;
    }

    /** Another user the server knows, by name. */
    static String user(String name) {
        String email = "s" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        TestSupport.server("user_app_new.php", "email", email);
        TestSupport.server("profile_edit_v64.php", "email", email, "name", name);
        return email;
    }

    /** Taps the view that changes the picture, picks the source (0 gallery, 1 camera) in the chooser, and returns the Intent sent there. */
    static Intent pick(Activity activity, int view, int source) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's shared storage holds the public Pictures folder, as the app's FileProvider paths expect.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        activity.findViewById(view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** True when the server has had a request to the path that names the email. */
    static boolean requested(String path, String email) {
        return TestSupport.server("standin/records", "list", "requests", "path", path).contains(email);
    }

    /** The server's word on the user: "New User", "Active User", "Blocked User" or "Deactivated User". */
    static String state(String email) {
        try {
            return new JSONObject(TestSupport.server("block_user_v39.php", "email", email)).getString("message");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The user as the server knows them: its profile record. */
    static JSONObject profile(String email) {
        try {
            return new JSONObject(TestSupport.server("profile_edit_v64.php", "email", email));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
