/*
 * Checks the offline screen: retrying without a network keeps it open with a toast, and retrying
 * online opens the home screen and finishes it.
 */
package com.almelio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NetworkActivityTest {

    @Test
    public void retryStaysOfflineAndOpensHomeOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be put back after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NetworkActivity screen = Robolectric.buildActivity(NetworkActivity.class).setup().get();
        View retry = screen.findViewById(R.id.retry);
        retry.performClick();
        assertEquals("Please check your Internet Connection", ShadowToast.getTextOfLatestToast());
        // Offline, the retry leaves the screen open.
        assertFalse(screen.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.performClick();
        AccountSupport.started(screen, Main_new_listing.class);
        // Online, the retry starts the home screen and finishes this one.
        assertTrue(screen.isFinishing());
    }
}
