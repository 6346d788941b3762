/*
 * Drives VerifyPhoneActivity for a registered user through its whole path. The mobile from the
 * "mobile" extra is sent for verification with a +91 prefix and shown masked. A three-digit code
 * and then a wrong six-digit code are refused, and the code actually sent saves the mobile and
 * moves on to Complete_profile. A second case checks how a mobile shorter than four digits is
 * shown.
 */
package com.almelio;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.almelio.AccountSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class VerifyPhoneActivityTest {

    @Test
    public void sentCodeVerifiesTheMobileAndOthersAreRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String email = AccountSupport.registeredUser();
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class,
                new Intent(app, VerifyPhoneActivity.class).putExtra("mobile", "9876543210")).setup().get();
        // Idling lets the verification request posted on the main thread run, so the number and
        // the sent code are recorded before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+919876543210", PhoneAuthProvider.getLastPhoneNumber());
        // For "9876543210" only the last four digits, 3210, stay visible after the XXXXXX mask.
        assertTrue(((TextView) verify.findViewById(R.id.textView)).getText().toString().contains("XXXXXX3210"));
        String sent = PhoneAuthProvider.getLastSentCode();

        EditText code = verify.findViewById(R.id.editTextCode);
        code.setText("123");
        verify.findViewById(R.id.buttonContinue).performClick();
        // A three-digit code is stopped on the field with an error, and no toast is shown for it.
        assertEquals("Enter valid code", code.getError().toString());

        // Picks a six-digit code sure to differ from the sent one: 111111 if the sent code is
        // 000000, otherwise 000000.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.buttonContinue).performClick();
        // The verification answer reaches the activity on the main thread, so the looper must run
        // before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast().trim());

        code.setText(sent);
        verify.findViewById(R.id.buttonContinue).performClick();
        started(verify, Complete_profile.class);
        assertEquals("Mobile updated successfully", ShadowToast.getTextOfLatestToast());
        // The mobile is stored without the +91 prefix, both in the server profile and as u_mobile
        // in the MeriProfile preferences.
        assertEquals("9876543210", AccountSupport.profile(email).getString("user_mobile"));
        assertEquals("9876543210", app.getSharedPreferences("MeriProfile", 0).getString("u_mobile", ""));
    }

    @Test
    public void aMobileShorterThanFourDigitsIsShownWhole() {
        Context app = RuntimeEnvironment.getApplication();
        AccountSupport.registeredUser();
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class,
                new Intent(app, VerifyPhoneActivity.class).putExtra("mobile", "123")).setup().get();
        // With only three digits the whole number "123" follows the mask, and the comma after it
        // shows nothing more of the number is printed.
        assertTrue(((TextView) verify.findViewById(R.id.textView)).getText().toString().contains("XXXXXX123,"));
    }
}
