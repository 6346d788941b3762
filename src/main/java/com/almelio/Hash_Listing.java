/*
 * Lists nearby ads that carry one hashtag, which arrives as the "hash_data" extra, on a screen
 * that also has a navigation drawer, a horizontal category strip, a search box, a place picker and
 * ad banners. onCreate reads saved coordinates and account values from SharedPreferences, wires
 * the views and asks loadListing for page 1; scrolling then calls loadNextPage, which appends to
 * the listItems list behind the listing. Both loaders send "0.0" coordinates when no usable
 * location is saved, and both flag favourites by the user's e-mail. Picking a place saves it and
 * restarts this screen, while drawer items and permission results route through secretId into
 * openProfileOrCamera.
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
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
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

public class Hash_Listing extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Log tag that VolleyLog uses when the location insert request fails.
     */
    private static final String TAG = "LST";
    /**
     * Page number for the first request, used both on create and on pull-to-refresh; later page
     * numbers come from the scroll listener.
     */
    private static final int PAGE_START = 1;
    /**
     * Request code for the place autocomplete screen; onActivityResult tells it apart from request
     * code 1, which the location-settings dialog uses.
     */
    private static final int PLACE_PICKER_REQUEST = 11;
    /**
     * These three lists are static, so every instance shares them; they must stay the same length
     * and in the same order because HeaderAdapter receives them side by side.
     */
    public static ArrayList<String> menuTitles;
    public static ArrayList<String> menuCodes;
    public static ArrayList<Integer> menuIcons;
    /**
     * Static switch that onActivityResult reads after the location-settings dialog returns: only
     * "ads" opens the nearby-ads screen, and "popup", which searchKeyword sets, replays the
     * pending search instead.
     */
    public static String popupType = "popup";
    /**
     * Static; loadUserProfile sets it to the server's name, or to the text "null" when the profile
     * has none.
     */
    public static String userName;
    public static String userId;
    /**
     * Last keyword given to searchKeyword, replayed by onActivityResult once location is turned
     * on; onCreate sets it to "search" before any dialog can open.
     */
    String searchTerm = null;
    /**
     * Routing code that openProfileOrCamera reads: "8" opens the profile and any other value opens
     * the camera. It must be set before that call, because the logged-in branch calls matches on
     * it.
     */
    public String secretId = null;
    public RecyclerView categoryRecycler;
    int launchCount;
    int sessionCount;
    ImageView navNameChangeButton;
    /**
     * Hashtag from the "hash_data" extra; it goes unencoded into every listing query and is passed
     * back when the place picker restarts this screen.
     */
    String hashTag;
    /**
     * Saved coordinates as text, read from the "CatSharedValue" preferences with "" as default;
     * latitudeQuery and longitudeQuery hold the values actually sent, which fall back to "0.0".
     */
    private String latitudeText;
    String longitudeText;
    Point screenSize;
    boolean isLoggedIn;
    Context context;
    TextView cityView;
    TextView cityViewSecondary;
    private RecyclerView listingRecycler;
    private ProgressDialog progressDialog;
    NearbyAdsAdapter listingAdapter;
    private List<Responses> responseList;
    /**
     * The list given to the listing adapter: loadListing clears and refills it, and loadNextPage
     * appends to it.
     */
    private List<Responses> listItems = new ArrayList<>();
    /**
     * Holds one page in loadNextPage and is cleared before each fill.
     */
    private List<Responses> newItems = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Stays 0 until the first non-empty page or a failed request raises it; while it is 0,
     * loadListing shows a blocking progress dialog, and after that only the swipe spinner shows
     * progress.
     */
    int dialogShownCount = 0;
    LinearLayout coNameLayout;
    LinearLayout locationLayout;
    ConnectivityChecker networkUtils;
    AdView adView;
    String appVersion;
    LinearLayoutManager gridLayoutManager;
    String country;
    /**
     * Coordinates of the most recent listing request; submitBuyLead sends these rather than
     * latitudeText.
     */
    private String latitudeQuery;
    String longitudeQuery;
    int savedLaunchCount = 0;
    int savedSessionCount = 0;
    private String catIds;
    String countryCode;
    String postcode;
    String city;
    String locality;
    public String thanksValue;
    String adminArea;
    /**
     * Numeric coordinates of a place chosen in the autocomplete screen; the geocoder thread and
     * insertLocation read them.
     */
    double latitudeValue;
    double longitudeValue;
    String catIdsSecondary = "";
    SessionManager sessionManager;
    LinearLayoutManager categoryLayoutManager;
    LinearLayout bannerContainer;
    String placeName;
    HeaderAdapter categoryAdapter;
    ImageView userPicView;
    SharedPreferences preferences;
    String userImage, userBio, userPoint;
    TextView usernameView;
    TextView userEmailView;
    String userImageUrl;
    String userEmail;
    /**
     * The names, codes and icons are parallel arrays of 23 entries, matched by index: index 3 is
     * "Art & Antiques" with code "9" and icon art_and_antiques_1. Both loops that fill the strip
     * start at index 3, so the first three entries never reach the adapter.
     */
    String[] categoryNames = {"Recently posted", "Recommended offers", "Popular offers", "Art & Antiques", "Auto Accessories", "Baby & Kids", "Bags & Wallets", "Books & Magazines",
            "Cars & Trucks", "Clothing & Shoes", "Electronics & Computers", "Furniture & Home Decor", "Games & Toys", "Jewelry & Beauty", "Kitchen Appliances", "Mobile Phones & Tablets",
            "Motorbikes & Bicycles", "Musical Instruments", "Pets & Pet Care", "Property & Real Estate", "Sporting Gears", "Tools & Machinery", "Everything Else"};
    String[] categoryCodes = {"", "", "", "9", "10", "11", "12", "13",
            "1", "3", "2", "4", "14", "15",
            "5", "6", "16", "17",
            "18", "7", "19", "20", "8"};
    String ipAddress;
    String gcmRegId;
    int[] categoryIcons = {
            R.drawable.art_and_antiques_1, R.drawable.art_and_antiques_1, R.drawable.art_and_antiques_1, R.drawable.art_and_antiques_1, R.drawable.auto_accessories_1,
            R.drawable.baby_kids_1, R.drawable.bags_wallets_2, R.drawable.books_magazines_1, R.drawable.cars_bikes_1, R.drawable.clothing_and_shoes_1,
            R.drawable.electronics_computers_1, R.drawable.furniture_accessories_1, R.drawable.tools_and_machinery_2, R.drawable.jewelry_beauty_products_1, R.drawable.home_appliances_1,
            R.drawable.mobile_phones_1, R.drawable.motorbikes_bicycles_1, R.drawable.musical_instruments_1,
            R.drawable.pets_pet_care_1, R.drawable.real_estate_1, R.drawable.sporting_gears_2, R.drawable.tools_and_machinery_1, R.drawable.other_ico_1};
    String alertMessage = "alert^Bags & Wallets^12^28.5351235^77.2578029^new ads for Bags & Wallets in nearme.";
    /**
     * Source of the device location; setupCategories reads it, so onCreate creates it first.
     */
    private GpsTracker locationStore;
    String unusedField = null;
    /**
     * At first this holds the inflated drawer header. onCreate then points it at the screen's own
     * header layout, whose visibility the scroll and refresh handlers toggle.
     */
    View navHeader;
    Tracker trac;
    ImageView flashButton;
    /**
     * loadInterstitialAd creates a new one on each back press and shows it as soon as it loads.
     */
    InterstitialAd interstitialAd;
    String tipId, messageText;

    // Loads the first page of ads for the hashtag
    private void loadListing(int pageNumber1) {
        // Only the first load shows the non-cancelable dialog; the callback dismisses it, so it
        // must exist before the call is enqueued.
        if (dialogShownCount == 0) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
        // When either coordinate is null, "Unknown" or empty, the query falls back to "0.0", "0.0".
        if (latitudeText != null && longitudeText != null) {
            if (!latitudeText.equals("Unknown") && !longitudeText.equals("Unknown") && !latitudeText.isEmpty() && !longitudeText.isEmpty()) {
                latitudeQuery = latitudeText;
                longitudeQuery = longitudeText;
                catIdsSecondary = catIdsSecondary;
            } else {
                latitudeQuery = "0.0";
                longitudeQuery = "0.0";
            }
        } else {
            latitudeQuery = "0.0";
            longitudeQuery = "0.0";
        }

        // Loading json data from server
        Call<Hads> call = ApiClient.getClient().create(ApiService.class).getListing("nearme_hashtag_listing.php?" +
                "latitude=" + latitudeQuery + "&longitude=" + longitudeQuery + "&hashtag=" + hashTag + "&page=" + pageNumber1);
        // The call runs asynchronously and its callback runs on the main thread after onCreate
        // returns, so listingRecycler, assigned later in onCreate, is set by the time the adapter
        // is attached. With no saved location, page 1 asks for latitude=0.0, longitude=0.0, the
        // hashtag and page=1.
        call.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
                try {
                    Hads hads = response.body();
                    // The spinner stops before any parsing, so a refresh does not stay spinning
                    // when the body turns out to be unusable.
                    swipeRefresh.setRefreshing(false);
                    try {

                        // A null body or a missing response object throws here and lands in the
                        // inner catch, which dismisses the dialog only on the first load.
                        Responses response1 = hads.getResponse();
                        // A count of "0" shows the no-results layout and leaves any earlier
                        // adapter in place; dialogShownCount is not raised, so the next refresh
                        // shows the dialog again.
                        if (response1.getNumFound().equals("0")) {
                            LinearLayout noRecords = (LinearLayout) findViewById(R.id.no_r_f);
                            noRecords.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        } else {
                            responseList = response1.getDocs();
                            // Only the first non-empty load dismisses the dialog and raises the
                            // counter; later refreshes never created one.
                            if (!(dialogShownCount > 0)) {
                                progressDialog.dismiss();
                                dialogShownCount++;
                            }
                            // Clearing first makes a refresh replace the list rather than grow it.
                            listItems.clear();
                            for (int i = 0; i < responseList.size(); i++) {
                                Responses responses = responseList.get(i);
                                // Each ad carries the coordinates this request used.
                                responses.setLatit(latitudeQuery);
                                responses.setLongit(longitudeQuery);
                                // A missing favourite list becomes "", so hasEmail receives a
                                // non-null string; the next line then sets the flag from hasEmail
                                // in every case.
                                if (responses.getFav_ad_allemails() == null) {
                                    responses.setFav_ad_allemails("");
                                    responses.setIs_favorite(false);
                                }
                                // An ad counts as a favourite when the server's email list
                                // lists the user's email.
                                Boolean isFromServer = AppUtils.hasEmail(responses.getFav_ad_allemails(), userEmail);
                                responses.setIs_favorite(isFromServer);
                                listItems.add(responses);
                            }
                            // A fresh adapter is attached for each first-page load, and
                            // loadNextPage later reports its insertions to this adapter.
                            listingAdapter = new NearbyAdsAdapter(Hash_Listing.this, listItems);
                            listingRecycler.setAdapter(listingAdapter);
                            listingAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception ignored) {

                        ignored.printStackTrace();
                        if (dialogShownCount == 0) {
                            progressDialog.dismiss();
                        }

                    }
                } catch (Exception ignore) {

                    ignore.printStackTrace();

                }
            }
            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                try {
                    // A failure also counts as the first load, so a later refresh shows no dialog;
                    // any exception in this cleanup is swallowed.
                    swipeRefresh.setRefreshing(false);
                    if (!(dialogShownCount > 0)) {
                        progressDialog.dismiss();
                        dialogShownCount++;
                    }
                    call.cancel();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The magnifier icon is removed from its parent layout to hide it. Submitting opens
     * Search_Listing directly, and returning true marks the submit as handled, so the SearchView
     * does not also run its own searchable launch.
     */
    private void setupSearchView(MenuItem searchItem, SearchManager searchManager) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setIconifiedByDefault(false);
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        ViewGroup linearLayoutSearchView = (ViewGroup) searchIcon.getParent();
        linearLayoutSearchView.removeView(searchIcon);
        searchView.setQueryHint("Search by keywords");
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(Hash_Listing.this, Search_Listing.class);
                intent.putExtra("search_data", query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing; results appear only after submit.
                return true;
            }
        });
    }


    /**
     * Loads the user's picture into the drawer header, cropped to a circle, with the default
     * profile image showing until it arrives.
     */
    private void loadProfileImage(String url) {
        Glide.with(context).load(url)
                .placeholder(R.drawable.profile_image)
                .transform(new CircleTransform())
                .into(userPicView);
    }

    // Loads the next page and appends it to the list
    private void loadNextPage(int nextPage) {
        // Falls back to "0.0" only when both coordinates are null, both "Unknown" or both empty.
        // Because && binds tighter than ||, a mixed pair such as "" and "77.2" is sent as it is.
        if (latitudeText == null && longitudeText == null || "Unknown".equals(latitudeText) && "Unknown".equals(longitudeText) || "".equals(latitudeText) && "".equals(longitudeText)) {
            latitudeQuery = "0.0";
            longitudeQuery = "0.0";
        } else {
            latitudeQuery = latitudeText;
            longitudeQuery = longitudeText;
            catIdsSecondary = catIdsSecondary;
        }

        // Same query as loadListing, with the page number from the scroll listener; this also
        // overwrites latitudeQuery and longitudeQuery, which changes what submitBuyLead sends.
        Call<Hads> call = ApiClient.getClient().create(ApiService.class).getListing("nearme_hashtag_listing.php?" +
                "latitude=" + latitudeQuery + "&longitude=" + longitudeQuery + "&hashtag=" + hashTag + "&page=" + nextPage);

        call.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
                Hads hads = response.body();
                // A null body drops this page without any message.
                if (hads == null) {
                    return;
                }
                Responses response1 = hads.getResponse();

                responseList = response1.getDocs();

                // newItems is reused across pages, so it is cleared before it holds the new page.
                newItems.clear();
                for (int i = 0; i < responseList.size(); i++) {
                    Responses responses = responseList.get(i);
                    responses.setLatit(latitudeQuery);
                    responses.setLongit(longitudeQuery);
                    if (responses.getFav_ad_allemails() == null) {
                        responses.setFav_ad_allemails("");
                        responses.setIs_favorite(false);
                    }
                    Boolean isFromServer = AppUtils.hasEmail(responses.getFav_ad_allemails(), userEmail);
                    responses.setIs_favorite(isFromServer);

                    newItems.add(responses);
                }

                // The count is taken before appending, so with 20 ads shown and 10 new ones the
                // announced range starts at position 20 and spans 10 rows.
                int lastItemPost = listingAdapter.getItemCount();
                listItems.addAll(newItems);
                listingAdapter.notifyItemRangeInserted(lastItemPost, newItems.size());
            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                call.cancel();
            }
        });

    }

    /**
     * searchTerm and popupType are saved first, so that if location is off, onActivityResult can
     * rerun this search when the settings dialog returns. With a usable location and a non-empty
     * keyword, the keyword is posted as a buy lead and Search_Listing opens; an empty keyword does
     * nothing.
     */
    private void searchKeyword(String searchKeyword) {
        searchTerm = searchKeyword;
        popupType = "popup";
        if (latitudeText != null && longitudeText != null && latitudeText != "Unknown" && longitudeText != "Unknown"
                && !latitudeText.isEmpty() && !longitudeText.isEmpty()) {
            if (!searchKeyword.equals("")) {
                submitBuyLead(searchKeyword);
                Intent intent = new Intent(Hash_Listing.this, Search_Listing.class);
                intent.putExtra("search_data", searchKeyword);
                startActivity(intent);
            }
            return;
        }
        // Without a location the user sees a message and the settings check starts; its dialog
        // reports back under request code 1.
        Toast toast = Toast.makeText(Hash_Listing.this, "Please enable your location first", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
        requestLocationSettings(Hash_Listing.this);
    }

    private void submitBuyLead(String searchKeyword) {
        // The keyword and e-mail are escaped with Uri.encode, but the coordinates come from the
        // last listing request and are "0.0" when none was usable. The reply is not read.
        String tempUrl = "https://www.classifieds.example/buylead.php?latitude=" + latitudeQuery + "&longitude=" + longitudeQuery + "&keyword=" + Uri.encode(searchKeyword) + "&email=" + Uri.encode(userEmail);
        Call<Hads> call = ApiClient.getClient().create(ApiService.class).getListing(tempUrl);
        call.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * Rebuilds the static menu lists from index 3 onward. When no location is available, a "Find
     * ads nearme" entry with an empty code goes first, which gives 21 entries instead of 20.
     */
    private void setupCategories() {
        menuTitles = new ArrayList<>();
        menuCodes = new ArrayList<>();
        menuIcons = new ArrayList<>();
        if (!locationStore.isLocationAvailable()) {
            menuTitles.add("Find ads nearme");
            menuIcons.add(R.drawable.location_1);
            menuCodes.add("");
        }
        for (int i = 3; i < categoryNames.length; i++) {
            menuTitles.add(categoryNames[i]);
            menuIcons.add(categoryIcons[i]);
            menuCodes.add(categoryCodes[i]);
        }
        categoryAdapter = new HeaderAdapter(this, "", menuTitles, menuCodes, menuIcons);
        categoryRecycler.setAdapter(categoryAdapter);
    }

    private void insertLocation() {

        // The geocoder thread calls this after URL-encoding country, city, locality and state; the
        // coordinates are appended as doubles, for example 28.5351235.
        String url = "https://www.classifieds.example/location_insert.php?SScountry=" + country + "&ccity=" + city + "" +
                "&SSLocality=" + locality + "&SSstate=+" + adminArea + "&SSLat=" + latitudeValue + "&SSLong=" + longitudeValue;

        // With a null body argument Volley sends a GET; the JSON reply is ignored and failures are
        // only logged.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        ApplicationSingleton.getInstance().addToRequestQueue(jsonObjReq,
                "tag_json_arry");

        // Removing the cache entry keyed on this URL keeps Volley from answering a later identical
        // insert from its cache.
        ApplicationSingleton.getInstance().getRequestQueue().getCache().remove(jsonObjReq.getCacheKey());

    }

    private void loadSavedLocation() {
        // The tracker resolves its address first, so country and locality are ready before they
        // are read below; nothing changes when no location is available.
        locationStore.resolveAddress();
        if (locationStore.isLocationAvailable()) {
            latitudeText = locationStore.getLatitudeString();
            longitudeText = locationStore.getLongitudeString();
            countryCode = locationStore.getCountryName();
            placeName = locationStore.getLocality();
            // Coordinates, country and place name go to "CatSharedValue", which onCreate reads on
            // the next start, and the country also goes to "SetCountry". String.valueOf turns a
            // null locality into the text "null", which the display check below shows as
            // "Location".
            SharedPreferences sh = getSharedPreferences("CatSharedValue", MODE_PRIVATE);
            SharedPreferences.Editor cur = sh.edit();
            sh.edit();
            cur.putString("Latitude", latitudeText);
            cur.putString("Longitude", longitudeText);
            cur.putString("country", countryCode);
            cur.putString("PlaceName", String.valueOf(placeName));
            cur.commit();
            SharedPreferences cen = getSharedPreferences("SetCountry", MODE_PRIVATE);
            SharedPreferences.Editor cus = cen.edit();
            cus.putString("country", countryCode);
            cus.commit();
            TextView cityView = (TextView) findViewById(R.id.city_test1);
            SharedPreferences spfs = getSharedPreferences("CatSharedValue", MODE_PRIVATE);
            placeName = spfs.getString("PlaceName", "");
            cityView.setText(!placeName.isEmpty() && !placeName.equals("null") ? placeName : "Location");
            if (cityView.getText().toString().equals(null)) {
                cityView.setText("Location");
            }
        }
    }

    /**
     * Opens the place autocomplete overlay, narrowed by the filter below; the chosen place comes
     * back to onActivityResult under PLACE_PICKER_REQUEST. A repairable Play Services problem
     * shows the library's own error dialog, and a missing Play Services shows a toast.
     */
    private void openPlacePicker() {
        try {
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(4)
                    .build();
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                            .setFilter(typeFilter)
                            .build(this);
            startActivityForResult(intent, PLACE_PICKER_REQUEST);
        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, e.getConnectionStatusCode(), 0).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            String message = "Google Play Services is not available: " + GoogleApiAvailability.getInstance().getErrorString(e.errorCode);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the interstitial only when it has loaded; otherwise nothing happens.
     */
    private void showInterstitial() {

        // Show the ad if it's ready.

        if (interstitialAd.isLoaded()) {

            interstitialAd.show();

        }

    }

    /**
     * Asks Play Services whether the device settings satisfy a high-accuracy request with updates
     * every 10 seconds, 5 at the fastest. A client is built for each call and disconnected once
     * the answer arrives. When the user can change the settings, a system dialog starts with
     * request code 1 and its outcome reaches onActivityResult; the cast requires context to be an
     * Activity.
     */
    public void requestLocationSettings(Context context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        final Context finalContext = context;
        final PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                googleApiClient.disconnect();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied,
                        // but could be fixed by showing the user a dialog.
                        try {
                            // The result is checked in onActivityResult().
                            status.startResolutionForResult((Activity) finalContext, 1);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied and cannot be fixed,
                        // so no dialog is shown.
                        break;
                }
            }
        });

    }

    /**
     * Before Android M, permissions are granted at install, so the camera path opens at once. From
     * M on, the check covers camera and fine location. If either is missing, camera, both storage
     * permissions and fine location are requested under code 1 and false is returned, and
     * onRequestPermissionsResult continues from there. Both rationale branches send the same
     * request.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkCameraPermission() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    String[] permission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
                    ActivityCompat.requestPermissions(Hash_Listing.this, permission, 1);

                } else {
                    String[] permission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
                    ActivityCompat.requestPermissions(Hash_Listing.this, permission, 1);
                }
                return false;
            } else {
                // "1" is not "8", so openProfileOrCamera picks the camera.
                secretId = "1";
                openProfileOrCamera();
                return true;
            }
        } else {
            secretId = "1";
            openProfileOrCamera();
            return true;
        }
    }

    /**
     * Each branch starts its target and then sends a "Menu" analytics event named after the item;
     * the drawer closes afterwards, and true marks the item as handled. Home and Categories finish
     * this screen, but the event after finish() still runs because finish only schedules the
     * close.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            Intent intent = new Intent(Hash_Listing.this, Main_new_listing.class);
            intent.putExtra("Visible", "0");
            startActivity(intent);
            finish();
            trac.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Home")
                    .build());
        } else if (id == R.id.nav_sell) {
            // Posting an ad goes through the permission check, which opens the camera once the
            // checked permissions are present.
            checkCameraPermission();
            trac.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Post Ads")
                    .build());
        } else if (id == R.id.nav_categories) {
            Intent intent = new Intent(Hash_Listing.this, Category_Page.class);
            startActivity(intent);
            finish();
           trac.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Categories")
                    .build());
        } else if (id == R.id.nav_profile) {
            // For a logged-in user, "8" makes openProfileOrCamera open My_Profile.
            secretId = "8";
            openProfileOrCamera();
            trac.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("My Profile")
                    .build());
        } else if (id == R.id.nav_profile_new) {
            // secretId is set here too, although openMyAds does not read it; it stays set for
            // later routing.
            secretId = "8";
            openMyAds();
            trac.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("My Ads")
                    .build());
        } else if (id == R.id.nav_chat) {
            // For a user who is not logged in, openChat passes "4" on to the profile editor.
            secretId = "4";
            openChat();
            trac.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Chat")
                    .build());
        } else if (id == R.id.nav_favorite) {
            openFavorites();
            trac.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("My Favorites")
                    .build());
        } else if (id == R.id.nav_looking) {
            showWhatLooking();
            trac.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("What Looking")
                    .build());
        } else if (id == R.id.nav_rate) {
            // The market URI opens the store app; if none is installed, ActivityNotFoundException
            // is caught and a toast is shown.
            final String appPackageName = getPackageName(); // package name of the app
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(Hash_Listing.this, " unable to find market app", Toast.LENGTH_LONG).show();
            }
            trac.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Rate app")
                    .build());
        } else if (id == R.id.nav_share) {
            // Shares the store link as plain text through the system chooser.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.almelio");
            startActivity(Intent.createChooser(sendIntent, "Share via"));
            trac.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Share")
                    .build());
        } else if (id == R.id.nav_help) {
            Intent intent = new Intent(Hash_Listing.this, Help_Page.class);
            intent.putExtra("multi", "1");
            startActivity(intent);
            trac.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Help")
                    .build());
        }  else if (id == R.id.nav_contact) {
            // ACTION_SENDTO with a mailto URI limits the chooser to mail apps; any failure to
            // start it shows a toast.
            Intent i = new Intent(Intent.ACTION_SENDTO);
            final String emaiIds = "info@classifieds.example";
            i.setData(Uri.parse("mailto:" + emaiIds));
            i.putExtra(Intent.EXTRA_SUBJECT, "Feedback for nearme");
            i.putExtra(Intent.EXTRA_TEXT, "");
            try {
                startActivity(Intent.createChooser(i, "Send mail..."));
            } catch (Exception m) {
                Toast.makeText(Hash_Listing.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
            }
            trac.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu")
                    .setAction("Contact")
                    .build());
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * POSTs for the profile of userEmail and expects a JSON array whose first object holds the
     * user fields. A non-empty name makes the header's name and picture open My_Profile; otherwise
     * they open Profile_Edit_Page. The values are then cached in the "MeriProfile" preferences. A
     * parse error, such as an empty array, is swallowed, and any fields set before it stay set.
     */
    public void loadUserProfile() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.classifieds.example/user_profile_v16.php?email=" + Uri.encode(userEmail),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray array = new JSONArray(response);
                            JSONObject jsonObject = array.getJSONObject(0);
                            // First pass: userImage becomes the text "null" when the field is
                            // absent, "null" or empty, so the click handlers below pass a defined
                            // value.
                            userImage = (!jsonObject.isNull("user_image") && !jsonObject.getString("user_image").equals("null") && !jsonObject.getString("user_image").equals("")) ? jsonObject.getString("user_image") : "null";
                            if (!jsonObject.isNull("user_name") && !jsonObject.getString("user_name").equals("null") && !jsonObject.getString("user_name").equals("")) {
                                userName = jsonObject.getString("user_name");
                                usernameView.setText(userName);
                                usernameView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Hash_Listing.this, My_Profile.class);
                                        intent.putExtra("userName", userName);
                                        intent.putExtra("user_Image", userImage);
                                        startActivity(intent);
                                    }
                                });
                                userPicView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Hash_Listing.this, My_Profile.class);
                                        intent.putExtra("userName", userName);
                                        intent.putExtra("user_Image", userImage);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                userName = "null";
                                usernameView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Hash_Listing.this, Profile_Edit_Page.class);
                                        intent.putExtra("userName", userName);
                                        intent.putExtra("user_Image", userImage);
                                        startActivity(intent);
                                    }
                                });
                                userPicView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Hash_Listing.this, Profile_Edit_Page.class);
                                        intent.putExtra("userName", userName);
                                        intent.putExtra("user_Image", userImage);
                                        startActivity(intent);
                                    }
                                });
                            }
                            // Second pass: only an absent field or "null" counts as missing here.
                            // The thumbnail name replaces each "." with "_th.", so "a1.jpg"
                            // becomes "a1_th.jpg", and that URL is loaded into the header.
                            if (!jsonObject.isNull("user_image") && !jsonObject.getString("user_image").equals("null")) {
                                userImage = jsonObject.getString("user_image");
                                userImageUrl = "https://www.classifieds.example/images/user/" + userImage.replace(".", "_th.");
                                loadProfileImage(userImageUrl);
                            } else {
                                userImage = "null";
                            }
                            userBio = (!jsonObject.isNull("user_bio") && !jsonObject.getString("user_bio").equals("null")) ? jsonObject.getString("user_bio") : "null";
                            userPoint = (!jsonObject.isNull("user_point") && !jsonObject.getString("user_point").equals("null")) ? jsonObject.getString("user_point") : "null";
                            // getString throws when user_id or user_mobile is absent, and the
                            // throw skips the cache commit below.
                            userId = jsonObject.getString("user_id");
                            SharedPreferences preferences = getSharedPreferences("MeriProfile", MODE_PRIVATE);
                            SharedPreferences.Editor cur = preferences.edit();
                            cur.putString("u_id", userId);
                            cur.putString("u_name", userName);
                            cur.putString("u_mobile", jsonObject.getString("user_mobile"));
                            cur.putString("u_image", userImage);
                            cur.putString("user_bio", userBio);
                            cur.putString("user_point", userPoint);
                            cur.commit();
                        } catch (Exception ignored) {
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Home_Page", "Error: " + error.getMessage());
            }
        });
        if (ApplicationSingleton.getInstance() == null) new VolleySingleton2(context);
        ApplicationSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    public void openMyAds() {
        Intent intent = new Intent(Hash_Listing.this, My_Ads.class);
        startActivity(intent);
    }

    /**
     * The user counts as logged in only when the default preferences hold exactly "not null" under
     * "u_name"; the default "0" and any real name both count as logged out. These are the default
     * preferences, not the "MeriProfile" store that loadUserProfile writes. A user who is not
     * logged in is sent to Profile_Edit_Page with secretId and the cached image, and this screen
     * finishes.
     */
    public void openProfileOrCamera() {
        String profileName = preferences.getString("u_name", "0");
        boolean emailLogin = profileName.equals("not null");
        if (emailLogin) {
            if (secretId.matches("8")) {
                Intent intent = new Intent(Hash_Listing.this, My_Profile.class);
                startActivity(intent);
            } else {
                Intent i = new Intent(Hash_Listing.this, CameraActivity.class);
                // onActivityResult has no branch for request code 0, so this screen does not
                // handle the camera's result.
                startActivityForResult(i, 0);
                sessionManager.setLoggedIn(true);
            }
        } else {
            Intent intent = new Intent(Hash_Listing.this, Profile_Edit_Page.class);
            intent.putExtra("userName", "null");
            intent.putExtra("user_Image", getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_image", ""));
            intent.putExtra("secretid", secretId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Uses the same login test as openProfileOrCamera. A logged-in user opens the chat screen with
     * the stored chat user name, and anyone else opens the profile editor; unlike
     * openProfileOrCamera, this screen stays open.
     */
    public void openChat() {
        boolean emailLogin = preferences.getString("u_name", "0").equals("not null");
        Intent intent;
        if (emailLogin) {
            intent = new Intent(Hash_Listing.this, MainActivity.class);
            intent.putExtra("userName", preferences.getString("ejabber_u_name", "0"));
        } else {
            intent = new Intent(Hash_Listing.this, Profile_Edit_Page.class);
            intent.putExtra("userName", "null");
            intent.putExtra("user_Image", getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_image", ""));
            intent.putExtra("secretid", secretId);
        }
        startActivity(intent);
    }

    public void openFavorites()
    {
        Intent intent = new Intent(Hash_Listing.this, My_Favorites.class);
        startActivity(intent);
    }
    public void showWhatLooking() {
        // The dialog cannot be cancelled, so it closes only through its buttons, and each button
        // sends a "What's looking" analytics event.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.whats_looking);

        final EditText text = (EditText) dialog.findViewById(R.id.keyword);
        final TextView submit = (TextView) dialog.findViewById(R.id.submit);
        LinearLayout close = (LinearLayout) dialog.findViewById(R.id.close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                trac.send(new HitBuilders.EventBuilder()
                        .setCategory("What's looking")
                        .setAction("close")
                        .build());
                dialog.dismiss();
            }
        });
        TextView sell = (TextView) dialog.findViewById(R.id.flash);
        sell.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The sell button runs the permission check and then searchKeyword with an empty
                // keyword. That opens no search, but it still starts the location-settings check
                // when no location is saved; the dialog stays open.
                checkCameraPermission();
                String what = "";
                searchKeyword(what);
                trac.send(new HitBuilders.EventBuilder()
                        .setCategory("What's looking")
                        .setAction("sell")
                        .build());
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                trac.send(new HitBuilders.EventBuilder()
                        .setCategory("What's looking")
                        .setAction("keyword search")
                        .build());
                // An empty keyword keeps the dialog open and shows a hint; otherwise the dialog
                // closes before the search starts.
                if (text.getText().toString().equals("")) {
                    Toast toast = Toast.makeText(Hash_Listing.this, "please enter item,you are looking for...", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    dialog.dismiss();
                    searchKeyword(text.getText().toString());
                }
            }
        });
        dialog.show();
    }

    public void loadInterstitialAd() {
        // Builds a new interstitial on each call and starts loading it; the listener's onAdLoaded
        // shows it as soon as it arrives.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.listing_inter_ad_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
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

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Request code 1 comes from the location-settings dialog that requestLocationSettings
        // starts, and its result is handled here.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    // The coordinates come from SplashScreen's static fields, not from
                    // preferences. If they are still missing, or any step throws, the user sees a
                    // message and this screen finishes.
                    latitudeText = SplashScreen.latitude;
                    longitudeText = SplashScreen.longitude;
                    if (latitudeText != null && longitudeText != null && latitudeText != "Unknown" && longitudeText != "Unknown"
                            && !latitudeText.isEmpty() && !longitudeText.isEmpty()) {
                        // For "ads", the nearby-ads screen opens with the category saved as
                        // "Nearme ads". The strip is rebuilt without the "Find ads nearme" entry
                        // because a location is now known, which leaves the 20 fixed categories.
                        if (Hash_Listing.popupType.equals("ads")) {
                            Intent i = new Intent(Hash_Listing.this, Home_Listing.class);
                            i.putExtra("item", "");
                            i.putExtra("name", "Find ads nearme");
                            SharedPreferences sh = getSharedPreferences("CatSharedValue", MODE_PRIVATE);
                            SharedPreferences.Editor cur = sh.edit();
                            cur.putString("CatIdsV", "Nearme ads");
                            cur.putString("CatIdsV1", "");
                            cur.commit();
                            startActivity(i);
                            menuTitles = new ArrayList<>();
                            menuCodes = new ArrayList<>();
                            menuIcons = new ArrayList<>();

                            for (int i1 = 3; i1 < categoryNames.length; i1++) {
                                menuTitles.add(categoryNames[i1]);
                                menuIcons.add(categoryIcons[i1]);
                                menuCodes.add(categoryCodes[i1]);
                            }
                            categoryAdapter = new HeaderAdapter(this, "", menuTitles, menuCodes, menuIcons);
                            categoryRecycler.setAdapter(categoryAdapter);
                            trac.send(new HitBuilders.EventBuilder()
                                    .setCategory("Main Page")
                                    .setAction("Category click")
                                    .setLabel(getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("CatIdsV", ""))
                                    .build());

                        } else {
                            // Otherwise the saved search runs now; a null searchTerm would throw
                            // here and land in the catch below.
                            if (!searchTerm.equals("")) {
                                submitBuyLead(searchTerm);
                                Intent intent = new Intent(Hash_Listing.this, Search_Listing.class);
                                intent.putExtra("search_data", searchTerm);
                                startActivity(intent);
                            }
                        }
                    } else {
                        Toast toast = Toast.makeText(Hash_Listing.this, "Couldn't find your location!", Toast.LENGTH_SHORT);
                        toast.show();
                        finish();
                    }
                } catch (Exception ex) {
                    Toast toast = Toast.makeText(Hash_Listing.this, "Couldn't find your location!", Toast.LENGTH_SHORT);
                    toast.show();
                    finish();
                }
            }
        }
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (requestCode == PLACE_PICKER_REQUEST) {
                if (resultCode == RESULT_OK) {
                    // The picked place restarts this screen with its hashtag, name and coordinates as
                    // extras.
                    Place place = PlaceAutocomplete.getPlace(this, data);
                    Intent intent = new Intent(Hash_Listing.this, Hash_Listing.class);
                    intent.putExtra("hash_data", hashTag);
                    intent.putExtra("City", place.getName());
                    intent.putExtra("Visible", "0");
                    // LatLng prints as "lat/lng: (28.5,77.2)". Stripping the brackets and the
                    // prefix leaves " 28.5,77.2", and split gives " 28.5" and "77.2". parseDouble
                    // ignores the leading space, while the "lati" and "latit" extras keep the raw
                    // strings.
                    String substring = String.valueOf(place.getLatLng()).replace("(", "");
                    String substring2 = substring.replace(")", "");
                    substring2 = substring2.replace("lat/lng:", "");
                    String[] latlongtitude = substring2.split(",");
                    latitudeValue = Double.parseDouble(latlongtitude[0]);
                    longitudeValue = Double.parseDouble(latlongtitude[1]);
                    intent.putExtra("lati", latlongtitude[0]);
                    intent.putExtra("latit", latlongtitude[1]);
                    String value = String.valueOf(latitudeValue);
                    String value1 = String.valueOf(longitudeValue);

                    SharedPreferences sh = getSharedPreferences("CatSharedValue", MODE_PRIVATE);
                    SharedPreferences.Editor cur = sh.edit();
                    cur.putString("Latitude", value);
                    cur.putString("Longitude", value1);
                    // The country is the last comma-separated part of the address, trimmed: "Main
                    // St, Springfield, India" gives "India".
                    cur.putString("country", String.valueOf(place.getAddress()).split(",")[String.valueOf(place.getAddress()).split(",").length - 1].trim());
                    cur.putString("PlaceName", String.valueOf(place.getName()));
                    cur.putString("yourPlace", String.valueOf(place.getAddress()));
                    cur.commit();
                    // The restarted screen reads the coordinates and place name committed just
                    // above.
                    startActivity(intent);

                    // This activity finishes before the geocoder runs, but the lookup below still
                    // runs, on its own thread as it waits on the network, and still fills the
                    // fields that insertLocation reads.
                    finish();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Geocoder geocoder = new Geocoder(Hash_Listing.this, Locale.ENGLISH);
                            try {
                                // Only one address is requested. An empty list throws at get(0),
                                // and a null field makes URLEncoder throw; the catch swallows
                                // either one, so no location is inserted.
                                List<Address> addresses = geocoder.getFromLocation(latitudeValue, longitudeValue, 1);
                                if (addresses != null) {
                                    city = addresses.get(0).getLocality();
                                    // The values are URL-encoded because they are concatenated straight
                                    // into the query string in insertLocation.
                                    city = java.net.URLEncoder.encode(city, "UTF-8");
                                    postcode = addresses.get(0).getPostalCode();
                                    adminArea = addresses.get(0).getAdminArea();
                                    adminArea = java.net.URLEncoder.encode(adminArea, "UTF-8");
                                    country = addresses.get(0).getCountryName();
                                    country = java.net.URLEncoder.encode(country, "UTF-8");
                                    locality = addresses.get(0).getAddressLine(0);
                                    locality = java.net.URLEncoder.encode(locality, "UTF-8");
                                    insertLocation();
                                }
                            } catch (Exception io) {

                            }
                        }
                    }).start();
                    CharSequence attributions = place.getAttributions();
                } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                    Status status = PlaceAutocomplete.getStatus(this, data);
                }
            }
        }
    }

    /**
     * Back first closes an open drawer. A later press leaves the screen, and a new interstitial is
     * then requested and shown once it loads.
     */
    @Override
    public void onBackPressed() {
        // Close navigation drawer on back button clicked
       DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            loadInterstitialAd();
        }
    }

    /**
     * Order matters here: locationStore must exist before setupCategories, and the saved
     * coordinates must be read before loadListing builds its query. listingRecycler is assigned
     * after loadListing, and this works because the response arrives only after this method
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ApplicationSingleton app = (ApplicationSingleton) getApplication();
        // Sends a screen hit for this screen and turns on advertising ID collection.
        trac = app.getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
        trac.setScreenName("Hash Listing");
        trac.send(new HitBuilders.AppViewBuilder().build());
        context = this;
        trac.enableAdvertisingIdCollection(true);
        MobileAds.initialize(Hash_Listing.this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        Intent intent = getIntent();
        // A missing extra leaves hashTag null, which string concatenation then sends as the text
        // "null".
        hashTag = intent.getStringExtra("hash_data");
        networkUtils = new ConnectivityChecker();
        SharedPreferences emailPreferences = getSharedPreferences("EmailTable", MODE_PRIVATE);
        // The e-mail and registration id default to "" when nothing is stored; the favourite check
        // and both upload tasks read them.
        userEmail = emailPreferences.getString("email", "");
        SharedPreferences prefer = getSharedPreferences("GCMRegTable", MODE_PRIVATE);
        gcmRegId = prefer.getString("regId", "");
        locationStore = new GpsTracker(Hash_Listing.this);
        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences sharedPreferences = getSharedPreferences("LatSharedValue",MODE_PRIVATE);
        sharedPreferences.getString("LatSharedValueIDs","");
        categoryRecycler = (RecyclerView) findViewById(R.id.recycler_header);
        categoryRecycler.setHasFixedSize(true);
        categoryLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryRecycler.setNestedScrollingEnabled(false);
        // Reads locationStore, created above, to decide whether the "Find ads nearme" entry goes
        // first.
        setupCategories();
        sessionManager = new SessionManager(getApplication());
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh restores the full header and reloads page 1. After the first load no
        // dialog appears, only the spinner, which the callback stops.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                locationLayout.setVisibility(View.GONE);
                navHeader.setVisibility(View.VISIBLE);
                loadListing(PAGE_START);
            }
        });
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header is inflated and added by hand, and its views are looked up before navHeader
        // is pointed at the screen's own header layout.
        navHeader = LayoutInflater.from(this).inflate(R.layout.nav_header_main, null);
        navigationView.addHeaderView(navHeader);
        usernameView = (TextView) navHeader.findViewById(R.id.username);
        userPicView = (ImageView) navHeader.findViewById(R.id.user_pic_home);
        userEmailView = (TextView) navHeader.findViewById(R.id.useremail);
        navNameChangeButton = (ImageView) navHeader.findViewById(R.id.name_change);
        navHeader = (LinearLayout) findViewById(R.id.header);
        coNameLayout = (LinearLayout) findViewById(R.id.co_name);
        locationLayout = (LinearLayout) findViewById(R.id.location);
        cityView = (TextView) findViewById(R.id.city_test1);
        cityViewSecondary = (TextView) findViewById(R.id.city_test11);
        Bundle bundle = getIntent().getExtras();
        // Empty defaults here make loadListing query with "0.0" coordinates.
        latitudeText = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("Latitude", "");
        longitudeText = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("Longitude", "");
        catIds = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("CatIdsV", "");
        catIdsSecondary = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("CatIdsV1", "");
        placeName = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("PlaceName", "");

        userEmailView.setText(userEmail);
        navNameChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent navNameChangeIntent = new Intent(Hash_Listing.this, SetProfileActivity.class);
                navNameChangeIntent.putExtra("keyword", "name");
                navNameChangeIntent.putExtra("key_back", "home");
                startActivity(navNameChangeIntent);
            }
        });
        coNameLayout = (LinearLayout) findViewById(R.id.co_name);
       locationLayout = (LinearLayout) findViewById(R.id.location);
        cityView = (TextView) findViewById(R.id.city_test1);
        cityView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               openPlacePicker();}
        });
        // The place name shows when it is set; an empty value or the text "null" shows "Location".
        cityView.setText(!placeName.isEmpty() && !placeName.equals("null") ? placeName : "Location");
        cityViewSecondary.setText(!placeName.isEmpty() && !placeName.equals("null") ? placeName : "Location");
        if (cityView.getText().toString().equals(null)) {
            cityView.setText("Location");
        }
        if (cityViewSecondary.getText().toString().equals(null)) {
            cityViewSecondary.setText("Location");
        }
        try {
            // loadSavedLocation runs only when the "Visible" extra is "1" and no category id is
            // saved. Missing extras, or a missing "Visible", throw here; the catch ignores the
            // throw, so loadSavedLocation is skipped.
            String intentVisib = bundle.getString("Visible");
            if (!intentVisib.equals("011") && intentVisib.equals("1") && catIds.isEmpty()) {
                loadSavedLocation();
            }
        } catch (Exception ignored) {
        }
        isLoggedIn = getSharedPreferences("SessionTable", MODE_PRIVATE).getBoolean("isLoggedIn", false);
        // Runs on every create and refreshes the drawer header from the server.
        loadUserProfile();
        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        flashButton = (ImageView) findViewById(R.id.flash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkCameraPermission();
            }
        });
        ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, the offline screen replaces this one; the rest of onCreate still
        // runs because finish only schedules the close.
        if (info == null) {
            // not connected
            Intent intent1 = new Intent(Hash_Listing.this, NetworkActivity.class);
            startActivity(intent1);
            finish();
        } else {
            loadListing(PAGE_START);
        }
        searchTerm = "search";
        SharedPreferences appVersionTable = getSharedPreferences("GCMRegTable", MODE_PRIVATE);
        int appVersionCheck = appVersionTable.getInt("appVersion", 0);
        appVersion = String.valueOf(appVersionCheck);
        listingRecycler = (RecyclerView) findViewById(R.id.my_recycler_view);
        listingRecycler.setHasFixedSize(true);
        listingRecycler .setNestedScrollingEnabled(false);
        // A one-column grid, stored as a LinearLayoutManager, which GridLayoutManager extends; the
        // scroll listener below is built on it.
        gridLayoutManager = new GridLayoutManager(this, 1);
        listingRecycler.setLayoutManager(gridLayoutManager);
        getIntent().setAction("Already created");
        // Both uploads start only when ConnectivityChecker reports a connection, and appVersion is
        // already set by then.
        if (!networkUtils.isOnline(Hash_Listing.this)) {
            Toast.makeText(Hash_Listing.this, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
        } else {
            new Hash_Listing.ChatUserTask().execute();
            new Hash_Listing.RegisterUserTask().execute();
        }
        bannerContainer = (LinearLayout) findViewById(R.id.banner_ad);
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.listing_banner_id));
        // FOCUS_BLOCK_DESCENDANTS keeps the banner's inner views from taking focus.
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        bannerContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        cityView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop, 0);
        cityViewSecondary.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop, 0);
        cityViewSecondary.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPlacePicker();
            }
        });
        // Each setOnClickListener replaces the earlier listener on the same view; all of them open
        // the place picker.
        cityView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPlacePicker();
            }
        });
        coNameLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Hash_Listing.this, Main_new_listing.class);
                startActivity(i);
                finish();
            }
        });
        // The listener supplies the page number for loadNextPage. onTopReached brings back the
        // full header, and onFifthItemReached swaps it for the compact location bar.
        listingRecycler.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int currentPage, int visibleThreshold) {
                loadNextPage(currentPage);
            }
            @Override
            public void onTopReached() {
                locationLayout.setVisibility(View.GONE);
                navHeader.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFifthItemReached() {
                navHeader.setVisibility(View.GONE);
                locationLayout.setVisibility(View.VISIBLE);
            }
        });
        // Launch counter in this activity's own preferences: a missing key reads as 0, so the
        // first launch stores 1, and thanksValue defaults to "0".
        SharedPreferences pref = getPreferences(0);
        pref.edit();
        launchCount = pref.getInt("count_key", savedLaunchCount);
            launchCount++;
            getPreferences(0).edit().putInt("count_key", launchCount).commit();
            savedLaunchCount = getPreferences(0).getInt("count_key", savedLaunchCount);
            thanksValue = getPreferences(0).getString("Thanks", "0");
        final TextView cityView = (TextView) findViewById(R.id.city_test1);
        cityView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPlacePicker();
            }
        });
        // Session counter in the "S" preferences, reset after it reaches 4
        int savedCountS = savedSessionCount;
        // The count runs from 1 to 4: a stored 3 becomes 4 and is saved, then the file is cleared,
        // so the next create reads the default 0 and stores 1. apply updates the in-memory values
        // at once, so the read just after sees the new count.
        SharedPreferences prefs = getSharedPreferences("S", MODE_PRIVATE);
        savedCountS = prefs.getInt("count_key1", savedSessionCount);
        sessionCount = savedCountS;
        sessionCount++;
        SharedPreferences e = getSharedPreferences("S", MODE_PRIVATE);
        SharedPreferences.Editor edit = e.edit();
        edit.putInt("count_key1", sessionCount);
        edit.apply();
        savedCountS = prefs.getInt("count_key1", savedSessionCount);
        savedSessionCount = savedCountS;
        if (savedSessionCount == 4) {
            SharedPreferences ep = getSharedPreferences("S", 0);
            SharedPreferences.Editor editor = ep.edit();
            editor.clear();
            editor.apply();
        }
        try {
            Intent iv = getIntent();
            // A notification that opens this screen passes "tipid" and "nid", and a non-empty
            // tipid cancels that notification, with 0 as the default id. Without "tipid", the
            // equals call throws and the catch ignores it.
            tipId = iv.getStringExtra("tipid");
            messageText = iv.getStringExtra("msg");
            if (!tipId.equals("") && !tipId.equals(null)) {
                int nId = iv.getIntExtra("nid", 0);
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(nId);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu and turns its search item into the keyword search view.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        setupSearchView(searchItem, searchManager);
        return true;
    }

    @Override
    public void onDestroy() {
        // Passes the activity's end on to the banner so it releases its resources.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses the banner together with the screen; onResume resumes it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Posts the registration id, IP and e-mail as a multipart form on the AsyncTask thread, so the
     * blocking HTTP call stays off the UI thread; onPostExecute does not use the returned text.
     */
    private class RegisterUserTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        private String uploadRegistration() {
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost httpPost = new HttpPost("https://www.classifieds.example/email_user_register_v16.php");
                ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long j) {
                    }
                });
                // Each part is added only when it is non-empty; gcmRegId and userEmail come from
                // preferences with "" as default.
                if (!gcmRegId.isEmpty()) multipartEntity.addPart("gcmid", new StringBody(gcmRegId));
                if (ipAddress != null && !ipAddress.isEmpty())
                    multipartEntity.addPart("ip", new StringBody(ipAddress));
                if (!userEmail.isEmpty())
                    multipartEntity.addPart("email", new StringBody(userEmail));
                httpPost.setEntity(multipartEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // A 200 status returns the body, any other status a message with the code, and an
                // exception its text. The return value is computed before the finally block shuts
                // the connection manager down.
                if (statusCode == 200) {
                    return EntityUtils.toString(entity);
                }
                return "Error occurred! Http Status Code: " + statusCode;
            } catch (Exception e) {
                return e.toString();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return uploadRegistration();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the e-mail, registration id and app version to the chat service. Unlike
     * RegisterUserTask, a part is skipped only when null, so an empty e-mail is still sent as an
     * empty part, and appVersion is "0" when none is stored.
     */
    private class ChatUserTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        private String uploadChatUser() {
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost httpPost = new HttpPost("https://www.classifieds.example/ejabberd_chat/user_app_new.php");
                ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long j) {
                    }
                });
                if (userEmail != null)
                    multipartEntity.addPart("email", new StringBody(userEmail));
                if (gcmRegId != null)
                    multipartEntity.addPart("gcmId", new StringBody(gcmRegId));
                if (appVersion != null)
                    multipartEntity.addPart("appversion", new StringBody(appVersion));
                httpPost.setEntity(multipartEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    return EntityUtils.toString(entity);
                }
                return "Error occurred! Http Status Code: " + statusCode;
            } catch (Exception e) {
                return e.toString();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return uploadChatUser();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop so analytics records when this screen is visible.
        GoogleAnalytics.getInstance(Hash_Listing.this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(Hash_Listing.this).reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 comes from checkCameraPermission's request for camera, storage and fine
        // location.
        switch (requestCode) {
            // Camera, storage and location permission request
            case 1: {
                android.support.v7.app.AlertDialog.Builder noGpsDialog;
                // True only if every requested permission was granted
                boolean allPermissionsGranted = false;
                if (grantResults.length > 0) {
                    // The loop stops at the first denial: [granted, denied, granted, granted]
                    // gives false at the second entry, and only an array in which every entry is
                    // granted gives true.
                    for (int j = 0; j < grantResults.length; j++) {
                        if (grantResults[j] != PackageManager.PERMISSION_GRANTED) {
                            allPermissionsGranted = false;
                            break;
                        } else {
                            allPermissionsGranted = true;
                        }
                    }
                }
                if (allPermissionsGranted) {
                    secretId = "1";
                    openProfileOrCamera();
                } else {
                    // If the system would still show a rationale for any of the four permissions,
                    // the user can be asked again, and OK reruns the check. Otherwise the system
                    // will not show the request again, so the dialog offers the app's settings
                    // page instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {

                        noGpsDialog = new android.support.v7.app.AlertDialog.Builder(this);
                        noGpsDialog.setMessage("Nearme need to access your Location, Camera & Storage to continue");
                        noGpsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface _dialoginterface, int i) {
                                _dialoginterface.cancel();
                                checkCameraPermission();
                            }
                        });
                        noGpsDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface _dialoginterface, int i) {
                                _dialoginterface.cancel();

                            }
                        });
                        noGpsDialog.show();
                    } else {
                        noGpsDialog = new android.support.v7.app.AlertDialog.Builder(this);
                        noGpsDialog.setMessage("Nearme need to access your Location, Camera & Storage to continue");
                        noGpsDialog.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface _dialoginterface, int i) {
                                _dialoginterface.cancel();
                                Intent settingsIntent = new Intent();
                                settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                settingsIntent.setData(uri);
                                startActivity(settingsIntent);
                            }
                        });
                        noGpsDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface _dialoginterface, int i) {
                                _dialoginterface.cancel();

                            }
                        });
                        noGpsDialog.show();
                    }
                }
            }
            return;
        }

    }
}
