/*
 * Shows the signed-in user's profile screen from values cached in shared preferences: name,
 * thumbnail image and a completion gauge driven by the stored point value. Nothing is fetched from
 * the server on open. onCreate reads the MeriProfile, EmailTable and default preference files,
 * wires click handlers that route to the editing, chat, ads and profile-completion screens, and
 * logs each action to the analytics tracker. The only network call is deactivation: after
 * confirmation it clears local login state, jumps to the reactivation screen on a fresh task and
 * then queues a Volley POST. A secretid extra of "8" makes Back finish this activity directly.
 */
package com.almelio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.anastr.speedviewlib.Gauge;
import com.github.anastr.speedviewlib.SpeedView;
import com.github.anastr.speedviewlib.util.OnSpeedChangeListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almelio.Chat.MainActivity;

import org.json.JSONObject;

public class My_Profile extends AppCompatActivity {
    /**
     * userPoints is the stored completion value as text. onCreate sets it to "0" when it is blank,
     * the literal "null" or negative. It then serves both as the gauge percent and as the switch
     * for the colour scheme.
     */
    String userPoints, userBio;
    public String userImageUrl;
    public String loginEmail;
    ImageView userPicView;
    TextView userNameView,updateErrorView,chartTextView,verifyView;
    Button submitButton;
    ImageView chartLayout;
    public String userEmail=null;
    /**
     * These fields are static, so values loaded by one instance stay readable through the class.
     * userImage is first set from the intent extra and then overwritten from MeriProfile in
     * onCreate.
     */
    public static String userName, userImage;
    /**
     * Holds the incoming secretid extra, and stays null when the activity was started without
     * extras.
     */
    public String profileState;
    SessionManager sessionManager;
    ConnectivityChecker networkChecker;
    Tracker analyticsTracker;
    public String secretId;
    /**
     * Glide loads the image asynchronously, shows the default avatar until it arrives and crops it
     * to a circle with CircleTransform. Using the application context ties the request to the app
     * rather than to this activity.
     */
    private void loadProfileImage(String url) {
        com.bumptech.glide.Glide.with(getApplicationContext()).load(url).placeholder(R.drawable.defult_user1).transform(new CircleTransform()).into(userPicView);

    }
    SharedPreferences emailPrefs;

