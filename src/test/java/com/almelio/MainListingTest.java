/*
 * Drives the home screen Main_new_listing, its near-me chip and the Home_Listing screen under
 * Robolectric, against the server that TestSupport signs in to, posts ads to and reads records
 * from. Each test first puts its data on the server with TestSupport, then builds the device
 * state: permissions, the location fix, a bound chat service. Only then does it open the screen,
 * so setup sees that state. The test then polls with waitFor until the app's background work shows
 * up in views or server records. TownGeocoder answers every address lookup and records which
 * thread asked, keyed by latitude, so a test can check afterwards where a lookup ran.
 */
package com.almelio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelio.Chat.MyService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.almelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test in this class runs with TownGeocoder in place of the platform geocoder, so each
 * lookup returns the same Testville address whatever the coordinates.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = MainListingTest.TownGeocoder.class)
public class MainListingTest {

    /** The device's geocoder: every place is in Testville. It notes the thread that asked for each latitude. */
    @Implements(Geocoder.class)
    public static class TownGeocoder {
        /**
         * Concurrent because lookups can come from background threads while the test thread reads
         * it; a second lookup at the same latitude replaces the first thread.
         */
        static final Map<Double, Thread> askedOn = new ConcurrentHashMap<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Keyed by latitude alone, so a test that wants its own entry must pick a latitude no
            // other lookup in the run uses.
            askedOn.put(latitude, Thread.currentThread());
            // The one returned address gives each field a distinct value, so a server record shows
            // which field fed which column: the locality becomes the city, the address line
            // becomes the locality.
            Address address = new Address(Locale.ENGLISH);
            address.setLocality("Testville");
            address.setAdminArea("Test State");
            address.setCountryName("India");
            address.setAddressLine(0, "1 Main Road, Testville");
            return Collections.singletonList(address);
        }
    }

    /** The home screen as the splash screen opens it, bound to the chat service it starts. */
    static Main_new_listing openHome(String visible) {
        Application app = RuntimeEnvironment.getApplication();
        // A real MyService is created and its binder registered for the service's component, so
        // the activity's bindService connects to this instance.
        MyService chat = Robolectric.buildService(MyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), chat.onBind(null));
        Intent intent = new Intent(app, Main_new_listing.class).putExtra("Visible", visible);
        // setup() runs create through resume, so every request the screen makes on opening is
        // already under way when this returns.
        return Robolectric.buildActivity(Main_new_listing.class, intent).setup().get();
    }

    /** The device's location: the network provider on, with a fix at the place. */
    static void deviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the provider is set up, so the screen can read the last
        // known fix without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Only the network provider gets a fix, so code that asks another provider finds nothing.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    private static View row(Main_new_listing home, int list, int index) {
        RecyclerView recycler = home.findViewById(list);
        // getChildAt counts only laid-out child views, so index is a position among rows on
        // screen, not an adapter position; the wait fails if fewer rows ever appear.
        waitFor("row " + index, () -> recycler.getChildCount() > index);
        return recycler.getChildAt(index);
    }

    private static String text(View row, int id) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeFromSplashShowsAdsNearTheDeviceAndOpensThem() throws Exception {
        String email = TestSupport.signIn();
        // The ad sits exactly at the device fix set next, so it counts as near the device.
        String table = TestSupport.postAd(email, "Oak table", "4", -45.1, 170.5);
        // This must come before openHome: the city and saved latitude are asserted straight after
        // setup, with no wait.
        deviceAt(-45.1, 170.5);
        Main_new_listing home = openHome("1");

        assertEquals("Testville", ((TextView) home.findViewById(R.id.city_test)).getText().toString());
        // The latitude is kept as text in the CatSharedValue preferences, so -45.1 reads back as
        // "-45.1".
        assertEquals("-45.1", home.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("Latitude", ""));
        View recent = row(home, R.id.my_recycler_view_list1, 0);
        assertEquals("Oak table", text(recent, R.id.title));
        assertEquals("\u20b91,500", text(recent, R.id.price));
        // The picture arrives after the row's text, so it is polled for rather than asserted at
        // once.
        waitFor("picture", () -> ((ImageView) recent.findViewById(R.id.ad_image)).getDrawable() != null);
        // This list is only required to show at least one row; its content is not checked.
        row(home, R.id.my_recycler_view_list3, 0);
        View furniture = row(home, R.id.my_recycler_view_list12, 0);
        assertEquals("Oak table", text(furniture, R.id.title));
        // The click goes to the row's inner lt view; the started intent carries the ad's id under
        // "ad_id".
        furniture.findViewById(R.id.lt).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(Detail_Page_new.class.getName(), detail.getComponent().getClassName());
        assertEquals(table, detail.getStringExtra("ad_id"));

        NavigationView drawer = home.findViewById(R.id.nav_view);
        // performIdentifierAction runs the drawer item's handler as a tap would.
        // getNextStartedActivity removes each intent it returns, so every check reads the intent
        // the preceding action started.
        drawer.getMenu().performIdentifierAction(R.id.nav_favorite, 0);
        assertEquals(My_Favorites.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.nav_help, 0);
        assertEquals("1", shadowOf(home).getNextStartedActivity().getStringExtra("multi"));

        // A latitude just south of -45 that differs between runs. If the microsecond count ends in
        // 437, picked is -45 - 0.437, about -45.437. The same text is parsed for the pick and used
        // as the server filter, so both sides name the same latitude.
        String picked = String.valueOf(-45 - (System.nanoTime() / 1000 % 1000) / 1000.0);
        ChoosePlaceTest.pickPlace(home, R.id.city_test, "Far town", Double.parseDouble(picked), 170.6);
        // The insert runs in the background, so the records endpoint is polled by latitude until
        // the Testville row appears.
        waitFor("location insert", () -> TestSupport.server("standin/records", "list", "locations", "lat", picked).contains("Testville"));
        JSONObject inserted = new JSONArray(TestSupport.server("standin/records", "list", "locations", "lat", picked)).getJSONObject(0);
        // Country, state and the address line come from TownGeocoder, and lng comes from the pick
        // (170.6). The city column holds the geocoder's locality, and the locality column holds
        // its address line.
        assertEquals("India|Testville|1 Main Road, Testville|Test State|170.6", inserted.getString("country") + "|"
                + inserted.getString("city") + "|" + inserted.getString("locality") + "|" + inserted.getString("state") + "|" + inserted.getString("lng"));
        // The picked place is looked up away from the main thread, which the lookup's network wait would freeze.
        assertNotEquals(Looper.getMainLooper().getThread(), TownGeocoder.askedOn.get(Double.parseDouble(picked)));
    }

    @Test
    public void backAsksForFeedbackAndTheServerKeepsIt() throws Exception {
        String email = TestSupport.signIn();
        Main_new_listing home = openHome("0");
        // Back does not leave the screen here; it opens the feedback dialog that ShadowDialog
        // reports as the latest.
        home.onBackPressed();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Choosing the service option before ticking boxes, so the service checkboxes apply to the
        // submitted choice.
        popup.findViewById(R.id.service).performClick();
        ((CheckBox) popup.findViewById(R.id.schk12)).setChecked(true);
        ((CheckBox) popup.findViewById(R.id.schk15)).setChecked(true);
        popup.findViewById(R.id.btn_submit).performClick();

        // Submission runs in the background; the feedback records are polled by email until this
        // user's row exists.
        waitFor("feedback", () -> TestSupport.server("standin/records", "list", "feedback", "email", email).contains(email));
        JSONObject feedback = new JSONArray(TestSupport.server("standin/records", "list", "feedback", "email", email))
                .getJSONObject(0);
        assertEquals("Looking for near by services", feedback.getString("user_choice"));
        // Ticked services are joined with a comma and no space, in box order: schk12 gives Service
        // 2 and schk15 gives Service 5.
        assertEquals("Service 2,Service 5", feedback.getString("user_service"));
    }

    @Test
    public void nearMeChipListsAdsByDistanceFromTheDevice() {
        String email = TestSupport.signIn();
        long place = System.nanoTime() / 1000;
        // Both coordinates vary with the clock so each run gets its own spot. If place ends in
        // ...5237, then place % 100 = 37 gives latitude -61 - 3.7 = -64.7, and place / 100 % 100 =
        // 52 gives longitude -101 - 5.2 = -106.2.
        double latitude = -61 - place % 100 / 10.0;
        double longitude = -101 - place / 100 % 100 / 10.0;
        // The far ad is posted first, so a near-first list shows ordering by distance rather than
        // by posting time.
        TestSupport.postAd(email, "Far kettle", "5", latitude - 0.05, longitude);
        TestSupport.postAd(email, "Near kettle", "5", latitude, longitude);
        Application app = RuntimeEnvironment.getApplication();
        // With location off, tapping the chip takes the permission and settings path instead of
        // reading a fix at once.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);

        // On a category list the chip leads to the near-me list too, not to a keyword search.
        Home_Listing books = Robolectric.buildActivity(Home_Listing.class, new Intent(app, Home_Listing.class)
                .putExtra("item", "13").putExtra("name", "Books & Magazines")).setup().get();
        clickNearMe(books);
        // No real settings dialog appears under Robolectric, so its OK answer to request 1 is
        // delivered directly.
        books.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("Find ads nearme", shadowOf(books).getNextStartedActivity().getStringExtra("name"));

        Main_new_listing home = openHome("0");
        clickNearMe(home);
        // The user allows the location and turns it on in the settings dialog.
        deviceAt(latitude, longitude);
        home.onActivityResult(1, Activity.RESULT_OK, null);
        // Advancing the main looper three seconds runs delayed posts; the near-me intent is read
        // only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent nearMe = shadowOf(home).getNextStartedActivity();
        assertEquals("Find ads nearme", nearMe.getStringExtra("name"));
        Home_Listing listing = Robolectric.buildActivity(Home_Listing.class, nearMe).setup().get();
        RecyclerView list = listing.findViewById(R.id.my_recycler_view);
        waitFor("near ads", () -> list.getChildCount() > 0);
        assertEquals("Near kettle", text(list.getChildAt(0), R.id.title));
        // Row 1 may be off screen; scrolling and idling lays it out, and
        // findViewHolderForAdapterPosition then finds it by adapter position rather than child
        // index.
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Far kettle", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.title));
    }

    @Test
    public void unreachableServerIsAskedAgainAfterAPauseNotAtOnce() throws Exception {
        TestSupport.signIn();
        // The returned list collects every URL the app requests while the API is failing; it is
        // read live by the checks below.
        List<String> called = TestSupport.apiFails(0);
        try {
            openHome("0");
            // The real sleep lets the background request fail. idle() then runs only tasks already
            // due, so a retry posted with a delay stays pending and the count is still 1.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, called.stream().filter(url -> url.contains("home_listing_cat")).count());
            // Moving the clock five seconds releases the delayed retry, which must be the second
            // home_listing_cat request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitFor("the second try", () -> called.stream().filter(url -> url.contains("home_listing_cat")).count() == 2);
        } finally {
            // Restored in finally so later tests get a working API even when an assertion here
            // fails.
            TestSupport.apiRestored();
        }
    }

    /** Taps the strip's first chip, "Find ads nearme", which asks the screen for the location permission. */
    private static void clickNearMe(Activity screen) {
        // The chip is the header strip's first laid-out child; its label is checked before the tap
        // so a reordered strip fails here.
        View chip = ((RecyclerView) screen.findViewById(R.id.recycler_header)).getChildAt(0);
        assertEquals("Find ads nearme", text(chip, R.id.h_txt));
        chip.findViewById(R.id.layout).performClick();
        // The tap must request a location permission with request code 111.
        assertEquals(111, shadowOf(screen).getLastRequestedPermission().requestCode);
    }
}
