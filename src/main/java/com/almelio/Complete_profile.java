/*
 * Shows a profile-completion checklist in which each item (name, email, image, bio, mobile, mobile
 * visibility, location visibility) displays the points it is worth, based on the cached
 * "MeriProfile" and "EmailTable" preferences and a status call to the server. Tapping an item
 * either opens SetProfileActivity or starts the mobile verification flow. The two toggles POST
 * visibility flags to profile_edit_v64.php through Volley. A parsed reply rewrites the cached
 * profile and relaunches this activity so the labels are recomputed. A verified number comes back
 * through onActivityResult, is read from Account Kit, and is posted by ProfileUpdateTask off the
 * UI thread. Every request is keyed on the email that onCreate loads, so that field must be set
 * before any of them runs.
 */
package com.almelio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Implements AnimationListener only so it can be the listener of fadeDownAnimation; all three
 * callbacks are empty.
 */
public class Complete_profile extends AppCompatActivity implements Animation.AnimationListener{

    LinearLayout backLayout,setNameLayout,setImageLayout,congoLayout,setEmailLayout,setMobileLayout,setMobileShowLayout,
            setAddressShowLayout,setBioLayout;
    ImageView congoImage;
    ToggleButton addressToggle,mobileToggle;
    /**
     * mobile is the number to upload and is set only in fetchAccountKitMobile. userMobile is the
     * cached number, and the value "0" means no verified mobile, which drives the mobile dialog
     * and the visibility toggle guard.
     */
    String email,userMobile, mobile,userPoint,userName;
    SharedPreferences settingsPrefs, emailPrefs;
    TextView nameText,emailText, namePointText,imgPointText,mobilePointText,
            emailPointText,bioPointText, mobShowPointText,addShowPointText, chartText,gotPointText;
    /**
     * Shared between ProfileUpdateTask.onPreExecute, which creates it, and onPostExecute, which
     * dismisses it.
     */
    ProgressDialog progressDialog;
    Tracker tracker;
    Animation fadeDownAnimation;
    /**
     * Compared in onActivityResult to recognise the Account Kit login result.
     */
    int requestCode = 12;

