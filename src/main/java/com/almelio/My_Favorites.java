/*
 * Activity that lists the user's favorite ads from the server in a pull-to-refresh list with a
 * banner ad below. onCreate takes one location fix, reads the stored email, sets up the list and
 * refresh control, and loads the favorites if the device is online. loadFavorites stamps each
 * returned item with the device latitude and longitude and the favorite flag, then shows either
 * the list or an empty-state text. Pulling down calls loadFavorites again, and back always leads
 * to Main_new_listing.
 */
package com.almelio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almelio.Chat.RecyclerItemClickListener;
import com.almelio.POJO.Hads;
import com.almelio.POJO.Responses;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;
import com.almelio.logger.Log;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class My_Favorites extends android.support.v7.app.AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    String email;
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    FavoriteAdsAdapter favoritesAdapter;
    private SwipeRefreshLayout refreshLayout;
    List<Responses> favorites;
    ConnectivityChecker networkChecker;
    TextView noFavoritesText;
    LinearLayout backButton;
    Tracker tracker;
    LinearLayout bannerContainer;
    AdView adView;

    /**
     * Stay null unless a location was available when onCreate ran; they are copied into every
     * loaded item.
     */
    public String latitude;
    public String longitude;
    private GpsTracker locationHelper;


    /**
     * Asks the helper to resolve a location and copies it only when one is available. It runs once
     * in onCreate, so refreshes reuse that first fix.
     */
    private void loadLocation()
    {
        locationHelper.resolveAddress();
        if(locationHelper.isLocationAvailable()){
            latitude = locationHelper.getLatitudeString();
            longitude = locationHelper.getLongitudeString();

        }
    }

    /**
     * The refresh control's callback: reloads when online, and otherwise stops the spinner itself
     * because no load will end it.
     */
    @Override
    public void onRefresh() {
        ConnectivityChecker networkChecker = this.networkChecker;
        if (ConnectivityChecker.isOnline(this)) {
            loadFavorites();
        } else {
            refreshLayout.setRefreshing(false);
            Toast.makeText(this, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my__favorites);


        locationHelper = new GpsTracker(this);
        loadLocation();


        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        networkChecker = new ConnectivityChecker();

        // An empty string when no email was stored; it is still sent to the server.
        email = getSharedPreferences("EmailTable", Context.MODE_PRIVATE).getString("email", "");

         tracker = ((ApplicationSingleton) getApplication()).getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
        tracker.setScreenName("My_Favorites_Page");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);

        noFavoritesText=(TextView)findViewById(R.id.txt_no_fav);
        backButton=(LinearLayout)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView=(RecyclerView)findViewById(R.id.recycler_view_ad_fav);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(My_Favorites.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {



            }

            @Override public void onItemLongClick(View view, int position) {



            }
        }));

        layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);

        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setColorScheme(R.color.b,R.color.p,R.color.g,R.color.o);
        // Shows the spinner before the first load; loadFavorites turns it off on both success and
        // failure.
        refreshLayout.setRefreshing(true);
        ConnectivityChecker networkChecker = this.networkChecker;
        if (ConnectivityChecker.isOnline(this)) {
            loadFavorites();
        } else {
            Toast.makeText(this, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
        }

        bannerContainer = (LinearLayout)findViewById(R.id.banner_ad);

        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.listing_banner_id));
        // Blocks focus from passing to the banner's child views, so it cannot take focus from the
        // list.
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        bannerContainer.addView(adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);


    }

    /**
     * Each successful response replaces the list and the adapter. A failure stops the spinner,
     * shows a message and keeps the old list.
     */
    public void loadFavorites(){

        Log.i("tagserachurl", "ad_favorite.php?email=" + email +

                "&message=listing");

        // A fresh service proxy is created on each load from the shared client.
        ApiService api = ApiClient.getClient().create(ApiService.class);

        Call<Hads> call = api.getFavorites(email,"listing");


        call.enqueue(new Callback<Hads>(){

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {

                try {
                    call.cancel();
                    refreshLayout.setRefreshing(false);
                    // The previous list and adapter stay in place, so a failed refresh keeps
                    // showing old results.
                    Toast.makeText(My_Favorites.this, "Server is not responding. Please try again after some time.", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e){
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {

                try {


                    // A new list is built on each response, so items from earlier loads are never
                    // kept.
                    favorites = new ArrayList<>();
                    refreshLayout.setRefreshing(false);
                    // body() is null on a non-success HTTP status; the getStatus call below then
                    // throws and the catch shows the server toast.
                    Hads resource = response.body();

                    // Only these two status texts are treated as an empty result; any other status
                    // is read as a list of results.
                    if (resource.getStatus().equals("No result found")) {

                        Toast.makeText(My_Favorites.this, "" + resource.getStatus(), Toast.LENGTH_SHORT).show();
                        noFavoritesText.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);

                    } else if (resource.getStatus().equals("Invalid email format")) {

                        Toast.makeText(My_Favorites.this, "" + resource.getStatus(), Toast.LENGTH_SHORT).show();
                        noFavoritesText.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);

                    } else {
                        // Every returned document is marked as a favorite, since it came from the
                        // favorites call, and is given the current coordinates.
                        List<Responses> results = resource.getResponse().getDocs();

                        for(int i=0;i<results.size();i++) {
                            Responses docs = results.get(i);
                            docs.setLatit(latitude);
                            docs.setLongit(longitude);
                            docs.setIs_favorite(true);
                            favorites.add(docs);
                        }
                        // A successful response with zero documents still shows the empty-state
                        // text instead of an empty list.
                        if (favorites.size() > 0) {

                            refreshLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            noFavoritesText.setVisibility(View.GONE);
                            // A new adapter is attached on each load rather than updating the old
                            // one.
                            favoritesAdapter = new FavoriteAdsAdapter(My_Favorites.this, favorites);
                            recyclerView.setAdapter(favoritesAdapter);

                        } else {

                            noFavoritesText.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        }

                    }

                }

                catch (Exception e){

                    refreshLayout.setRefreshing(false);
                    Toast.makeText(My_Favorites.this, "Server is not responding. Please try again after some time.", Toast.LENGTH_SHORT).show();

                }


            }


        });

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity; the lines after it also open the
        // listing screen so back always leads there.
        super.onBackPressed();

        Intent intent = new Intent(My_Favorites.this, Main_new_listing.class);
        startActivity(intent);
        finish();

    }


    /** Called when leaving the activity */
    @Override
    public void onPause() {
        if (adView != null) {
            // Pausing stops the banner's activity while the screen is hidden; onResume resumes it
            // and onDestroy releases it.
            adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
