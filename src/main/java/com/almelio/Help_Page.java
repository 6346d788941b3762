/*
 * An Activity that shows the help, privacy policy and terms of use texts in three WebViews,
 * switches between them with tabs, and offers a flash icon that leads through runtime permissions
 * to a camera or profile screen. onCreate reads the "confidentialid" and "multi" extras to choose
 * the first visible section. It also starts UserInfoTask, which posts the stored email to the
 * server and saves the returned profile fields into the "MeriProfile" preferences. The flash icon
 * calls checkPermissions, which either calls proceedToNextScreen directly or requests permissions
 * with code 11. The request ends in onRequestPermissionsResult, which then proceeds or shows a
 * dialog. The static fields confidentialId, secretId and multi are shared by every instance of
 * this class.
 */
package com.almelio;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Its state is built in onCreate and read later by the click listeners, the permission callback
 * and the background task, so onCreate must run to its end before any of them fire.
 */
public class Help_Page extends AppCompatActivity
{
    //The controls
    LinearLayout helpLayout,ppLayout,touLayout;
    /**
     * Each WebView is loaded once in onCreate with static HTML built from a string resource.
     */
    WebView helpWebView,ppWebView,touWebView;
    /**
     * These tabs only change visibility of the section layouts; the WebView contents never change
     * after onCreate.
     */
    TextView ppTab,touTab;
    /**
     * Read from the "SessionTable" preference "isLoggedIn" in onCreate, and false when that key is
     * absent.
     */
    boolean loggedIn;
    /**
     * Filled with the default display's size in onCreate.
     */
    private Point screenSize;
    //The user's email id
    public String userEmail;
    String email;
    /**
     * emailPrefs is the "EmailTable" file and defaultPrefs is the app's default preferences, where
     * proceedToNextScreen reads "u_name".
     */
    SharedPreferences emailPrefs,defaultPrefs;
    SessionManager sessionManager;
    //=========================for flash===================================
    private ImageView flashIcon;
    //-----------------For getting Confidential Information-------------------
    public static String confidentialId;
    /**
     * Every path in this class sets it to "1" right before calling proceedToNextScreen, which then
     * checks it against "8".
     */
    public static String secretId;
    /**
     * Read only from the "multi" extra; a null value reaches the matches call in onCreate
     * unchecked.
     */
    public static  String multi;
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main1);
        // The same preference file is opened again a few lines below to fill email; both fields
        // receive the same value.
        emailPrefs=getSharedPreferences("EmailTable",MODE_PRIVATE);
//--------------Setting the name of the screen into Tracker of Application Singleton---------------------
        ApplicationSingleton application = (ApplicationSingleton) getApplication();
        Tracker mTracker = application.getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Help_Page");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        mTracker.enableAdvertisingIdCollection(true);
//------------------------------------------------------------------------------------------------------------
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView back_icon = (ImageView)toolbar.findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        defaultPrefs= PreferenceManager.getDefaultSharedPreferences(this);
        sessionManager=new SessionManager(getApplication());
//-----------------------------------Retrieving the Values on start------------------------------------------------
        final Intent intent_1=getIntent();
        // The return is needed because finish only schedules closing; without it onCreate would go
        // on and read extras that are not there.
        if(intent_1.getExtras()==null) {
            finish();
            return;
        }
        else {
           // getStringExtra yields null for a missing key, so both statics can be null here even
           // though extras exist.
           confidentialId=intent_1.getStringExtra("confidentialid");
            multi=intent_1.getStringExtra("multi");
        }
//---------------------------------For getting email id and user Info---------------------------------------
        userEmail=emailPrefs.getString("email","");
        email= getSharedPreferences("EmailTable", MODE_PRIVATE).getString("email", "");
        // The task is started before the views are looked up, which works because its result only
        // touches preferences and sessionManager. The empty array passes no parameters, and
        // fetchUserInfo does not read any.
        UserInfoTask useri=new UserInfoTask() ;
        useri.execute(new String[0]);
//----------------------------------------------------------------------------------------------------------
        SharedPreferences sessionPrefs=getSharedPreferences("SessionTable",MODE_PRIVATE);
        loggedIn=sessionPrefs.getBoolean("isLoggedIn",false);
//----------------------------------------------------------------------------------------------------------
        Display display=this.getWindowManager().getDefaultDisplay();
        screenSize=new Point();
        display.getSize(screenSize);
//----------------------------For Initializing the control-----------------------------------------------
        helpWebView=(WebView) findViewById(R.id.help);
        helpLayout=(LinearLayout) findViewById(R.id.for_help);
        ppTab=(TextView)findViewById(R.id.pp);
        ppLayout=(LinearLayout)findViewById(R.id.for_pp1);
        ppWebView=(WebView)findViewById(R.id.pp1);
        touTab=(TextView)findViewById(R.id.tou);
        touLayout=(LinearLayout)findViewById(R.id.for_tou1);
        touWebView=(WebView)findViewById(R.id.tou1);
        // The matches call needs the whole string to be "1". With multi "1", the layouts keep
        // their XML visibility. Otherwise, confidentialid "1" shows the privacy policy, and any
        // other value, "2" for example, shows terms of use.
        if(!multi.matches("1")) {
            if (confidentialId.matches("1")) {
                helpLayout.setVisibility(View.GONE);
                ppLayout.setVisibility(View.VISIBLE);
            }
            else {
                helpLayout.setVisibility(View.GONE);
                ppLayout.setVisibility(View.GONE);
                touLayout.setVisibility(View.VISIBLE);
            }
        }
