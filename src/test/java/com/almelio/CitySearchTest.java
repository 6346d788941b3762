/*
 * Checks that the category picker, started by an ACTION_MAIN intent that names its class, finishes
 * and opens Home_Listing for the category chosen, whether from a tile or from a row of its list.
 * The test posts a category 5 ad and a category 6 ad at one random point and stores that point as
 * the user's position. pick builds the picker, runs a choice on it and returns the Home_Listing
 * intent it started. assertOnlyListed builds Home_Listing from that intent and checks that one ad
 * shows and the other does not.
 */
package com.almelio;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category picker: nothing in the app starts it, so it is started by its manifest entry, as Android would. */
@RunWith(AppTestRunner.class)
public class CitySearchTest {

    @Test
    public void tileAndListOpenHomeListingForTheirCategory() {
        // A random point 30 to 40 degrees south and 140 to 150 east, unlikely to hold other runs'
        // ads.
        double latitude = -30 - Math.random() * 10, longitude = 140 + Math.random() * 10;
        String seller = "s" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        // The two ads share seller and position and differ only in category, so only the category
        // choice can separate them.
        TestSupport.postAd(seller, "Mixer " + seller, "5", latitude, longitude);
        TestSupport.postAd(seller, "Phone " + seller, "6", latitude, longitude);
        TestSupport.signIn();
        // The user's position is set to the ads' own coordinates, so both are as near as possible.
        RuntimeEnvironment.getApplication().getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).edit()
                .putString("Latitude", String.valueOf(latitude)).putString("Longitude", String.valueOf(longitude)).commit();

        // the tile of category 5, then the list's line of category 6
        assertOnlyListed("Mixer " + seller, "Phone " + seller, pick(picker -> picker.findViewById(R.id.cate_05).performClick()));
        // Position 5 is the sixth row, the one for category 6. The click passes no view and uses 5
        // as the row id as well.
        assertOnlyListed("Phone " + seller, "Mixer " + seller, pick(picker -> {
            ListView list = picker.findViewById(R.id.category_list);
            list.performItemClick(null, 5, 5);
        }));
    }

    private static Intent pick(Consumer<CitySearch> choice) {
        // The class is named by string, as a launcher would start it, with no extras.
        Intent start = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), CitySearch.class.getName());
        CitySearch picker = Robolectric.buildActivity(CitySearch.class, start).setup().get();
        choice.accept(picker);
        // A choice must close the picker as well as start the listing.
        assertTrue(picker.isFinishing());
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(Home_Listing.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void assertOnlyListed(String shown, String hidden, Intent next) {
        Home_Listing listing = Robolectric.buildActivity(Home_Listing.class, next).setup().get();
        RecyclerView list = listing.findViewById(R.id.my_recycler_view);
        TestSupport.waitFor("the category's ads", () -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(shown, ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Every laid-out row is checked, not only the first, so the other category's ad must be
        // absent from all visible rows.
        for (int i = 0; i < list.getChildCount(); i++)
            assertNotEquals(hidden, ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
    }
}
