/*
 * Shows a swipeable pager of listing ads related to the ad named in the launching intent. onCreate
 * reads location and email from shared preferences and the ad id and source from the intent
 * extras. It records a view of that ad, then fetches related ads through Retrofit, and the reply
 * fills the responses list that backs the pager adapter. While the user swipes, the default
 * preferences hold the current position, the chat peer key and the ad id, and each newly selected
 * ad gets a view record posted on a background task. An interstitial is loaded at startup and
 * shown on some pages and on back; an XMPP connection is opened in the background and dropped on
 * back.
 */
package com.almelio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almelio.POJO.Responses;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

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

import retrofit2.Call;
import retrofit2.Response;

public class Detail_Page_new extends AppCompatActivity {

    public String title = null;
    public String price = null;
    public String category = null;
    public String description = null;
    public String location = null;
    public String imageUrl = null;
    public String filter = "";
    public String adId = null;
    String chatAdId = null;
    String user2 = null;
    String newAdFlag = null;
    ConnectivityChecker helper;
    /**
     * Static, so shared by every instance of this activity. onCreate fills them from the
     * "CatSharedValue" preferences, with an empty string as the default, and both the related-ads
     * query and each view record read them.
     */
    public static String latitude, longitude, country, sessionTag;
    private AppUtils loader;
    DetailPagerAdapter adapter;
    ViewPager viewPager;
    AdRequest adRequest;
    String userEmail;
    String source;
    LinearLayout waitLayout;
    TextView waitText;
    Tracker tracker;
    SharedPreferences prefs, emailPrefs;
    ArrayList<String> adIds = new ArrayList<>();
    private InterstitialAd interstitialAd;
    Handler handler = new Handler();
    int delayMillis = 10000;
    /**
     * Backs the pager adapter. It is cleared and refilled on each successful related-ads reply,
     * and the page listener indexes it by pager position.
     */
    public List<Responses> responses = new ArrayList<>();
    private Random random;
    private double offsetX = 0.0D;
    private double offsetY = 0;
    /**
     * connecting is set true while connectXmpp's background task runs and reset to false when it
     * returns; connected becomes true only after connect() succeeds.
     */
    private boolean retryOnError = true;
    private boolean connecting = false;
    private boolean connected = false;

