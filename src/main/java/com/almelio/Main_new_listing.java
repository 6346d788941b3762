/*
 * Runs the app's main ad-listing screen. onCreate restores the saved location, category and user
 * email, sets up the drawer, search, rows and ads, then starts a chain of loads: the recent feed,
 * then the popular feed, then an update check whose status decides whether the per-category rows
 * load at once, after a skippable dialog, or not at all. State is shared through fields, several
 * public static fields read by other screens, and SharedPreferences files: CatSharedValue for
 * location and last category, MeriProfile for the profile, and the default file for flags such as
 * u_name and show_feedback. The u_name flag written by the profile load decides whether the
 * profile and chat entries open their screens or the profile editor. Background work includes an
 * XMPP connection, a bound chat service, two multipart POST tasks, Retrofit and Volley requests, a
 * location settings check and a place picker whose result restarts this activity.
 */
package com.almelio;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.almelio.Chat.LocalBinder;
import com.almelio.Chat.MainActivity;
import com.almelio.Chat.MyService;
import com.almelio.Chat.XmppManager;
import com.almelio.POJO.GroupEntry;
import com.almelio.POJO.Hads;
import com.almelio.POJO.Responses;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * The activity is its own drawer listener, so every navigation tap arrives in
 * onNavigationItemSelected below.
 */
public class Main_new_listing extends AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener {

    // A failed home list is asked for again after this pause, not at once and without end.
    private static final long RETRY_DELAY_MS = 5000;

    /**
     * Drawer-menu lists shared as public statics; setupCategoryMenu and the location-settings
     * result path rebuild all three together, keeping them the same length so index i of each
     * describes one row: its title, its category id and its icon.
     */
    public static ArrayList<String> menuTitles;
    public static ArrayList<String> menuCategoryIds;
    public static ArrayList<Integer> menuIcons;
    /**
     * Decides what onActivityResult does when the location settings dialog returns OK: "ads" opens
     * the nearby listing, any other value reruns the pending keyword search. Inside this class
     * only "popup" is ever assigned.
     */
    public static String launchSource = "popup";
    public static String userName;
    public static String userId;
    /**
     * Ad ids of the user's chats, replaced as a whole by LoadAdIdsTask and written to preferences
     * by saveAdIds; being static, the last loaded list stays reachable after this activity
     * instance is gone.
     */
    public static ArrayList<String> adIds = new ArrayList<String>();

    /**
     * Analytics tracker taken from the application in onCreate; every menu tap, dialog action and
     * category open sends an event through it, so it must be set before any listener fires.
     */
    Tracker analyticsTracker;
    /**
     * Read from the SessionTable preferences in onCreate; nothing else in this class reads it.
     */
    boolean isLoggedIn;
    /**
     * Set and cleared only by chatServiceConnection; chatBound mirrors whether chatService
     * currently points at a bound instance.
     */
    private MyService chatService;
    private boolean chatBound;


    /**
     * Horizontal rows: headerList holds the category strip built by setupCategoryMenu, recentList
     * and popularList the first two feeds, and categoryListN the row for categoryNames[N-1], e.g.
     * categoryList9 is "Cars & Trucks".
     */
    private RecyclerView headerList, recentList, popularList, categoryList4, categoryList5,
            categoryList6, categoryList7, categoryList8, categoryList9,
            categoryList10, categoryList11, categoryList12, categoryList13,
            categoryList14, categoryList15, categoryList16, categoryList17,
            categoryList18, categoryList19, categoryList20, categoryList21,
            categoryList22, categoryList23;
    /**
     * currentLatitude and currentLongitude hold the saved or GPS position as text and may be null,
     * empty or "Unknown"; searchLatitude and searchLongitude hold what the loaders actually send,
     * set to "0.0" whenever the current pair is unusable.
     */
    private String currentLatitude, searchLatitude;
    String currentLongitude, country, placeName, searchLongitude;
    /**
     * Holds the docs of whichever recent or popular reply arrived last; both loaders overwrite it
     * and nothing reads it afterwards.
     */
    private List<Responses> responseDocs;
    /**
     * Reassigned for every row a loader fills; each RecyclerView keeps its own adapter, so this
     * field only points at the most recently built one.
     */
    AdGridAdapter adsAdapter;
    /**
     * Adapter over the three static menu lists, built by setupCategoryMenu and bound to
     * headerList.
     */
    HeaderAdapter menuAdapter;
    /**
     * Position helper; onCreate creates it, and the location-settings result path may replace it
     * with a fresh one when no position is known.
     */
    GpsTracker locationHelper;
    /**
     * Empty-state view shown only when the recent feed reports zero results.
     */
    LinearLayout noRecordsLayout;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ImageView profileImageView, cameraButton, nameChangeButton;
    TextView cityLabel;
    Context appContext;
    Point screenSize;
    /**
     * sectionN wraps the row for categoryNames[N-1]; loadGroupedAds only ever switches these to
     * VISIBLE and never hides one, while loadHomeCategories and loadPopularAds hide section1 and
     * section3 on an empty feed.
     */
    RelativeLayout section1, section3, section4, section5, section6, section7, section8, section9,
            section10, section11, section12, section13, section14,
            section15, section16, section17, section18,
            section19, section20, section21, section22, section23;
    /**
     * One horizontal LinearLayoutManager per row, created in onCreate; each row needs its own
     * instance because a layout manager can serve only one RecyclerView.
     */
    LinearLayoutManager headerLayoutManager, recentLayoutManager, popularLayoutManager, layoutManager4
            , layoutManager5, layoutManager6, layoutManager7, layoutManager8,
            layoutManager9, layoutManager10, layoutManager11, layoutManager12,
            layoutManager13, layoutManager14, layoutManager15, layoutManager16,
            layoutManager17, layoutManager18, layoutManager19, layoutManager20,
            layoutManager21, layoutManager22, layoutManager23;
    /**
     * Header view inflated in onCreate and added to the navigation view; the user name, email,
     * picture and name-change button are looked up on it rather than on the activity.
     */
    View navHeaderView;
    /**
     * moreLinkN opens the full listing for row N and is visible only while that row holds at least
     * 10 ads.
     */
    TextView userNameView, userEmailView, moreLink1, moreLink3, moreLink4,
            moreLink5, moreLink6, moreLink7, moreLink8, moreLink9, moreLink10,
            moreLink11, moreLink12, moreLink13, moreLink14, moreLink15,
            moreLink16, moreLink17, moreLink18, moreLink19, moreLink20,
            moreLink21, moreLink22, moreLink23;
    /**
     * Used in onCreate to decide whether to register the user or show the no-connection toast.
     */
    ConnectivityChecker networkHelper;
    public String extraTag = "";
    /**
     * One backing list per row; each is cleared and refilled in place when its feed or group
     * arrives, so repeat loads replace rows instead of growing them.
     */
    private List<Responses> popularAds = new ArrayList<>();
    private List<Responses> recentAds = new ArrayList<>();
    private List<Responses> carAds = new ArrayList<>();
    private List<Responses> electronicsAds = new ArrayList<>();
    private List<Responses> clothingAds = new ArrayList<>();
    private List<Responses> furnitureAds = new ArrayList<>();
    private List<Responses> kitchenAds = new ArrayList<>();
    private List<Responses> mobileAds = new ArrayList<>();
    private List<Responses> propertyAds = new ArrayList<>();
    private List<Responses> everythingAds = new ArrayList<>();
    private List<Responses> artAds = new ArrayList<>();
    private List<Responses> autoAds = new ArrayList<>();
    private List<Responses> babyAds = new ArrayList<>();
    private List<Responses> bagsAds = new ArrayList<>();
    private List<Responses> booksAds = new ArrayList<>();
    private List<Responses> gamesAds = new ArrayList<>();
    private List<Responses> jewelryAds = new ArrayList<>();
    private List<Responses> motorbikeAds = new ArrayList<>();
    private List<Responses> musicalAds = new ArrayList<>();
    private List<Responses> petsAds = new ArrayList<>();
    private List<Responses> sportingAds = new ArrayList<>();
    private List<Responses> toolsAds = new ArrayList<>();
    /**
     * Filled once in onCreate with every entry of categoryNames, in the same order.
     */
    ArrayList<String> categoryNameList = new ArrayList<>();
    /**
     * Shown at the start of onCreate; only loadGroupedAds' callbacks hide it.
     */
    ProgressBar loadingBar;
    /**
     * Dismissed by loadGroupedAds when non-null; nothing in this class creates it.
     */
    public ProgressDialog progressDialog;
    /**
     * Server category id for each categoryNames entry at the same index. The first three entries
     * are the recent, recommended and popular feeds, which have no id here. Example: index 8 is
     * "Cars & Trucks" with id "1", whose group fills carAds, categoryList9 and section9.
     */
    String[] categoryIds = {"", "", "", "9", "10", "11", "12", "13",
            "1", "3", "2", "4", "14", "15", "5", "6", "16", "17", "18",
            "7", "19", "20", "8"};
    /**
     * Drawable for each categoryNames entry at the same index; setupCategoryMenu and the
     * settings-result path read from index 3 up, so the first three entries never reach the menu.
     */
    int[] categoryIcons = {R.drawable.art_and_antiques_1,
            R.drawable.art_and_antiques_1, R.drawable.art_and_antiques_1,
            R.drawable.art_and_antiques_1, R.drawable.auto_accessories_1,
            R.drawable.baby_kids_1, R.drawable.bags_wallets_2,
            R.drawable.books_magazines_1, R.drawable.cars_bikes_1,
            R.drawable.clothing_and_shoes_1, R.drawable.electronics_computers_1, R.drawable.furniture_accessories_1,
            R.drawable.tools_and_machinery_2, R.drawable.jewelry_beauty_products_1,
            R.drawable.home_appliances_1, R.drawable.mobile_phones_1,
            R.drawable.motorbikes_bicycles_1, R.drawable.musical_instruments_1,
            R.drawable.pets_pet_care_1, R.drawable.real_estate_1,
            R.drawable.sporting_gears_2, R.drawable.tools_and_machinery_1,
            R.drawable.other_ico_1};
    /**
     * Coordinates chosen in the place picker; set in onActivityResult and read by the geocoding
     * thread and saveLocation.
     */
    double pickedLatitude, pickedLongitude;
    /**
     * locality, stateName, countryName and city are filled already URL-encoded by the place-picker
     * geocoding thread and go into the saveLocation query as they are.
     */
    String locality, stateName, postalCode, countryName, city, thumbnailUrl;
    /**
     * userImage uses the text "null", not a Java null, to mean no picture; updateStatus,
     * updateMessage and updateText hold the last mandatory-update reply.
     */
    String userImage, updateStatus, updateMessage, updateText;
    /**
     * userBio and userPoints use the same "null" text marker; notificationMessage and tipId come
     * from the launch intent's extras.
     */
    String userBio, userPoints, notificationMessage, tipId;
    /**
     * searchKeyword keeps the last keyword passed to searchFor so a search can run after the
     * location dialog; updateHeading is the heading of the last update reply.
     */
    String searchKeyword, updateHeading;

    /**
     * gcmRegId and appVersionCode come from the GCMRegTable preferences in onCreate and feed both
     * registration calls.
     */
    String ipAddress, userEmail, gcmRegId, appVersionCode;
    /**
     * Tells the next screen which flow started it: "8" for profile and my ads, "4" for chat, "1"
     * for the camera/post flow. Every caller here sets it before openMyProfile or openChat reads
     * it.
     */
    public String pendingAction = null;
    /**
     * Replaced with a fresh instance on every showInterstitialAd call.
     */
    InterstitialAd interstitialAd;
    /**
     * Read from this activity's own preferences under "Thanks" in onCreate, default "0".
     */
    public String thanksFlag;
    /**
     * appLaunches counts every creation without reset; sessionLaunches cycles and is cleared at 4,
     * as worked out in onCreate.
     */
    int appLaunches, sessionLaunches;
    /**
     * bannerContainer hosts the banner created in onCreate; messageLayout is found anew each time
     * the update dialog is built.
     */
    LinearLayout bannerContainer, messageLayout;
    /**
     * Created in onCreate, then paused in onPause and destroyed in onDestroy.
     */
    AdView bannerAd;
    /**
     * defaultPrefs is the app's default preference file; chatPrefs is assigned inside
     * LoadAdIdsTask just before saveAdIds, which needs it non-null.
     */
    SharedPreferences defaultPrefs, chatPrefs;
    //Categories Array
    String[] categoryNames = {"Recently posted",
            "Recommended offers", "Popular offers",
            "Art & Antiques", "Auto Accessories", "Baby & Kids", "Bags & Wallets",
            "Books & Magazines", "Cars & Trucks", "Clothing & Shoes",
            "Electronics & Computers", "Furniture & Home Decor", "Games & Toys",
            "Jewelry & Beauty", "Kitchen Appliances", "Mobile Phones & Tablets",
            "Motorbikes & Bicycles", "Musical Instruments", "Pets & Pet Care",
            "Property & Real Estate", "Sporting Gears",
            "Tools & Machinery", "Everything Else"};

    // Session Manager Class
    SessionManager sessionManager;
    /**
     * Last category id from CatSharedValue "CatIdsV1", restored in onCreate.
     */
    String selectedCategory = "";
    /**
     * Source of the user email and the stored buy lead read in onCreate.
     */
    PreferenceStore accountHelper;
    /**
     * Views of the update dialog, reassigned each time showUpdateDialog builds a new dialog.
     */
    TextView skipButton, updateButton, headingView, messageView;
    WebView headingWebView, messageWebView;
    /**
     * Defaults for the two launch counters in onCreate; after onCreate each holds the stored count
     * that follows the increment.
     */
    int sessionCount = 0, launchCount = 0;
    /**
     * True while a connectXmpp attempt is under way and reset when it ends; static so other
     * screens can see an attempt in progress.
     */
    public static boolean connecting = false;
    /**
     * When true, connectXmpp also posts its status runnables to the main thread on some failures.
     */
    public static boolean showErrors = true;

