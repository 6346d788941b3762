/*
 * Tests that a deactivated user can reactivate from Reactivate_Account. Tapping the button opens
 * the home screen and shows a toast, and the server state later changes. After that, a fresh app
 * start is no longer sent to the reactivation screen.
 */
package com.almelio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.almelio.AccountSupport.started;
import static com.almelio.AccountSupport.state;
import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class ReactivateAccountTest {

    @Test
    public void reactivateOpensHomeAndLetsTheNextStartThrough() {
        String email = AccountSupport.registeredUser();
        // Sets the registered user's server state to deactivated, the state that sends a start to
        // this screen.
        TestSupport.server("standin/user", "email", email, "state", "deactivated");
        Reactivate_Account screen = Robolectric.buildActivity(Reactivate_Account.class).setup().get();
        screen.findViewById(R.id.button_update).performClick();
        started(screen, Main_new_listing.class);
        assertEquals("Account activated.", ShadowToast.getTextOfLatestToast());
        // Activation finishes on the server after the screen has moved on, so the state is polled.
        TestSupport.waitFor("activation", () -> state(email).equals("Active User"));
        // A new start now goes straight to home, so the earlier redirect depended only on the
        // server state.
        started(AccountSupport.startApp(), Main_new_listing.class);
    }
}
