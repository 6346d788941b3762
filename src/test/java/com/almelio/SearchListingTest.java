/*
 * Each test signs in and writes the location into CatSharedValue before opening Hash_Listing. It
 * then searches either from the toolbar SearchView or from the drawer's keyword dialog. The
 * started Search_Listing intent is replayed into a real activity, and the test waits for its
 * results. Each keyword gets a random suffix, so ads posted by earlier runs cannot match it.
 */
package com.almelio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keyword search: the toolbar search and the "What are you looking for" box lead to Search_Listing. */
@RunWith(AppTestRunner.class)
public class SearchListingTest {

    /**
     * Latitude and longitude are stored as strings. Empty strings stand for having no location,
     * which the location-prompt test relies on.
     */
    private static Hash_Listing openListing(String latitude, String longitude) {
        TestSupport.signIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).edit()
                .putString("Latitude", latitude).putString("Longitude", longitude).commit();
        // "hash_data" of "none" opens the listing screen with no tag filter applied.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Hash_Listing.class).putExtra("hash_data", "none");
        return Robolectric.buildActivity(Hash_Listing.class, intent).setup().get();
    }

    private static Search_Listing openResults(Hash_Listing screen) {
        // Takes the activity the search started and fails unless it is Search_Listing. Its extras
        // carry the query into the results screen.
        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals(Search_Listing.class.getName(), results.getComponent().getClassName());
        return Robolectric.buildActivity(Search_Listing.class, results).setup().get();
    }

    /** Submits the word in the drawer's "What are you looking for" dialog. */
    private static void searchBox(Hash_Listing screen, String word) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_looking, 0);
        // The drawer item opens the keyword dialog, which is taken as the most recent dialog
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.keyword)).setText(word);
        dialog.findViewById(R.id.submit).performClick();
    }

    @Test
    public void toolbarSearchListsTheMatchingAds() {
        String word = "telescope" + UUID.randomUUID().toString().substring(0, 6);
        String seller = "s" + word + "@example.com";
        // Two ads from one seller at almost the same spot as the user: only the first title holds
        // the keyword, so exactly one result must come back.
        TestSupport.postAd(seller, "Brass " + word, "8", 28.61, 77.21);
        TestSupport.postAd(seller, "Brass lamp", "8", 28.61, 77.21);
        Hash_Listing screen = openListing("28.6", "77.2");
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(word, true);

        Search_Listing results = openResults(screen);
        RecyclerView list = results.findViewById(R.id.search_list);
        // Results load asynchronously, so the test waits until at least one row is laid out before
        // checking the adapter.
        TestSupport.waitFor("search results", () -> list.getChildCount() > 0);
        assertTrue(list.getAdapter() instanceof AdListAdapter);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Brass " + word, ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void searchBoxAsksForLocationAndShowsNoMatch() throws Exception {
        // With an empty location the dialog refuses to search and asks for the location instead.
        Hash_Listing screen = openListing("", "");
        searchBox(screen, "anything");
        assertEquals("Please enable your location first", ShadowToast.getTextOfLatestToast());

        String word = "nothing" + UUID.randomUUID().toString().substring(0, 6);
        screen = openListing("28.6", "77.2");
        searchBox(screen, word);
        Search_Listing results = openResults(screen);
        // A keyword no ad holds makes the no_result view visible and leaves the adapter empty.
        TestSupport.waitFor("the empty state", () -> results.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) results.findViewById(R.id.search_list)).getAdapter().getItemCount());
    }
}