//---------------------------For help-----------------------------------------------------------------------------------
        String spannedText= "<html>"+"<body>"+"<font color='#666' size = '5dp'>"+"<p align=\"justify\">"+getString(R.string.help)+"</p> </body></html>";
        // A null base URL with inline data makes the WebView render the string directly instead of
        // fetching a page.
        helpWebView.loadDataWithBaseURL(null, spannedText, "text/html", "utf-8", null);
        helpWebView.setBackgroundColor(getResources().getColor(R.color.help));
//---------------------------For Privacy Policy-------------------------------------------------------------------------
        String spannedtext= "<html>"+"<body>"+"<font color='#666' >"+"<p align=\"justify\">"+getString(R.string.pp)+"</p> </body></html>";
        ppWebView.loadDataWithBaseURL(null, spannedtext, "text/html", "utf-8", null);
        ppWebView.setBackgroundColor(getResources().getColor(R.color.help));

//---------------------------For Terms Of Use---------------------------------------------------------------
        String spannedtextu= "<html>"+"<body>"+"<font color='#666'>"+"<p align=\"justify\">"+getString(R.string.tou)+"</p> </body></html>";
        touWebView.loadDataWithBaseURL(null, spannedtextu, "text/html", "utf-8", null);
        touWebView.setBackgroundColor(getResources().getColor(R.color.help));

//-----------------------On Clicking ppTab(Privacy Policy)-----------------------------------------------------------
        ppTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpLayout.setVisibility(View.GONE);
                ppLayout.setVisibility(View.VISIBLE);
            }
        });
//------------------------On Clicking touTab(Terms of Use)-----------------------------------------------------------
        touTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpLayout.setVisibility(View.GONE);
                ppLayout.setVisibility(View.GONE);
                touLayout.setVisibility(View.VISIBLE);
            }
        });
//============================FOR FLASH-ICON======================================================================
        flashIcon =(ImageView)findViewById(R.id.flash);
        flashIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions();
            }
        });