    /**
     * Must run before loadAd and showInterstitial, which both dereference interstitialAd; onCreate
     * calls these in that order. Every listener override here only delegates to super.
     */
    private void setupInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.listing_inter_ad_id));
        this.interstitialAd.setAdListener(new AdListener() {
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            public void onAdClosed() {
                super.onAdClosed();
            }

            public void onAdOpened() {
                super.onAdOpened();
            }

            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    protected void onPause() {
        super.onPause();
    }


//=======================================================for similar ads==================================================

    private void loadRelatedAds() {
        // A non-cancelable spinner tinted with colorPrimary on a transparent window. The success,
        // error and failure paths each dismiss it.
        final ProgressDialog dialog = ProgressDialog.show(this, null, null);
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(progressBar);
        dialog.setCancelable(false);
        dialog.show();

        com.almelio.api.ApiService apiService = com.almelio.api.ApiClient.getClient().create(com.almelio.api.ApiService.class);
        // Values are concatenated into the URL exactly as stored, so empty preferences give a
        // query such as "latitude=&longitude=".
        Call<List<Responses>> call = apiService.getAdsList("nearme_detail_ads_list.php?" +
                "ad_id="+adId+"&latitude="+latitude+"&longitude="+longitude+"&country="+country);
        call.enqueue(new retrofit2.Callback<List<Responses>>() {
            @Override
            public void onResponse(Call<List<Responses>> call, Response<List<Responses>> response) {
                // A null body, an empty list (get(0) throws) or a null userEmail all land in the
                // catch below, which shows a toast and finishes the activity.
                try {
                    List<Responses> respo = response.body();
                    dialog.dismiss();
                    responses.clear();
                    for (int i = 0; i < respo.size(); i++) {
                        Responses r = respo.get(i);
                        responses.add(r);
                    }
                    int size = responses.size();
                    // h goes to the adapter as its third argument: it is 1 when the first related
                    // ad belongs to the signed-in email, otherwise the list size. For example, 7
                    // ads whose first owner is someone else give h = 7.
                    int h = userEmail.equals(responses.get(0).getUser_email()) ? 1 : responses.size();
                    // "pos" and "toast_done" are reset here, matching setCurrentItem(0) below.
                    prefs.edit().putInt("pos", 0).putString("toast_done", "no").commit();
                    adapter = new DetailPagerAdapter(getSupportFragmentManager(), responses, h);
                    viewPager.setAdapter(adapter);

                    waitLayout.setVisibility(View.GONE);
                    waitText.setVisibility(View.GONE);

                    viewPager.setCurrentItem(0);
                    prefs.edit().putString("user2", responses.get(0).getUser_email().replace("@", "_").replace(".", "-")).commit();
                    prefs.edit().putString("ChatAdId", responses.get(0).getAd_id()).commit();
                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // The pager calls this repeatedly during a drag, so "pos" tracks every
                            // reported position, not only settled pages.
                            int pos = position;
                            prefs.edit().putInt("pos", pos).commit();
                            // "toast_done" makes "No more related ads!" appear once per arrival at
                            // the last page. With 4 ads, reaching position 3 toasts and sets
                            // "yes"; any other reported position resets it to "no", so coming back
                            // to 3 toasts again.
                            if (responses.size() - 1 == position && !prefs.getString("toast_done", "").equals("yes")) {
                                prefs.edit().putString("toast_done", "yes").commit();
                                Toast.makeText(Detail_Page_new.this, "No more related ads!", Toast.LENGTH_SHORT).show();
                            } else if (responses.size() - 1 != position)
                                prefs.edit().putString("toast_done", "no").commit();

                            // show an interstitial on every fifth page
                            if (position !=0 && position % 5 == 0)
                                showInterstitial();
                        }

                        @Override
                        public void onPageSelected(int pos) {
                            // Each newly selected page retargets chat to that ad's owner and id,
                            // sets "new_ad" to "0" and posts a view record. Any exception, such as
                            // a position past the end of responses, is swallowed.
                            prefs.edit().putInt("pos", pos).commit();
                            try {
                                prefs.edit().putString("user2", responses.get(pos).getUser_email().replace("@", "_").replace(".", "-")).commit();
                                prefs.edit().putString("ChatAdId", responses.get(pos).getAd_id()).commit();
                                prefs.edit().putString("new_ad", "0").commit();
                                new RecordAdViewTask().execute(new String[]{responses.get(pos).getAd_id()});
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                } catch (Exception e) {
                    // Any parse or index failure ends the screen instead of leaving an empty pager
                    // behind the wait views.
                    dialog.dismiss();
                    Toast.makeText(Detail_Page_new.this, "There is some error in showing this ad!", Toast.LENGTH_SHORT).show();
                    Detail_Page_new.this.finish();
                }
            }

            @Override
            public void onFailure(Call<List<Responses>> call, Throwable t) {
                // finish() only schedules the activity's end, so the wait views are still hidden
                // and the call cancelled after it.
                dialog.dismiss();
                Toast.makeText(Detail_Page_new.this, "There is some error in showing this ad!", Toast.LENGTH_SHORT).show();
                Detail_Page_new.this.finish();
                waitLayout.setVisibility(View.GONE);
                waitText.setVisibility(View.GONE);
                call.cancel();
            }
        });
    }

    public void showInterstitial() {
        // If the ad has not loaded, or its load failed, nothing is shown.
        if (interstitialAd.isLoaded())
            interstitialAd.show();
    }

//===================================================Record Ad View===============================================================

    private class RecordAdViewTask extends AsyncTask<String, Void, String> {

        /**
         * Sends a multipart POST with ad_id, email, lat and long. It returns the body on HTTP 200,
         * a message with the status code otherwise, or the exception's toString on failure. The
         * finally block shuts down this call's own client. onPostExecute ignores the result.
         */
        String recordAdView(String ad_id) {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://www.listing-site.example/ad_views.php");
            String responseString = null;
            try {
                // The progress listener discards progress updates; only the form parts matter.
                com.almelio.ProgressMultipartEntity entity = new com.almelio.ProgressMultipartEntity(new com.almelio.ProgressMultipartEntity.ProgressListener() {

                    @Override
                    public void onProgress(long num) {
                    }
                });
                entity.addPart("ad_id", new StringBody(ad_id));
                entity.addPart("email", new StringBody(userEmail));
                entity.addPart("lat", new StringBody(latitude));
                entity.addPart("long", new StringBody(longitude));
                post.setEntity(entity);
                HttpResponse response1 = client.execute(post);
                HttpEntity httpEntity = response1.getEntity();
                int statusCode = response1.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    responseString = EntityUtils.toString(httpEntity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (Exception e) {
                responseString = e.toString();
            } finally {
                client.getConnectionManager().shutdown();
            }
            return responseString;
        }

        @Override
        protected String doInBackground(String... params) {
            // Both callers pass a one-element array holding the ad id.
            return recordAdView(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    public void connectXmpp(final String tag) {

        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Boolean> connectionThread = new AsyncTask<Void, Void, Boolean>() {
            // Returns false at once when the shared connection already reports connected. A null
            // connection throws inside the try, the exception is ignored, and control goes on to
            // connect().
            protected synchronized Boolean doInBackground(Void... arg0) {
                try
                {
                    if (com.almelio.Chat.XmppManager.connection.isConnected())
                        return false;
                }catch(Exception e) {}
                Detail_Page_new.this.connecting = true;
                if (Detail_Page_new.this.retryOnError)
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        public void run(){}
                    });
                }

                try
                {
                    // After a successful connect, delivery receipts are sent automatically for
                    // every stanza that requests one, and incoming receipts are accepted with no
                    // action.
                    com.almelio.Chat.XmppManager.connection.connect();
                    final DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(com.almelio.Chat.XmppManager.connection);
                    dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                    dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
                        public void onReceiptReceived(String fromid, String toid, String msgid, Stanza p) {
                            return;
                        }
                    });
                    Detail_Page_new.this.connected = true;
                }
                catch (IOException e)
                {
                    if (Detail_Page_new.this.retryOnError)
                    {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                        // The assignment both clears connecting and yields false as the task
                        // result.
                        return Detail_Page_new.this.connecting = false;
                    }
                }
                catch (SmackException e)
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    // The tag passed by the caller labels the log, for example "(onCreate)".
                    Log.e("(" + tag + ")", "SMACKException: " + e.getMessage());
                }
                catch (XMPPException e)
                {
                    if (Detail_Page_new.this.retryOnError)
                    {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
                catch (Exception e) {

                }
                // Every path that reaches here returns false whether or not the connect succeeded;
                // connected is the field that tells the outcome.
                return Detail_Page_new.this.connecting = false;
            }
        };
        // The connection task runs off the main thread, so onCreate continues without waiting for
        // it.
        connectionThread.execute();
    }

    public void loadAd() {
        // The request is kept in a field; interstitialAd must already exist from
        // setupInterstitialAd.
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    public void onBackPressed() {
        // source comes from the "secret" extra; a null value throws here. For "refresh" the main
        // listing opens first, and control then still goes on to disconnect, the interstitial and
        // a second finish().
        if (source.equals("refresh")) {
            Intent mainPage = new Intent(Detail_Page_new.this, Main_new_listing.class);
            startActivity(mainPage);
            finish();
        }
        try {
            // Errors are ignored, including when the connection was never made.
            com.almelio.Chat.XmppManager.connection.disconnect();
        }
        catch (Exception e){}
        showInterstitial();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);

        // Starts before the views are bound; the work runs in the background.
        connectXmpp("onCreate");

        helper = new ConnectivityChecker();
        loader = new AppUtils();
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        waitText = (TextView) findViewById(R.id.wait_txt);
        waitLayout = (LinearLayout) findViewById(R.id.wait_lay);
        // The wait views stay visible until the related-ads reply hides them.
        waitLayout.setVisibility(View.VISIBLE);
        waitText.setVisibility(View.VISIBLE);
        emailPrefs = getSharedPreferences("EmailTable", MODE_PRIVATE);
        // A screen-view hit is sent on each creation of this activity.
        tracker = ((ApplicationSingleton) getApplication()).getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
        tracker.setScreenName("Detail_Page");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);
        viewPager = (ViewPager) findViewById(R.id.pager);
        random = new Random();
        // The interstitial is created and starts loading before any page can call
        // showInterstitial.
        setupInterstitialAd();
        loadAd();

        // prefs and userEmail are set before loadRelatedAds, whose callback reads both.
        prefs = PreferenceManager.getDefaultSharedPreferences(Detail_Page_new.this);
        latitude = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("Latitude", "");
        longitude = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("Longitude", "");
        country = getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("country", "");
        userEmail = getSharedPreferences("EmailTable", MODE_PRIVATE).getString("email", "");

        Intent intent = getIntent();
        // getExtras() returns null when the intent carries no extras, and this line would then
        // throw.
        source = intent.getExtras().getString("secret");
        adId = intent.getExtras().getString("ad_id");
        // Records the launching ad; later pages are recorded by onPageSelected.
        new RecordAdViewTask().execute(new String[]{adId});

        loadRelatedAds();

        SharedPreferences shIntro = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // The intro overlay appears only while "showcase_n" is unset. The flag is set to "y"
            // even if show() throws BadTokenException. If the right view is missing, the
            // NullPointerException skips both showing and setting the flag.
            if (shIntro.getString("showcase_n", "").equals("")) {
                final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(R.layout.showcase_new);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().setLayout(
                        android.app.ActionBar.LayoutParams.MATCH_PARENT,
                        android.app.ActionBar.LayoutParams.MATCH_PARENT);

                RelativeLayout sc = (RelativeLayout) dialog.findViewById(R.id.mainlayout);
                ImageView right = (ImageView) dialog.findViewById(R.id.right);
                sc.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        dialog.dismiss();
                        // Returning false leaves the touch unconsumed after the dismissal.
                        return false;
                    }
                });
                try {
                    right.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            dialog.dismiss();
                            return false;
                        }
                    });
                    try {
                        dialog.show();
                    } catch (WindowManager.BadTokenException exception) {

                    }
                    shIntro.edit().putString("showcase_n", "y").commit();
                } catch (NullPointerException n) {
                }
            }
        } catch (OutOfMemoryError m) {
            // If the overlay runs out of memory, the error is printed and the activity continues
            // without it.
            m.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees the activity's visible span.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
