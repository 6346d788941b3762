/*
 * onCreate reads the trimmed keyword, the saved coordinates and the stored email, and attaches an
 * adapter over listings to the RecyclerView. It then starts a single request. The reply clears and
 * refills listings, keeping only the ads that also match the keyword locally. Each kept ad is
 * stamped with the coordinates used and its favourite flag before the adapter is notified. The
 * no-result text shows when nothing is kept or the request fails.
 */
package com.almelio;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almelio.POJO.Hads;
import com.almelio.POJO.Responses;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keyword search results. Started with the keyword in the extra "search_data"; lists the ads near
 * the saved location (CatSharedValue Latitude/Longitude) that the server finds for the keyword and
 * whose title, description, category or hashtag contains it, shown through AdListAdapter.
 */
public class Search_Listing extends AppCompatActivity {

    RecyclerView listRecycler;
    ProgressBar progressBar;
    TextView noResultText;
    AdListAdapter listAdapter;
    List<Responses> listings = new ArrayList<>();
    /**
     * Stays empty when the extra is missing; then any ad with a non-null field matches, since
     * every string contains the empty string.
     */
    String keyword = "";
    String latitudeText;
    String longitudeText;
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_listing);

        if (getIntent().getStringExtra("search_data") != null) {
            keyword = getIntent().getStringExtra("search_data").trim();
        }
        setTitle(keyword);

        SharedPreferences catValue = getSharedPreferences("CatSharedValue", 0);
        latitudeText = catValue.getString("Latitude", "");
        longitudeText = catValue.getString("Longitude", "");
        // A missing or Unknown value in either coordinate resets both to 0.0, so neither is sent
        // empty or as Unknown.
        if (latitudeText.isEmpty() || latitudeText.equals("Unknown") || longitudeText.isEmpty() || longitudeText.equals("Unknown")) {
            latitudeText = "0.0";
            longitudeText = "0.0";
        }
        email = getSharedPreferences("EmailTable", 0).getString("email", "");

        progressBar = (ProgressBar) findViewById(R.id.progress);
        noResultText = (TextView) findViewById(R.id.no_result);
        listRecycler = (RecyclerView) findViewById(R.id.search_list);
        listRecycler.setLayoutManager(new LinearLayoutManager(this));
        // listings is handed over here; loadResults only clears and refills this same list and
        // then calls notifyDataSetChanged.
        listAdapter = new AdListAdapter(Search_Listing.this, listings);
        listRecycler.setAdapter(listAdapter);

        loadResults();
    }

    private boolean matches(Responses ad) {
        // Case-insensitive substring test in the default locale, skipping null fields; for
        // example, the keyword "Bike" matches the title "Red bike".
        String word = keyword.toLowerCase(Locale.getDefault());
        String[] texts = {ad.getAd_title(), ad.getAd_desc(), ad.getCategory_name(), ad.getHashtag()};
        for (String text : texts) {
            if (text != null && text.toLowerCase(Locale.getDefault()).contains(word)) {
                return true;
            }
        }
        return false;
    }

    private void loadResults() {
        progressBar.setVisibility(View.VISIBLE);
        noResultText.setVisibility(View.GONE);
        ApiService api = ApiClient.getClient().create(ApiService.class);
        // Only the keyword is URL-encoded; the category is left empty and page is fixed at 1, so
        // only the first page of server results gets filtered.
        String url = "home_listing_cat.php?latitude=" + latitudeText + "&longitude=" + longitudeText + "&ad_category=&page=1"
                + "&keyword=" + Uri.encode(keyword);
        Call<Hads> call = api.getAds(url);
        call.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
                progressBar.setVisibility(View.GONE);
                listings.clear();
                Hads hads = response.body();
                // A null body, as Retrofit gives on an HTTP error, or a missing response or docs
                // list leaves the list empty.
                if (hads != null && hads.getResponse() != null && hads.getResponse().getDocs() != null) {
                    for (Responses listing : hads.getResponse().getDocs()) {
                        if (!matches(listing)) {
                            continue;
                        }
                        listing.setLatit(latitudeText);
                        listing.setLongit(longitudeText);
                        // A null favourites string becomes empty before AppUtils.hasEmail checks
                        // the stored email against it.
                        if (listing.getFav_ad_allemails() == null) {
                            listing.setFav_ad_allemails("");
                        }
                        listing.setIs_favorite(AppUtils.hasEmail(listing.getFav_ad_allemails(), email));
                        listings.add(listing);
                    }
                }
                listAdapter.notifyDataSetChanged();
                // loadResults hid this text before the request, so it reappears only for an empty
                // result.
                if (listings.isEmpty()) {
                    noResultText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);
                call.cancel();
            }
        });
    }
}
