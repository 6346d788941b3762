/*
 * Checks the profile checklist screen. It shows points, email and per-item point labels from
 * stored profile data. Its mobile switch refuses to turn on without a verified number. Its address
 * switch saves and reopens the screen with the new status. The email comes from
 * AccountSupport.registeredUser, the item values from the MeriProfile preferences, and started
 * picks out the Complete_profile intent the screen fires at itself after the address switch.
 */
package com.almelio;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.almelio.AccountSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(AppTestRunner.class)
public class CompleteProfileTest {

    private static String text(Complete_profile checklist, int view) {
        return ((TextView) checklist.findViewById(view)).getText().toString();
    }

    @Test
    public void pointsFromTheProfileAndTheSwitchesSaveAndShowBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String email = AccountSupport.registeredUser();
        // A name is present while the image is empty and the mobile is 0. So the assertions expect
        // the name item as earned (10, no plus) and the image and mobile items as still open (+15,
        // +20).
        app.getSharedPreferences("MeriProfile", 0).edit().putString("u_name", "Asha").putString("u_mobile", "0")
                .putString("u_image", "").putString("user_bio", "null").putString("user_point", "30").commit();
        Complete_profile checklist = Robolectric.buildActivity(Complete_profile.class).setup().get();
        assertEquals("30", text(checklist, R.id.gotPoint));
        assertEquals(email, text(checklist, R.id.email_txt));
        assertEquals("10", text(checklist, R.id.name_point));
        assertEquals("+15", text(checklist, R.id.img_point));
        assertEquals("+20", text(checklist, R.id.mobile_point));
        // The address status arrives later than the other labels, so it is awaited; +15 means not
        // yet earned.
        TestSupport.waitFor("the status", () -> text(checklist, R.id.add_show_point).equals("+15"));

        ToggleButton mobile = checklist.findViewById(R.id.mob_onoff);
        // With u_mobile stored as 0, the switch is refused with a toast and stays off.
        mobile.performClick();
        assertEquals("Please verify your mobile number first!", ShadowToast.getTextOfLatestToast());
        assertFalse(mobile.isChecked());

        // Turning the address switch on makes the screen restart itself. After the restart the
        // address label reads 15 with no plus, shown as earned.
        checklist.findViewById(R.id.address_onoff).performClick();
        Intent again = started(checklist, Complete_profile.class);
        Complete_profile shown = Robolectric.buildActivity(Complete_profile.class, again).setup().get();
        TestSupport.waitFor("the address shown", () -> text(shown, R.id.add_show_point).equals("15"));
        // The total shown after the restart must equal the user_point the server now holds for
        // this email.
        assertEquals(AccountSupport.profile(email).getString("user_point"), text(shown, R.id.gotPoint));
    }
}
