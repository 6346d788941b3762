/*
 * Checks that the three listing screens are started again, and list ads near a new place, after
 * that place is chosen on the Places autocomplete screen. Each test posts its ads through
 * TestSupport, signs in and stores a starting position with setLocation. It then opens a screen
 * and passes that screen's city label id to pickPlace. pickPlace fills the autocomplete form and
 * returns the intent the screen fires at itself. The test builds a fresh activity from that intent
 * and reads the top row with firstTitle, which first waits for the list to fill.
 */
package com.almelio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.libraries.places.compat.ui.PlaceAutocompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a place with the Places autocomplete screen lists the ads near it. */
@RunWith(AppTestRunner.class)
public class ChoosePlaceTest {

    /** Taps the city label, types the place into the autocomplete screen, hands its result back; the restart intent. */
    static Intent pickPlace(Activity screen, int cityLabel, String name, double latitude, double longitude) {
        // The click must start the autocomplete screen for a result; the request it records is
        // what the next line takes.
        screen.findViewById(cityLabel).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is built from the exact intent the screen sent, so it sees the same extras
        // the app passed.
        PlaceAutocompleteActivity picker = Robolectric.buildActivity(PlaceAutocompleteActivity.class, started.intent).setup().get();
        // The form fields are looked up by tag on the picker's decor view, not by view id.
        View form = picker.getWindow().getDecorView();
        ((EditText) form.findViewWithTag(PlaceAutocompleteActivity.TAG_NAME)).setText(name);
        ((EditText) form.findViewWithTag(PlaceAutocompleteActivity.TAG_ADDRESS)).setText(name + ", India");
        ((EditText) form.findViewWithTag(PlaceAutocompleteActivity.TAG_LATITUDE)).setText(String.valueOf(latitude));
        ((EditText) form.findViewWithTag(PlaceAutocompleteActivity.TAG_LONGITUDE)).setText(String.valueOf(longitude));
        // OK turns the four typed fields into the picker's result code and result intent, which
        // the next line reads back.
        form.findViewWithTag(PlaceAutocompleteActivity.TAG_OK).performClick();
        // Delivers the picker's result to the screen under the original request, as Android does
        // once a picker finishes.
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent next;
        // The result handling may start other activities before the restart, so started intents
        // are drained until one names the screen's own class. If none does, getNextStartedActivity
        // runs out and returns null, and the test ends in a NullPointerException.
        do {
            next = shadowOf(screen).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(screen.getClass().getName()));
        return next;
    }

    /**
     * Stores the position as strings under Latitude and Longitude in CatSharedValue. commit writes
     * synchronously, so an activity built right after sees the values.
     */
    static void setLocation(String latitude, String longitude) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).edit()
                .putString("Latitude", latitude).putString("Longitude", longitude).commit();
    }

    /**
     * Waits until the list has an adapter and at least one laid-out row, then returns the title
     * text of row 0. The what argument only names the wait.
     */
    static String firstTitle(RecyclerView list, String what) {
        TestSupport.waitFor(what, () -> list.getAdapter() != null && list.getChildCount() > 0);
        return ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void hashListingRestartsNearThePlaceWithItsHashtag() {
        // A random six-character suffix keeps the hashtag particular to this run, so ads left by
        // other runs are unlikely to carry it.
        String tag = "tag" + UUID.randomUUID().toString().substring(0, 6);
        String seller = "s" + tag + "@example.com";
        // Two ads share the hashtag, one at Delhi and one at Mumbai; whichever comes first shows
        // which place the listing is centred on.
        TestSupport.postAd(seller, "Delhi lamp #" + tag, "4", 28.61, 77.21);
        TestSupport.postAd(seller, "Mumbai lamp #" + tag, "4", 19.07, 72.87);
        TestSupport.signIn();
        // 28.6, 77.2 is 0.01 degree from the Delhi ad on each axis, about 1.5 km, and over a
        // thousand kilometres from the Mumbai ad.
        setLocation("28.6", "77.2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Hash_Listing.class);
        intent.putExtra("hash_data", tag);
        Hash_Listing screen = Robolectric.buildActivity(Hash_Listing.class, intent).setup().get();
        assertEquals("Delhi lamp #" + tag, firstTitle(screen.findViewById(R.id.my_recycler_view), "ads near Delhi"));

        // 19.08, 72.88 is likewise about 1.5 km from the Mumbai ad, so after the restart the
        // Mumbai ad should lead.
        Intent restart = pickPlace(screen, R.id.city_test1, "Mumbai", 19.08, 72.88);
        // The restart must carry the hashtag forward under hash_data so the rebuilt screen lists
        // the same tag.
        assertEquals(tag, restart.getStringExtra("hash_data"));
        Hash_Listing again = Robolectric.buildActivity(Hash_Listing.class, restart).setup().get();
        assertEquals("Mumbai lamp #" + tag, firstTitle(again.findViewById(R.id.my_recycler_view), "ads near Mumbai"));
        // After the restart the city label shows the name typed into the picker.
        assertEquals("Mumbai", ((TextView) again.findViewById(R.id.city_test1)).getText().toString());
    }

    @Test
    public void homeListingRestartsNearThePlace() {
        // A random point 30 to 40 degrees south and 140 to 150 east, for example -35, 145 when
        // Math.random gives 0.5. It is far from the stored 28.6, 77.2 and unlikely to hold ads
        // from other runs.
        double latitude = -30 - Math.random() * 10, longitude = 140 + Math.random() * 10;
        // The random seller also makes the title unique, so the assertion cannot match another
        // run's guitar.
        String seller = "s" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        String title = "Guitar " + seller;
        TestSupport.postAd(seller, title, "17", latitude, longitude);
        TestSupport.signIn();
        setLocation("28.6", "77.2");
        // CatIdsV holds a category name and CatIdsV1 the id 17, the same 17 the ad was posted
        // under.
        RuntimeEnvironment.getApplication().getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).edit()
                .putString("CatIdsV", "Musical Instruments").putString("CatIdsV1", "17").commit();
        // Built with no intent, so the first screen works from the stored position rather than the
        // far town.
        Home_Listing screen = Robolectric.buildActivity(Home_Listing.class).setup().get();

        // The far town is given the ad's own coordinates, so the ad lies at zero distance from the
        // chosen place.
        Intent restart = pickPlace(screen, R.id.city_test1, "Far town", latitude, longitude);
        Home_Listing again = Robolectric.buildActivity(Home_Listing.class, restart).setup().get();
        assertEquals(title, firstTitle(again.findViewById(R.id.my_recycler_view), "ads near the far town"));
    }

    @Test
    public void homeScreenRestartsNearThePlace() {
        double latitude = -30 - Math.random() * 10, longitude = 140 + Math.random() * 10;
        String seller = "s" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        String title = "Violin " + seller;
        TestSupport.postAd(seller, title, "17", latitude, longitude);
        TestSupport.signIn();
        setLocation("28.6", "77.2");
        Main_new_listing screen = MainListingTest.openHome("0");

        // The home screen's city label is city_test and its list my_recycler_view_list1, unlike
        // the two listing screens.
        Intent restart = pickPlace(screen, R.id.city_test, "Far town", latitude, longitude);
        Main_new_listing again = Robolectric.buildActivity(Main_new_listing.class, restart).setup().get();
        assertEquals(title, firstTitle(again.findViewById(R.id.my_recycler_view_list1), "ads near the far town"));
    }
}
