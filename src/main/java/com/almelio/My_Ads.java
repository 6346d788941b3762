/*
 * Activity that lists the signed-in user's own ads in two tabs, For Sale and Sold, each labelled
 * with a count from the server. onCreate reads intent extras and stored profile values, starts a
 * background email POST and wires the bottom buttons. It then calls loadAdCount, whose success
 * callback calls loadTabs, so the tabs and pager are built only after both count requests succeed.
 * The camera button goes through ensurePermissions, and then either to openCamera or to a
 * permission request answered in onRequestPermissionsResult. The default preferences, email and
 * secretIdValue are shared by these methods and must be set in onCreate or before openCamera runs.
 */
package com.almelio;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almelio.Chat.MainActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Holds the user's email, the two count labels and the tab to open, filled during onCreate and the
 * two chained network callbacks.
 */
public class My_Ads extends android.support.v7.app.AppCompatActivity {

    /**
     * Assigned in onCreate before loadAdCount, because the loadTabs callback adds tabs to it later
     * on the main thread.
     */
    TabLayout tabLayout;
    /**
     * Raw "position" extra as received; onCreate parses it into selectedTab.
     */
    String position;
    String adCount;
    String soldCount;
    /**
     * Tab label suffix built from adCount, for example "ad_count" "5" gives "(5)".
     */
    String forSaleCount;
    String soldAdCount;
    /**
     * Read in onCreate from the "EmailTable" store, defaulting to an empty string, so it is
     * non-null by the time any request sends it.
     */
    public String email=null;
    int selectedTab=0;
    /**
     * These static fields are overwritten from the "MeriProfile" store each time onCreate runs;
     * being static, they can be read without an instance of this activity.
     */
    public static String userName;
    public static String userImage;
    public static String userMobile;
    public static String secondaryMobile;
    String secretIdExtra;
    /**
     * Null until one of the camera paths sets it to "1"; both callers set it just before
     * openCamera, which calls matches on it. It is passed on as the "secretid" extra to the
     * profile screen.
     */
    public String secretIdValue;
    String postedOnce;
    String soldOnce;
    /**
     * Default shared preferences, assigned in onCreate; openProfile, openChats and openCamera read
     * the "u_name" flag from it.
     */
    SharedPreferences preferences;

    String placeholder=null;
    Tracker tracker;



