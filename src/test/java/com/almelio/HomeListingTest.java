/*
 * Posts 21 ads in category 17 and one in category 4 at a latitude unique to the run. It then
 * enters the listing from the category screen and scrolls page by page until the count the server
 * reports is shown. pagesAsked reads the server's request log to confirm one further page is
 * requested after the last. Finally, a chip in the header strip must start the listing for
 * category 18 and store it.
 */
package com.almelio;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.almelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HomeListingTest {

    /**
     * Waits until the row at index has been laid out before reading its title.
     */
    private static String title(RecyclerView list, int index) {
        waitFor("row " + index, () -> list.getChildCount() > index);
        return ((TextView) list.getChildAt(index).findViewById(R.id.title)).getText().toString();
    }

    /** The pages of a listing the app asked the server for. */
    private static int pagesAsked(String category, String latitude) {
        // Checked JSON exceptions become AssertionError so the check can run inside a waitFor
        // lambda.
        try {
            return pages(category, latitude);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int pages(String category, String latitude) throws Exception {
        // Returns the highest page requested for home_listing_cat.php with this category and
        // latitude; requests for pages 1, 2, 1 give 2, and no match gives 0.
        JSONArray asked = new JSONArray(TestSupport.server("standin/records", "list", "requests"));
        int pages = 0;
        for (int i = 0; i < asked.length(); i++) {
            JSONObject request = asked.getJSONObject(i);
            JSONObject params = request.getJSONObject("params");
            if (request.getString("path").equals("home_listing_cat.php") && params.optString("ad_category").equals(category)
                    && params.optString("latitude").equals(latitude))
                pages = Math.max(pages, params.getInt("page"));
        }
        return pages;
    }

    @Test
    public void categoryListsItsAdsPageByPageAndTheStripSwitchesCategory() throws Exception {
        String email = TestSupport.signIn();
        // The nanoTime remainder shifts the latitude per run, so 123 gives 100 + 123 = 223 and
        // "-46.223"; ads and logged requests from other runs then do not match.
        String latitude = "-46." + (100 + (int) (System.nanoTime() % 900));
        for (int i = 1; i <= 21; i++)
            TestSupport.postAd(email, "Violin " + i, "17", Double.parseDouble(latitude), 168.3);
        TestSupport.postAd(email, "Desk lamp", "4", Double.parseDouble(latitude), 168.3);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).edit()
                .putString("Latitude", latitude).putString("Longitude", "168.3").commit();

        Category_Page categories = Robolectric.buildActivity(Category_Page.class).setup().get();
        categories.findViewById(R.id.musical_instruments).performClick();
        Intent opened = shadowOf(categories).getNextStartedActivity();
        assertEquals("17", opened.getStringExtra("item"));
        Home_Listing listing = Robolectric.buildActivity(Home_Listing.class, opened).setup().get();

        RecyclerView list = listing.findViewById(R.id.my_recycler_view);
        // The ad posted last is expected at the top.
        assertEquals("Violin 21", title(list, 0));
        // The expected total is taken from the server itself rather than assumed to be 22 or 21.
        int found = new JSONObject(TestSupport.server("home_listing_cat.php", "latitude", latitude, "longitude", "168.3",
                "ad_category", "17", "page", "1")).getJSONObject("response").getInt("numFound");
        // The first page holds 20 of the 21 category 17 ads.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 20);
        int pages = 1;
        // Each scroll to the last shown row must load more; pages counts the loaded pages,
        // reaching 2 for 21 ads.
        while (list.getAdapter().getItemCount() < found) {
            int shown = list.getAdapter().getItemCount();
            list.scrollToPosition(shown - 1);
            waitFor("page " + ++pages, () -> list.getAdapter().getItemCount() > shown);
        }
        // Scrolling to the end once more must request page pages + 1, which is 3 in the 21-ad
        // case.
        list.scrollToPosition(found - 1);
        int last = pages + 1;
        waitFor("the page after the last", () -> pagesAsked("17", latitude) == last);
        // Running the main looper dry processes any answer to that extra request before the count
        // is checked as unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(found, list.getAdapter().getItemCount());

        RecyclerView strip = listing.findViewById(R.id.recycler_header);
        View chip = null;
        // The chip is found by its visible text; a missing chip leaves it null and fails at the
        // click.
        for (int i = 0; i < strip.getChildCount(); i++)
            if (((TextView) strip.getChildAt(i).findViewById(R.id.h_txt)).getText().toString().equals("Pets & Pet Care"))
                chip = strip.getChildAt(i);
        chip.findViewById(R.id.layout).performClick();
        Intent switched = shadowOf(listing).getNextStartedActivity();
        assertEquals("18", switched.getStringExtra("item"));
        // The chosen category is both passed as the item extra and stored under CatIdsV1.
        assertEquals("18", app.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("CatIdsV1", ""));
    }
}