    /**
     * Set to true once connect() returns without throwing; nothing in this class sets it back to
     * false.
     */
    public static boolean xmppConnected = false;

    /**
     * Receives the result of bindChatService. The binder is cast to the chat service's LocalBinder
     * to reach the service object directly, which works only when the service runs in this app's
     * process.
     */
    private final ServiceConnection chatServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Any other binder type would throw ClassCastException here.
            LocalBinder binder = (LocalBinder) service;
            chatService = (MyService) binder.getService();
            chatBound = true;
            Log.d("MainActivity", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the service's process dies, not on unbindService, so this
            // path clears a reference to a service that is gone.
            chatService = null;
            chatBound = false;
            Log.d("MainActivity", "onServiceDisconnected");
        }
    };

    /**
     * Turns the toolbar search item into an always-open field without the magnifier icon and sends
     * submitted text straight to Search_Listing.
     */
    private void setupSearchView(MenuItem searchItem, SearchManager searchManager) {

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Not iconified, so the text field is shown open instead of collapsing to an icon.
        searchView.setIconifiedByDefault(false);
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        // The icon is removed from its parent layout rather than hidden, so it takes no space in
        // the field.
        ViewGroup ll = (ViewGroup) searchIcon.getParent();
        ll.removeView(searchIcon);
        searchView.setQueryHint("Search by keywords");
        // Links the view to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true on each keystroke tells the view the change is handled, so no
                // suggestion lookup runs.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning true below marks the submit as handled, so the view does not also fire
                // its default search intent; the query text goes out as "search_data".
                Intent searchIntent = new Intent(
                        Main_new_listing.this, Search_Listing.class);
                searchIntent.putExtra("search_data", query);
                startActivity(searchIntent);
                return true;
            }

        });

    }


    // Loads the ad ids of the user's chats and stores them
    private class LoadAdIdsTask extends AsyncTask<String, String, String> {
        /**
         * Runs on the worker thread: posts the stored chat user name as a multipart form and
         * returns the body on HTTP 200, an "Error occurred!" line with the status on any other
         * code, or the exception text on failure. Only the 200 body is JSON; onRegistered tells
         * them apart only by whether parsing succeeds.
         */
        protected String runInBackground(String... urlPost) {

            //Initiate Http Client
            final HttpClient Client = new DefaultHttpClient();

            //Create Http Post Request URL
            HttpPost httpPost = new HttpPost(
                    "https://www.listings.example/ejabberd_chat/response_ad_ids.php?");

            try {

                // The progress callback is empty; the entity serves only as the multipart body.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {

                    }
                });

                // "0" is sent when no chat user name has been stored yet.
                String eId = defaultPrefs.getString("ejabber_u_name", "0");
                entity.addPart("u_name", new StringBody(eId));
                httpPost.setEntity(entity);

                // Making server call
                HttpResponse response = Client.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                // Only 200 counts as success; a 201 or 204 also lands in the error branch.
                int statusCode = response.getStatusLine().getStatusCode();
                // Process Server response
                if (statusCode == 200) {
                    String serverResponse = EntityUtils.toString(r_entity);

                    return serverResponse;

                } else {
                    return "Error occurred! Http Status Code: " + statusCode;

                }

            } catch (Exception e) {
                return e.toString();

            } finally {
                // Runs on every path, after the body has already been read into a String, so the
                // returned text no longer needs the connection.
                Client.getConnectionManager().shutdown();
            }

        }

        /**
         * Reads the "ad_id" entries of the "data" array and saves them.
         *
         * @param result server Json response
         */
        protected void onRegistered(String result) {
            super.onPostExecute(result);

            // An error line or exception text fails in the JSONObject constructor and the
            // exception is swallowed below, so adIds and the saved set keep their previous values.
            if (result != null) {
                try {

                    JSONObject reader = new JSONObject(result);
                    JSONArray dataArray = reader.getJSONArray("data");
                    // Cleared only after "data" was found, so a reply without that array leaves
                    // the old list in place.
                    adIds.clear();

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject currentAd = dataArray.getJSONObject(i);
                        // getString throws for an entry without "ad_id"; the loop stops there,
                        // adIds keeps the entries added so far, and saveAdIds is skipped.
                        adIds.add(currentAd.getString("ad_id"));

                    }

                    // Must run before saveAdIds, which writes through chatPrefs.
                    chatPrefs = getSharedPreferences("ChatId", Context.MODE_PRIVATE);
                    Main_new_listing.this.saveAdIds();

                } catch (Exception e) {

                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // AsyncTask calls this on the worker thread; it only forwards to runInBackground.
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            // Called on the main thread with the worker's result, which onRegistered parses there.
            onRegistered(s);
        }


    }


    /**
     * Posts the push registration id, IP and email as a multipart form in the background; the
     * reply is read but never used.
     */
    private class RegisterUserTask extends AsyncTask<String, String, String> {
        protected String runInBackground(String... urlPost) {

            //Initiate Http Client
            final HttpClient Client = new DefaultHttpClient();

            //Create Http Post Request URL
            HttpPost httpPost = new HttpPost("https://www.listings.example/email_user_register_v16.php");

            try {

                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {

                    }
                });

                // Each part is added only when it has a value, so an empty push id or email is
                // left out instead of sent blank. A null gcmRegId or userEmail throws inside the
                // try and the task returns the exception text.
                if (!gcmRegId.isEmpty()) {
                    entity.addPart("gcmid", new StringBody(gcmRegId));
                }

                if (ipAddress != null && !ipAddress.isEmpty()) {
                    entity.addPart("ip", new StringBody(ipAddress));
                }

                if (!userEmail.isEmpty()) {
                    entity.addPart("email", new StringBody(userEmail));
                }

                // An entity with no parts is still posted when all three values are empty.
                httpPost.setEntity(entity);

                // Making server call
                HttpResponse response = Client.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                // Process Server response
                if (statusCode == 200) {
                    String serverResponse = EntityUtils.toString(r_entity);

                    return serverResponse;

                } else {
                    return "Error occurred! Http Status Code: " + statusCode;

                }

            } catch (Exception e) {
                return e.toString();

            } finally {
                Client.getConnectionManager().shutdown();
            }

        }

        /**
         * The result is not examined; registration is fire-and-forget.
         */
        protected void onRegistered(String result) {
            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onRegistered(s);
        }

    }

    /**
     * Opens Home_Listing for one category and records it in CatSharedValue as "CatIdsV" (name) and
     * "CatIdsV1" (id). commit() writes synchronously before startActivity, so the new screen can
     * already read the values. The analytics label is read back from those preferences, so it
     * equals catName.
     */
    private void openCategory(String catId, String catName) {

        Intent shareIntent = new Intent(appContext, Home_Listing.class);
        shareIntent.putExtra("item", catId);
        shareIntent.putExtra("name", catName);
        SharedPreferences sharedPref = getSharedPreferences("CatSharedValue",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("CatIdsV", catName);
        editor.putString("CatIdsV1", catId);
        editor.commit();
        startActivity(shareIntent);
        analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Main Page")
                .setAction("More click")
                .setLabel(getSharedPreferences("CatSharedValue",
                        MODE_PRIVATE).getString("CatIdsV", ""))
                .build());

    }

    //Send feedback to server
    private void sendFeedback(String userChoice, String userService) {

        // Builds the GET by hand: the email goes through Uri.encode, spaces become %20, and "&" in
        // the service list becomes "_and_" so it cannot split the query. Example: service "Home &
        // Garden" is sent as "Home%20_and_%20Garden".
        JsonObjectRequest postservice = new JsonObjectRequest("https://www.listings.example/nm_feedback.php?email=" + Uri.encode(userEmail) + "&user_choice=" + userChoice.replace(" ", "%20") + "&user_service=" + userService.replace("&", "_and_").replace(" ", "%20"),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors are only logged; no retry is made.
                VolleyLog.d("LST", "Error: " + error.getMessage());
            }
        });

        // Queued under the tag "tag_json_arry" on the queue held by ApplicationSingleton; the
        // reply body is ignored.
        ApplicationSingleton.getInstance().addToRequestQueue(postservice, "tag_json_arry");
        // Drops any cached entry under this request's key, so an identical URL sent later is not
        // answered from the cache.
        ApplicationSingleton.getInstance().getRequestQueue().getCache().remove(postservice.getCacheKey());

    }

    // Opens the search for a keyword once a location is known
    private void searchFor(String keyword) {
        // Stored before the location check so onActivityResult can rerun this search once the
        // location dialog returns OK.
        searchKeyword = keyword;
        // Resetting launchSource routes that later result to the keyword branch rather than to the
        // nearby listing.
        launchSource = "popup";
        if (currentLatitude == null || currentLongitude == null
                || currentLatitude == "Unknown" || currentLongitude == "Unknown"
                || currentLatitude.isEmpty() || currentLongitude.isEmpty()) {
            Toast toast = Toast.makeText(this, "Please enable your location first", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            // Starts the settings check; if settings need changing, the system dialog reports back
            // through onActivityResult with request code 1.
            requestLocationUpdates(Main_new_listing.this);

        } else {

            // With an empty keyword, as passed by the sell link in showWhatLookingDialog, only the
            // location check above has any effect.
            if (!keyword.equals("")) {
                // The buy lead is queued before the search screen opens; neither waits for the
                // other.
                fetchBuyLeads(keyword);
                Intent searchIntent = new Intent(Main_new_listing.this, Search_Listing.class);
                searchIntent.putExtra("search_data", keyword);
                startActivity(searchIntent);
            }

        }

    }

    // Reports the searched keyword as a buy lead
    private void fetchBuyLeads(String keyword) {

        ApiService apiService =
                ApiClient.getClient().create(ApiService.class);
        // Coordinates are searchLatitude and searchLongitude as last set by a listing loader, not
        // the current position; keyword and email pass through Uri.encode, so "red bike" is sent
        // as "red%20bike".
        Call<Hads> call = apiService.getHads("https://www.listings.example/buylead.php?latitude=" + searchLatitude +
                "&longitude=" + searchLongitude +
                "&keyword=" + Uri.encode(keyword) +
                "&email=" + Uri.encode(userEmail));


        call.enqueue(new retrofit2.Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, retrofit2.Response<Hads> response) {

            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                // The reply is ignored and a failure is not retried.
                call.cancel();
            }

        });

    }

    //Load User Image Url
    private void loadProfileImage(String ImagePath) {
        // Shows the picture cropped to a circle in the drawer header, with the placeholder
        // drawable shown until the image arrives.
        Glide.with(appContext).load(ImagePath)
                .placeholder(R.drawable.profile_image)
                .transform(new CircleTransform())
                .into(profileImageView);
    }

    // Setup Category Menu in Drawer Layout
    private void setupCategoryMenu() {

        // New lists each call, so calling again replaces the menu instead of adding to it.
        menuTitles = new ArrayList<>();
        menuCategoryIds = new ArrayList<>();
        menuIcons = new ArrayList<>();

        // With no position available, "Find ads nearme" comes first with an empty id, giving 21
        // rows instead of 20.
        if (!locationHelper.isLocationAvailable()) {
            menuTitles.add("Find ads nearme");
            menuIcons.add(R.drawable.location_1);
            menuCategoryIds.add("");
        }

        // Starts at 3 to skip the three feeds; example: k = 3 adds "Art & Antiques" with id "9"
        // and its icon.
        for (int k = 3; k < categoryNames.length; k++) {
            menuTitles.add(categoryNames[k]);
            menuIcons.add(categoryIcons[k]);
            menuCategoryIds.add(categoryIds[k]);

        }

        // Bind in Adapter
        menuAdapter = new HeaderAdapter(this, "", menuTitles, menuCategoryIds, menuIcons);
        // The adapter is bound to headerList, so onCreate must have found that view before this
        // runs.
        headerList.setAdapter(menuAdapter);


    }

    // Loading recently posted ads
    private void loadHomeCategories() {
        // Either coordinate being null, empty or "Unknown" drops both to "0.0": lat "12.9" with
        // lng "" sends 0.0,0.0.
        if (currentLatitude == null || currentLongitude == null
                || currentLatitude.equals("Unknown") || currentLongitude.equals("Unknown")
                || currentLatitude.isEmpty() || currentLongitude.isEmpty()) {
            searchLatitude = "0.0";
            searchLongitude = "0.0";

        } else {
            searchLatitude = currentLatitude;
            searchLongitude = currentLongitude;
            selectedCategory = selectedCategory;

        }

        ApiService apiService =
                ApiClient.getClient().create(ApiService.class);
        // The category is left empty and the page fixed at 1, so this returns the first page of
        // the feed shown in the recent row.
        Call<Hads> call = apiService.getHads("home_listing_cat.php?latitude=" + searchLatitude +
                "&longitude=" + searchLongitude +
                "&ad_category=&page=1");

        call.enqueue(new retrofit2.Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, retrofit2.Response<Hads> response) {

                try {
                    Hads hads = response.body();
                    // A null body skips the row update but still reaches the popular load below.
                    if (hads != null) {
                        Responses responses = hads.getResponse();
                        // A count of "0" hides section1 and shows the empty-state view; the
                        // popular load still follows.
                        if (responses.getNumFound().equals("0")) {
                            section1.setVisibility(View.GONE);
                            noRecordsLayout.setVisibility(View.VISIBLE);

                        } else {
                            responseDocs =
                                    responses.getDocs();
                            // Cleared before refilling so a repeat load replaces the row instead
                            // of adding to it.
                            recentAds.clear();

                            for (int i = 0;
                                 i < responseDocs.size(); i++) {
                                Responses adObject = responseDocs.get(i);
                                // Each ad carries the coordinates this request was made with.
                                adObject.setLatit(searchLatitude);
                                adObject.setLongit(searchLongitude);
                                // A null favourites list becomes "" so hasEmail gets a string; the
                                // false flag set here is then replaced by hasEmail's answer on the
                                // next statement.
                                if (adObject.getFav_ad_allemails() == null) {
                                    adObject.setFav_ad_allemails("");
                                    adObject.setIs_favorite(false);
                                }
                                adObject.setIs_favorite(
                                        AppUtils.hasEmail(adObject.getFav_ad_allemails(), userEmail) ? true : false);
                                recentAds.add(adObject);

                            }

                            // The more link appears only at 10 or more ads: 9 hides it, 10 shows
                            // it.
                            if (recentAds.size() < 10) {
                                moreLink1.setVisibility(View.GONE);
                            } else {
                                moreLink1.setVisibility(View.VISIBLE);

                            }

                            adsAdapter = new AdGridAdapter(Main_new_listing.this, recentAds);

                            recentList.setAdapter(adsAdapter);
                            adsAdapter.notifyDataSetChanged();
                        }

                    }

                    // Runs only when the handling above did not throw; an exception there skips
                    // the popular feed and every later step of the chain.
                    loadPopularAds();
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                // A network failure schedules one new attempt on the main looper after
                // RETRY_DELAY_MS; if that attempt fails too, it schedules the next.
                call.cancel();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadHomeCategories();
                    }
                }, RETRY_DELAY_MS);
            }
        });

    }


    /**
     * Second step of the startup chain, with the same coordinate fallback as loadHomeCategories;
     * it asks for the popular feed with adview=1 and on success calls checkMandatoryUpdate.
     */
    private void loadPopularAds() {
        if (currentLatitude == null || currentLongitude == null
                || currentLatitude.equals("Unknown") || currentLongitude.equals("Unknown")
                || currentLatitude.isEmpty() || currentLongitude.isEmpty()) {
            searchLatitude = "0.0";
            searchLongitude = "0.0";


        } else {
            searchLatitude = currentLatitude;
            searchLongitude = currentLongitude;
            selectedCategory = selectedCategory;

        }


        ApiService apiService =
                ApiClient.getClient().create(ApiService.class);
        Call<Hads> call = apiService.getHads("home_listing_popular.php?latitude=" + searchLatitude +
                "&longitude=" + searchLongitude +
                "&page=1&adview=1");

        call.enqueue(new retrofit2.Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, retrofit2.Response<Hads> response) {

                try {
                    Hads hads = response.body();
                    if (hads != null) {
                        Responses responses = hads.getResponse();
                        // Zero results only hide section3; unlike the recent feed, no empty-state
                        // view is shown.
                        if (responses.getNumFound().equals("0")) {

                            section3.setVisibility(View.GONE);


                        } else {
                            responseDocs =
                                    responses.getDocs();
                            // Same refill rule as the recent row: clear, then add every stamped
                            // ad.
                            popularAds.clear();

                            for (int i = 0;
                                 i < responseDocs.size(); i++) {
                                Responses adObject = responseDocs.get(i);
                                adObject.setLatit(searchLatitude);
                                adObject.setLongit(searchLongitude);
                                if (adObject.getFav_ad_allemails() == null) {
                                    adObject.setFav_ad_allemails("");
                                    adObject.setIs_favorite(false);
                                }
                                adObject.setIs_favorite(
                                        AppUtils.hasEmail(adObject.getFav_ad_allemails(), userEmail) ? true : false);

                                popularAds.add(adObject);

                            }

                            if (popularAds.size() < 10) {
                                moreLink3.setVisibility(View.GONE);
                            } else {
                                moreLink3.setVisibility(View.VISIBLE);

                            }

                            adsAdapter = new AdGridAdapter(Main_new_listing.this, popularAds);

                            popularList.setAdapter(adsAdapter);
                            adsAdapter.notifyDataSetChanged();
                        }

                    }

                    // Also reached when the body was null, so the update check and the category
                    // rows do not depend on the popular feed having data.
                    checkMandatoryUpdate();
                } catch (Exception e) {
                    // An exception is only logged, and then neither the update check nor the
                    // category rows run on this pass.
                    Log.i("tagerr", e.toString());
                }
            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                Log.i("tagerr", t.toString());
                call.cancel();
                // Same delayed retry as the recent feed; each failing attempt schedules one more.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPopularAds();
                    }
                }, RETRY_DELAY_MS);
            }
        });

    }

    /**
     * Last step of the chain: asks for every category at once with ad_category=all and receives
     * ads grouped by category id, then fills one row per group.
     */
    private void loadGroupedAds() {
        if (currentLatitude == null || currentLongitude == null
                || currentLatitude.equals("Unknown") || currentLongitude.equals("Unknown")
                || currentLatitude.isEmpty() || currentLongitude.isEmpty()) {
            searchLatitude = "0.0";
            searchLongitude = "0.0";

        } else {
            searchLatitude = currentLatitude;
            searchLongitude = currentLongitude;

        }

        ApiService apiService =
                ApiClient.getClient().create(ApiService.class);
        Call<Hads> call = apiService.getHads("home_listing_cat.php?latitude=" + searchLatitude +
                "&longitude=" + searchLongitude +
                "&ad_category=all&page=1");

        call.enqueue(new retrofit2.Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, retrofit2.Response<Hads> response) {
                // The spinner and any progress dialog are cleared first, before parsing, so a
                // reply that fails to parse still ends the loading state.
                loadingBar.setVisibility(View.GONE);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {

                    Hads hads = response.body();
                    try {
                        if (hads != null) {
                            String categoryId;
                            List<GroupEntry> fTemps = new ArrayList<>();
                            // Groups come from grouped.category.groups; a reply without that
                            // structure throws here and the inner catch hides the spinner.
                            fTemps = hads.getGrouped()
                                    .getCategory().getGroups();

                            // Each group's value is a category id; ids outside the twenty handled
                            // below are walked through but their ads land in no list.
                            for (int i = 0; i < fTemps.size(); i++) {
                                categoryId = fTemps.get(i).getGroupValue();
                                fTemps.get(i).getDoclist().getNumFound();
                                List<Responses> twDocs = fTemps.get(i).getDoclist().getDocs();

                                // The id-to-section mapping mirrors categoryIds: group "9" opens
                                // section4, "1" section9, "8" section23.
                                if (categoryId.equals("9")) {
                                    section4.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("10")) {
                                    section5.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("11")) {
                                    section6.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("12")) {
                                    section7.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("13")) {
                                    section8.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("1")) {
                                    section9.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("3")) {
                                    section10.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("2")) {
                                    section11.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("4")) {
                                    section12.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("14")) {
                                    section13.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("15")) {
                                    section14.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("5")) {
                                    section15.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("6")) {
                                    section16.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("16")) {
                                    section17.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("17")) {
                                    section18.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("18")) {
                                    section19.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("7")) {
                                    section20.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("19")) {
                                    section21.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("20")) {
                                    section22.setVisibility(View.VISIBLE);
                                }
                                if (categoryId.equals("8")) {
                                    section23.setVisibility(View.VISIBLE);
                                }


                                // Only the list matching this group is cleared, so lists whose
                                // groups are absent from the reply keep their earlier contents.
                                if (categoryId.equals("9")) {
                                    artAds.clear();
                                }
                                if (categoryId.equals("10")) {
                                    autoAds.clear();
                                }
                                if (categoryId.equals("11")) {
                                    babyAds.clear();
                                }
                                if (categoryId.equals("12")) {
                                    bagsAds.clear();
                                }
                                if (categoryId.equals("13")) {
                                    booksAds.clear();
                                }
                                if (categoryId.equals("1")) {
                                    carAds.clear();
                                }
                                if (categoryId.equals("3")) {
                                    clothingAds.clear();
                                }
                                if (categoryId.equals("2")) {
                                    electronicsAds.clear();
                                }
                                if (categoryId.equals("4")) {
                                    furnitureAds.clear();
                                }
                                if (categoryId.equals("14")) {
                                    gamesAds.clear();
                                }
                                if (categoryId.equals("15")) {
                                    jewelryAds.clear();
                                }
                                if (categoryId.equals("5")) {
                                    kitchenAds.clear();
                                }
                                if (categoryId.equals("6")) {
                                    mobileAds.clear();
                                }
                                if (categoryId.equals("16")) {
                                    motorbikeAds.clear();
                                }
                                if (categoryId.equals("17")) {
                                    musicalAds.clear();
                                }
                                if (categoryId.equals("18")) {
                                    petsAds.clear();
                                }
                                if (categoryId.equals("7")) {
                                    propertyAds.clear();
                                }
                                if (categoryId.equals("19")) {
                                    sportingAds.clear();
                                }
                                if (categoryId.equals("20")) {
                                    toolsAds.clear();
                                }
                                if (categoryId.equals("8")) {
                                    everythingAds.clear();
                                }
                                // Each ad is stamped like in the recent feed: query coordinates,
                                // then the favourite flag from hasEmail.
                                for (int j = 0; j < twDocs.size(); j++) {

                                    Responses adObject = twDocs.get(j);
                                    adObject.setLatit(searchLatitude);
                                    adObject.setLongit(searchLongitude);
                                    if (adObject.getFav_ad_allemails() == null) {
                                        adObject.setFav_ad_allemails("");
                                        adObject.setIs_favorite(false);
                                    }
                                    adObject.setIs_favorite(
                                            AppUtils.hasEmail(adObject.getFav_ad_allemails(), userEmail) ? true : false);

                                    // Exactly one of these conditions matches a handled id, so
                                    // each ad joins at most one list.
                                    if (categoryId.equals("9")) {
                                        artAds.add(adObject);
                                    }
                                    if (categoryId.equals("10")) {
                                        autoAds.add(adObject);
                                    }
                                    if (categoryId.equals("11")) {
                                        babyAds.add(adObject);
                                    }
                                    if (categoryId.equals("12")) {
                                        bagsAds.add(adObject);
                                    }
                                    if (categoryId.equals("13")) {
                                        booksAds.add(adObject);
                                    }
                                    if (categoryId.equals("1")) {
                                        carAds.add(adObject);
                                    }
                                    if (categoryId.equals("3")) {
                                        clothingAds.add(adObject);
                                    }
                                    if (categoryId.equals("2")) {
                                        electronicsAds.add(adObject);
                                    }
                                    if (categoryId.equals("4")) {
                                        furnitureAds.add(adObject);
                                    }
                                    if (categoryId.equals("14")) {
                                        gamesAds.add(adObject);
                                    }
                                    if (categoryId.equals("15")) {
                                        jewelryAds.add(adObject);
                                    }
                                    if (categoryId.equals("5")) {
                                        kitchenAds.add(adObject);
                                    }
                                    if (categoryId.equals("6")) {
                                        mobileAds.add(adObject);
                                    }
                                    if (categoryId.equals("16")) {
                                        motorbikeAds.add(adObject);
                                    }
                                    if (categoryId.equals("17")) {
                                        musicalAds.add(adObject);
                                    }
                                    if (categoryId.equals("18")) {
                                        petsAds.add(adObject);
                                    }
                                    if (categoryId.equals("7")) {
                                        propertyAds.add(adObject);
                                    }
                                    if (categoryId.equals("19")) {
                                        sportingAds.add(adObject);
                                    }
                                    if (categoryId.equals("20")) {
                                        toolsAds.add(adObject);
                                    }
                                    if (categoryId.equals("8")) {
                                        everythingAds.add(adObject);
                                    }
                                }

                                // Binding per group: more link shown at 10 or more ads, then a new
                                // adapter over the refilled list; group "9" with 12 ads shows
                                // moreLink4.
                                if (categoryId.equals("9")) {

                                    if (artAds.size() < 10) {
                                        moreLink4.setVisibility(View.GONE);
                                    } else {
                                        moreLink4.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, artAds);

                                    categoryList4.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("10")) {

                                    if (autoAds.size() < 10) {
                                        moreLink5.setVisibility(View.GONE);
                                    } else {
                                        moreLink5.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, autoAds);

                                    categoryList5.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("11")) {

                                    if (babyAds.size() < 10) {
                                        moreLink6.setVisibility(View.GONE);
                                    } else {
                                        moreLink6.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, babyAds);

                                    categoryList6.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("12")) {

                                    if (bagsAds.size() < 10) {
                                        moreLink7.setVisibility(View.GONE);
                                    } else {
                                        moreLink7.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, bagsAds);

                                    categoryList7.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("13")) {

                                    if (booksAds.size() < 10) {
                                        moreLink8.setVisibility(View.GONE);
                                    } else {
                                        moreLink8.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, booksAds);

                                    categoryList8.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("1")) {

                                    if (carAds.size() < 10) {
                                        moreLink9.setVisibility(View.GONE);
                                    } else {
                                        moreLink9.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, carAds);

                                    categoryList9.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("3")) {

                                    if (clothingAds.size() < 10) {
                                        moreLink10.setVisibility(View.GONE);
                                    } else {
                                        moreLink10.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, clothingAds);

                                    categoryList10.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("2")) {

                                    if (electronicsAds.size() < 10) {
                                        moreLink11.setVisibility(View.GONE);
                                    } else {
                                        moreLink11.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, electronicsAds);

                                    categoryList11.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("4")) {

                                    if (furnitureAds.size() < 10) {
                                        moreLink12.setVisibility(View.GONE);
                                    } else {
                                        moreLink12.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, furnitureAds);

                                    categoryList12.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("14")) {

                                    if (gamesAds.size() < 10) {
                                        moreLink13.setVisibility(View.GONE);
                                    } else {
                                        moreLink13.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, gamesAds);

                                    categoryList13.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("15")) {

                                    if (jewelryAds.size() < 10) {
                                        moreLink14.setVisibility(View.GONE);
                                    } else {
                                        moreLink14.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, jewelryAds);

                                    categoryList14.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("5")) {

                                    if (kitchenAds.size() < 10) {
                                        moreLink15.setVisibility(View.GONE);
                                    } else {
                                        moreLink15.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, kitchenAds);

                                    categoryList15.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("6")) {

                                    if (mobileAds.size() < 10) {
                                        moreLink16.setVisibility(View.GONE);
                                    } else {
                                        moreLink16.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, mobileAds);

                                    categoryList16.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("16")) {

                                    if (motorbikeAds.size() < 10) {
                                        moreLink17.setVisibility(View.GONE);
                                    } else {
                                        moreLink17.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, motorbikeAds);

                                    categoryList17.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("17")) {

                                    if (musicalAds.size() < 10) {
                                        moreLink18.setVisibility(View.GONE);
                                    } else {
                                        moreLink18.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, musicalAds);

                                    categoryList18.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("18")) {

                                    if (petsAds.size() < 10) {
                                        moreLink19.setVisibility(View.GONE);
                                    } else {
                                        moreLink19.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, petsAds);

                                    categoryList19.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("7")) {

                                    if (propertyAds.size() < 10) {
                                        moreLink20.setVisibility(View.GONE);
                                    } else {
                                        moreLink20.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, propertyAds);

                                    categoryList20.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("19")) {

                                    if (sportingAds.size() < 10) {
                                        moreLink21.setVisibility(View.GONE);
                                    } else {
                                        moreLink21.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, sportingAds);

                                    categoryList21.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("20")) {

                                    if (toolsAds.size() < 10) {
                                        moreLink22.setVisibility(View.GONE);
                                    } else {
                                        moreLink22.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, toolsAds);

                                    categoryList22.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                                if (categoryId.equals("8")) {

                                    if (everythingAds.size() < 10) {
                                        moreLink23.setVisibility(View.GONE);
                                    } else {
                                        moreLink23.setVisibility(View.VISIBLE);

                                    }

                                    adsAdapter = new AdGridAdapter(Main_new_listing.this, everythingAds);

                                    categoryList23.setAdapter(adsAdapter);
                                    adsAdapter.notifyDataSetChanged();
                                }
                            }


                        } else {
                            // A null body leaves every row as it was.
                            loadingBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Any parsing exception ends here; rows bound before it keep their new
                        // data.
                        loadingBar.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    loadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                // The spinner is hidden before the retry is scheduled, so no loading state shows
                // while waiting.
                loadingBar.setVisibility(View.GONE);
                call.cancel();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadGroupedAds();
                    }
                }, RETRY_DELAY_MS);
            }

        });

    }

    // Save the picked location on the server
    private void saveLocation() {
        // Sends the place-picker result as a query string; the text parts arrive already
        // URL-encoded from the geocoding thread, and the coordinates are doubles converted to
        // text.
        JsonObjectRequest postservice = new JsonObjectRequest("https://www.listings.example/location_insert.php?SScountry=" + countryName + "&ccity=" + locality + "&SSLocality=" + city + "&SSstate=+" + stateName + "&SSLat=" + pickedLatitude
                + "&SSLong=" + pickedLongitude,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {

                VolleyLog.d("LST", "Error: " + error.getMessage());
            }
        });

        // Queued and stripped of any cached entry in the same way as sendFeedback; the reply is
        // ignored.
        ApplicationSingleton.getInstance().addToRequestQueue(postservice, "tag_json_arry");
        ApplicationSingleton.getInstance().getRequestQueue().getCache().remove(postservice.getCacheKey());
    }

    // Store the current location if its place is known
    private void loadLocationPrefs() {

        // refreshLocation and resolveAddress run first so the getters below return a current
        // position and its address.
        locationHelper.refreshLocation();
        locationHelper.resolveAddress();
        if (locationHelper.isLocationAvailable()) {

            currentLatitude = locationHelper.getLatitudeString();
            currentLongitude = locationHelper.getLongitudeString();
            country = locationHelper.getCountryName();
            placeName = locationHelper.getLocality();
            locationHelper.getAddressLine();

            // Only a resolved locality is saved; "Unknown" in any letter case leaves the stored
            // location as it was.
            if (!placeName.equalsIgnoreCase("Unknown")) {
                SharedPreferences sharedPref = getSharedPreferences("CatSharedValue",
                        MODE_PRIVATE);
                // Both editors edit the same file; only the first is committed here, and the
                // second is reassigned to SetCountry below.
                SharedPreferences.Editor editor = sharedPref.edit();
                SharedPreferences.Editor editor1 = sharedPref.edit();
                editor.putString("Latitude", currentLatitude);
                editor.putString("Longitude", currentLongitude);
                editor.putString("country", country);
                editor.putString("PlaceName", String.valueOf(placeName));
                editor.putString("yourPlace", "");

                editor.commit();
                // The country is also written on its own to the SetCountry file.
                sharedPref = getSharedPreferences("SetCountry",
                        MODE_PRIVATE);
                editor1 = sharedPref.edit();
                editor1.putString("country", country);
                editor1.commit();

                // The label is refreshed from the value just committed; an empty or "null" place
                // shows "Location".
                cityLabel = (TextView) findViewById(R.id.city_test);
                placeName = getSharedPreferences("CatSharedValue",
                        MODE_PRIVATE).getString("PlaceName", "");

                cityLabel.setText(placeName.isEmpty() || placeName.equals("null") ? "Location" : placeName);
                if (cityLabel.getText().toString().equals(null)) {
                    cityLabel.setText("Location");
                }
            }

        }

    }

    /**
     * Stores adIds as a string set under "DATE_LIST"; a set keeps neither order nor duplicates, so
     * [5, 5, 7] is stored as {5, 7}. apply() writes to disk in the background.
     */
    private void saveAdIds() {
        SharedPreferences.Editor editor = chatPrefs.edit();
        Set<String> set = new HashSet<String>();
        set.addAll(adIds);
        editor.putStringSet("DATE_LIST", set);
        editor.apply();
    }

    /**
     * Opens the place search overlay with request code placeRequestCode, whose result
     * onActivityResult parses. A repairable Play Services problem shows the library's error
     * dialog; an unavailable service shows a toast with its error text.
     */
    private void openPlaceAutocomplete() {

        try {
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(4)
                    .build();
            startActivityForResult(
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                            .setFilter(typeFilter)
                            .build(this), placeRequestCode);
        } catch (GooglePlayServicesRepairableException e) {

            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            Dialog playErrorDialog = googleApiAvailability.getErrorDialog(this, e.getConnectionStatusCode(),
                    0 /* requestCode */);
            playErrorDialog.show();

        } catch (GooglePlayServicesNotAvailableException e) {
            String message = "Google Play Services is not available: " +
                    GoogleApiAvailability.getInstance().getErrorString(e.errorCode);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Sends email, push id and app version as a GET through Retrofit; the reply is parsed but not
     * used, and a failure is not retried. appVersionCode is "0" when none was stored.
     */
    private void registerUser() {
        ApiService apiService =
                ApiClient.getClient().create(ApiService.class);
        Call<Hads> call = apiService.getHads("ejabberd_chat/user_app_new.php?email="
                + Uri.encode(userEmail) + "&gcmId=" +
                gcmRegId +
                "&appversion=" + appVersionCode);


        call.enqueue(new retrofit2.Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, retrofit2.Response<Hads> response) {

                try {


                    // A null body throws on the next line and the exception is swallowed.
                    Hads hads = response.body();
                    Responses responses = hads.getResponse();

                } catch (Exception e) {
                }

            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                try {
                    call.cancel();
                } catch (Exception e) {

                }

            }
        });

    }


    // Displaying Feedback Popup
    private void showFeedbackDialog() {

        // One-element arrays let the click listeners below assign these values, since inner
        // classes may only capture effectively final locals.
        final String[] userService = {""};
        final RadioButton[] userChoice = new RadioButton[1];
        final Dialog popupDialog = new Dialog(appContext);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps don't dismiss it; only submit and the
        // close icon do.
        popupDialog.setCancelable(false);
        popupDialog.setContentView(R.layout.popup);

        final ScrollView scrollView = (ScrollView) popupDialog.findViewById(R.id.scroll);

        final CheckBox c1 = (CheckBox) popupDialog.findViewById(R.id.schk11);
        final CheckBox c2 = (CheckBox) popupDialog.findViewById(R.id.schk12);
        final CheckBox c3 = (CheckBox) popupDialog.findViewById(R.id.schk13);
        final CheckBox c4 = (CheckBox) popupDialog.findViewById(R.id.schk14);
        final CheckBox c5 = (CheckBox) popupDialog.findViewById(R.id.schk15);
        final CheckBox c6 = (CheckBox) popupDialog.findViewById(R.id.schk16);
        final CheckBox c7 = (CheckBox) popupDialog.findViewById(R.id.schk17);
        final CheckBox c8 = (CheckBox) popupDialog.findViewById(R.id.schk18);
        final CheckBox c9 = (CheckBox) popupDialog.findViewById(R.id.schk19);
        final CheckBox c10 = (CheckBox) popupDialog.findViewById(R.id.schk110);
        final CheckBox c11 = (CheckBox) popupDialog.findViewById(R.id.schk111);
        final CheckBox c12 = (CheckBox) popupDialog.findViewById(R.id.schk112);
        final CheckBox c13 = (CheckBox) popupDialog.findViewById(R.id.schk113);
        final CheckBox c14 = (CheckBox) popupDialog.findViewById(R.id.schk114);
        final CheckBox c15 = (CheckBox) popupDialog.findViewById(R.id.schk115);
        final CheckBox c16 = (CheckBox) popupDialog.findViewById(R.id.schk116);
        final CheckBox c17 = (CheckBox) popupDialog.findViewById(R.id.schk117);
        final CheckBox c18 = (CheckBox) popupDialog.findViewById(R.id.schk118);
        final CheckBox c19 = (CheckBox) popupDialog.findViewById(R.id.schk119);
        final CheckBox c20 = (CheckBox) popupDialog.findViewById(R.id.schk120);
        final CheckBox c21 = (CheckBox) popupDialog.findViewById(R.id.schk121);
        final CheckBox c22 = (CheckBox) popupDialog.findViewById(R.id.schk122);
        final CheckBox c23 = (CheckBox) popupDialog.findViewById(R.id.schk123);
        final CheckBox c24 = (CheckBox) popupDialog.findViewById(R.id.schk124);
        final CheckBox c25 = (CheckBox) popupDialog.findViewById(R.id.schk125);
        final CheckBox c26 = (CheckBox) popupDialog.findViewById(R.id.schk126);
        final CheckBox c27 = (CheckBox) popupDialog.findViewById(R.id.schk127);
        final CheckBox c28 = (CheckBox) popupDialog.findViewById(R.id.schk128);
        final CheckBox c29 = (CheckBox) popupDialog.findViewById(R.id.schk129);
        final CheckBox c30 = (CheckBox) popupDialog.findViewById(R.id.schk130);
        final CheckBox c31 = (CheckBox) popupDialog.findViewById(R.id.schk131);
        final CheckBox c32 = (CheckBox) popupDialog.findViewById(R.id.schk132);
        final CheckBox c33 = (CheckBox) popupDialog.findViewById(R.id.schk133);
        final CheckBox c34 = (CheckBox) popupDialog.findViewById(R.id.schk134);

        // All 34 service boxes in one array, in layout id order, so submit can join the checked
        // ones.
        final CheckBox[] checkBoxes = new CheckBox[]{c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13,
                c14, c15, c16, c17, c18, c19, c20, c21, c22, c23, c24, c25, c26, c27, c28,
                c29, c30, c31, c32, c33, c34};
        ImageView close = (ImageView) popupDialog.findViewById(R.id.close);
        Button btnSubmit = (Button) popupDialog.findViewById(R.id.btn_submit);
        LinearLayout serviceList = (LinearLayout) popupDialog.findViewById(R.id.service_list);
        final RadioGroup rg = (RadioGroup) popupDialog.findViewById(R.id.rg);
        RadioButton rb1 = (RadioButton) popupDialog.findViewById(R.id.buy);
        RadioButton rb2 = (RadioButton) popupDialog.findViewById(R.id.sell);
        RadioButton rb3 = (RadioButton) popupDialog.findViewById(R.id.service);
        // Choosing the service option reveals the service list and its scroll view; buy and sell
        // hide both again.
        rb3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean checked = ((RadioButton) view).isChecked();
                serviceList.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
            }
        });

        rb1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean checked = ((RadioButton) view).isChecked();
                serviceList.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
            }
        });
        rb2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean checked = ((RadioButton) view).isChecked();
                serviceList.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // getCheckedRadioButtonId returns -1 when nothing is picked, and the lookup then
                // gives null, which the check below catches.
                int selectedId = rg.getCheckedRadioButtonId();
                userChoice[0] = (RadioButton) popupDialog.findViewById(selectedId);

                for (int i = 0; i < checkBoxes.length; i++) {
                    if (checkBoxes[i].isChecked() == true) {

                        // Checked labels are joined with commas: boxes "Plumber" and "Tutor" give
                        // "Plumber,Tutor".
                        userService[0] = (userService[0].equals("")) ?
                                checkBoxes[i].getText().toString() :
                                userService[0] + "," + checkBoxes[i].getText().toString();

                    }
                }

                // No choice, or a choice with empty text, is rejected with a toast and the dialog
                // stays open.
                if (userChoice[0] == null || (userChoice[0].getText().toString().equals(""))) {
                    Toast.makeText(Main_new_listing.this, "Please select any feedback!", Toast.LENGTH_SHORT).show();
                } else {

                    // The services choice requires at least one checked service; the other choices
                    // need none.
                    if ((userChoice[0].getText().toString().equals("Looking for near by services?")) && userService[0].equals("")) {
                        Toast.makeText(Main_new_listing.this, "Please select your near by services", Toast.LENGTH_SHORT).show();
                    } else {

                        // The trailing "?" is stripped, so "Looking for near by services?" is sent
                        // as "Looking for near by services".
                        sendFeedback(userChoice[0].getText().toString().replace("?", "").trim(), userService[0].trim());
                        popupDialog.dismiss();

                        // With the drawer open, the submit only closes it; otherwise an
                        // interstitial starts whose close handler leaves this screen.
                        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                            drawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            showInterstitialAd();

                        }
                    }


                }

                // Sent for every tap on submit, including taps rejected by the checks above.
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Feedback Popup")
                        .setAction("Submit")
                        .build());
            }
        });

        // Closing behaves like a successful submit except that no feedback is sent.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    showInterstitialAd();

                }

                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Feedback Popup")
                        .setAction("Close")
                        .build());

            }
        });
        popupDialog.show();
        // The dialog is marked as shown when it opens, so onBackPressed never shows it again,
        // whether it is submitted or closed.
        defaultPrefs.edit().putString("show_feedback", "no").commit();

    }


    /**
     * Set from the "Visible" extra in onCreate: "yes" for "1" or "2", which triggers
     * loadLocationPrefs, "no" for any other value.
     */
    String locationVisible = "";
    /**
     * Request code for the place picker, distinct from 0 (camera) and 1 (location settings) so
     * onActivityResult can tell the results apart.
     */
    int placeRequestCode = 11;

    /**
     * Shows only once loading has finished; called from onAdLoaded.
     */
    private void showInterstitialIfLoaded() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Asks what the user is looking for: a keyword goes to searchFor, the sell link to the camera
     * permission flow. onCreate shows it while no buy lead is stored.
     */
    public void showWhatLookingDialog() {

        // Dialog Related Handlers and event handlers
        final Dialog popupDialog = new Dialog(Main_new_listing.this);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the close button, or a valid keyword, dismisses it.
        popupDialog.setCancelable(false);
        popupDialog.setContentView(R.layout.whats_looking);


        final EditText keyword = (EditText) popupDialog.findViewById(R.id.keyword);
        TextView submit = (TextView) popupDialog.findViewById(R.id.submit);
        LinearLayout close = (LinearLayout) popupDialog.findViewById(R.id.close_btn);
        TextView sell = (TextView) popupDialog.findViewById(R.id.flash);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("What's looking")
                        .setAction("close")
                        .build());
                popupDialog.dismiss();

            }
        });

        sell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Starts the camera/post flow, then calls searchFor("") so an unknown location
                // still prompts the settings check; this dialog stays open.
                checkCameraPermission();
                searchFor("");
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("What's looking")
                        .setAction("sell")
                        .build());

            }
        });


        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("What's looking")
                        .setAction("keyword search")
                        .build());
                // Only an exactly empty field is rejected; text made of spaces passes and is
                // searched as it is.
                if (keyword.getText().toString().equals("")) {
                    Toast.makeText(Main_new_listing.this, "please enter item,you are looking for...", Toast.LENGTH_SHORT).show();
                } else {

                    popupDialog.dismiss();
                    searchFor(keyword.getText().toString());
                }

            }
        });
        popupDialog.show();

    }


    /**
     * Checks whether the device location settings meet a high-accuracy request with a 10 s
     * interval and 5 s fastest interval; no location updates are subscribed here.
     */
    public void requestLocationUpdates(Context context) {
        // A client is built and connected for this one check and disconnected once the answer
        // arrives.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder
                = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks for the resolution dialog to be shown even when location use was not strictly
        // required.
        builder.setAlwaysShow(true);
        final PendingResult<LocationSettingsResult> result
                = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Disconnected as soon as the answer arrives, before acting on it.
                googleApiClient.disconnect();
                switch (status.getStatusCode()) {
                    // Settings already met: this activity is started again and the given context,
                    // which must be an Activity, is finished, so the screen reloads with location
                    // on.
                    case LocationSettingsStatusCodes.SUCCESS:
                        try {
                            Intent i = new Intent(context, Main_new_listing.class);
                            context.startActivity(i);
                            ((Activity) context).finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Settings need changing: the system dialog is shown and its answer comes back
                    // to onActivityResult with request code 1; other status codes do nothing.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult((Activity) context, 1);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }

    /**
     * Connects the shared XMPP connection on a background task, marking connecting during the
     * attempt and turning on automatic delivery receipts once connected. source only labels the
     * Smack error log line.
     */
    public void connectXmpp(final String source) {
        AsyncTask task = new AsyncTask() {

            //All this stuff happens in the background without any interface
            protected synchronized Boolean connectInBackground(Void... params) {

                try {
                    // An already connected connection ends the task at once; a null connection
                    // throws here, is caught, and the attempt goes on to connect(), which then
                    // fails the same way.
                    if (XmppManager.connection.isConnected()) {
                        //Already connected!
                        return false;
                    }
                } catch (Exception e) {
                    //Object is null
                }

                // Set only after the already-connected check, so an early return leaves it
                // untouched.
                connecting = true;

                if (showErrors)
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                try {
                    // Blocks the worker thread until the connection is made or throws.
                    XmppManager.connection.connect();
                    DeliveryReceiptManager dm =
                            DeliveryReceiptManager.getInstanceFor(XmppManager.connection);
                    // Every incoming message that asks for a receipt is answered automatically.
                    dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                    dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
                        @Override
                        public void onReceiptReceived(String s, String s1, String s2, Stanza stanza) {

                        }
                    });
                    // Reached only when connect() did not throw.
                    xmppConnected = true;


                } catch (NullPointerException e) {
                    //No connection
                } catch (IOException e) {
                    //No connection

                    if (showErrors == true)
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                } catch (SmackException e) {
                    //No connection
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    // The caller's source string becomes the log tag, so "(onCreate)" identifies
                    // attempts started here.
                    Log.e("(" + source + ")", "SMACKException: " + e.getMessage());
                } catch (XMPPException e) {
                    //No connection
                    if (showErrors == true)
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                } catch (Exception e) {
                    //No connection
                }


                //Not connecting anymore
                connecting = false;
                // Reached after every attempt, so connecting is cleared whether the connection
                // succeeded or failed.
                return false;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The raw AsyncTask passes an Object array; execute below supplies a Void[], so
                // this cast succeeds.
                return connectInBackground((Void[]) params);
            }
        };
        //Executing the background async task defined above.
        task.execute(new Void[0]);

    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            // Home restarts this activity with "Visible" set to "0", so the new instance does not
            // call loadLocationPrefs.
            Intent shareIntent = new Intent(Main_new_listing.this, Main_new_listing.class);
            shareIntent.putExtra("Visible", "0");
            startActivity(shareIntent);
            finish();
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Home")
                    .build());

        } else if (id == R.id.nav_sell) {
            // Posting an ad goes through the permission check, which leads on to openMyProfile
            // with pendingAction "1".
            checkCameraPermission();
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Post Ads")
                    .build());

        } else if (id == R.id.nav_categories) {
            // Categories replaces this screen instead of stacking on it.
            Intent i = new Intent(Main_new_listing.this, Category_Page.class);
            startActivity(i);
            finish();
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Categories")
                    .build());


        } else if (id == R.id.nav_profile) {

            // "8" makes openMyProfile open My_Profile for users who have a name.
            pendingAction = "8";
            openMyProfile();
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("My Profile")
                    .build());
        } else if (id == R.id.nav_profile_new) {

            pendingAction = "8";
            openMyAds();
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("My Ads")
                    .build());
        } else if (id == R.id.nav_chat) {

            // openChat sends users without a name to Profile_Edit_Page with secretid "4".
            pendingAction = "4";
            openChat();
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Chat")
                    .build());

        } else if (id == R.id.nav_favorite) {

            // openMyFavorites finishes this activity after starting the favourites screen.
            openMyFavorites();
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("My Favorites")
                    .build());

        } else if (id == R.id.nav_looking) {
            showWhatLookingDialog();

            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("What Looking")
                    .build());

        } else if (id == R.id.nav_rate) {

            // Without a store app, startActivity throws ActivityNotFoundException, caught below as
            // a plain Exception.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (Exception e) {

                Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
            }

            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Rate app")
                    .build());

        } else if (id == R.id.nav_share) {

            // Shares a fixed store link as plain text through the system chooser.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.almelio");
            startActivity(Intent.createChooser(intent, "Share via"));
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Share")
                    .build());

        } else if (id == R.id.nav_help) {
            // The "multi" extra is passed as "1".
            Intent webIntent = new Intent(Main_new_listing.this, Help_Page.class);
            webIntent.putExtra("multi", "1");
            startActivity(webIntent);

            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Help")
                    .build());

        } else if (id == R.id.nav_contact) {
            // Opens a mail app with a prefilled subject; the catch shows a toast if none can
            // handle it.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(
                    "mailto:" + "info@listings.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    "Feedback for " + "lister");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (Exception e) {
                Toast.makeText(Main_new_listing.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
            analyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Contact")
                    .build());

        }

        // Runs after every branch, including those that already finished this activity.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Third step of the chain. Status "1" goes straight to loadGroupedAds, "2" shows an update
     * dialog with skip, "3" one without; any other status, an absent key or a failed request ends
     * the chain there, so the category rows are not loaded.
     */
    public void checkMandatoryUpdate() {
        String url = "https://www.listings.example/mandatory_update.php" + "?email=" + userEmail;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // All four keys must be present; getString throws on any absent one
                            // and nothing further happens.
                            updateStatus = jsonObject.getString("status");
                            updateMessage = jsonObject.getString("message");
                            updateText = jsonObject.getString("update_txt");
                            updateHeading = jsonObject.getString("heading");

                            if (updateStatus.equals("1")) {
                                loadGroupedAds();

                            } else if (updateStatus.equals("2")) {
                                showUpdateDialog("2");


                            } else if (updateStatus.equals("3")) {
                                showUpdateDialog("3");

                            }

                        } catch (Exception e) {


                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("tagerr", error.toString());
            }
        });

        // Queued like the other Volley calls, with no cache removal afterwards.
        ApplicationSingleton.getInstance().addToRequestQueue(stringRequest, "tag_json_arry");


    }

    /**
     * Builds the update dialog from the fields set by checkMandatoryUpdate, so it must run after
     * that reply was parsed. With "2", skip closes the dialog and continues with loadGroupedAds;
     * with "3", skip is hidden and only update remains, which opens the store page and leaves the
     * dialog open.
     */
    public void showUpdateDialog(String cases) {
        final Dialog settingsDialog = new Dialog(this);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses cannot get past it; with "3" the dialog can't be closed
        // from inside this class.
        settingsDialog.setCancelable(false);
        settingsDialog.setContentView(R.layout.dialog_update);
        skipButton = (TextView) settingsDialog.findViewById(R.id.skip_btn);
        updateButton = (TextView) settingsDialog.findViewById(R.id.update);
        headingWebView = (WebView) settingsDialog.findViewById(R.id.heading_web);
        headingView = (TextView) settingsDialog.findViewById(R.id.heading);
        messageView = (TextView) settingsDialog.findViewById(R.id.message_textview);
        messageWebView = (WebView) settingsDialog.findViewById(R.id.message_view);
        messageLayout = (LinearLayout) settingsDialog.findViewById(R.id.msg_lay);
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settingsDialog.dismiss();
                loadGroupedAds();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPlayStore();

            }
        });
        String html;

        if (cases.equals("2")) {
            updateButton.setText(updateText);
            if (!updateMessage.equals("")) {

                // Line breaks are removed before the text is wrapped in centred HTML for the
                // WebView.
                html = "<html><body style=\"background-color:#ddd;\"><font color='#333' b ><p align=\"center\" >" + updateMessage.replace("\n", "") + "</p> </body></html>";
                messageWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else {
                // An empty message hides the whole message area.
                messageLayout.setVisibility(View.GONE);
            }
            // The heading always shows, even when empty.
            html = "<html><body><font color='#333' ><p align=\"center\" >" + updateHeading.replace("\n", "") + "</p> </body></html>";
            headingWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else if (cases.equals("3")) {
            skipButton.setVisibility(View.GONE);
            updateButton.setText(updateText);

            if (!updateMessage.equals("")) {
                // Case "3" keeps line breaks and shows the text left-aligned in bold grey.
                html = "<html><body><font color='#aaaaaa' ><p align=\"left\" >" + "<b>" + updateMessage + "</b>" + "</p> </body></html>";
                messageWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } else {
                messageLayout.setVisibility(View.GONE);
            }
            html = "<html><body><font color='#aaaaaa' ><p align=\"left\" >" + "<b>" + updateHeading + "</b>" + "</p> </body></html>";
            headingWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }


        settingsDialog.show();
        // Sent for both dialog kinds each time one is shown.
        analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Main Page")
                .setAction("mendatory update")
                .build());

    }

    /**
     * On API 23 and up, asks for coarse and fine location with request code 111 if either is
     * absent and returns false; the answer arrives in onRequestPermissionsResult. When both are
     * granted, or below API 23, it goes straight to requestLocationUpdates and returns true.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(context);
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            },
                            111);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            },
                            111);
                }
                // False tells the caller the permission answer is still pending.
                return false;
            } else {
                // Permission has already been granted
                requestLocationUpdates(context);
            }
            return true;
        } else {
            requestLocationUpdates(context);
        }
        return true;

    }


    // Opens the app's store page
    public void openPlayStore() {

        // Opens the store page for the fixed package id; without a store app the exception is
        // swallowed and nothing happens.
        Uri uri = Uri.parse("market://details?id=" + "com.almelio");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Proceeds only when CAMERA and fine location are both granted; if either is absent on API 23
     * and up it asks for camera, both storage permissions and fine location with code 1 and
     * returns false. Otherwise it sets pendingAction to "1" and calls openMyProfile, which opens
     * CameraActivity for users with a name.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {

                    AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            },
                            1);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            },
                            1);
                }
                return false;
            } else {
                // Permission has already been granted
                pendingAction = "1";
                openMyProfile();

            }
            return true;
        } else {
            // Below API 23 permissions are granted at install, so the flow continues directly.
            pendingAction = "1";
            openMyProfile();
            return true;
        }

    }


    /**
     * Fetches the profile as a JSON array and reads its first object. An absent, "null" or empty
     * name sends header taps to Profile_Edit_Page; a real name is shown, taps go to My_Profile,
     * and the default preferences get u_name = "not null", the flag openMyProfile and openChat
     * test. The values then go into the MeriProfile preferences.
     */
    public void loadUserProfile() {
        String url = "https://www.listings.example/user_profile_v16.php" + "?email=" + Uri.encode(userEmail);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONArray res = new JSONArray(response);
                            // An empty array throws here, so nothing is updated and the header
                            // keeps its earlier listeners.
                            JSONObject jsonObject = res.getJSONObject(0);

                            // JSON null, the text "null" and "" all become the "null" marker.
                            if (!jsonObject.isNull("user_image")) {
                                if (jsonObject.getString("user_image").equals("null") ||
                                        jsonObject.getString("user_image").equals("")) {
                                    userImage = "null";
                                } else {
                                    userImage = jsonObject.getString("user_image");
                                }
                            } else {
                                userImage = "null";
                            }


                            if (!jsonObject.isNull("user_name")) {
                                if (jsonObject.getString("user_name").equals("null") ||
                                        jsonObject.getString("user_name").equals("")) {
                                    userName = "null";
                                    // The listeners read userName and userImage when tapped, so
                                    // they pass whatever values those fields hold at that moment.
                                    userNameView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            Intent i = new Intent(Main_new_listing.this, Profile_Edit_Page.class);
                                            i.putExtra("userName", userName);
                                            i.putExtra("user_Image", userImage);
                                            startActivity(i);

                                        }
                                    });

                                    profileImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            Intent i = new Intent(Main_new_listing.this, Profile_Edit_Page.class);
                                            i.putExtra("userName", userName);
                                            i.putExtra("user_Image", userImage);
                                            startActivity(i);

                                        }
                                    });

                                } else {
                                    userName = jsonObject.getString("user_name");
                                    userNameView.setText(userName);
                                    userNameView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            Intent i = new Intent(Main_new_listing.this, My_Profile.class);
                                            i.putExtra("userName", userName);
                                            i.putExtra("user_Image", userImage);
                                            startActivity(i);

                                        }
                                    });

                                    profileImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            Intent i = new Intent(Main_new_listing.this, My_Profile.class);
                                            i.putExtra("userName", userName);
                                            i.putExtra("user_Image", userImage);
                                            startActivity(i);

                                        }
                                    });
                                    // Written only on this branch; a later reply without a name
                                    // does not change it back.
                                    defaultPrefs.edit().putString("u_name", "not null").commit();
                                }
                            } else {
                                userName = "null";
                                userNameView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        Intent i = new Intent(Main_new_listing.this, Profile_Edit_Page.class);
                                        i.putExtra("userName", userName);
                                        i.putExtra("user_Image", userImage);
                                        startActivity(i);

                                    }
                                });

                                profileImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        Intent i = new Intent(Main_new_listing.this, Profile_Edit_Page.class);
                                        i.putExtra("userName", userName);
                                        i.putExtra("user_Image", userImage);
                                        startActivity(i);

                                    }
                                });


                            }

                            // Second pass over user_image, this time to load the thumbnail:
                            // "abc.jpg" becomes "abc_th.jpg" under the user images path. Here only
                            // the text "null" counts as no picture.
                            if (!jsonObject.isNull("user_image")) {
                                if (jsonObject.getString("user_image").equals("null")) {
                                    userImage = "null";
                                } else {
                                    userImage = jsonObject.getString("user_image");
                                    thumbnailUrl = "https://www.listings.example/images/user/" + userImage.replace(".", "_th.");
                                    loadProfileImage(thumbnailUrl);
                                }
                            } else {
                                userImage = "null";

                            }

                            // user_bio and user_point follow the same null-to-marker rule, without
                            // the empty-string case.
                            if (!jsonObject.isNull("user_bio")) {
                                if (jsonObject.getString("user_bio").equals("null")) {
                                    userBio = "null";
                                } else {
                                    userBio = jsonObject.getString("user_bio");

                                }
                            } else {
                                userBio = "null";

                            }

                            if (!jsonObject.isNull("user_point")) {
                                if (jsonObject.getString("user_point").equals("null")) {
                                    userPoints = "null";
                                } else {
                                    userPoints = jsonObject.getString("user_point");

                                }
                            } else {
                                userPoints = "null";

                            }
                            // user_id and user_mobile are read with getString, which throws when a
                            // key is absent; that exception skips the MeriProfile save entirely.
                            userId = jsonObject.getString("user_id");

                            // Everything parsed above is stored together and committed
                            // synchronously.
                            SharedPreferences sharedPref = getSharedPreferences("MeriProfile", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("u_id", userId);
                            editor.putString("u_name", userName);
                            editor.putString("u_mobile", jsonObject.getString("user_mobile"));
                            editor.putString("u_image", userImage);
                            editor.putString("user_bio", userBio);
                            editor.putString("user_point", userPoints);
                            editor.commit();

                        } catch (Exception e) {

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                VolleyLog.d("Home_Page", "Error: " + error.getMessage());
            }
        });
        if (ApplicationSingleton.getInstance() == null) {
            new VolleySingleton2(this.appContext);
        }
        // Queued with no tag and no cache removal.
        ApplicationSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    public void openMyAds() {
        Intent shareIntent = new Intent(Main_new_listing.this, My_Ads.class);
        startActivity(shareIntent);

    }

    /**
     * Unlike openMyAds, this finishes the main screen after opening favourites.
     */
    public void openMyFavorites() {

        Intent shareIntent = new Intent(Main_new_listing.this, My_Favorites.class);
        startActivity(shareIntent);
        finish();

    }


    /**
     * Routes by the u_name flag from loadUserProfile. With a name: pendingAction "8" opens
     * My_Profile and any other value opens CameraActivity. Without one: Profile_Edit_Page opens
     * with a "null" name, the stored picture, and pendingAction passed on as "secretid".
     */
    public void openMyProfile() {

        Intent shareIntent;
        if (defaultPrefs.getString("u_name", "0").equals("not null")) {
            // matches("8") is a whole-string match, the same as equals("8") here; a null
            // pendingAction would throw, so callers set it first.
            if (pendingAction.matches("8")) {
                shareIntent = new Intent(Main_new_listing.this, My_Profile.class);

            } else {
                // The camera is started for a result with request code 0, which onActivityResult
                // does not handle; the session is marked logged in at the same time.
                startActivityForResult(new Intent(this, CameraActivity.class), 0);
                sessionManager.setLoggedIn(true);
                return;
            }

        } else {
            shareIntent = new Intent(Main_new_listing.this, Profile_Edit_Page.class);

            shareIntent.putExtra("userName", "null");
            shareIntent.putExtra("user_Image", getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_image", ""));
            shareIntent.putExtra("secretid", pendingAction);


        }

        startActivity(shareIntent);

    }


    public void openChat() {

        Intent shareIntent;
        // Same u_name test as openMyProfile, so chat needs a profile name.
        if (defaultPrefs.getString("u_name", "0").equals("not null")) {

            shareIntent = new Intent(Main_new_listing.this, MainActivity.class);
            // The chat screen gets the stored chat user name, or "0" if none.
            shareIntent.putExtra("userName", defaultPrefs.getString("ejabber_u_name", "0"));

        } else {
            shareIntent = new Intent(Main_new_listing.this, Profile_Edit_Page.class);

            shareIntent.putExtra("userName", "null");
            shareIntent.putExtra("user_Image", getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_image", ""));
            shareIntent.putExtra("secretid", pendingAction);

        }

        startActivity(shareIntent);

    }


    /**
     * Creates a fresh interstitial on each call and shows it as soon as it has loaded; closing it
     * opens ShowAfterIntertialAd and finishes this activity. Loading is asynchronous, so the ad
     * can appear after the caller has moved on, as it does after onBackPressed.
     */
    public void showInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(
                getString(R.string.listing_inter_ad_id));
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
        // The listener is set after loadAd; it still receives the callbacks because loading
        // finishes later.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                try {
                    // Exceptions from starting the follow-up screen are swallowed, and finish is
                    // then skipped.
                    Intent i = new Intent(Main_new_listing.this, ShowAfterIntertialAd.class);
                    startActivity(i);

                    finish();
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showInterstitialIfLoaded();
            }
        });

    }


    void bindChatService() {
        // BIND_AUTO_CREATE creates the service if it isn't running; the reply arrives at
        // chatServiceConnection.
        bindService(new Intent(this, MyService.class), chatServiceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Called once from onDestroy, matching the single bind in onCreate.
     */
    void unbindChatService() {
        if (chatServiceConnection != null) {
            unbindService(chatServiceConnection);
        }
    }

    /**
     * Handles two results: request code 1, the location settings dialog started by
     * requestLocationUpdates, and placeRequestCode, the place picker. Other codes, such as 0 from
     * the camera, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {

                    // "ads" opens the nearby listing after a delay; any other launchSource reruns
                    // the saved keyword search.
                    if (launchSource.equals("ads")) {
                        // Call Home Listing Activity
                        Toast.makeText(appContext, "Getting your location!Please wait ...", Toast.LENGTH_LONG).show();

                        // Waits 3 s on the main thread before reading the position, as the toast
                        // tells the user, giving the newly enabled location time to produce a
                        // reading.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    // Position text comes from SplashScreen's static fields.
                                    currentLatitude = SplashScreen.latitude;
                                    currentLongitude = SplashScreen.longitude;


                                    // creating geocoder object for the
                                    // given latitude and longitude...
                                    Geocoder geocoder = new Geocoder(Main_new_listing.this,
                                            Locale.ENGLISH);

                                    try {
                                        // it will give only one result...

                                        List<Address> addresses = geocoder.getFromLocation(
                                                Double.parseDouble(currentLatitude),
                                                Double.parseDouble(currentLongitude), 1);

                                        // Only the first address is used; an empty list makes
                                        // get(0) throw, and the inner catch swallows it.
                                        if (addresses != null) {
                                            placeName = addresses.get(0)
                                                    .getLocality();
                                            country = addresses.get(0)
                                                    .getCountryName();
                                            // Stores the position only for a resolved locality, as
                                            // loadLocationPrefs does.
                                            if (!placeName.equalsIgnoreCase("Unknown")) {
                                                SharedPreferences sharedPref = getSharedPreferences("CatSharedValue",
                                                        MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPref.edit();
                                                SharedPreferences.Editor editor1 = sharedPref.edit();
                                                editor.putString("Latitude", currentLatitude);
                                                editor.putString("Longitude", currentLongitude);
                                                editor.putString("country", country);
                                                editor.putString("PlaceName", String.valueOf(placeName));
                                                editor.putString("yourPlace", "");

                                                editor.commit();
                                            }

                                        }

                                    } catch (Exception e) {

                                    }

                                    // A "0.0","0.0" pair is treated as no known position, and a
                                    // new GpsTracker is asked instead.
                                    if (currentLatitude.equals("0.0") && currentLongitude.equals("0.0")) {

                                        //creating location object
                                        locationHelper = new GpsTracker(appContext);

                                        locationHelper.refreshLocation();
                                        locationHelper.resolveAddress();
                                        if (locationHelper.isLocationAvailable()) {

                                            currentLatitude = locationHelper.getLatitudeString();
                                            currentLongitude = locationHelper.getLongitudeString();
                                            country = locationHelper.getCountryName();
                                            placeName = locationHelper.getLocality();
                                            Log.i("tagplavcename", placeName);
                                            // A resolved locality is saved; the else branch
                                            // repeats the same read and save once more.
                                            if (!placeName.equalsIgnoreCase("Unknown")) {

                                                SharedPreferences sharedPref = getSharedPreferences("CatSharedValue",
                                                        MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPref.edit();
                                                editor.putString("Latitude", currentLatitude);
                                                editor.putString("Longitude", currentLongitude);
                                                editor.putString("country", country);
                                                editor.putString("PlaceName", String.valueOf(placeName));
                                                editor.putString("yourPlace", "");

                                                editor.commit();
                                            } else {
                                                if (locationHelper.isLocationAvailable()) {

                                                    currentLatitude = locationHelper.getLatitudeString();
                                                    currentLongitude = locationHelper.getLongitudeString();
                                                    country = locationHelper.getCountryName();
                                                    placeName = locationHelper.getLocality();
                                                    Log.i("tagplavcename1", placeName);
                                                    if (!placeName.equalsIgnoreCase("Unknown")) {

                                                        SharedPreferences sharedPref = getSharedPreferences("CatSharedValue",
                                                                MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = sharedPref.edit();
                                                        editor.putString("Latitude", currentLatitude);
                                                        editor.putString("Longitude", currentLongitude);
                                                        editor.putString("country", country);
                                                        editor.putString("PlaceName", String.valueOf(placeName));
                                                        editor.putString("yourPlace", "");

                                                        editor.commit();
                                                    }


                                                }
                                            }

                                        }
                                    }


                                    // Whatever the position source, the nearby listing opens with
                                    // an empty category id and "Nearme ads" recorded as the last
                                    // category.
                                    Intent shareIntent = new Intent(appContext, Home_Listing.class);
                                    shareIntent.putExtra("item", "");
                                    shareIntent.putExtra("name", "Find ads nearme");
                                    SharedPreferences sharedPref = appContext.getSharedPreferences("CatSharedValue",
                                            Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("CatIdsV", "Nearme ads");
                                    editor.putString("CatIdsV1", "");
                                    editor.commit();
                                    appContext.startActivity(shareIntent);


                                    // The static drawer lists are rebuilt with only the twenty
                                    // category entries.
                                    menuTitles = new ArrayList<>();
                                    menuCategoryIds = new ArrayList<>();
                                    menuIcons = new ArrayList<>();
                                    for (int k = 3; k < categoryNames.length; k++) {
                                        menuTitles.add(categoryNames[k]);
                                        menuIcons.add(categoryIcons[k]);
                                        menuCategoryIds.add(categoryIds[k]);

                                    }

                                    analyticsTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Main Page")
                                            .setAction("Category click")
                                            .setLabel(appContext.getSharedPreferences("CatSharedValue",
                                                    MODE_PRIVATE).getString("CatIdsV", ""))
                                            .build());
                                } catch (Exception e) {

                                    // Any failure in this block, such as a null position reaching
                                    // equals, ends with this toast and no listing opens.
                                    Toast.makeText(Main_new_listing.this, "Couldn't find your location!", Toast.LENGTH_SHORT).show();

                                }
                            }
                        }, 3000);

                    } else {
                        // The settings dialog came from searchFor here, so the saved keyword
                        // search runs now that location is on.
                        if (!searchKeyword.equals("")) {
                            fetchBuyLeads(searchKeyword);
                            Intent searchIntent = new Intent(Main_new_listing.this, Search_Listing.class);
                            searchIntent.putExtra("search_data", searchKeyword);
                            startActivity(searchIntent);
                        }
                    }


                }
                break;
        }


        if (requestCode == placeRequestCode) {
            if (resultCode == RESULT_OK) {
                // Retrieve the place data selected by the user.
                Place place = PlaceAutocomplete.getPlace(this, data);
                Intent placeIntent = new Intent(Main_new_listing.this, Main_new_listing.class);
                placeIntent.putExtra("City", place.getName());
                placeIntent.putExtra("Visible", "0");
                // LatLng prints as "lat/lng: (a,b)"; after removing the brackets and prefix,
                // "lat/lng: (12.5,77.25)" becomes " 12.5,77.25", and splitting on the comma gives
                // " 12.5" and "77.25".
                String coordinatesString = String.valueOf(place.getLatLng());
                String LatLng = coordinatesString.replace("(", "")
                        .replace(")", "").replace("lat/lng:", "");
                String[] LatLngArray = LatLng.split(",");
                // Double.parseDouble ignores the leading space, so " 12.5" parses as 12.5.
                pickedLatitude = Double.parseDouble(LatLngArray[0]);
                pickedLongitude = Double.parseDouble(LatLngArray[1]);
                // "lati" carries the latitude text, leading space included, and "latit" the
                // longitude.
                placeIntent.putExtra("lati", LatLngArray[0]);
                placeIntent.putExtra("latit", LatLngArray[1]);
                SharedPreferences sharedPref = getSharedPreferences("CatSharedValue",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("Latitude", String.valueOf(pickedLatitude));
                editor.putString("Longitude", String.valueOf(pickedLongitude));
                editor.putString("PlaceName", String.valueOf(place.getName()));
                // The country is the last comma-separated part of the address, trimmed: "A, B, C"
                // gives "C".
                editor.putString("country", String.valueOf(place.getAddress()).split(",")
                        [String.valueOf(place.getAddress()).split(",").length - 1].trim());
                editor.putString("PlaceName", String.valueOf(place.getName()));
                editor.putString("yourPlace", String.valueOf(place.getAddress()));
                Log.i("tagaddresss", String.valueOf(place.getAddress()).split(",")
                        [String.valueOf(place.getAddress()).split(",").length - 1].trim());
                editor.commit();

                // The activity restarts with the chosen city before geocoding is done; the thread
                // below runs on its own and only reports to the server.
                startActivity(placeIntent);
                finish();
                // Geocoding blocks on I/O, so it runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Geocoder geocoder = new Geocoder(Main_new_listing.this, Locale.ENGLISH);
                        try {
                            List<Address> addresses = geocoder.getFromLocation(
                                    pickedLatitude,
                                    pickedLongitude, 1);

                            if (addresses != null) {
                                locality = addresses.get(0).getLocality();
                                // URLEncoder.encode throws on a null part, e.g. an address without
                                // a locality, and saveLocation is then skipped.
                                locality = java.net.URLEncoder.encode(locality, "UTF-8");
                                postalCode = addresses.get(0).getPostalCode();
                                stateName = addresses.get(0).getAdminArea();
                                stateName = java.net.URLEncoder.encode(stateName, "UTF-8");
                                countryName = addresses.get(0).getCountryName();
                                countryName = java.net.URLEncoder.encode(countryName, "UTF-8");
                                city = addresses.get(0).getAddressLine(0);
                                city = java.net.URLEncoder.encode(city, "UTF-8");
                                // Called from this worker thread; the Volley request it queues
                                // runs on Volley's own threads.
                                saveLocation();

                            }

                        } catch (Exception e) {

                        }
                    }
                }).start();
                place.getAttributions();

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);

            }
        }

    }

    /**
     * The first back press while show_feedback is unset shows the feedback dialog instead of
     * leaving. Later presses close an open drawer first, and otherwise leave and start an
     * interstitial.
     */
    @Override
    public void onBackPressed() {


        if (defaultPrefs.getString("show_feedback", "").equals("")) {
            showFeedbackDialog();
        } else {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
                // The ad loads after super.onBackPressed has begun finishing this activity; its
                // close handler still opens ShowAfterIntertialAd.
                showInterstitialAd();
            }

        }


    }


    /**
     * Sets up analytics, ads, the chat connection and every view, restores the saved location and
     * category, then starts the listing chain unless no network is active.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_list_new);
        networkHelper = new ConnectivityChecker();
        ApplicationSingleton application = (ApplicationSingleton) getApplication();
        // Must be set before any event is sent; every later listener uses this tracker.
        analyticsTracker = application.getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
        analyticsTracker.setScreenName("Main Listing");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // appContext is this activity, not the application, so the dialogs and intents built with
        // it need the activity alive.
        appContext = this;
        analyticsTracker.enableAdvertisingIdCollection(true);
        // Starts the mobile ads SDK before the banner and interstitials below load.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // The chat connection attempt starts before any view is set up and runs on its own
        // background task.
        connectXmpp("onCreate");

        accountHelper = new PreferenceStore(Main_new_listing.this);
        loadingBar = (ProgressBar) findViewById(R.id.progress);
        // The spinner stays visible until loadGroupedAds hides it.
        loadingBar.setVisibility(View.VISIBLE);

        locationHelper = new GpsTracker(this);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences sharedPref = getSharedPreferences("LatSharedValue",
                MODE_PRIVATE);
        String chatIds = sharedPref.getString("LatSharedValueIDs", "");
        // Fetches the chat ad ids in the background; the result is saved to the ChatId
        // preferences.
        new LoadAdIdsTask().execute();


        // Static List of Categories
        for (int i = 0; i < categoryNames.length; i++) {
            categoryNameList.add(categoryNames[i]);
        }

        //Connecting to Chat Service
        bindChatService();
        // Must exist before openMyProfile can mark the session logged in.
        sessionManager = new SessionManager(getApplication());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle syncs the toolbar icon with the drawer's open state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        noRecordsLayout = (LinearLayout)
                findViewById(R.id.no_r_f);

        section1 = (RelativeLayout) findViewById(R.id.part1);
        section3 = (RelativeLayout) findViewById(R.id.part3);
        section4 = (RelativeLayout) findViewById(R.id.part4);
        section5 = (RelativeLayout) findViewById(R.id.part5);
        section6 = (RelativeLayout) findViewById(R.id.part6);
        section7 = (RelativeLayout) findViewById(R.id.part7);
        section8 = (RelativeLayout) findViewById(R.id.part8);
        section9 = (RelativeLayout) findViewById(R.id.part9);
        section10 = (RelativeLayout) findViewById(R.id.part10);
        section11 = (RelativeLayout) findViewById(R.id.part11);
        section12 = (RelativeLayout) findViewById(R.id.part12);
        section13 = (RelativeLayout) findViewById(R.id.part13);
        section14 = (RelativeLayout) findViewById(R.id.part14);
        section15 = (RelativeLayout) findViewById(R.id.part15);
        section16 = (RelativeLayout) findViewById(R.id.part16);
        section17 = (RelativeLayout) findViewById(R.id.part17);
        section18 = (RelativeLayout) findViewById(R.id.part18);
        section19 = (RelativeLayout) findViewById(R.id.part19);
        section20 = (RelativeLayout) findViewById(R.id.part20);
        section21 = (RelativeLayout) findViewById(R.id.part21);
        section22 = (RelativeLayout) findViewById(R.id.part22);
        section23 = (RelativeLayout) findViewById(R.id.part23);
        LinearLayout toHome = (LinearLayout) findViewById(R.id.co_name);
        toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Main_new_listing.this, Main_new_listing.class);
                startActivity(intent);
                finish();
            }
        });
        cityLabel = (TextView) findViewById(R.id.city_test);

        // The header is inflated on its own and added, so its views are found on navHeaderView
        // rather than on the activity.
        navHeaderView = LayoutInflater.from(this).inflate(R.layout.nav_header_main, null);
        navigationView.addHeaderView(navHeaderView);
        userNameView = (TextView) navHeaderView.findViewById(R.id.username);
        profileImageView = (ImageView) navHeaderView.findViewById(R.id.user_pic_home);

        userEmail = accountHelper.getEmail();
        Bundle exBundle = getIntent().getExtras();


        SharedPreferences sharedPreferences = getSharedPreferences("CatSharedValue",
                MODE_PRIVATE);
        // Location and category saved by earlier runs; empty strings when none, which the loaders
        // turn into 0.0,0.0.
        currentLatitude = sharedPreferences.getString("Latitude", "");
        currentLongitude = sharedPreferences.getString("Longitude", "");
        selectedCategory = sharedPreferences.getString("CatIdsV1", "");
        placeName = sharedPreferences.getString("PlaceName", "");
        cityLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop, 0);

        userEmailView = (TextView) navHeaderView.findViewById(R.id.useremail);
        userEmailView.setText(userEmail);
        nameChangeButton = (ImageView) navHeaderView.findViewById(R.id.name_change);
        nameChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Main_new_listing.this, SetProfileActivity.class);
                i.putExtra("keyword", "name");
                i.putExtra("key_back", "home");
                startActivity(i);

            }
        });

        // An empty place or the text "null" shows "Location" in the city label.
        if (placeName.isEmpty() || placeName.equals("null")) {
            cityLabel.setText("Location");
        } else {
            cityLabel.setText(placeName);
        }
        if (cityLabel.getText().toString().equals(null)) {
            cityLabel.setText("Location");
        }

        try {
            // An absent extras bundle or "Visible" extra throws and is caught, leaving
            // locationVisible empty; "1" or "2" refresh the saved location from GPS.
            String check = exBundle.getString("Visible");
            if (check.equals("1") || check.equals("2")) {
                locationVisible = "yes";
            } else {
                locationVisible = "no";

            }
            if (locationVisible.equals("yes")) {
                loadLocationPrefs();
            }

        } catch (Exception e) {

        }


        SharedPreferences sharedPrefs = getSharedPreferences("SessionTable", MODE_PRIVATE);
        // Read from the SessionTable preferences, default false.
        isLoggedIn = sharedPrefs.getBoolean("isLoggedIn", false);
        //My Profile related stuff
        loadUserProfile();


        //Getting Device Width and Height
        Display screenConfig = getWindowManager().getDefaultDisplay();
        // Screen size in pixels, stored for later use.
        screenSize = new Point();
        screenConfig.getSize(screenSize);

        cameraButton = (ImageView) findViewById(R.id.flash);
        // The camera button goes through the same permission flow as the sell menu entry.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCameraPermission();

            }
        });


        SharedPreferences sharedPref_gcm = getSharedPreferences("GCMRegTable",
                MODE_PRIVATE);

        // Defaults to "", so RegisterUserTask leaves the part out when no id was stored.
        gcmRegId = sharedPref_gcm.getString("regId", "");
        // Stored as an int, sent as text; "0" when absent.
        appVersionCode = String.valueOf(sharedPref_gcm.getInt("appVersion", 0));

        headerList = (RecyclerView) findViewById(R.id.recycler_header);
        recentList = (RecyclerView) findViewById(R.id.my_recycler_view_list1);
        popularList = (RecyclerView) findViewById(R.id.my_recycler_view_list3);
        categoryList4 = (RecyclerView) findViewById(R.id.my_recycler_view_list4);
        categoryList5 = (RecyclerView) findViewById(R.id.my_recycler_view_list5);
        categoryList6 = (RecyclerView) findViewById(R.id.my_recycler_view_list6);
        categoryList7 = (RecyclerView) findViewById(R.id.my_recycler_view_list7);
        categoryList8 = (RecyclerView) findViewById(R.id.my_recycler_view_list8);
        categoryList9 = (RecyclerView) findViewById(R.id.my_recycler_view_list9);
        categoryList10 = (RecyclerView) findViewById(R.id.my_recycler_view_list10);
        categoryList11 = (RecyclerView) findViewById(R.id.my_recycler_view_list11);
        categoryList12 = (RecyclerView) findViewById(R.id.my_recycler_view_list12);
        categoryList13 = (RecyclerView) findViewById(R.id.my_recycler_view_list13);
        categoryList14 = (RecyclerView) findViewById(R.id.my_recycler_view_list14);
        categoryList15 = (RecyclerView) findViewById(R.id.my_recycler_view_list15);
        categoryList16 = (RecyclerView) findViewById(R.id.my_recycler_view_list16);
        categoryList17 = (RecyclerView) findViewById(R.id.my_recycler_view_list17);
        categoryList18 = (RecyclerView) findViewById(R.id.my_recycler_view_list18);
        categoryList19 = (RecyclerView) findViewById(R.id.my_recycler_view_list19);
        categoryList20 = (RecyclerView) findViewById(R.id.my_recycler_view_list20);
        categoryList21 = (RecyclerView) findViewById(R.id.my_recycler_view_list21);
        categoryList22 = (RecyclerView) findViewById(R.id.my_recycler_view_list22);
        categoryList23 = (RecyclerView) findViewById(R.id.my_recycler_view_list23);


        moreLink1 = (TextView) findViewById(R.id.more1);
        moreLink3 = (TextView) findViewById(R.id.more3);

        moreLink4 = (TextView) findViewById(R.id.more4);
        moreLink5 = (TextView) findViewById(R.id.more5);
        moreLink6 = (TextView) findViewById(R.id.more6);
        moreLink7 = (TextView) findViewById(R.id.more7);
        moreLink8 = (TextView) findViewById(R.id.more8);
        moreLink9 = (TextView) findViewById(R.id.more9);
        moreLink10 = (TextView) findViewById(R.id.more10);
        moreLink11 = (TextView) findViewById(R.id.more11);
        moreLink12 = (TextView) findViewById(R.id.more12);
        moreLink13 = (TextView) findViewById(R.id.more13);
        moreLink14 = (TextView) findViewById(R.id.more14);
        moreLink15 = (TextView) findViewById(R.id.more15);
        moreLink16 = (TextView) findViewById(R.id.more16);
        moreLink17 = (TextView) findViewById(R.id.more17);
        moreLink18 = (TextView) findViewById(R.id.more18);
        moreLink19 = (TextView) findViewById(R.id.more19);
        moreLink20 = (TextView) findViewById(R.id.more20);
        moreLink21 = (TextView) findViewById(R.id.more21);
        moreLink22 = (TextView) findViewById(R.id.more22);
        moreLink23 = (TextView) findViewById(R.id.more23);


        // Fixed size tells the RecyclerView its own size doesn't change with its content, so
        // updates skip a re-measure.
        headerList.setHasFixedSize(true);
        headerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recentList.setHasFixedSize(true);
        recentLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        popularLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager4 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        layoutManager5 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager6 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager7 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager8 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager9 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager10 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager11 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager12 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager13 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager14 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager15 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager16 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager17 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager18 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager19 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager20 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager21 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager22 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager23 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);


        headerList.setLayoutManager(headerLayoutManager);
        // Nested scrolling is turned off so the rows don't scroll against the outer vertical
        // scroll.
        headerList.setNestedScrollingEnabled(false);
        recentList.setLayoutManager(recentLayoutManager);
        recentList.setNestedScrollingEnabled(false);
        popularList.setLayoutManager(popularLayoutManager);
        popularList.setHasFixedSize(true);
        popularList.setNestedScrollingEnabled(false);

        categoryList4.setLayoutManager(layoutManager4);
        categoryList4.setHasFixedSize(true);
        categoryList4.setNestedScrollingEnabled(false);
        categoryList5.setLayoutManager(layoutManager5);
        categoryList5.setHasFixedSize(true);
        categoryList5.setNestedScrollingEnabled(false);
        categoryList6.setLayoutManager(layoutManager6);
        categoryList6.setHasFixedSize(true);
        categoryList6.setNestedScrollingEnabled(false);
        categoryList7.setLayoutManager(layoutManager7);
        categoryList7.setHasFixedSize(true);
        categoryList7.setNestedScrollingEnabled(false);
        categoryList8.setLayoutManager(layoutManager8);
        categoryList8.setHasFixedSize(true);
        categoryList8.setNestedScrollingEnabled(false);
        categoryList9.setLayoutManager(layoutManager9);
        categoryList9.setHasFixedSize(true);
        categoryList9.setNestedScrollingEnabled(false);
        categoryList10.setLayoutManager(layoutManager10);
        categoryList10.setHasFixedSize(true);
        categoryList10.setNestedScrollingEnabled(false);
        categoryList11.setLayoutManager(layoutManager11);
        categoryList11.setHasFixedSize(true);
        categoryList11.setNestedScrollingEnabled(false);
        categoryList12.setLayoutManager(layoutManager12);
        categoryList12.setHasFixedSize(true);
        categoryList12.setNestedScrollingEnabled(false);
        categoryList13.setLayoutManager(layoutManager13);
        categoryList13.setHasFixedSize(true);
        categoryList13.setNestedScrollingEnabled(false);
        categoryList14.setLayoutManager(layoutManager14);
        categoryList14.setHasFixedSize(true);
        categoryList14.setNestedScrollingEnabled(false);
        categoryList15.setLayoutManager(layoutManager15);
        categoryList15.setHasFixedSize(true);
        categoryList15.setNestedScrollingEnabled(false);
        categoryList16.setLayoutManager(layoutManager16);
        categoryList16.setHasFixedSize(true);
        categoryList16.setNestedScrollingEnabled(false);
        categoryList17.setLayoutManager(layoutManager17);
        categoryList17.setHasFixedSize(true);
        categoryList17.setNestedScrollingEnabled(false);
        categoryList18.setLayoutManager(layoutManager18);
        categoryList18.setHasFixedSize(true);
        categoryList18.setNestedScrollingEnabled(false);
        categoryList19.setLayoutManager(layoutManager19);
        categoryList19.setHasFixedSize(true);
        categoryList19.setNestedScrollingEnabled(false);
        categoryList20.setLayoutManager(layoutManager20);
        categoryList20.setHasFixedSize(true);
        categoryList20.setNestedScrollingEnabled(false);
        categoryList21.setLayoutManager(layoutManager21);
        categoryList21.setHasFixedSize(true);
        categoryList21.setNestedScrollingEnabled(false);
        categoryList22.setLayoutManager(layoutManager22);
        categoryList22.setHasFixedSize(true);
        categoryList22.setNestedScrollingEnabled(false);
        categoryList23.setLayoutManager(layoutManager23);
        categoryList23.setHasFixedSize(true);
        categoryList23.setNestedScrollingEnabled(false);


        moreLink1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The recent row opens with an empty category id.
                openCategory("", "Recently posted");
            }
        });


        moreLink3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Popular offers has no id in categoryIds; its more link passes "22" instead.
                openCategory("22", "Popular offers");
            }
        });

        moreLink4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each more link passes the same id and name as its row's index in categoryIds and
                // categoryNames.
                openCategory("9", "Art & Antiques");
            }
        });

        moreLink5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("10", "Auto Accessories");
            }
        });

        moreLink6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("11", "Baby & Kids");
            }
        });

        moreLink7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("12", "Bags & Wallets");
            }
        });

        moreLink8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("13", "Books & Magazines");
            }
        });

        moreLink9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("1", "Cars & Trucks");
            }
        });

        moreLink10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("3", "Clothing & Shoes");
            }
        });

        moreLink11.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("2", "Electronics & Computers");
            }
        });

        moreLink12.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("4", "Furniture & Home Decor");
            }
        });

        moreLink13.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("14", "Games & Toys");
            }
        });

        moreLink14.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("15", "Jewelry & Beauty");
            }
        });

        moreLink15.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("5", "Kitchen Appliances");
            }
        });

        moreLink16.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("6", "Mobile Phones & Tablets");
            }
        });

        moreLink17.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("16", "Motorbikes & Bicycles");
            }
        });

        moreLink18.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("17", "Musical Instruments");
            }
        });

        moreLink19.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("18", "Pets & Pet Care");
            }
        });

        moreLink20.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("7", "Property & Real Estate");
            }
        });

        moreLink21.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("19", "Sporting Gears");
            }
        });

        moreLink22.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("20", "Tools & Machinery");
            }
        });

        moreLink23.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCategory("8", "Everything Else");
            }
        });

        // Check whether a network is available

        ConnectivityManager cm =

                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);


        // No active network opens NetworkActivity and finishes, but finish() doesn't leave
        // onCreate, so the drawer menu, banner and counters below are still set up.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {

            Intent i = new Intent(this, NetworkActivity.class);
            startActivity(i);
            finish();
        } else {

            // The question dialog appears only while no buy lead is stored.
            if (accountHelper.getBuyLead().equals("")) {
                showWhatLookingDialog();
            }
            // Starts the chain: recent, then popular, then the update check, then the grouped
            // rows.
            loadHomeCategories();


        }

        // Setting Up Drawer Menu
        setupCategoryMenu();

        getIntent().setAction("Already created");
        // When online, registration runs by two routes: a Retrofit GET and the multipart POST
        // task.
        if (networkHelper.isOnline(Main_new_listing.this)) {
            registerUser();
            new RegisterUserTask().execute();

        } else {
            Toast.makeText(this, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }


        bannerContainer = (LinearLayout) findViewById(R.id.banner_ad);

        // Create a banner ad. The ad size and ad unit ID must be set before calling
        // loadAd.
        bannerAd = new AdView(this);
        // SMART_BANNER sizes the banner to the screen width.
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.setAdUnitId(getString(R.string.listing_banner_id));
        // Blocks focus for the ad's child views, so the banner doesn't take focus from the screen
        // content.
        bannerAd.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Add the ad to an ad container.
        bannerContainer.addView(bannerAd);
        bannerAd.loadAd(new AdRequest.Builder().build());


        // Launch counters
        appLaunches = getPreferences(Context.MODE_PRIVATE).getInt("count_key", launchCount);
        appLaunches++;
        getPreferences(Context.MODE_PRIVATE).edit().putInt("count_key", appLaunches).commit();
        launchCount = getPreferences(Context.MODE_PRIVATE).getInt("count_key", launchCount);
        thanksFlag = getPreferences(Context.MODE_PRIVATE).getString("Thanks", "0");

        // Manual Location Search
        TextView manualCityName = (TextView) findViewById(R.id.city_test);
        manualCityName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceAutocomplete();
            }
        });

        // Session counter cycling through 1 to 4: stored 3 becomes 4, is applied, and at 4 the
        // file is cleared, so the next launch reads the default 0 and stores 1.
        sessionLaunches = getSharedPreferences("S", MODE_PRIVATE).getInt("count_key1", sessionCount);
        sessionLaunches++;
        SharedPreferences.Editor editor = getSharedPreferences("S", MODE_PRIVATE).edit();
        editor.putInt("count_key1", sessionLaunches);
        editor.apply();
        // apply() updates the in-memory preferences at once, so this read already sees the new
        // count.
        sessionCount = getSharedPreferences("S", MODE_PRIVATE).getInt("count_key1", sessionCount);

        if (sessionCount == 4) {
            SharedPreferences.Editor editor1 = getSharedPreferences("S", MODE_PRIVATE).edit();
            editor1.clear();
            editor1.apply();
        }

        try {
            Intent intent = getIntent();
            tipId = intent.getStringExtra("tipid");
            notificationMessage = intent.getStringExtra("msg");
            // An absent "tipid" gives null, whose equals call throws and is caught, so the cancel
            // runs only for launches carrying a non-empty tipid.
            if (!(tipId.equals("")) && !(tipId.equals(null))) {
                // Cancels the notification that launched this screen, using the id in "nid",
                // default 0.
                int notificationId = intent.getIntExtra("nid", 0);
                NotificationManager manager;
                manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notificationId);
            }

        } catch (Exception e) {

        }
    }


    // Menu icons are inflated just as they were with actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);

        // The search item gets its listener as soon as the menu is created.
        setupSearchView(searchItem, searchManager);

        return true;
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super, then the chat service unbound; the single bind in
        // onCreate keeps bind and unbind paired per instance.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
        unbindChatService();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No items are handled here; the drawer toggle and search view take their own taps.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pauses the banner's ad refresh while the screen is not in front.
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 1 comes from checkCameraPermission and 111 from checkLocationPermission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                boolean all_are_granted = false;
                // all_are_granted ends true only when the array is non-empty and every entry is
                // granted; an empty array from a cancelled request leaves it false.
                for (int grant :
                        grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        all_are_granted = false;
                        break;
                    }
                    all_are_granted = true;

                }


                // All granted continues the camera/post flow exactly as checkCameraPermission
                // would have.
                if (all_are_granted) {

                    pendingAction = "1";
                    pendingAction = "1";
                    openMyProfile();

                } else {

                    // When none of the four permissions may show a rationale, as after "don't ask
                    // again", asking again would be refused at once, so the dialog offers the
                    // app's system settings page instead.
                    if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                            || (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE))
                            || (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            || (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)))) {

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage("Lister need to access your Location, Camera & Storage to continue");
                        builder.setPositiveButton("Go to Settings",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        // Opens this app's details page in system settings, where
                                        // the user can grant the permissions by hand.
                                        Intent appInfo = new Intent();
                                        appInfo.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        appInfo.setData(uri);
                                        startActivity(appInfo);

                                    }
                                }
                        );
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();

                            }
                        });
                        builder.show();


                    } else {
                        // Otherwise OK asks again through checkCameraPermission, and Cancel leaves
                        // things as they are.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage("Lister need to access your Location, Camera & Storage to continue");
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        checkCameraPermission();

                                    }
                                }
                        );
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();

                            }
                        });
                        builder.show();

                    }
                }
                return;
            }

            case 111: {
                // If request is cancelled, the result arrays are empty.
                boolean all_are_granted = false;
                // Same all-granted rule as request code 1, applied to the location answers.
                for (int grant :
                        grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        all_are_granted = false;
                        break;
                    }
                    all_are_granted = true;

                }

                if (all_are_granted) {

                    // Both location permissions granted moves on to the settings check.
                    requestLocationUpdates(appContext);

                } else {

                    // No rationale for either location permission leads to the settings page;
                    // otherwise OK asks again through checkLocationPermission.
                    if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            || (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)))) {

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage("Lister need to access your Location to continue");
                        builder.setPositiveButton("Go to Settings",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        Intent appInfo = new Intent();
                                        appInfo.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        appInfo.setData(uri);
                                        startActivity(appInfo);

                                    }
                                }
                        );
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();

                            }
                        });
                        builder.show();


                    } else {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage("Lister need to access your Location to continue");
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        checkLocationPermission(appContext);

                                    }
                                }
                        );
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();

                            }
                        });
                        builder.show();

                    }
                }
                return;


            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen's start and stop to Google Analytics so visible time is tracked per
        // activity.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