    /**
     * Requests the total ad count for email, formats it as "(n)" into forSaleCount and then starts
     * loadTabs. The two requests therefore run in sequence, and the For Sale label is known before
     * the tabs are built.
     */
    private void loadAdCount(){

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,


                "https://www.classifieds.example/user_ad_count.php?email=" + Uri.encode(email),
                null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            adCount = response.getString("ad_count");
                            // matches is a whole-string regex, so only the exact text "0" takes
                            // this branch; its result "(0)" is the same as the else branch would
                            // give.
                            if(adCount.matches("0")){
                                forSaleCount = "(0)";
                            }
                            else {
                                forSaleCount = "("+adCount+")";
                            }
                            // Chaining here is the only way loadTabs runs; if this request fails,
                            // the error listener below only logs and no tabs are shown.
                            loadTabs();

                        } catch (Exception e) {
                            // getString throws when "ad_count" is missing, and the message is
                            // shown as a toast.
                            Toast.makeText(getApplicationContext(),"Error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Home_Listing", "Error: " + error.getMessage());
                    }
                }
        );


        // Creates the shared request queue holder on first use; the next line assumes this
        // constructor leaves getInstance() non-null.
        if(VolleySingleton2.getInstance() == null){

            new VolleySingleton2(getApplicationContext());


        }

        VolleySingleton2.getInstance().addToRequestQueue(jsonObjReq);


    }


    /**
     * Requests the sold-ad count with status=sold, then builds the For Sale and Sold tabs,
     * attaches an AdsPagerAdapter for email and links tab selection and paging in both directions.
     */
    private void loadTabs(){

        JsonObjectRequest jsonObjReq1 = new JsonObjectRequest(Request.Method.POST,


                "https://www.classifieds.example/user_ad_count.php?email=" + Uri.encode(email) + "&status=" + "sold",
                null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "ad_count" key throws here, so the outer catch shows a
                            // toast and no tabs are added.
                            soldAdCount = response.getString("ad_count");
                            LinearLayout linearLayout=(LinearLayout)findViewById(R.id.no_r_f);


                            try{
                                if(soldAdCount.matches("0")){
                                    soldCount = "(0)";
                                }
                                else {
                                    soldCount = "("+soldAdCount+")";
                                }
                            }
                            catch (Exception e){}




                            // Tab order matters: index 0 is For Sale and index 1 is Sold, matching
                            // the pager positions and the selectedTab value, so "position" "1"
                            // opens Sold.
                            tabLayout.addTab(tabLayout.newTab().setText("For Sale "+ forSaleCount));

                            tabLayout.addTab(tabLayout.newTab().setText("Sold " + soldCount));

                            // 0 is TabLayout.GRAVITY_FILL, so the two tabs share the full width.
                            tabLayout.setTabGravity(0);

                            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffc107"));

                            final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

                            // The tab count passed here is 2, since both tabs were added just
                            // above.
                            final AdsPagerAdapter adapter = new AdsPagerAdapter
                                    (getSupportFragmentManager(), tabLayout.getTabCount(), email);

                            viewPager.setAdapter(adapter);

                            // Swiping the pager moves the tab indicator, and the tab listener
                            // below moves the pager when a tab is tapped.
                            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    viewPager.setCurrentItem(tab.getPosition());
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {

                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {

                                }
                            });

                            // selectedTab comes from the "position" extra parsed in onCreate, and
                            // defaults to 0 when the extra is missing or not a number. Set once the
                            // listeners are on, so the selected tab follows the page.
                            viewPager.setCurrentItem(selectedTab);


                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(),"Error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Home_Listing", "Error: " + error.getMessage());
                    }
                }
        );


        if(VolleySingleton2.getInstance() == null){

            new VolleySingleton2(getApplicationContext());


        }

        VolleySingleton2.getInstance().addToRequestQueue(jsonObjReq1);


    }

    /**
     * On API 23 and up, if camera or fine location is not granted, asks for camera, both storage
     * permissions and fine location with request code 1 and returns false; the answer arrives in
     * onRequestPermissionsResult. Otherwise sets secretIdValue to "1", opens the camera and
     * returns true.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean ensurePermissions() {

        if (Build.VERSION.SDK_INT >= 23 && (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

            // We don't have permission so prompt the user
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                android.support.v4.app.ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                android.Manifest.permission.CAMERA,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        1
                );
            } else {
                android.support.v4.app.ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                android.Manifest.permission.CAMERA,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.ACCESS_FINE_LOCATION
                        },
                        1
                );
            }

            // False tells the caller the camera was not opened yet; it may open later from
            // onRequestPermissionsResult.
            return false;
        }

        // We already have permission, so handle as normal
        secretIdValue = "1";
        openCamera();

        return true;
    }


    /**
     * Opens My_Profile and finishes this screen. When the profile is not marked complete, it adds
     * extras that flag it as incomplete: userName "null", the stored image and secretIdValue.
     */
    public void openProfile(){

        Intent intent;

        // The default-preferences "u_name" entry works as a flag: only the exact text "not null"
        // counts as a complete profile, and a missing entry reads as "0". This is a different
        // store from the "MeriProfile" name read in onCreate.
        if(preferences.getString("u_name", "0").equals("not null")) {

            intent = new Intent(My_Ads.this, My_Profile.class);

        }else {

            intent = new Intent(My_Ads.this, My_Profile.class);

            intent.putExtra("userName","null");

            intent.putExtra("user_Image", getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", ""));

            // May still be null here if no camera path has run yet.
            intent.putExtra("secretid", secretIdValue);

        }

        startActivity(intent);
        // Finishing removes this screen from the back stack, so back from the profile does not
        // return here.
        finish();

    }


    /**
     * With a complete profile, opens the chat MainActivity, passing the stored "ejabber_u_name" as
     * userName. Otherwise shows a toast and sends the user to My_Profile with the same
     * incomplete-profile extras as openProfile. In both cases this screen is finished.
     */
    public void openChats(){

        Intent intent;

        if(preferences.getString("u_name", "0").equals("not null")) {

            intent = new Intent(My_Ads.this, MainActivity.class);

            intent.putExtra("userName", preferences.getString("ejabber_u_name", "0"));

        }else {

            Toast.makeText(this, "please complete your profile first", Toast.LENGTH_SHORT).show();

            intent = new Intent(My_Ads.this, My_Profile.class);

            intent.putExtra("userName","null");

            intent.putExtra("user_Image", getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", ""));

            intent.putExtra("secretid", secretIdValue);

        }

        startActivity(intent);
        finish();

    }

    /**
     * With a complete profile, starts CameraActivity for a result with request code 0 and returns
     * early, unless secretIdValue is "8", which reopens My_Ads. An incomplete profile goes to
     * My_Profile. Unlike the other open methods, this screen is not finished.
     */
    public void openCamera(){

        Intent intent;

        if(preferences.getString("u_name", "0").equals("not null")) {

            // Both callers set secretIdValue to "1" first, so from them this takes the camera
            // path.
            if(!secretIdValue.matches("8")){

                startActivityForResult(new Intent(this, CameraActivity.class), 0);
                return;

            }else {

                intent = new Intent(My_Ads.this, My_Ads.class);

            }

        }else {

            intent = new Intent(My_Ads.this, My_Profile.class);

            intent.putExtra("userName","null");

            intent.putExtra("user_Image", getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", ""));

            intent.putExtra("secretid", secretIdValue);

        }

        startActivity(intent);

    }



    /**
     * Only finishes, so back returns to whatever activity is below this one.
     */
    @Override
    public void onBackPressed(){

        finish();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_ads);
        // Must be set before any click handler can call openProfile, openChats or openCamera.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The cast requires the application class to be ApplicationSingleton.
        tracker = ((ApplicationSingleton) getApplication()).getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
        tracker.setScreenName("My_Ads");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);

        Intent intent = getIntent();
        // getExtras() returns null when the intent has no extras, and the resulting exception is
        // swallowed, leaving secretIdExtra null.
        try{
            secretIdExtra = intent.getExtras().getString("secretid");
        }
        catch (Exception e){}
        // A missing extra or non-numeric text such as "abc" throws, so it falls back to the first
        // tab; "1" selects Sold.
        try {
            position = intent.getExtras().getString("position");
            selectedTab = Integer.parseInt(position);
        }
        catch (Exception e){
            selectedTab = 0;
        }

        // An empty string if no email was stored; it is still sent in both count URLs and in the
        // background POST.
        email = getSharedPreferences("EmailTable", Context.MODE_PRIVATE).getString("email", "");
        userName = getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_name", "");
        userMobile = getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_mobile","");
        secondaryMobile = getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("smobile","");
        userImage = getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", "");
        postedOnce = getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("review_ad_posted_once","");
        soldOnce = getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("review_ad_sold_once","");


        // Runs the email POST on a worker thread so the blocking HTTP call stays off the main
        // thread.
        new LocationStatusTask().execute();


        LinearLayout chatLayout= (LinearLayout) findViewById(R.id.chats);

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChats();
            }
        });


        LinearLayout myProfile= (LinearLayout) findViewById(R.id.my_profile);

        myProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });

        ImageView back = (ImageView)findViewById(R.id.back_01);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("My Ads Page").setAction("Back").build());
                finish();
            }
        });

        ImageView flash=(ImageView)findViewById(R.id.flash);
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This view starts the permission check, which leads to the camera when everything
                // is granted.
                ensurePermissions();
            }
        });



        tabLayout = (TabLayout)findViewById(R.id.tab_layout);

        // Starts the chained count requests; the tabs appear only when both have answered.
        loadAdCount();

        getIntent().setAction("Already created");


    }

    /**
     * doInBackground performs the POST on a worker thread, and onPostExecute receives its string
     * on the main thread.
     */
    private class LocationStatusTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {


            return requestLocationStatus();

        }

        /**
         * Sends email as a multipart form field and returns the body on HTTP 200, an error text on
         * any other status or the exception text on failure, so a string always comes back.
         */
        private String requestLocationStatus() {

            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost("https://www.classifieds.example/email_location_status.php");

            String responseString;

            try {

                // The progress callback is left empty, so upload progress is ignored.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long progress) {

                            }
                        });

                // email was set in onCreate before the task started, so it is non-null here.
                entity.addPart("email", new StringBody(email));

                httpPost.setEntity(entity);

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity responseEntity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    responseString = EntityUtils.toString(responseEntity);
                } else {
                    // For example, status 404 gives "Error occurred! Http Status Code: 404", which
                    // is not JSON, so the parse in onPostExecute throws and is ignored.
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (Exception e) {

                responseString = e.toString();
            } finally {
                // Runs on success, error and exception alike, releasing the client's connections.
                httpClient.getConnectionManager().shutdown();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String requestLocationResult) {
            super.onPostExecute(requestLocationResult);

            try {
                // Only the "location_status" key is read, and any parse failure or missing key is
                // swallowed.
                JSONObject json = new JSONObject(requestLocationResult);
                json.getString("location_status");

            } catch (Exception e) {


            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;

    }

    /**
     * Returns true for every item, consuming the selection without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }

    /**
     * Handles request code 1 from ensurePermissions; all other codes fall through untouched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                boolean mayHasPermission = false;

                // The flag ends true only if every result is granted: [granted, denied, granted]
                // stops false at the second entry, and an empty array from a cancelled request
                // leaves it false.
                for (int result: grantResults) {

                    if (result == PackageManager.PERMISSION_GRANTED) {
                        // permission was granted, yay!
                        mayHasPermission = true;

                    } else {
                        // permission denied, boo!

                        mayHasPermission = false;
                        break;

                    }
                }

                if (mayHasPermission) {

                    // permission was granted, yay!
                    secretIdValue = "1";
                    // secretIdValue is set first because openCamera calls matches on it.
                    openCamera();

                } else {

                    // permission denied, boo!
                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)
                            || android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            || android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {


                        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);

                        alert.setMessage("Dealspot need to access your Location, Camera & Storage to continue");
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                                ensurePermissions();
                            }
                        }).setNegativeButton(
                                "Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.cancel();

                                    }
                                });

                        alert.show();

                    } else {

                        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);

                        alert.setMessage("Dealspot need to access your Location, Camera & Storage to continue");
                        alert.setPositiveButton("Go to Settings",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.cancel();

                                        Intent intent = new Intent();
                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // A "package" URI with this app's package name opens its
                                        // own details page in system settings.
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);}});

                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();

                            }
                        });


                        alert.show();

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
        // Reports start and stop to Google Analytics so screen time is recorded for this activity.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
