/*
 * Tests the hashtag list screen. One test posts two ads in the same category and place, only one
 * tagged, and expects the list to hold just that ad. The other makes API calls answer 500 and
 * expects the progress dialog to be dismissed. apiFails is paired with apiRestored in finally so
 * later tests reach the server again.
 */
package com.almelio;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class HashListingTest {

    @Test
    public void hashtagListsTheAdsThatCarryIt() {
        String tag = "tag" + UUID.randomUUID().toString().substring(0, 6);
        String seller = "s" + tag + "@example.com";
        // Only this title carries the tag, so an item count of 1 shows the list filters by tag,
        // not by category or location.
        TestSupport.postAd(seller, "Oak table #" + tag, "4", 28.61, 77.21);
        TestSupport.postAd(seller, "Pine chair", "4", 28.61, 77.21);
        TestSupport.signIn();
        // The stored location, 28.6 and 77.2, lies beside the ads' 28.61 and 77.21.
        RuntimeEnvironment.getApplication().getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).edit()
                .putString("Latitude", "28.6").putString("Longitude", "77.2").commit();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Hash_Listing.class);
        intent.putExtra("hash_data", tag);
        Hash_Listing screen = Robolectric.buildActivity(Hash_Listing.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        TestSupport.waitFor("hashtag ads", () -> list.getAdapter() != null && list.getChildCount() > 0);
        // The adapter's count is used because child views cover only visible rows.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Oak table #" + tag, ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void serverErrorOnTheFirstPageTakesThePleaseWaitAway() {
        TestSupport.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Hash_Listing.class).putExtra("hash_data", "cycle");
        // The returned list fills as failing calls are answered; waiting until it is non-empty
        // ensures the dialog is checked after the error.
        List<String> called = TestSupport.apiFails(500);
        try {
            Robolectric.buildActivity(Hash_Listing.class, intent).setup();
            TestSupport.waitFor("the error answered", () -> !called.isEmpty());
            // Both the dialog's type and its hidden state are required, so an unrelated dialog
            // does not pass.
            TestSupport.waitFor("please wait gone", () -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                    && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            TestSupport.apiRestored();
        }
    }
}