//=============================END===============================================================================
        Intent intent=getIntent();
        // getIntent returns the Intent that launched this Activity, the same object read as
        // intent_1, so the action is set on it in place.
        intent.setAction("Already created");
    }

    //------------------------------------------FOR flash[ImageView]----------------------------------------
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkPermissions() {

        int permissionCheckCamera,permissionCheckLocation;
        String[] PERMISSIONS;

        if(Build.VERSION.SDK_INT>=23)
        {
            permissionCheckCamera = ContextCompat.checkSelfPermission(Help_Page.this,
                    Manifest.permission.CAMERA);
            permissionCheckLocation=ContextCompat.checkSelfPermission(Help_Page.this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            // Only camera and fine location are checked, yet the request below asks for four
            // permissions. Storage being denied alone does not trigger a request.
            if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED||permissionCheckLocation !=PackageManager.PERMISSION_GRANTED)
            {
                // Both branches build the same array, so the rationale answer does not change what
                // is requested. The builder made here is never shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Help_Page.this, Manifest.permission.CAMERA)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Help_Page.this);
                    PERMISSIONS= new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    };

                } else {
                    PERMISSIONS= new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    };
                }
                // Request code 11 is the value onRequestPermissionsResult tests for; the outcome
                // arrives there asynchronously and not in this method.
                ActivityCompat.requestPermissions(Help_Page.this, PERMISSIONS,11);

            }

            else
            {
                secretId="1";
                proceedToNextScreen();
                return true;
            }
        }
        else {
            secretId="1";
            proceedToNextScreen();
            return true;
        }

        return false;
    }

    //-----------------------------------------------------------------------------------------------------
    public void proceedToNextScreen() {
        // A missing key yields "0", which fails the check and takes the profile edit branch.
        String name1=defaultPrefs.getString("u_name","0");
        if (name1.equals("not null")) {
            if(secretId.matches("8")) {
                Intent seeprofile= new Intent(Help_Page.this,My_Profile.class);
                startActivity(seeprofile);
            }
            else
            {
                Intent intent=new Intent(Help_Page.this,CameraActivity.class);
                // The camera is started with request code 0, and onActivityResult below does
                // nothing beyond calling super with it.
                startActivityForResult(intent, 0);
                sessionManager.setLoggedIn(true);
            }
        }
        else {
            final Intent intent1=new Intent(this,Profile_Edit_Page.class);
            intent1.putExtra("userName","null");
            // This is the same "MeriProfile" file that UserInfoTask fills, so the image is empty
            // until that task has saved a response.
            SharedPreferences userDetails=getSharedPreferences("MeriProfile",MODE_PRIVATE);
            String user_Image=userDetails.getString("u_image","");
            intent1.putExtra("user_Image",user_Image);
            intent1.putExtra("secretid",secretId);
            startActivity(intent1);
            // Finishing here removes this page from the back stack, so leaving the edit page does
            // not return to it.
            finish();
        }
    }
    //-------------------To Retrieve the information on start  ------------------------------------------------------
    // AsyncTask to fetch user info
    private class UserInfoTask extends AsyncTask
    {
        @Override
        protected void onPreExecute()
        {

        }
        protected String runInBackground(String... params)
        {
            String result=fetchUserInfo();
            return result;
        }
        /**
         * Runs on the main thread through onPostExecute. The result may be error text rather than
         * JSON; the JSONObject constructor then throws, the empty catch swallows it, and nothing
         * is saved. A missing key throws the same way.
         */
        protected void applyUserInfo(String result)
        {
            super.onPostExecute(result);
            if(result!=null)
            {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String u_name = jsonObject.getString("u_name");
                    String u_ccode = jsonObject.getString("u_ccode");
                    String m_no = jsonObject.getString("u_mobile");
                    String u_image = jsonObject.getString("u_image");
                    boolean error = jsonObject.getBoolean("error");
                    if (!error) {
                        // For example, u_ccode "91" and u_mobile "9876543210" give
                        // "+91-9876543210". The bare number is also kept separately as "smobile".
                        String u_mobile = "+" + u_ccode + "-" + m_no;
                        sessionManager.setLoggedIn(true);
                        SharedPreferences userDetails = getSharedPreferences("MeriProfile", MODE_PRIVATE);
                        SharedPreferences.Editor edit = userDetails.edit();
                        edit.putString("u_name", u_name);
                        edit.putString("u_mobile", u_mobile);
                        edit.putString("smobile", m_no);
                        edit.putString("u_image", u_image);
                        // commit writes synchronously, so the values are stored before the method
                        // returns on the main thread.
                        edit.commit();
                    }
                }catch (Exception e){}
            }
        }
        // AsyncTask's api method, to run on background thread
        @Override
        protected Object doInBackground(Object[] params) {
            return runInBackground((String[])params);
        }
        @Override
        protected void onPostExecute(Object result) {
            applyUserInfo((String)result);
        }
        //method to fetch information from server
        private String fetchUserInfo()
        {
            String responseString = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.deals-host.example/update_user_mobile.php");

            try
            {
                // The progress listener ignores its callbacks and exists only because the entity's
                // constructor takes one.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener()
                        {
                            @Override
                            public void onProgress(long progress)
                            {


                            }
                        });
                entity.addPart("sym", new StringBody("userinfo"));
                entity.addPart("email", new StringBody(userEmail));
                httpPost.setEntity(entity);

                HttpResponse response=httpClient.execute(httpPost);
                HttpEntity r_entity=response.getEntity();
                int statusCode=response.getStatusLine().getStatusCode();
                if(statusCode==200)
                {
                    responseString= EntityUtils.toString(r_entity);
                }
                else
                {
                    responseString="Error occurred! Http Status Code: "+statusCode;
                }

            }
            catch (Exception e)
            {
                responseString=e.toString();
            }
            finally
            {
                // A new client is made on each call, so its connection manager is shut down in
                // finally, after a success or an exception alike.
                httpClient.getConnectionManager().shutdown();
            }
            return responseString;
        }

    }
    //----------------------------For handling Activity Result-----------------------------------
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode,resultCode,intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the code sent by checkPermissions is handled; any other code gets only the default
        // handling from super.
        if(requestCode==11)
        {
            // Granted only when at least one result came back and none was denied
            boolean locationGranted=grantResults.length>0;
            for(int  r:grantResults)
            {
                if (r!= PackageManager.PERMISSION_GRANTED)
                {
                    locationGranted=false;
                    break;
                }
            }
            // All four requested permissions must be granted; the flow then goes on exactly as a
            // direct pass through checkPermissions would.
            if(locationGranted)
            {
                secretId="1";
                proceedToNextScreen();
            }
            else {

                // If none of camera, read storage, write storage or location wants a rationale, the
                // system will not show the prompt again. The only way forward is then the app's
                // settings page. When a rationale is wanted, the dialog instead offers to ask again
                // through checkPermissions.
                if (!((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) ||  (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) || (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) || (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)))) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage("Dealfinder need to access your Location, Camera & Storage to continue");
                    builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The "package" URI built from this app's package name makes the
                            // settings screen open this app's details, where permissions can be
                            // turned on by hand.
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage("Dealfinder need to access your Location, Camera & Storage to continue");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Calling checkPermissions again sends a new request with code 11, so
                            // this dialog can come back each time the user denies.
                            checkPermissions();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();

                }

            }


        }
    }

}
