/*
 * Checks that tapping the heart on an ad's row adds the ad to the signed-in viewer's favourites
 * and that a second tap removes it, on four screens that list ads. postAndSignIn posts an ad from
 * a fresh seller, signs a viewer in and stores a matching location. row then polls the screen's
 * list until the ad's row appears. heartAddsAndRemoves taps the heart twice, waiting for each
 * toast before asking ad_favorite.php for the viewer's listing. The seller-profile test marks the
 * ad as a favourite on the server first, so its first tap removes it.
 */
package com.almelio;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import static com.almelio.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The heart on an ad in a list adds the ad to the viewer's favourites on the server, and a second tap removes it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FavouriteTest {

    /**
     * Matches the raw response text rather than parsing JSON; the closing quote keeps it exact, so
     * id 42 matches "ad_id":"42" but not "ad_id":"420".
     */
    private static boolean isFavourite(String viewer, String adId) {
        return TestSupport.server("ad_favorite.php", "email", viewer, "message", "listing").contains("\"ad_id\":\"" + adId + "\"");
    }

    /**
     * The two waits look for different toast texts, so the second cannot be satisfied by the first
     * tap's toast, and the server is queried only after each toast has appeared.
     */
    private static void heartAddsAndRemoves(View heart, String viewer, String adId) {
        heart.performClick();
        waitFor("the added message", () -> "Added to favorites".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(isFavourite(viewer, adId));
        heart.performClick();
        waitFor("the removed message", () -> "Removed from favorites".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(isFavourite(viewer, adId));
    }

    /** The row of a list that shows the title, once the list shows it. */
    private static View row(ViewGroup list, int titleId, String title) {
        // A one-element array lets the lambda record the row; scanning goes on past a match, so if
        // several rows share the title the last one wins.
        View[] found = new View[1];
        waitFor("the ad " + title, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(titleId);
                // Children without the title view are skipped rather than failing the lookup.
                if (text != null && title.equals(text.getText().toString()))
                    found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String[] postAndSignIn(String what, String category) {
        // Eight UUID characters make the seller unique per run, and the title embeds the seller,
        // so row can only find this run's ad.
        String seller = "s" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        String title = what + " " + seller;
        // These coordinates equal the Latitude and Longitude stored below, so the stored location
        // matches the ad's.
        String adId = TestSupport.postAd(seller, title, category, 28.6, 77.2);
        String viewer = TestSupport.signIn();
        // commit writes synchronously, so the values are in place before any screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).edit()
                .putString("Latitude", "28.6").putString("Longitude", "77.2").putString("country", "India").commit();
        // Callers index this as ad[0] seller, ad[1] title, ad[2] ad id, ad[3] viewer.
        return new String[]{seller, title, adId, viewer};
    }

    @Test
    public void heartOnTheHashtagList() {
        // The random tag is placed in the title after "#", and the hashtag screen is opened with
        // the same tag.
        String tag = "fav" + UUID.randomUUID().toString().substring(0, 6);
        String[] ad = postAndSignIn("Kite #" + tag, "14");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Hash_Listing.class).putExtra("hash_data", tag);
        Hash_Listing screen = Robolectric.buildActivity(Hash_Listing.class, intent).setup().get();
        View row = row(screen.findViewById(R.id.my_recycler_view), R.id.title, ad[1]);
        heartAddsAndRemoves(row.findViewById(R.id.img_favorite), ad[3], ad[2]);
    }

    @Test
    public void heartOnTheHomeScreenGrid() {
        String[] ad = postAndSignIn("Drum", "17");
        Main_new_listing screen = MainListingTest.openHome("0");
        View row = row(screen.findViewById(R.id.my_recycler_view_list1), R.id.title, ad[1]);
        heartAddsAndRemoves(row.findViewById(R.id.img_favorite), ad[3], ad[2]);
    }

    @Test
    public void heartOnTheRelatedAdsOfTheDetailPage() {
        String[] ad = postAndSignIn("Flute", "17");
        // A second ad in the same category from the same seller is the one opened; the first ad is
        // expected among its related ads.
        String shown = TestSupport.postAd(ad[0], "Oboe " + ad[0], "17", 28.6, 77.2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detail_Page_new.class)
                .putExtra("ad_id", shown).putExtra("secret", "A");
        Detail_Page_new detail = Robolectric.buildActivity(Detail_Page_new.class, intent).setup().get();
        // The adapter and the first page's fragment view can both be null right after setup, so
        // both are polled before use.
        waitFor("the ad's page", () -> detail.adapter != null
                && ((DetailPagerAdapter.DetailFragment) detail.adapter.getItem(0)).getView() != null);
        View page = ((DetailPagerAdapter.DetailFragment) detail.adapter.getItem(0)).getView();
        View row = row(page.findViewById(R.id.grid_view), R.id.ad_title, ad[1]);
        heartAddsAndRemoves(row.findViewById(R.id.img_favorite), ad[3], ad[2]);
    }

    @Test
    public void heartOnTheSellersAdsStartsFromTheViewersFavourite() {
        String[] ad = postAndSignIn("Tabla", "17");
        // Marking the ad as a favourite before the profile opens means the first tap must remove
        // it.
        TestSupport.server("ad_favorite.php", "ad_id", ad[2], "email", ad[3], "message", "favorite");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Seller_Profile.class)
                .putExtra("contact_no", "0").putExtra("c_code", "+91").putExtra("userName", "Ravi")
                .putExtra("userEmail", ad[0]).putExtra("userImage", "");
        Seller_Profile profile = Robolectric.buildActivity(Seller_Profile.class, intent).setup().get();
        // The grid is looked up only after it exists, then cast to GridView for row.
        waitFor("the seller's ads", () -> profile.findViewById(R.id.gridView1) != null);
        View heart = row((GridView) profile.findViewById(R.id.gridView1), R.id.title, ad[1]).findViewById(R.id.img_favorite);
        heart.performClick();
        waitFor("the removed message", () -> "Removed from favorites".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(isFavourite(ad[3], ad[2]));
        // After that removal, a full add and remove cycle shows the same heart still toggles.
        heartAddsAndRemoves(heart, ad[3], ad[2]);
    }
}