    /**
     * Sends the deactivation request for userEmail, URL-encoded so characters such as + or @
     * survive the query string. All parameters travel in the URL and the JSON body is null. A
     * toast appears only when the response's error flag is true or the transport fails. Success is
     * silent, since the caller has already shown its own confirmation and left the screen.
     */
    private void deactivateAccount() {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://www.almelio.com/email_deactivate_v16.php?email="+android.net.Uri.encode(userEmail)+"&deactivate=deactivate", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optBoolean gives false when the key is missing, so a body without
                        // "error" counts as success.
                        if (response.optBoolean("error")) {
                            Toast.makeText(getApplicationContext(), "Account deactivation failed. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("My_Profile", "Error: " + error.getMessage());
                        Toast.makeText(getApplicationContext(), "Account deactivation failed. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // Makes sure a VolleySingleton2 exists before the request is queued through getInstance.
        VolleySingleton2 volleySingleton2 = VolleySingleton2.getInstance();
        if (volleySingleton2 == null) {
            volleySingleton2 = new VolleySingleton2(getApplicationContext());
        }

        VolleySingleton2.getInstance().addToRequestQueue(jsonObjReq);

    }
    /**
     * My_Ads opens in both cases. When the default preferences hold exactly "not null" under
     * u_name, the intent goes bare. Otherwise it carries a "null" user name, the cached image name
     * and secretId.
     */
    public void openMyAds() {
        Intent intent;
        if(defaultPreferences.getString("u_name","0").equals("not null")) {
            intent = new Intent(My_Profile.this, My_Ads.class);
        }
        else {
            intent = new Intent(My_Profile.this, My_Ads.class);
            intent.putExtra("userName", "null");
            SharedPreferences sharedPreferences = getSharedPreferences("MeriProfile",MODE_PRIVATE);
            String uImage = sharedPreferences.getString("u_image", "");
            intent.putExtra("user_Image", uImage);
            intent.putExtra("secretid", secretId);

        }
        startActivity(intent);
    }
    /**
     * A u_name of exactly "not null" in the default preferences sends the user to chat under the
     * stored ejabber_u_name. Any other value shows a prompt and opens Profile_Edit_Page instead.
     * Either way this screen finishes, so Back from the next screen does not return here.
     */
    public void openChat() {
        Intent intent;
        if(defaultPreferences.getString("u_name","0").equals("not null")) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("userName", defaultPreferences.getString("ejabber_u_name","0"));
        }
        else {
            Toast.makeText(this,"please complete your profile first",Toast.LENGTH_SHORT).show();
            intent = new Intent(this, Profile_Edit_Page.class);
            intent.putExtra("userName", "null");
            SharedPreferences sharedPreferences = getSharedPreferences("MeriProfile",MODE_PRIVATE);
            String uImage = sharedPreferences.getString("u_image", "");
            intent.putExtra("user_Image", uImage);
            intent.putExtra("secretid",secretId);
        }
        startActivity(intent);
        finish();

    }
    @Override
    public void onBackPressed() {
        // When the screen was opened with secretid "8", as ProfileServerImage does after a
        // successful upload, Back just finishes. Otherwise default handling applies. The null and
        // empty checks keep matches from running on a missing state.
        if(profileState!= null &&!profileState.isEmpty() && profileState.matches("8"))
            this.finish();
        else super.onBackPressed();
    }
    SharedPreferences defaultPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);
        emailPrefs = getSharedPreferences("EmailTable", MODE_PRIVATE);
        networkChecker = new ConnectivityChecker();
        // Reports one screen view per creation. The tracker comes from the application object, so
        // getApplication must return an ApplicationSingleton or the cast throws.
        analyticsTracker = ((ApplicationSingleton) getApplication()).
                getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
        analyticsTracker.setScreenName("My_Profile");
        analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
        analyticsTracker.enableAdvertisingIdCollection(true);

        defaultPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        sessionManager = new SessionManager(this.getApplication());



        Intent i1 = getIntent();
        // getExtras returns null when no extras were sent. The resulting exception is swallowed,
        // which leaves profileState null and userImage unchanged.
        try {
            this.profileState = i1.getExtras().getString("secretid");
            this.userImage = i1.getExtras().getString("userImage");

        } catch (Exception e) {
        }
        verifyView = (TextView) findViewById(R.id.user_verify);
        chartTextView=(TextView) findViewById(R.id.chart_txt);
        chartLayout=(ImageView) findViewById(R.id.chart_layout);
        // The chart label, the chart image and the submit button all open Complete_profile and
        // finish this screen. Only the analytics action label differs for the button.
        chartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(My_Profile.this, Complete_profile.class);
                startActivity(intent);
                finish();
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Profile Page")
                        .setAction("Complete Profile")
                        .build());

            }
        });
        chartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(My_Profile.this, Complete_profile.class);
                startActivity(intent);
               finish();
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Profile Page")
                        .setAction("Complete Profile")
                        .build());

            }
        });

        // The variable ads is bound to R.id.chats and opens chat, while chat is bound to
        // R.id.my_ads and opens the ads list.
        LinearLayout ads = (LinearLayout) findViewById(R.id.chats);
        ads.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openChat();
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Profile Page")
                        .setAction("Chat")
                        .build());
            }
        });
        LinearLayout chat = (LinearLayout) findViewById(R.id.my_ads);
        chat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openMyAds();
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Profile Page")
                        .setAction("Ads")
                        .build());
            }
        });
        // loginEmail and userEmail read the same EmailTable key. userEmail is the one
        // deactivateAccount sends.
        loginEmail = emailPrefs.getString("email", "");
        userNameView = (TextView) findViewById(R.id.user_name_edit);
        updateErrorView = (TextView) findViewById(R.id.updateerror);
        submitButton = (Button) findViewById(R.id.submitt);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(My_Profile.this, Complete_profile.class);
                startActivity(intent);
               finish();
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Profile Page")
                        .setAction("Update")
                        .build());
            }
        });
        SharedPreferences getPrefs = getSharedPreferences("EmailTable",
                MODE_PRIVATE);
        userEmail = getPrefs.getString("email", "");
        SharedPreferences preferences = getSharedPreferences("MeriProfile", MODE_PRIVATE);
        userName = preferences.getString("u_name", "");
        userImage = preferences.getString("u_image", "");
        userBio=preferences.getString("user_bio","");
        userPoints=preferences.getString("user_point","");
        // Blank text, "null" and negative numbers all become "0". The first two are tested before
        // parsing because Integer.parseInt would throw on them.
        if(userPoints.equals("") || userPoints.equals("null") || Integer.parseInt(userPoints)<0){
            userPoints="0";
        }

        final SpeedView speedView = (SpeedView) findViewById(R.id.speedView);
        final TextView pointText=(TextView)findViewById(R.id.profile_point);


        // Eleven ticks across the upper half-circle, from 180 to 360 degrees, mark every 10
        // percent. The blank unit keeps a suffix off the speed text.
        speedView.setTickNumber(11);
        speedView.setStartDegree(180);
        speedView.setEndDegree(360);
        speedView.setUnit("  ");

        speedView.setUnitUnderSpeedText(false);
        speedView.setIndicatorColor(Color.parseColor("#999999"));

        speedView.setSpeedometerWidth(20f);
        speedView.setWithTremble(false);
        speedView.setIndicatorWidth(20f);
        // Moves the needle to the points value as a percent; for example, 40 places it four ticks
        // in.
        speedView.speedPercentTo(Integer.parseInt(userPoints));

        // Below 100, the arc splits at the score: the low section up to the points value is green
        // (its colour is set after this block) and the rest up to 100 is red. For example, 40
        // gives green from 0 to 40 and red from 40 to 100. At 100 or more, every section is green,
        // the label takes the score_100 colour and the chart text reads Edit Profile.
        if(Integer.parseInt(userPoints)<100){

            speedView.setMediumSpeedPercent(100);
            speedView.setLowSpeedPercent(Integer.parseInt(userPoints));
            speedView.setMediumSpeedColor(Color.parseColor("#ff0000"));
            speedView.setHighSpeedColor(Color.parseColor("#ff0000"));
        }
        else {
            pointText.setTextColor(getResources().getColor(R.color.score_100));
            chartTextView.setText("Edit Profile");
            speedView.setMediumSpeedColor(Color.parseColor("#3F841E"));
            speedView.setHighSpeedColor(Color.parseColor("#3F841E"));
        }

        speedView.setLowSpeedColor(Color.parseColor("#3F841E"));
        speedView.setSpeedTextColor(Color.parseColor("#f8f8f8"));
        speedView.setUnitTextColor(Color.parseColor("#ffffff"));


  // Keeps the label in step with the needle, writing the whole-number position, for example "40%
  // profile completed".
  speedView.setOnSpeedChangeListener(new OnSpeedChangeListener() {
                @Override
                public void onSpeedChange(Gauge gauge, boolean isByTremble, boolean isMotionEvent) {
                    int currentIntSpeed=gauge.getCurrentIntSpeed();
                    pointText.setText(currentIntSpeed+"% profile completed");

                }
            });

        // Hides the whole name row when no usable name is cached, including when the stored value
        // is the literal text "null".
        if (!userName.equals(null) && !userName.isEmpty() && !userName.equals("null")) {
            userNameView.setText(userName);
        } else {
            LinearLayout nameEdit=(LinearLayout)findViewById(R.id.name_edit);
            nameEdit.setVisibility(View.GONE);
        }
        userPicView = (ImageView) findViewById(R.id.user_pic);

        // Tapping either the picture or the name opens SetProfileActivity. The keyword extra picks
        // the field (image or name), and key_back is set to home. Unlike the other handlers, these
        // do not finish this screen.
        userPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(My_Profile.this, SetProfileActivity.class);
                intent.putExtra("keyword","image");
                intent.putExtra("key_back","home");
                startActivity(intent);

                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Profile Page")
                        .setAction("Image Edit")
                        .build());

            }
        });
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(My_Profile.this, SetProfileActivity.class);
                intent.putExtra("keyword","name");
                intent.putExtra("key_back","home");
                startActivity(intent);

                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Profile Page")
                        .setAction("Name Edit")
                        .build());
            }
        });

        if (!userImage.isEmpty() && !userImage.equalsIgnoreCase("null")) {
            // Builds the thumbnail URL by inserting _th before every dot in the stored file name;
            // for example, abc.jpg becomes images/user/abc_th.jpg. With no cached image, the
            // ImageView keeps what the layout gives it.
            userImageUrl = "https://www.almelio.com/images/user/" + userImage.replace(".", "_th.");
            loadProfileImage(userImageUrl);
        }

        LinearLayout back_profile = (LinearLayout) findViewById(R.id.back_01);
        back_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("My Profile Page")
                        .setAction("back")
                        .build());
            }
        });

        LinearLayout deactivateAccount = (LinearLayout) findViewById(R.id.deactivate);
        deactivateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(My_Profile.this);
                builder.setTitle("Deactivate Profile");
                builder.setMessage("All your live listings will also be removed. Are you sure?");

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The online check is the only guard. When it passes, local state is
                        // cleared first: the ProfileTable user entry is removed and the session is
                        // marked logged out.
                        if(networkChecker.isOnline(My_Profile.this))
                        {
                            SharedPreferences.Editor editor2 = getSharedPreferences("ProfileTable", MODE_PRIVATE).edit();
                            editor2.remove("user");
                            editor2.commit();
                            SessionManager manager = new SessionManager(My_Profile.this);
                            manager.setLoggedIn(false);
                            Toast toast = Toast.makeText(My_Profile.this, "Account deactivated.", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                            // CLEAR_TASK together with NEW_TASK drops every activity in the task,
                            // so Back cannot reach the logged-in screens. The server request is
                            // queued only after finish, and its outcome does not restore the local
                            // state already cleared.
                            Intent i = new Intent(My_Profile.this, Reactivate_Account.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();
                            deactivateAccount();

                            analyticsTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("My Profile Page")
                                    .setAction("Deactivate")
                                    .build());
                        }
                        else
                        {
                            Toast.makeText(My_Profile.this, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }

                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });


            getIntent().setAction("Already created");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Pairs with onStop so Google Analytics records the span while this screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


}
