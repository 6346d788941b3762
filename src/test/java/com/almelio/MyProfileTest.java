/*
 * Tests the profile screen: deactivating the account and its effect on the next app start, a
 * server refusal, and the links from stored profile values to other screens. AccountSupport
 * creates registered users, reads their server state, starts the app and checks started intents.
 * The chats link depends on u_name in the default shared preferences, so the last test opens the
 * screen once without it and once with it.
 */
package com.almelio;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.almelio.Chat.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.almelio.AccountSupport.started;
import static com.almelio.AccountSupport.state;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MyProfileTest {

    @Test
    public void deactivateMarksTheAccountAndTheNextStartAsksToReactivate() {
        // A user the server knows, so deactivation can succeed.
        String email = AccountSupport.registeredUser();
        My_Profile profile = Robolectric.buildActivity(My_Profile.class).setup().get();
        profile.findViewById(R.id.deactivate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm handler posts its toast to the main looper, so idling runs it before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Account deactivated.", ShadowToast.getTextOfLatestToast());
        started(profile, Reactivate_Account.class);
        // The server records the new state in the background; polling waits until it reads
        // "Deactivated User".
        TestSupport.waitFor("deactivation", () -> state(email).equals("Deactivated User"));
        // With the account deactivated, a fresh app start leads to the reactivation screen.
        started(AccountSupport.startApp(), Reactivate_Account.class);
    }

    @Test
    public void deactivationTheServerRefusesSaysItFailed() {
        TestSupport.signIn(); // not yet registered on the server
        My_Profile profile = Robolectric.buildActivity(My_Profile.class).setup().get();
        profile.findViewById(R.id.deactivate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal comes back in the background, so the toast text is polled for.
        TestSupport.waitFor("the refusal told", () ->
                "Account deactivation failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void showsTheStoredProfileAndOpensItsScreens() {
        Context app = RuntimeEnvironment.getApplication();
        String email = AccountSupport.registeredUser();
        // The name and completion points are read from the MeriProfile preferences, written before
        // the screen opens.
        app.getSharedPreferences("MeriProfile", 0).edit().putString("u_name", "Asha").putString("user_point", "55").commit();
        My_Profile profile = Robolectric.buildActivity(My_Profile.class).setup().get();
        TextView name = profile.findViewById(R.id.user_name_edit);
        assertEquals("Asha", name.getText().toString());
        TextView points = profile.findViewById(R.id.profile_point);
        // The gauge text settles after setup, so it is polled for.
        TestSupport.waitFor("the gauge", () -> points.getText().toString().equals("55% profile completed"));

        profile.findViewById(R.id.user_pic).performClick();
        assertEquals("image", started(profile, SetProfileActivity.class).getStringExtra("keyword"));
        name.performClick();
        assertEquals("name", started(profile, SetProfileActivity.class).getStringExtra("keyword"));
        profile.findViewById(R.id.my_ads).performClick();
        started(profile, My_Ads.class);
        profile.findViewById(R.id.chats).performClick();
        assertEquals("please complete your profile first", ShadowToast.getTextOfLatestToast());
        // With no u_name in the default preferences, chats leads to the profile editor with the
        // literal text "null" as the name extra.
        assertEquals("null", started(profile, Profile_Edit_Page.class).getStringExtra("userName"));
        profile.findViewById(R.id.chart_txt).performClick();
        started(profile, Complete_profile.class);

        // Once u_name is set in the default preferences, chats opens the chat list instead.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("u_name", "not null").commit();
        My_Profile complete = Robolectric.buildActivity(My_Profile.class).setup().get();
        complete.findViewById(R.id.chats).performClick();
        assertEquals(email.replace("@", "_").replace(".", "-"),
                started(complete, MainActivity.class).getStringExtra("userName"));
    }
}