    /**
     * Shows a full-screen dialog that asks for a mobile number. Blank input puts an error on the
     * field and keeps the dialog open. Otherwise the dialog closes and VerifyPhoneActivity starts
     * with the trimmed number in the "mobile" extra. The back control only dismisses the dialog.
     */
    private void showMobileDialog(){
        final Dialog dialog = new Dialog(Complete_profile.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.target_mobile);
        // If the transparent background cannot be set, the exception is swallowed and the dialog
        // still opens with its default background.
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception x) {

        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the window's current attributes so that only width and height change when they
        // are applied after show().
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

        final EditText mobileEdit = (EditText) dialog.findViewById(R.id.editTextMobile);

        View button = dialog.findViewById(R.id.buttonContinue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that whitespace-only input counts as empty and triggers the error
                // below.
                String phonenumber = mobileEdit.getText().toString().trim();

                if (phonenumber.isEmpty()) {
                    mobileEdit.setError("Enter a valid mobile");
                    mobileEdit.requestFocus();
                    return;
                }
                dialog.dismiss();

                Intent intent = new Intent(Complete_profile.this, VerifyPhoneActivity.class);
                intent.putExtra("mobile", phonenumber);
                startActivity(intent);
            }
        });

        View backImage = dialog.findViewById(R.id.back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Runs in three steps: onPreExecute shows a non-cancelable spinner on the UI thread,
     * doInBackground posts the profile, and onPostExecute dismisses the spinner and applies the
     * reply. It takes no arguments, and fetchAccountKitMobile calls execute() with none.
     */
    public class ProfileUpdateTask extends AsyncTask<String, Long, String> {

        /**
         * Sends email and, if present, mobile as a multipart POST. It returns one of four things:
         * the body on HTTP 200; an "Error occurred!" text with the status for any other code; the
         * exception text from the outer catch; or null when the inner catch fires. The connection
         * manager is shut down in finally on every path.
         */
        private String postProfile() {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://www.almelio.com/profile_edit_v64.php");
            String serverResponse = null;
            try {

                // The progress callback is empty, so upload progress is not reported anywhere.
                ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {

                            @Override
                            public void onProgress(long progress) {
                            }
                        });

                try {

                    getSharedPreferences("photopath", MODE_PRIVATE);

                    multipartEntity.addPart("email", new StringBody(email));

                    // An empty mobile is simply left out of the request. A null mobile throws a
                    // NullPointerException here; the inner catch logs it and the method returns
                    // null, which onPostExecute turns into the retry toast.
                    if (!mobile.equals("")) {
                        multipartEntity.addPart("mobile", new StringBody(mobile));
                    }

                    httppost.setEntity(multipartEntity);
                    HttpResponse response = httpClient.execute(httppost);
                    HttpEntity httpEntity = response.getEntity();
                    int statusCode = response.getStatusLine().getStatusCode();

                    // A non-200 reply produces plain text that JSONObject cannot parse, so the
                    // user sees the generic retry toast rather than this message.
                    if (statusCode == 200)
                        serverResponse = EntityUtils.toString(httpEntity);
                    else
                        serverResponse = "Error occurred! Http Status Code: "
                                + statusCode;
                } catch (Exception e) {
                    Log.i("tagerror", e.toString());
                }
            } catch (Exception e) {
                serverResponse = e.toString();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return serverResponse;
        }

        @Override
        protected String doInBackground(String... arg0) {
            return postProfile();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Dismissed before any parsing so the spinner closes on every outcome, including a
            // failed parse.
            progressDialog.dismiss();
            if (response != null) {
                try {
                    // The keys error, message and Updated_name are required. If any is missing, a
                    // JSONException is thrown and the catch shows the generic retry toast.
                    JSONObject jObj = new JSONObject(response);
                    String error = jObj.getString("error");
                    String error_msg = jObj.getString("message");
                    String u_name = jObj.getString("Updated_name");

                    String user_point;
                    String user_bio;

                    // A JSON null and the literal text "null" are both stored as "null". onCreate
                    // uses that value to mean there is no bio.
                    if (!jObj.isNull("user_bio") && !jObj.getString("user_bio").equals("null")) {
                        user_bio = jObj.getString("user_bio");
                    } else {
                        user_bio = "null";
                    }

                    if (!jObj.isNull("user_point") && !jObj.getString("user_point").equals("null")) {
                        user_point = jObj.getString("user_point");
                    } else {
                        user_point = "null";
                    }

                    // Compared as text: only "true" counts as failure, and any other value,
                    // including "false", takes the success branch.
                    if (error.equals("true")) {
                        Toast.makeText(Complete_profile.this, "Your data is not updated",
                                Toast.LENGTH_LONG).show();
                    } else {

                        // Writes a marker string under u_name in the default preferences, separate
                        // from the real name cached in MeriProfile below.
                        settingsPrefs.edit().putString("u_name", "not null").commit();
                        SharedPreferences prfs1 = getSharedPreferences(
                                "MeriProfile", MODE_PRIVATE);
                        // These keys are what onCreate reads on the relaunch below to fill in the
                        // name, mobile, bio, image and point labels.
                        android.content.SharedPreferences.Editor editor = prfs1.edit();
                        editor.putString("u_name", u_name);
                        editor.putString("u_mobile", jObj.getString("user_mobile"));
                        editor.putString("u_image",jObj.getString("Updated_Img_name"));
                        editor.putString("user_bio",user_bio);
                        editor.putString("user_point",user_point);
                        editor.commit();

                        Toast toast = Toast.makeText(Complete_profile.this,
                                "Mobile updated successfully", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();

                        // Relaunches this activity and finishes the current one, so onCreate
                        // recomputes every label from the freshly committed preferences.
                        Intent intent = new Intent(Complete_profile.this, Complete_profile.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    Toast.makeText(Complete_profile.this,"There is something wrong,please try again!", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Complete_profile.this,"There is something wrong,please try again!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Non-cancelable, so the user cannot back out while the upload runs. The default
            // content is replaced by a spinner tinted #ffc107 on a transparent window.
            progressDialog = ProgressDialog.show(Complete_profile.this, null, null);
            progressDialog.setCancelable(false);

            ProgressBar spinner = new ProgressBar(Complete_profile.this, null, android.R.attr.progressBarStyle);
            spinner.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), PorterDuff.Mode.SRC_IN);

            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            progressDialog.setContentView(spinner);

            progressDialog.show();
            super.onPreExecute();
        }

    }

    /**
     * Asks Account Kit for the current account asynchronously. On success it stores the trimmed
     * phone number in mobile and starts ProfileUpdateTask; an Account Kit error is ignored.
     */
    private void fetchAccountKitMobile() {
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(final Account account) {
                // Get Account Kit ID
                String accountKitId = account.getId();

                // Get phone number
                PhoneNumber phoneNumber = account.getPhoneNumber();
                try {
                    // substring(3) keeps everything after the first three characters of the phone
                    // number's string form. A null number or a string shorter than three
                    // characters throws, the empty catch swallows it, and no update is sent.
                    mobile = phoneNumber.toString().substring(3);
                    ProfileUpdateTask profileUpdateTask = new ProfileUpdateTask();
                    profileUpdateTask.execute();
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(final AccountKitError error) {
            }
        });
    }

    /**
     * POSTs with no body; email and the ShowMob flag travel in the query string. If the JSON reply
     * holds all four keys, they are cached and the activity relaunches. If any key is missing, the
     * toggle is reverted and the user is told the update failed.
     */
    private void updateMobileVisibility(final String showing){
        // Uri.encode keeps characters such as @ or + in the email from breaking the query string.
        String profileUrl = "https://www.almelio.com/profile_edit_v64.php?email=" + Uri.encode(email) + "" + "&ShowMob=" + showing;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, profileUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            SharedPreferences prfs1 = getSharedPreferences(
                                    "MeriProfile", MODE_PRIVATE);
                            android.content.SharedPreferences.Editor editor = prfs1.edit();
                            editor.putString("u_name", response.getString("Updated_name"));
                            editor.putString("u_image", response.getString("Updated_Img_name"));
                            editor.putString("user_bio", response.getString("user_bio"));
                            editor.putString("user_point", response.getString("user_point"));
                            editor.commit();

                            Intent intent = new Intent(Complete_profile.this,Complete_profile.class);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            // Reverts the toggle click. For example, unchecking sends "1", so on
                            // failure setChecked(true) puts the toggle back to checked; checking
                            // sends "0" and is reset to unchecked.
                            mobileToggle.setChecked(showing.equals("1"));
                            Toast.makeText(Complete_profile.this, "Your data is not updated", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Home_Page", "Error: " + error.getMessage());
            }
        });
        // If ApplicationSingleton has no instance, a VolleySingleton2 is constructed first; the
        // request is then queued through ApplicationSingleton.
        if (ApplicationSingleton.getInstance() == null) {
            new VolleySingleton2(this);
        }
        // Adding request to request queue
        ApplicationSingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The same flow as updateMobileVisibility, but with the loc flag: a checked toggle sends "1"
     * and an unchecked one sends "2".
     */
    private void updateLocationVisibility(final String showing){
        String profileUrl = "https://www.almelio.com/profile_edit_v64.php?email=" + Uri.encode(email) + "" + "&loc=" + showing;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, profileUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            SharedPreferences prfs1 = getSharedPreferences(
                                    "MeriProfile", MODE_PRIVATE);
                            android.content.SharedPreferences.Editor editor = prfs1.edit();
                            editor.putString("u_name", response.getString("Updated_name"));
                            editor.putString("u_image", response.getString("Updated_Img_name"));
                            editor.putString("user_bio", response.getString("user_bio"));
                            editor.putString("user_point", response.getString("user_point"));
                            editor.commit();

                            Intent intent = new Intent(Complete_profile.this,Complete_profile.class);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            // Reverts the click: a failed "2" (toggle unchecked) re-checks it, and
                            // a failed "1" unchecks it.
                            addressToggle.setChecked(showing.equals("2"));
                            Toast.makeText(Complete_profile.this, "Your data is not updated", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Home_Page", "Error: " + error.getMessage());
            }
        });
        if (ApplicationSingleton.getInstance() == null) {
            new VolleySingleton2(this);
        }
        // Adding request to request queue
        ApplicationSingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches the two visibility flags for this email and sets both toggles to match. Each
     * toggle's label reads "15" when those points are earned and "+15" when they are still
     * available.
     */
    private void loadProfileStatus() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.almelio.com/email_location_status.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);

                            String location_status = jObj.getString("location_status");
                            String show_mobile = jObj.getString("show_mobile");

                            // A location_status of "1" checks the toggle, which matches the "1"
                            // that addressToggle sends when checked.
                            if(location_status.equals("1")){
                                addShowPointText.setText("15");
                                addressToggle.setChecked(true);
                            }else{
                                addShowPointText.setText("+15");
                                addressToggle.setChecked(false);
                            }

                            // A show_mobile of "0" checks the toggle, which matches the "0" that
                            // mobileToggle sends when checked.
                            if(show_mobile.equals("0")){
                                mobileToggle.setChecked(true);
                                mobShowPointText.setText("15");
                            }else{
                                mobShowPointText.setText("+15");
                                mobileToggle.setChecked(false);
                            }

                        } catch (Exception e) {
                            // A malformed reply leaves the toggles and labels as they were.
                            // Network errors are ignored in the empty listener below.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            // Supplies the form body of the POST, containing only the email.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                return params;
            }

        };
        if (ApplicationSingleton.getInstance() == null) {
            new VolleySingleton2(this);
        }
        ApplicationSingleton.getInstance().addToRequestQueue(postRequest);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_complete);

        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        emailPrefs = getSharedPreferences("EmailTable", MODE_PRIVATE);

        backLayout = findViewById(R.id.back);
        setNameLayout = findViewById(R.id.set_name);
        congoLayout = findViewById(R.id.congo_lay);
        setImageLayout = findViewById(R.id.set_image);
        setEmailLayout = findViewById(R.id.set_email);
        setMobileLayout = findViewById(R.id.set_mobile);
        setMobileShowLayout = findViewById(R.id.set_mobile_show);
        setAddressShowLayout = findViewById(R.id.set_address_show);
        setBioLayout = findViewById(R.id.set_bio);
        mobileToggle = findViewById(R.id.mob_onoff);
        addressToggle = findViewById(R.id.address_onoff);
        gotPointText = findViewById(R.id.gotPoint);
        nameText = findViewById(R.id.name_txt);
        emailText = findViewById(R.id.email_txt);
        chartText = findViewById(R.id.chart_txt);
        congoImage = findViewById(R.id.congo);
        emailPointText = findViewById(R.id.email_point);
        namePointText = findViewById(R.id.name_point);
        imgPointText = findViewById(R.id.img_point);
        bioPointText = findViewById(R.id.bio_point);
        mobilePointText = findViewById(R.id.mobile_point);
        mobShowPointText = findViewById(R.id.mob_show_point);
        addShowPointText = findViewById(R.id.add_show_point);

        tracker = ((ApplicationSingleton) getApplication()).getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
        tracker.setScreenName("Complete Profile Page");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);

        // Falls back to an empty email when none is stored; every request below then sends an
        // empty email.
        email = emailPrefs.getString("email","");
        userMobile = getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_mobile", "");
        userName = getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_name", "");
        userPoint = getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("user_point", "");

        nameText.setText(userName);
        emailText.setText(email);

        fadeDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_down);
        fadeDownAnimation.setAnimationListener(this);

        try {
            // 100 is the sum of all seven item values: 10 + 10 + 15 + 15 + 20 + 15 + 15. At that
            // total the title changes to "Edit Profile".
            if (Integer.parseInt(userPoint) == 100) {
                chartText.setText("Edit Profile");
            }
        } catch (NumberFormatException e) {
            // an empty or "null" point value leaves the title unchanged
        }
        gotPointText.setText(userPoint);

        // Compares against the placeholder text "Name". Any other text, including an empty stored
        // name, shows the earned 10.
        if (!nameText.getText().toString().equals("Name")) {
            namePointText.setText("10");
        }

        if (!emailText.getText().toString().equals("Email")) {
            emailPointText.setText("10");
        }

        // Checks for the "null" value written by ProfileUpdateTask. A missing key reads as "" and
        // therefore also shows 15.
        if (!getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("user_bio", "").equals("null")) {
            bioPointText.setText("15");
        }

        if (!getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_image", "").equals("")) {
            imgPointText.setText("15");
        }

        // "0" marks an unverified mobile. A missing key reads as "", which is not "0", so it also
        // shows 20.
        if (!userMobile.equals("0")) {
            mobilePointText.setText("20");
        }

        // Does the same as onBackPressed, except it logs a different analytics action and does not
        // call super.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Complete_profile.this,My_Profile.class);
                intent.putExtra("userName", userName);
                intent.putExtra("user_Image", getSharedPreferences("MeriProfile",
                        MODE_PRIVATE).getString("u_image", ""));
                startActivity(intent);
                finish();

                tracker.send(new HitBuilders.EventBuilder().setCategory("Complete Profile Page").setAction("Back").build());
            }
        });

        // Each item opens SetProfileActivity with a keyword naming the field and key_back "c_p".
        // This activity finishes, so coming back goes through a fresh launch.
        setNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Complete_profile.this,SetProfileActivity.class);
                intent.putExtra("keyword", "name");
                intent.putExtra("key_back", "c_p");
                startActivity(intent);
                finish();
                tracker.send(new HitBuilders.EventBuilder().setCategory("Complete Profile Page").setAction("Name").build());
            }
        });

        setImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Complete_profile.this,SetProfileActivity.class);
                intent.putExtra("keyword", "image");
                intent.putExtra("key_back", "c_p");
                startActivity(intent);
                finish();
                tracker.send(new HitBuilders.EventBuilder().setCategory("Complete Profile Page").setAction("Image").build());
            }
        });

        setMobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // With no verified mobile the number dialog opens right away. Otherwise the user
               // first confirms replacing the current number.
               if(userMobile.equals("0")){
                   showMobileDialog();
               }else{
                   AlertDialog.Builder alertDialog = new AlertDialog.Builder(Complete_profile.this);
                   alertDialog.setTitle("Do you want to change your mobile number " + userMobile + " ?");
                   alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           showMobileDialog();
                       }
                   });
                   alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                       }
                   });
                   alertDialog.show();
               }

                tracker.send(new HitBuilders.EventBuilder().setCategory("Complete Profile Page").setAction("Mobile verify").build());
            }
        });

        setBioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Complete_profile.this,SetProfileActivity.class);
                intent.putExtra("keyword", "bio");
                intent.putExtra("key_back", "c_p");
                startActivity(intent);
                finish();
                tracker.send(new HitBuilders.EventBuilder().setCategory("Complete Profile Page").setAction("Bio").build());
            }
        });

        mobileToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a verified mobile can change visibility. Otherwise the click is undone and
                // a toast is shown. Checking sends "0" (logged as "off") and unchecking sends "1"
                // (logged as "on").
                if(!userMobile.equals("0")){
                    if (mobileToggle.isChecked()) {
                        updateMobileVisibility("0");
                        tracker.send(new HitBuilders.EventBuilder().setCategory("Complete Profile Page").setAction("mobile show").setLabel("off").build());
                    } else {
                        updateMobileVisibility("1");
                        tracker.send(new HitBuilders.EventBuilder().setCategory("Complete Profile Page").setAction("mobile show").setLabel("on").build());
                    }
                }else{
                    mobileToggle.setChecked(false);
                    Toast.makeText(Complete_profile.this, "Please verify your mobile number first!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The reply arrives later on the main thread and calls setChecked. That does not fire the
        // toggles' OnClickListeners, so it never triggers an update request.
        loadProfileStatus();

        addressToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking sends "1" (logged as "off") and unchecking sends "2" (logged as "on").
                if (addressToggle.isChecked()) {
                    updateLocationVisibility("1");
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Complete Profile Page").setAction("Location").setLabel("off").build());
                }else{
                    updateLocationVisibility("2");
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Complete Profile Page").setAction("Location").setLabel("on").build());
                }
            }
        });

        // Sets the address toggle immediately from the local "address_show" preference: "1"
        // unchecks it and anything else checks it. The loadProfileStatus reply, delivered after
        // onCreate returns, then overwrites this state.
        if(settingsPrefs.getString("address_show","").equals("1")){
            addressToggle.setChecked(false);
        }else{
            addressToggle.setChecked(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            final AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            String toastMessage;
            if (loginResult.getError() != null) {
                toastMessage = loginResult.getError().getErrorType().getMessage();
            } else if (!loginResult.wasCancelled()) {
                if (loginResult.getAccessToken() != null) {
                    toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
                    fetchAccountKitMobile();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Complete_profile.this,My_Profile.class);
        intent.putExtra("userName", userName);
        intent.putExtra("user_Image", getSharedPreferences("MeriProfile",
                MODE_PRIVATE).getString("u_image", ""));
        startActivity(intent);
        finish();
        tracker.send(new HitBuilders.EventBuilder().setCategory("Complete Profile Page").setAction("BackPress").build());
        super.onBackPressed();
    }
}
