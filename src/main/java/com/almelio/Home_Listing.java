/*
 * Shows a scrolling list of nearby classified ads, fetched page by page from the server for the
 * stored coordinates and category, with a horizontal category strip above it, a navigation drawer,
 * keyword search, and a place picker for changing the location. onCreate reads the shared
 * "CatSharedValue" preferences (Latitude, Longitude, CatIdsV, CatIdsV1, PlaceName) into fields,
 * builds the category strip, and calls loadPage(1); scrolling calls loadNextPage, which appends to
 * the same listings list. Choosing a place, or resolving the location-settings dialog, writes
 * those preferences again and restarts this activity. Posting, chat and profile actions first
 * check that the stored profile is complete, and route to Profile_Edit_Page when it is not.
 * Profile loading, ad banners, analytics and two background registration posts run alongside.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Request;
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
import com.almelio.Chat.MainActivity;
import com.almelio.POJO.Hads;
import com.almelio.POJO.Responses;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;
import com.almelio.logger.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the drawer's item listener in onCreate, so onNavigationItemSelected receives every
 * drawer tap.
 */
public class Home_Listing extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * onActivityResult tests this for "ads" after the location-settings dialog resolves; any other
     * value, including this default, makes it replay the pending keyword search instead. Being
     * public and static, one value is shared by every instance of the activity.
     */
    public static String launchMode="popup";

    /**
     * Horizontal category strip, filled by setupCategories and rebuilt in onActivityResult.
     */
    public RecyclerView headerRecycler;
    LinearLayoutManager headerLayoutManager;

    /**
     * Vertical ad list; it gets a new NearbyAdsAdapter on every successful loadPage.
     */
    RecyclerView listRecycler;
    LinearLayoutManager listLayoutManager;
    ConnectivityChecker networkChecker;
    String alertMessage = "alert^Bags & Wallets^12^28.5351235^77.2578029^new ads for Bags & Wallets in nearme.";
    String alertPayload = null;

    /**
     * Backing list of the current adapter: loadPage clears and refills it, and loadNextPage
     * appends to it, so both must keep using this same instance.
     */
    private List<Responses> listings = new ArrayList<>();
    /**
     * Holds the docs of the most recent response and is overwritten by every page load.
     */
    private List<Responses> fetchedResponses;
    /**
     * Scratch list for one next page; it is cleared before each fill and then copied into
     * listings.
     */
    private List<Responses> pageListings = new ArrayList<>();

    /**
     * Created only while initialLoadCount is 0, so later refreshes and page loads run without a
     * blocking dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Coordinates actually sent with the last listing request; each listing is stamped with them,
     * and postBuyLead reuses them.
     */
    private String latitudeText;
    private String longitudeText;
    /**
     * Keyword kept so onActivityResult can replay the search once location has been enabled;
     * onCreate seeds it with "search".
     */
    String searchQuery = null;

    private SwipeRefreshLayout swipeRefresh;

    NearbyAdsAdapter listingAdapter;
    HeaderAdapter categoryAdapter;

    /**
     * Stored coordinates, read from "CatSharedValue" in onCreate and replaced by loadSavedLocation
     * or onActivityResult.
     */
    private String savedLatitude;
    private String savedLongitude;

    /**
     * Mode flag read by openProfileOrCamera and forwarded to Profile_Edit_Page as "secretid": "8"
     * opens My_Profile, while "1" (set by the permission path) leads to CameraActivity; openChat
     * sets "4". It must be set before openProfileOrCamera runs, because matches on null throws.
     */
    public String secretId = null;
    /**
     * Display name of the chosen category (preference "CatIdsV"); setupCategories matches it
     * against the chip names to pick the highlighted index.
     */
    private String selectedCategory;

    /**
     * Default preferences; the "u_name" key equal to the exact string "not null" is what marks a
     * completed profile in openProfileOrCamera and openChat.
     */
    SharedPreferences userPrefs;
    SessionManager sessionManager;
    String email;
    TextView userNameView;
    TextView userEmailView;
    ImageView userPicView;
    String userImage;
    /**
     * Static and set by loadUserProfile, so the value written last is the one every instance sees.
     */
    public static String userName;
    public static String userId;
    String userBio;
    String userPoint;
    LinearLayout companyNameLayout;
    /**
     * Three parallel lists: the same index in each describes one chip (icon, name, server id), so
     * they must always be appended together.
     */
    public static ArrayList<Integer> categoryIcons;
    public static ArrayList<String> categoryNames;
    public static ArrayList<String> categoryIds;
    Context appContext;
    boolean isLoggedIn;
    View headerView;
    String gcmRegId;
    String appVersion;
    String ipAddress;
    /**
     * Stays 0 until the first page load succeeds or fails; it gates creating and dismissing
     * progressDialog.
     */
    int initialLoadCount = 0;
    /**
     * Server category id from preference "CatIdsV1"; "21" and "22" switch loadPage and
     * loadNextPage to the popular endpoint, and any other value, including "", is sent as
     * ad_category.
     */
    String categoryId = "";
    int selectedIndex = 0;
    /**
     * Parallel to categoryTitles and categoryIconArray, 23 entries each; the first three titles
     * have empty ids, and setupCategories starts at index 3. For example, index 6 pairs "Bags &
     * Wallets" with id "12", which is sent as ad_category=12.
     */
    String[] categoryIdArray = {"","","","9","10",
            "11","12","13","1","3","2",
            "4","14","15","5","6","16","17"
            ,"18","7","19","20","8"};
    int[] categoryIconArray = {R.drawable.art_and_antiques_1,R.drawable.art_and_antiques_1,R.drawable.art_and_antiques_1,
            R.drawable.art_and_antiques_1,R.drawable.auto_accessories_1,R.drawable.baby_kids_1,
            R.drawable.bags_wallets_2,R.drawable.books_magazines_1,R.drawable.cars_bikes_1,
            R.drawable.clothing_and_shoes_1,R.drawable.electronics_computers_1,R.drawable.furniture_accessories_1,
            R.drawable.tools_and_machinery_2,R.drawable.jewelry_beauty_products_1,R.drawable.home_appliances_1,
            R.drawable.mobile_phones_1,R.drawable.motorbikes_bicycles_1,R.drawable.musical_instruments_1,
            R.drawable.pets_pet_care_1,R.drawable.real_estate_1,R.drawable.sporting_gears_2,
            R.drawable.tools_and_machinery_1,R.drawable.other_ico_1};
    String[] categoryTitles = {"Recently posted","Recommended offers","Popular offers","Art & Antiques","Auto Accessories",
            "Baby & Kids","Bags & Wallets","Books & Magazines","Cars & Trucks","Clothing & Shoes",
            "Electronics & Computers","Furniture & Home Decor","Games & Toys","Jewelry & Beauty","Kitchen Appliances",
            "Mobile Phones & Tablets","Motorbikes & Bicycles","Musical Instruments","Pets & Pet Care","Property & Real Estate",
            "Sporting Gears","Tools & Machinery","Everything Else"};
    /**
     * Per-launch counters updated at the end of onCreate; the stored fields supply the defaults
     * when a key is absent.
     */
    int launchCount;
    int rateCount;
    int storedLaunchCount = 0;
    int storedRateCount = 0;
    AdView adView;
    LinearLayout bannerContainer;
    InterstitialAd interstitialAd;
    /**
     * Read from this activity's own preferences under "Thanks", defaulting to "0".
     */
    public String thanks;

    /**
     * Requests one page and replaces the list shown with the result; onCreate and pull-to-refresh
     * call it with page 1. The response fills listings, builds a new adapter, and on the first
     * call bumps initialLoadCount, which loadNextPage relies on because it needs listingAdapter to
     * exist.
     */
    private void loadPage(final int page){
        if (initialLoadCount == 0){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // When either saved coordinate is null, "Unknown" or empty the request is sent for
        // 0.0,0.0; otherwise the saved pair is copied into the fields that the URL and the listings use.
        if (savedLatitude != null && savedLongitude != null){
            if (!savedLatitude.equals("Unknown") && !savedLongitude.equals("Unknown") && !savedLatitude.isEmpty() && !savedLongitude.isEmpty()) {
                latitudeText = savedLatitude;
                longitudeText = savedLongitude;
                categoryId = categoryId;
            }
            else {
                latitudeText = "0.0";
                longitudeText = "0.0";
            }
        }
        else {
            latitudeText = "0.0";
            longitudeText = "0.0";
        }
        Call<Hads> call;
        ApiService api = ApiClient.getClient().create(ApiService.class);
        String ads_location;
        // Chooses the endpoint: "21" asks the popular endpoint with the user's email, "22" asks it
        // with adview=1, and anything else asks the category endpoint. For example, categoryId
        // "12" at 28.5,77.2 gives
        // home_listing_cat.php?latitude=28.5&longitude=77.2&ad_category=12, then &page=1.
        if(categoryId.equals("21")){
            ads_location = "home_listing_popular.php?latitude="+latitudeText+"&longitude="+longitudeText+"&email="+encodeParam(email);
        }else if(categoryId.equals("22")){
            ads_location = "home_listing_popular.php?latitude="+latitudeText+"&longitude="+longitudeText+"&adview="+1;
        }else {
            ads_location = "home_listing_cat.php?latitude="+latitudeText+"&longitude="+longitudeText+"&ad_category="+ categoryId;
        }
        String url;
        // The page number goes last so all three endpoint variants share the same paging
        // parameter.
        url=ads_location+"&page="+page;
        Log.i("tagchkurl",url);
        call = api.getAds(url);
        // Retrofit on Android delivers enqueue callbacks on the main thread, so this runs after
        // onCreate has returned and listRecycler has been assigned further down in onCreate.
        call.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
                try {
                    Hads hads = response.body();
                    // The refresh spinner is stopped before the body is read, so it stops even
                    // when parsing below throws.
                    swipeRefresh.setRefreshing(false);
                    try {
                        Responses responses = hads.getResponse();
                        // A count of "0" only reveals the no-results layout; the current list
                        // stays, and initialLoadCount is not bumped, so the next loadPage shows
                        // the dialog again.
                        if (responses.getNumFound().equals("0")){
                            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.no_r_f);
                            linearLayout.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        }
                        else {
                            fetchedResponses = responses.getDocs();
                            // Only the first successful load dismisses the dialog; after the bump,
                            // later calls never create one.
                            if (initialLoadCount == 0){
                                progressDialog.dismiss();
                                initialLoadCount = initialLoadCount + 1;
                            }
                            // Cleared in place, because this page replaces the list rather than
                            // extending it.
                            listings.clear();
                            for (int i = 0; i < fetchedResponses.size(); i++) {
                                Responses listing = fetchedResponses.get(i);
                                // Every listing carries the request coordinates so the adapter can
                                // work with the same origin that was queried.
                                listing.setLatit(latitudeText);
                                listing.setLongit(longitudeText);
                                // A null favourites string becomes "" so the match below
                                // cannot throw.
                                if (listing.getFav_ad_allemails() == null) {
                                    listing.setFav_ad_allemails("");
                                    listing.setIs_favorite(false);
                                }
                                listing.setIs_favorite(AppUtils.hasEmail(listing.getFav_ad_allemails(), email));
                                listings.add(listing);
                            }
                            // A fresh adapter is built over the same listings list; loadNextPage
                            // later reads its item count and notifies it.
                            listingAdapter = new NearbyAdsAdapter(Home_Listing.this, listings);
                            listRecycler.setAdapter(listingAdapter);
                            listingAdapter.notifyDataSetChanged();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        if (initialLoadCount == 0){
                            progressDialog.dismiss();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                try {
                    swipeRefresh.setRefreshing(false);
                    if (initialLoadCount == 0){
                        progressDialog.dismiss();
                        initialLoadCount = initialLoadCount + 1;
                    }
                    call.cancel();
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * Configures the toolbar search box: it is always expanded, its magnifier icon is removed from
     * its parent layout, and a submitted query opens Search_Listing with "search_data". This path
     * skips searchKeyword, so there is no location check and no buy-lead post.
     */
    private void setupSearchView(MenuItem searchItem, SearchManager searchManager) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setIconifiedByDefault(false);
        ImageView searchViewIcon =
                (ImageView)searchView.findViewById(R.id.search_mag_icon);
        ViewGroup linearLayoutSearchView =
                (ViewGroup)searchViewIcon.getParent();
        linearLayoutSearchView.removeView(searchViewIcon);
        searchView.setQueryHint("Search by keywords");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent searchIntent = new Intent(Home_Listing.this,Search_Listing.class);
                searchIntent.putExtra("search_data",query);
                startActivity(searchIntent);
                // Returning true marks the submit as handled, so the SearchView does not start its
                // own searchable activity.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing is consumed without acting; only submit triggers a search.
                return true;
            }
        });

    }

    /**
     * Loads the image with Glide into the drawer avatar, showing the default profile image until
     * it arrives and cropping it through CircleTransform.
     */
    private void loadProfileImage(String imageUrl){
        Glide.with(appContext)
                .load(imageUrl)
                .placeholder(R.drawable.profile_image)
                .transform(new CircleTransform())
                .into(userPicView);
    }

    /**
     * Fetches page n for the same query as loadPage and appends it to listings. Both coordinates
     * null gives 0.0,0.0; unlike loadPage, a single null here still uses the saved pair.
     */
    private void loadNextPage(final int page){

        if (savedLatitude==null&&savedLongitude==null||"Unknown".equals(savedLatitude)&&"Unknown".equals(savedLongitude)||"".equals(savedLatitude)&&"".equals(savedLongitude)) {
            latitudeText = "0.0";
            longitudeText = "0.0";
        }
        else {
            latitudeText = savedLatitude;
            longitudeText = savedLongitude;
            categoryId = categoryId;
        }
        Call<Hads> call;
        ApiService api = ApiClient.getClient().create(ApiService.class);
        String ads_location;
        // Must stay identical to the endpoint choice in loadPage; otherwise later pages would
        // continue a different query.
        if(categoryId.equals("21")){
            ads_location = "home_listing_popular.php?latitude="+latitudeText+"&longitude="+longitudeText+"&email="+encodeParam(email);
        }else if(categoryId.equals("22")){
            ads_location = "home_listing_popular.php?latitude="+latitudeText+"&longitude="+longitudeText+"&adview="+1;
        }else {
            ads_location = "home_listing_cat.php?latitude="+latitudeText+"&longitude="+longitudeText+"&ad_category="+ categoryId;
        }
        String url;
        url=ads_location+"&page="+page;
        call = api.getAds(url);
        call.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
                Hads hads = response.body();
                if (hads == null) {
                    return;
                }
                Responses responses = hads.getResponse();
                fetchedResponses = responses.getDocs();
                // The page is built separately and then appended in one step, so the adapter is
                // notified once for the whole block.
                pageListings.clear();
                for (int i = 0; i< fetchedResponses.size(); i++){
                    Responses listing = fetchedResponses.get(i);
                    listing.setLatit(latitudeText);
                    listing.setLongit(longitudeText);
                    if (listing.getFav_ad_allemails() == null){
                        listing.setFav_ad_allemails("");
                        listing.setIs_favorite(false);
                    }
                    listing.setIs_favorite(AppUtils.hasEmail(listing.getFav_ad_allemails(), email));
                    pageListings.add(listing);
                }
                // The old size is read before addAll, so it is the start position of the new rows;
                // for example, with 20 rows shown, a new page's items start at position 20.
                int listSize = listingAdapter.getItemCount();
                listings.addAll(pageListings);
                listingAdapter.notifyItemRangeInserted(listSize,pageListings.size());
            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                call.cancel();
            }
        });

    }

    /**
     * Entry point for keyword searches from the What-Looking dialog. The keyword is stored first
     * so onActivityResult can replay it. With null or empty saved coordinates it shows a toast and
     * opens the location-settings check instead; otherwise a non-empty keyword is posted as a buy
     * lead and opened in Search_Listing. An empty keyword with known coordinates does nothing.
     */
    private void searchKeyword(String keyword){
        searchQuery = keyword;
        launchMode = "popup";
        if (savedLatitude == null||savedLongitude == null||savedLatitude=="Unknown"||savedLongitude=="Unknown"||savedLatitude.isEmpty()||savedLongitude.isEmpty()) {
            Context context = Home_Listing.this;
            String text = "Please enable your location first";
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            requestLocationSettings(Home_Listing.this);
        }else {
            if (!keyword.equals("")){
                postBuyLead(keyword);
                Intent search_intent = new Intent(Home_Listing.this,Search_Listing.class);
                search_intent.putExtra("search_data",keyword);
                startActivity(search_intent);
            }
        }
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Sends the keyword, coordinates and email as a buy lead and ignores the reply. It passes a
     * full URL to getAds, where loadPage passes a relative path.
     */
    private void postBuyLead(String keyword){
        ApiService api1 = ApiClient.getClient().create(ApiService.class);
        String encodedKeyword;
        try {
            // UTF-8 is always supported, so the raw-keyword fallback is not expected to run; for
            // example, "red shoes" becomes "red+shoes".
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedKeyword = keyword;
        }
        String url1;
        // Uses latitudeText and longitudeText from the last listing request, not savedLatitude, so
        // it reports the coordinates that were last queried.
        url1="https://www.listing-host.example/buylead.php?"+"latitude="+latitudeText
                +"&longitude="+longitudeText+"&keyword="+encodedKeyword+"&email="+encodeParam(email);
        Call<Hads> call1;
        call1 = api1.getAds(url1);
        call1.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call1, Response<Hads> response) {
            }

            @Override
            public void onFailure(Call<Hads> call1, Throwable t) {
                call1.cancel();
            }
        });
    }

    /**
     * Rebuilds the static chip lists and the strip adapter. When the location provider cannot
     * supply a location, a "Find ads nearme" chip with an empty id is placed first. Entries 3 to
     * 22 are then copied, and the selected index is found by name. For example, "Bags & Wallets"
     * is index 3, or 4 when the extra chip is present.
     */
    private void setupCategories(){
        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();
        categoryIcons = new ArrayList<>();
        if (!locationProvider.isLocationAvailable()){
            categoryNames.add("Find ads nearme");
            categoryIcons.add(R.drawable.location_1);
            categoryIds.add("");
        }
        int length = categoryTitles.length;
        for (int i=3; i<length;i++){
            categoryNames.add(categoryTitles[i]);
            categoryIcons.add(categoryIconArray[i]);
            categoryIds.add(categoryIdArray[i]);
        }
        try {
            length = categoryNames.size();
            // If selectedCategory is null, equals throws and the catch resets the index to 0; when
            // no name matches, the earlier value of selectedIndex is kept.
            for (int i=0;i<length;i++){
                if(selectedCategory.equals(categoryNames.get(i))){
                    selectedIndex = i;
                    break;
                }
            }
        }catch (Exception e){
            selectedIndex = 0;
        }
        categoryAdapter = new HeaderAdapter(appContext,selectedCategory,categoryNames,categoryIds,categoryIcons);
        headerRecycler.setAdapter(categoryAdapter);
        headerRecycler.scrollToPosition(selectedIndex);
    }

    /**
     * Created in onCreate before setupCategories and loadSavedLocation run, because both call it.
     */
    private UserAccount locationProvider;

    /**
     * Sends the geocoded country, city, address line, state and coordinates to the server as query
     * parameters. The text fields were already URL-encoded in onActivityResult; the JSON
     * reply goes to an empty handler and errors are only logged.
     */
    private void saveLocation(){
        String url;
        url = "https://www.listing-host.example/location_insert.php?"+
                "SScountry="+country+"&ccity="+city+"&SSLocality="+addressLine+"&SSstate=+"+state+"&SSLat="+latitude+"&SSLong="+longitude;
        JsonObjectRequest obreq = new JsonObjectRequest(url,
                null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleJson(response);
            }

            void handleJson(JSONObject response){

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LST", "Error: " + error.getMessage());
            }
        });
        // Queued on the shared Volley queue under the tag "tag_json_arry".
        ApplicationSingleton.getInstance().addToRequestQueue(obreq, "tag_json_arry");
        Cache cache = ApplicationSingleton.getInstance().getRequestQueue().getCache();
        cache.remove(obreq.getCacheKey());

    }

    /**
     * Asks the location provider for a fresh fix and, when it has one, copies the coordinates,
     * country and place into "CatSharedValue" and the country into "SetCountry", then shows the
     * place in both city labels. String.valueOf turns a null place into the text "null", which the
     * label checks treat as missing and show as "Location".
     */
    private void loadSavedLocation(){
        locationProvider.refreshLocation();
        if (locationProvider.isLocationAvailable()){
            savedLatitude = locationProvider.getLatitudeString();
            savedLongitude = locationProvider.getLongitudeString();
            countryName = locationProvider.getCountryName();
            placeName = locationProvider.getLocality();
            SharedPreferences sharedPreferences = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorCatSharedValue = sharedPreferences.edit();
            sharedPreferences.edit();
            editorCatSharedValue.putString("Latitude", savedLatitude);
            editorCatSharedValue.putString("Longitude", savedLongitude);
            editorCatSharedValue.putString("country", countryName);
            editorCatSharedValue.putString("PlaceName", String.valueOf(placeName));
            // commit updates the in-memory values before returning, so the read a few lines below
            // sees the new PlaceName.
            editorCatSharedValue.commit();
            SharedPreferences setCountry  = getSharedPreferences("SetCountry", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorCountry = setCountry.edit();
            editorCountry.putString("country", countryName);
            editorCountry.commit();
            TextView countryTextView = (TextView) findViewById(R.id.city_test11);
            TextView textView = (TextView) findViewById(R.id.city_test1);
            SharedPreferences preferences = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE);
            placeName = preferences.getString("PlaceName", "");
            // Shows the place name only when it is neither empty nor the text "null"; otherwise
            // the generic "Location" label is shown.
            if(!placeName.isEmpty() && !placeName.equals("null")) {
                textView.setText(placeName);
            }
            else {
                textView.setText("Location");
            }
            if(textView.getText().toString().equals(null)) {
                textView.setText("Location");
            }
            if(!placeName.isEmpty() && !placeName.equals("null")) {
                countryTextView.setText(placeName);
            }
            else {
                countryTextView.setText("Location");
            }
            if(countryTextView.getText().toString().equals(null)) {
                countryTextView.setText("Location");
            }
        }

    }

    /**
     * Shows the interstitial only once loaded; it is called from onAdLoaded, so the ad appears as
     * soon as loading finishes.
     */
    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Checks whether the device's location settings meet a high-accuracy request (10 s interval, 5
     * s fastest). If the user must change them, the system dialog is started with request code 1,
     * and its outcome returns to onActivityResult case 1. On SUCCESS nothing happens, so no result
     * comes back and no pending search is replayed. The context must be an Activity because of the
     * cast.
     */
    public void requestLocationSettings(final Context context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(10000);
        request.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);
        // Always-show makes the settings dialog offer only the choice to enable location, without
        // a "never" option.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                googleApiClient.disconnect();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // A failure to launch the resolution is swallowed, leaving location
                            // off with no further prompt.
                            status.startResolutionForResult((Activity)context, 1);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }

    /**
     * On API 23 and above it requires camera and fine-location permission. If either is missing it
     * requests camera, both storage permissions and fine location under code 1 and returns false,
     * and the answer continues in onRequestPermissionsResult. If both are granted, or on older
     * releases, it sets secretId to "1", proceeds through openProfileOrCamera and returns true.
     */
    @TargetApi(19)
    public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                    new AlertDialog.Builder(this);

                    ActivityCompat.requestPermissions(this,
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_FINE_LOCATION

                            }, 1);

                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            },1);

                }
            } else {
                secretId="1";
                openProfileOrCamera();
                return true;
            }

        } else {
            secretId="1";
            openProfileOrCamera();
            return true;
        }
        return false;
    }

    /**
     * Handles the code-1 permission answer from checkPermissions. Proceeding requires every
     * permission to be granted. Otherwise, if the system would still show a rationale for camera,
     * storage or location, a dialog offers to ask again; if not, the permissions are treated as
     * permanently denied and the dialog links to this app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                boolean allGranted = false;
                // The loop breaks at the first denial so a later grant cannot set the flag back to
                // true; an empty array, as delivered when the request is interrupted, leaves it
                // false.
                for (int gr : grantResults) {
                    if (gr == PackageManager.PERMISSION_GRANTED) {
                        allGranted = true;
                    } else {
                        allGranted = false;
                        break;

                    }
                }
                if (allGranted){
                    secretId="1";
                    openProfileOrCamera();
                }
                else if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)||ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE)||ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)||ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)){
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
                    dialog.setMessage("Nearme need to access your Location, Camera & Storage to continue");
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Asking again goes back through checkPermissions, which re-requests
                            // only if something is still missing.
                            checkPermissions();
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
                else{
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
                    dialog.setMessage("Nearme need to access your Location, Camera & Storage to continue");
                    dialog.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A package-scheme URI for this app makes the details-settings intent
                            // open this app's own permission page.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            }

            break;
        }
    }

    /**
     * Routes a drawer choice to its screen and logs a "Menu" analytics event named after it. Home
     * and Categories call finish() first, but finish only schedules closing, so the event is still
     * sent. The drawer is closed for every item, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            Intent main_intent = new Intent(this,Main_new_listing.class);
            main_intent.putExtra("Visible","0");
            startActivity(main_intent);
            finish();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("Home").build());
        } else if (id==R.id.nav_sell){
            // Post Ads goes through the permission check, which leads to the camera or to the
            // profile editor.
            checkPermissions();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("Post Ads").build());
        } else if (id == R.id.nav_categories) {
            Intent cat_intent = new Intent(Home_Listing.this,Category_Page.class);
            startActivity(cat_intent);
            finish();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("Categories").build());
        } else if (id == R.id.nav_profile) {
            // "8" makes openProfileOrCamera open My_Profile when the profile is complete.
            secretId="8";
            openProfileOrCamera();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("My Profile").build());
        } else if (id == R.id.nav_profile_new) {
            // The My Ads item also sets secretId to "8", but opens My_Ads directly without a
            // profile check.
            secretId="8";
            openMyAds();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("My Ads").build());
        } else if (id == R.id.nav_chat) {
            // "4" is forwarded to Profile_Edit_Page when openChat finds the profile incomplete.
            secretId="4";
            openChat();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("Chat").build());
        } else if (id == R.id.nav_favorite) {
            openFavorites();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("My Favorites").build());
        } else if (id == R.id.nav_looking){
            showWhatLooking();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("What Looking").build());
        }
        else if (id == R.id.nav_rate){
            // The market scheme opens the store app at this package; if no app handles it,
            // ActivityNotFoundException is caught and a toast shown.
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
            }
            tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("Rate app").build());
        }
        else if (id == R.id.nav_share){
            Intent share_intent = new Intent(Intent.ACTION_SEND);
            share_intent.setType("text/plain");
            share_intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.almelio");
            startActivity(Intent.createChooser(share_intent, "Share via"));
            tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("Share").build());
        }else if(id==R.id.nav_help){
            Intent help_intent = new Intent(Home_Listing.this,Help_Page.class);
            help_intent.putExtra("multi","1");
            startActivity(help_intent);
            tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("Help").build());
        }
        else if (id == R.id.nav_contact) {
            // SENDTO with a mailto URI limits the chooser to email apps; if none can handle it,
            // the catch shows a toast.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + "info@listing-host.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for nearme");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (Exception e) {
                Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
            tracker.send(new HitBuilders.EventBuilder().setCategory("Menu").setAction("Contact").build());
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fetches the signed-in user's profile by email and fills the drawer header. The server
     * returns a JSON array whose first object holds the fields. Missing or "null" fields become
     * the text "null"; an empty name sends header taps to Profile_Edit_Page, otherwise to
     * My_Profile. The fields are then cached in "MeriProfile". Any parse error, including a
     * missing user_id or user_mobile (getString throws for absent keys), aborts before anything is
     * cached.
     */
    public void loadUserProfile(){
        String postURL = "https://www.listing-host.example/user_profile_v16.php?email="+encodeParam(email);
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                postURL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                parseProfile(s);
            }

            void parseProfile(String s1){
                try {
                    JSONArray jsonArray = new JSONArray(s1);
                    JSONObject jsonres = jsonArray.getJSONObject(0);
                    // An absent, "null" or empty image is stored as the text "null", which is what
                    // Profile_Edit_Page receives in "user_Image".
                    if (jsonres.isNull("user_image")||jsonres.getString("user_image").equals("null")||jsonres.getString("user_image").equals("")){
                        userImage = "null";
                    }
                    else {
                        userImage = jsonres.getString("user_image");
                    }
                    if (jsonres.isNull("user_name")||jsonres.getString("user_name").equals("null")||jsonres.getString("user_name").equals("")){
                        userName = "null";
                        userNameView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Home_Listing.this,Profile_Edit_Page.class);
                                intent.putExtra("userName",userName);
                                intent.putExtra("user_Image",userImage);
                                startActivity(intent);
                            }
                        });
                        userPicView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Home_Listing.this,Profile_Edit_Page.class);
                                intent.putExtra("userName",userName);
                                intent.putExtra("user_Image",userImage);
                                startActivity(intent);
                            }
                        });
                    }
                    else {
                        userName = jsonres.getString("user_name");
                        userNameView.setText(Home_Listing.userName);
                        userNameView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Home_Listing.this,My_Profile.class);
                                intent.putExtra("userName",userName);
                                intent.putExtra("user_Image",userImage);
                                startActivity(intent);
                            }
                        });
                        userPicView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Home_Listing.this,My_Profile.class);
                                intent.putExtra("userName",userName);
                                intent.putExtra("user_Image",userImage);
                                startActivity(intent);
                            }
                        });
                    }
                    if (jsonres.isNull("user_image")||jsonres.getString("user_image").equals("null")){
                        userImage = "null";
                    }
                    else {
                        userImage = jsonres.getString("user_image");
                        // The thumbnail name is made by replacing every dot with "_th."; for
                        // example, "abc.jpg" becomes "abc_th.jpg", and "a.b.jpg" becomes
                        // "a_th.b_th.jpg".
                        userImageUrl = "https://www.listing-host.example/images/user/"+userImage.replace(".","_th.");
                        loadProfileImage(userImageUrl);
                    }
                    if (jsonres.isNull("user_bio")||jsonres.getString("user_bio").equals("null")){
                        userBio = "null";
                    }
                    else {
                        userBio = jsonres.getString("user_bio");
                    }
                    if (jsonres.isNull("user_point")||jsonres.getString("user_point").equals("null")){
                        userPoint = "null";
                    }
                    else {
                        userPoint = jsonres.getString("user_point");
                    }
                    userId = jsonres.getString("user_id");
                    // Cached here so openProfileOrCamera and openChat can pass "u_image" on
                    // without another request.
                    SharedPreferences meriProfile= getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor= meriProfile.edit();
                    editor.putString("u_id",userId);
                    editor.putString("u_name",userName);
                    editor.putString("u_mobile",jsonres.getString("user_mobile"));
                    editor.putString("u_image",userImage);
                    editor.putString("user_bio",userBio);
                    editor.putString("user_point",userPoint);
                    editor.commit();
                }catch (Exception e){

                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Home_Page", "Error: " + error.getMessage());
            }
        });
        // VolleySingleton2 is constructed when no ApplicationSingleton instance exists yet, before
        // the request is queued.
        if(ApplicationSingleton.getInstance() == null){
            new VolleySingleton2(appContext);
        }
        ApplicationSingleton.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Opens the Places autocomplete screen; the chosen place comes back in onActivityResult under
     * CITY_REQUEST_CODE (11). If Play services can be repaired, its error dialog is shown instead.
     */
    public void openPlaceSearch(){
        try {
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(4).build();
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                            .setFilter(typeFilter)
                            .build(this);
            startActivityForResult(intent, CITY_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, e.getConnectionStatusCode(), 0).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            String message = "Google Play Services is not available: " +
                    GoogleApiAvailability.getInstance().getErrorString(e.errorCode);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    public void openMyAds(){
        Intent profile_intent = new Intent(Home_Listing.this,My_Ads.class);
        startActivity(profile_intent);
    }

    String tipId;
    String notificationMessage;

    /**
     * Gates posting and the profile screen on a completed profile: only "u_name" equal to "not
     * null" counts, and the default "0" means no profile. With a profile, "8" opens My_Profile and
     * any other secretId opens CameraActivity for result (request code 0, which onActivityResult
     * does not handle) and marks the session logged in. Without one, Profile_Edit_Page receives
     * the cached image and secretId, and this activity finishes.
     */
    public void openProfileOrCamera(){
        String user_val = userPrefs.getString("u_name", "0");
        if (user_val.equals("not null")){
            if (secretId.matches("8")){
                Intent profile_intent = new Intent(Home_Listing.this, My_Profile.class);
                startActivity(profile_intent);
            }
            else {
                Intent camera_intent = new Intent(Home_Listing.this, CameraActivity.class);
                startActivityForResult(camera_intent,0);
                sessionManager.setLoggedIn(true);
            }
        }
        else {
            Intent profile_intent = new Intent(Home_Listing.this, Profile_Edit_Page.class);
            profile_intent.putExtra("userName","null");
            SharedPreferences sharedPreferences = getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
            String u_image = sharedPreferences.getString("u_image","");
            profile_intent.putExtra("user_Image",u_image);
            profile_intent.putExtra("secretid",secretId);
            startActivity(profile_intent);
            finish();
        }
    }

    /**
     * Uses the same profile gate as openProfileOrCamera. A complete profile opens the chat screen
     * with the stored "ejabber_u_name"; otherwise it opens Profile_Edit_Page but, unlike
     * openProfileOrCamera, keeps this activity.
     */
    public void openChat(){
        Intent home_intent;
        String user_val = userPrefs.getString("u_name", "0");
        if (user_val.equals("not null")){
            home_intent = new Intent(Home_Listing.this,MainActivity.class);
            home_intent.putExtra("userName",userPrefs.getString("ejabber_u_name", "0"));
        }
        else {
            home_intent = new Intent(Home_Listing.this,Profile_Edit_Page.class);
            home_intent.putExtra("userName","null");
            SharedPreferences sharedPreferences = getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
            String u_image = sharedPreferences.getString("u_image","");
            home_intent.putExtra("user_Image",u_image);
            home_intent.putExtra("secretid",secretId);
        }
        startActivity(home_intent);
    }

    /**
     * Non-cancelable dialog, so only the close button or a non-empty submit dismisses it. The sell
     * button runs the permission flow and then searchKeyword(""), which only prompts for location
     * when the coordinates are unknown and never searches. Each button logs a "What's looking"
     * event.
     */
    public void showWhatLooking(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.whats_looking);
        final EditText keyword = (EditText)dialog.findViewById(R.id.keyword);
        TextView submit = (TextView)dialog.findViewById(R.id.submit);
        LinearLayout close = (LinearLayout) dialog.findViewById(R.id.close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("What's looking").setAction("close").build());
                dialog.dismiss();
            }
        });
        TextView flash = (TextView)dialog.findViewById(R.id.flash);
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions();
                searchKeyword("");
                tracker.send(new HitBuilders.EventBuilder().setCategory("What's looking").setAction("sell").build());
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("What's looking").setAction("keyword search").build());
                // An empty keyword keeps the dialog open with a hint toast; otherwise the dialog
                // closes before the search starts.
                if (keyword.getText().toString().equals("")){
                    Toast.makeText(Home_Listing.this,"please enter item,you are looking for...",Toast.LENGTH_SHORT).show();
                }
                else {
                    dialog.dismiss();
                    searchKeyword(keyword.getText().toString());
                }
            }
        });
        dialog.show();
    }

    public void openFavorites(){
        Intent favorite_intent = new Intent(Home_Listing.this, My_Favorites.class);
        startActivity(favorite_intent);
    }

    /**
     * Creates and loads a new interstitial on every call, and shows it from onAdLoaded, as soon as
     * it is ready.
     */
    public void loadInterstitial(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.listing_inter_ad_id));
        AdRequest interAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interAdRequest);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showInterstitial();
            }
        });
    }

    /**
     * Geocoded values filled by the place-picker branch of onActivityResult and sent by
     * saveLocation; the text fields hold URL-encoded values.
     */
    double latitude;
    double longitude;
    String city;
    String state;
    String country;
    String addressLine;
    String postalCode;
    String placeName;
    String countryName;

    /**
     * Code 1 is the location-settings resolution started by requestLocationSettings; code 11 is
     * the place picker. A code-1 result other than OK is dropped by the outer break.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Coordinates are copied from SplashScreen's static fields; if they are
                        // missing, or anything below throws (for example, a null searchQuery), a
                        // toast is shown and the activity finishes.
                        savedLatitude = SplashScreen.latitude;
                        savedLongitude = SplashScreen.longitude;
                        if (savedLatitude==null||savedLongitude==null||savedLatitude=="Unknown"||savedLongitude=="Unknown"||savedLatitude.isEmpty()||savedLongitude.isEmpty()) {
                            Toast.makeText(Home_Listing.this, "Couldn't find your location!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else {
                            // In "ads" mode it starts a new Home_Listing for "Find ads nearme"
                            // with the category reset to "Nearme ads" and an empty id. It also
                            // rebuilds this instance's strip from entries 3 onward, with no
                            // selection and no location chip.
                            if (launchMode.equals("ads")){
                                Intent intent111=new Intent(appContext,Home_Listing.class);
                                intent111.putExtra("item","");
                                intent111.putExtra("name","Find ads nearme");
                                SharedPreferences sharedPreferences888 = appContext.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor888=sharedPreferences888.edit();
                                editor888.putString("CatIdsV","Nearme ads");
                                editor888.putString("CatIdsV1","");
                                editor888.commit();
                                appContext.startActivity(intent111);
                                categoryNames = new ArrayList<>();
                                categoryIds = new ArrayList<>();
                                categoryIcons = new ArrayList<>();
                                for (int i=3;i<categoryTitles.length;i++){
                                    categoryNames.add(categoryTitles[i]);
                                    categoryIcons.add(categoryIconArray[i]);
                                    categoryIds.add(categoryIdArray[i]);
                                }
                                categoryAdapter = new HeaderAdapter(this,"",categoryNames,categoryIds,categoryIcons);
                                headerRecycler.setAdapter(categoryAdapter);
                                tracker.send(new HitBuilders.EventBuilder().setCategory("Main Page").setAction("Category click").setLabel(appContext.getSharedPreferences("CatSharedValue",Context.MODE_PRIVATE).getString("CatIdsV","")).build());
                            }else {
                                // Otherwise it replays the keyword saved by searchKeyword, posting
                                // the buy lead and opening Search_Listing exactly as searchKeyword
                                // would have.
                                if (!searchQuery.equals("")){
                                    postBuyLead(searchQuery);
                                    Intent search_intent = new Intent(Home_Listing.this,Search_Listing.class);
                                    search_intent.putExtra("search_data",searchQuery);
                                    startActivity(search_intent);
                                }
                            }
                        }
                    }catch (Exception e){
                        Toast.makeText(Home_Listing.this, "Couldn't find your location!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                }
            }
            break;
            case CITY_REQUEST_CODE:
                if (requestCode == CITY_REQUEST_CODE) {
                    if (resultCode == RESULT_OK) {
                        Place place = PlaceAutocomplete.getPlace(this, data);
                        Intent main_intent = new Intent(this,Home_Listing.class);
                        main_intent.putExtra("City",place.getName());
                        main_intent.putExtra("Visible","0");
                        // LatLng text such as "lat/lng: (28.53,77.25)" is stripped of the
                        // parentheses and prefix, leaving " 28.53,77.25"; the split gives " 28.53"
                        // and "77.25", and parseDouble ignores the leading space.
                        String mks = String.valueOf(place.getLatLng());
                        mks=mks.replace("(","");
                        mks=mks.replace(")","");
                        mks=mks.replace("lat/lng:","");
                        String[] simple_str2=mks.split(",");
                        latitude = Double.parseDouble(simple_str2[0]);
                        longitude = Double.parseDouble(simple_str2[1]);
                        main_intent.putExtra("lati",simple_str2[0]);
                        main_intent.putExtra("latit",simple_str2[1]);
                        SharedPreferences latSharedValue = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = latSharedValue.edit();
                        editor.putString("Latitude",String.valueOf(latitude));
                        editor.putString("Longitude",String.valueOf(longitude));
                        // The country is the last comma-separated part of the address, trimmed;
                        // for example, "Saket, New Delhi, Delhi, India" gives "India".
                        String[] countryNameArray = String.valueOf(place.getAddress()).split(",");
                        int len = countryNameArray.length;
                        String oCountry= countryNameArray[len-1].trim();
                        editor.putString("country",oCountry);

                        editor.putString("PlaceName", String.valueOf(place.getName()));
                        editor.putString("yourPlace", String.valueOf(place.getAddress()));
                        cityLabel.setText(String.valueOf(place.getName()));
                        cityLabelSecond.setText(String.valueOf(place.getName()));

                        // The new coordinates and place are committed before the restart, so the
                        // new Home_Listing reads them in its onCreate.
                        editor.commit();

                        startActivity(main_intent);
                        // finish only schedules closing, so the geocoding and saveLocation below
                        // still run in this instance.
                        finish();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Geocoder geocoder;
                                List<Address> addresses;
                                geocoder = new Geocoder(Home_Listing.this, Locale.ENGLISH);
                                try {
                                    // An empty result list, or a null locality, state, country or address
                                    // line, throws inside this try and silently skips saveLocation.
                                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                                    if (addresses != null) {
                                        city = addresses.get(0).getLocality();
                                        city=encodeParam(city);
                                        postalCode = addresses.get(0).getPostalCode();
                                        state = addresses.get(0).getAdminArea();
                                        state=encodeParam(state);
                                        country = addresses.get(0).getCountryName();
                                        country=encodeParam(country);
                                        addressLine = addresses.get(0).getAddressLine(0);
                                        addressLine=encodeParam(addressLine);
                                        saveLocation();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                        place.getAttributions();

                    } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {

                        PlaceAutocomplete.getStatus(this, data);

                    }
                }
                break;
        }
    }

    /**
     * Back first closes an open drawer; otherwise the activity finishes and an interstitial is
     * loaded and shown when ready.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            loadInterstitial();
        }
    }

    LinearLayout locationLayout;
    LinearLayout locationBar;
    TextView cityLabel;
    TextView cityLabelSecond;

    Tracker tracker;

    /**
     * Order matters here: the launch extras are written to "CatSharedValue" before the fields are
     * read back from it; locationProvider exists before setupCategories; loadSavedLocation may
     * refresh the coordinates before loadPage(1) sends them; appVersion is read before the
     * registration tasks start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ApplicationSingleton application = (ApplicationSingleton) getApplication();
        tracker = application.getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
        tracker.setScreenName("Home Listing");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        appContext = this;
        tracker.enableAdvertisingIdCollection(true);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        networkChecker = new ConnectivityChecker();
        SharedPreferences emailTable = getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
        this.email = emailTable.getString("email", "");
        SharedPreferences gcmReg = getSharedPreferences("GCMRegTable", MODE_PRIVATE);
        gcmRegId = gcmReg.getString("regId", "");
        locationProvider = new UserAccount(this);
        userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences latShared = getSharedPreferences(("LatSharedValue"), Context.MODE_PRIVATE);
        String savedLatitudeValue = latShared.getString("LatSharedValueIDs", "");
        sessionManager = new SessionManager(this.getApplication());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // A pull restores the header strip and reloads page 1, which replaces the list.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                locationBar.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
                loadPage(1);
            }
        });
        headerRecycler = (RecyclerView) findViewById(R.id.recycler_header);
        headerRecycler.setHasFixedSize(true);
        // Horizontal and not reversed, so chips run left to right in list order.
        headerLayoutManager = new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false);
        headerRecycler.setLayoutManager(headerLayoutManager);

        headerRecycler.setNestedScrollingEnabled(false);

        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        locationLayout = (LinearLayout) findViewById(R.id.location);
        // headerView first holds the inflated drawer header, used to find the name, avatar, email
        // and edit views; it is reassigned to the main header layout further down, so those
        // lookups must happen before that.
        headerView = LayoutInflater.from(this).inflate(R.layout.nav_header_main, null);
        navigationView.addHeaderView(headerView);
        userNameView = (TextView) headerView.findViewById(R.id.username);
        userPicView = (ImageView) headerView.findViewById(R.id.user_pic_home);
        userEmailView = (TextView) headerView.findViewById(R.id.useremail);
        nameChangeButton = (ImageView) headerView.findViewById(R.id.name_change);
        // A non-empty "name1" extra overrides the stored category, id and coordinates with the
        // launch values. A missing "name1" makes isEmpty throw, and the catch keeps the stored
        // values.
        try {
            Intent intent = getIntent();
            String usNameTxt = intent.getStringExtra("name1");
            if (!usNameTxt.isEmpty()) {
                SharedPreferences intent_data = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE);
                SharedPreferences.Editor intent_edit = intent_data.edit();
                intent_edit.putString("CatIdsV", intent.getStringExtra("name1"));
                intent_edit.putString("CatIdsV1", intent.getStringExtra("item"));
                intent_edit.putString("Latitude", intent.getStringExtra("lat"));
                intent_edit.putString("Longitude", intent.getStringExtra("long"));
                String place = null;
                Geocoder geocoder2;
                List<Address> addresses;
                geocoder2 = new Geocoder(this, Locale.ENGLISH);
                try {
                    // Geocoding failures are swallowed; PlaceName is still written with whatever
                    // place holds by then, which is null if no locality was read.
                    addresses = geocoder2.getFromLocation(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("long")), 1);
                    if (addresses != null) {
                        place = addresses.get(0).getLocality();
                        place = city.replace(" ", "%20");
                    }
                } catch (Exception e) {
                }
                intent_edit.putString("PlaceName", place);
                intent_edit.commit();
            }
        } catch (Exception e) {

        }
        // From here headerView is the main header layout, which the refresh and scroll callbacks
        // hide and show.
        headerView = (LinearLayout) findViewById(R.id.header);
        companyNameLayout = (LinearLayout) findViewById(R.id.co_name);
        locationBar = (LinearLayout) findViewById(R.id.location);
        cityLabel = (TextView) findViewById(R.id.city_test1);
        cityLabelSecond = (TextView) findViewById(R.id.city_test11);
        cityLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop, 0);
        cityLabelSecond.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop, 0);
        cityLabelSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceSearch();
            }
        });
        cityLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceSearch();
            }
        });
        companyNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent listIntent = new Intent(Home_Listing.this,Main_new_listing.class);
                startActivity(listIntent);
                finish();
            }
        });

        Intent startIntent = getIntent();
        Bundle extras = startIntent.getExtras();

        // Defaults are empty strings, so with nothing stored loadPage uses the category endpoint
        // with an empty ad_category and setupCategories matches no chip.
        savedLatitude = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("Latitude", "");
        savedLongitude = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("Longitude", "");
        SharedPreferences preferences = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE);
        selectedCategory = preferences.getString("CatIdsV", "");
        categoryId = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("CatIdsV1", "");

        placeName = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("PlaceName", "");
        // Same rule as loadSavedLocation: an empty or "null" place shows "Location".
        if(!placeName.isEmpty() && !placeName.equals("null")) {
            cityLabel.setText(placeName);
        }
        else {
            cityLabel.setText("Location");
        }
        if(!placeName.isEmpty() && !placeName.equals("null")) {
            cityLabelSecond.setText(placeName);
        }
        else {
            cityLabelSecond.setText("Location");
        }

        userEmailView.setText(email);
        nameChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent namechange_intent = new Intent(Home_Listing.this, SetProfileActivity.class);
                namechange_intent.putExtra("keyword", "name");
                namechange_intent.putExtra("key_back", "home");
                startActivity(namechange_intent);
            }
        });

        // Needs selectedCategory, read just above, and locationProvider, created earlier in
        // onCreate.
        setupCategories();

        try {
            // Only Visible equal to "1", with no selected category, triggers a fresh location fix;
            // "011", any other value, or missing extras (a caught exception) keep the stored
            // coordinates.
            String Visible = extras.getString("Visible");
            if (!Visible.equals("011")) {
                if (Visible.equals("1")) {
                    if (selectedCategory.isEmpty()){
                        loadSavedLocation();
                    }
                }
            }
        } catch (Exception e) {

        }
        SharedPreferences sessionTable = getSharedPreferences("SessionTable", Context.MODE_PRIVATE);
        isLoggedIn = sessionTable.getBoolean("isLoggedIn",false);
        loadUserProfile();

        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        flashButton = (ImageView)findViewById(R.id.flash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions();
            }
        });

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network this activity finishes and NetworkActivity is shown; otherwise
        // the first page is requested.
        if (cm.getActiveNetworkInfo() == null){
            Intent networkIntent = new Intent(Home_Listing.this,NetworkActivity.class);
            startActivity(networkIntent);
            finish();
        }
        else {
            loadPage(1);
        }

        searchQuery = "search";
        SharedPreferences gcmSharedPrefs = getSharedPreferences("GCMRegTable", Context.MODE_PRIVATE);
        appVersion = String.valueOf(gcmSharedPrefs.getInt("appVersion", 0));
        listRecycler = (RecyclerView)findViewById(R.id.my_recycler_view);
        listRecycler.setHasFixedSize(true);
        listRecycler.setNestedScrollingEnabled(false);
        listLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listRecycler.setLayoutManager(listLayoutManager);
        getIntent().setAction("Already created");

        if (ConnectivityChecker.isOnline(this)){
            // Both registration posts run off the main thread, because they use blocking HTTP
            // calls.
            new AppRegisterTask().execute();
            new EmailRegisterTask().execute();
        }else {
            Toast.makeText(this,"Please check your Internet Connection", Toast.LENGTH_LONG).show();
        }

        bannerContainer = (LinearLayout) findViewById(R.id.banner_ad);
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.listing_banner_id));
        // Blocks focus from moving into the ad view's children, so the ad cannot take focus from
        // the list.
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        bannerContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The scroll listener drives paging through loadNextPage. It swaps the header strip for
        // the compact location bar once the fifth item is reached and swaps back at the top.
        listRecycler.addOnScrollListener(new EndlessScrollListener(listLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadNextPage(page);
            }

            @Override
            public void onFifthItemReached() {
                headerView.setVisibility(View.GONE);
                locationBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTopReached(){
                locationBar.setVisibility(View.GONE);
                headerView.setVisibility(View.VISIBLE);
            }
        });

        SharedPreferences preferences3 = getPreferences(MODE_PRIVATE);
        preferences3.edit();
        // Launch counter in this activity's private preferences: the stored value, defaulting to
        // 0, is incremented, committed and read back; the first launch stores 1.
        launchCount = getPreferences(MODE_PRIVATE).getInt("count_key", storedLaunchCount);
        launchCount = launchCount + 1;
        getPreferences(MODE_PRIVATE).edit().putInt("count_key", launchCount).commit();
        storedLaunchCount = getPreferences(MODE_PRIVATE).getInt("count_key", storedLaunchCount);
        thanks = getPreferences(MODE_PRIVATE).getString("Thanks", "0");
        TextView city_test11 = (TextView)findViewById(R.id.city_test11);
        city_test11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceSearch();
            }
        });
        // A second counter in preference file "S" goes 1, 2, 3, 4 on successive launches; at 4 the
        // file is cleared, so the next launch reads the default 0 and stores 1 again.
        rateCount = getSharedPreferences("S", Context.MODE_PRIVATE).getInt("count_key1", storedRateCount);
        rateCount = rateCount + 1;
        SharedPreferences.Editor editor4 = getSharedPreferences("S", MODE_PRIVATE).edit();
        editor4.putInt("count_key1", rateCount);
        editor4.apply();
        // apply writes to disk later, but the in-memory value is updated at once, so this read
        // sees the increment.
        storedRateCount = getSharedPreferences("S", Context.MODE_PRIVATE).getInt("count_key1", storedRateCount);
        if (storedRateCount == 4) {
            SharedPreferences.Editor editor6 = getSharedPreferences("S", MODE_PRIVATE).edit();
            editor6.clear();
            editor6.apply();
        }
        try {
            // A launch from a tip notification carries "tipid"; any non-empty value cancels the
            // notification whose id is in "nid" (default 0). A missing "tipid" throws inside the
            // try and leaves notifications alone.
            Intent tipIntent = getIntent();
            tipId = tipIntent.getStringExtra("tipid");
            notificationMessage = tipIntent.getStringExtra("msg");
            if (!tipId.equals("") && !tipId.equals(null)) {
                int tipNotificationId = tipIntent.getIntExtra("nid", 0 );
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(tipNotificationId);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The search item's action view is configured by setupSearchView, which needs the system
        // SearchManager for the searchable info.
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService
                (Context.SEARCH_SERVICE);
        // Configure the search info and add any event listeners
        setupSearchView(searchItem,searchManager);
        return true;
    }

    @Override
    public void onDestroy(){
        // The banner is destroyed before super.onDestroy, and paused and resumed with the
        // activity, following the ads library's lifecycle calls.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Start and stop are reported to Google Analytics so it can track activity sessions.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop(){
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Kept distinct from code 1 (location settings and permissions) and code 0 (camera) so
     * onActivityResult can tell the place picker's result apart.
     */
    private static final int CITY_REQUEST_CODE = 11;
    Point screenSize;
    ImageView flashButton;
    String userImageUrl;
    ImageView nameChangeButton;

    /**
     * Posts the device token, IP and email as multipart form data on a background thread; the
     * result text is passed to onPostExecute, which only calls super.
     */
    private class EmailRegisterTask extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... strings) {
            return registerEmail();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Returns the body on HTTP 200, otherwise a message with the status code. Any exception is
         * turned into its text, so doInBackground never throws. Each part is added only when its
         * value is non-empty.
         */
        private String registerEmail(){
            String responseString = null;
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost httpPost = new HttpPost("https://www.listing-host.example/email_user_register_v16.php");
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long progress) {
                            }
                        });

                if (!gcmRegId.isEmpty()){
                    entity.addPart("gcmid", new StringBody(gcmRegId));
                }

                if (ipAddress != null && !ipAddress.isEmpty()){
                    entity.addPart("ip", new StringBody(ipAddress));
                }

                if (!email.isEmpty()){
                    entity.addPart("email",new StringBody(email));
                }

                httpPost.setEntity(entity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity responseEntity = httpResponse.getEntity();
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(responseEntity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (Exception e) {
                responseString = e.toString();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return responseString;
        }
    }

    /**
     * Posts email, device token and app version on a background thread; appVersion must already be
     * set, which onCreate does before starting this task.
     */
    private class AppRegisterTask extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... strings) {
            return registerAppUser();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Unlike registerEmail, parts are skipped only when null, so empty preference defaults are
         * still sent as empty fields. The return rules match registerEmail: body on 200, status
         * message otherwise, exception text on failure.
         */
        private String registerAppUser(){
            String responseString = null;
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost httpPost = new HttpPost("https://www.listing-host.example/ejabberd_chat/user_app_new.php");
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long progress) {
                            }
                        });

                if (email!=null){
                    entity.addPart("email", new StringBody(email));
                }
                if (gcmRegId!=null){
                    entity.addPart("gcmId", new StringBody(gcmRegId));
                }
                if (appVersion!=null){
                    entity.addPart("appversion", new StringBody(appVersion));
                }
                httpPost.setEntity(entity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity responseEntity = httpResponse.getEntity();
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(responseEntity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (Exception e) {
                responseString = e.toString();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return responseString;
        }
    }
}
