/*
 * Confirms a phone number with a one-time SMS code and, once confirmed, saves the number to the
 * user's server profile. onCreate requests a code through Firebase phone auth. The code is either
 * typed in or filled by automatic verification, and either way it ends as a credential passed to
 * signInWithCredential. A successful sign-in runs ProfileUpdateTask, which posts the saved email
 * and mobile, stores the returned profile fields in preferences and opens Complete_profile.
 * verificationId, set by onCodeSent, ties the typed code to the sent one, and resending or
 * changing the number starts a fresh instance of this screen.
 */
package com.almelio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.almelio.logger.Log;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VerifyPhoneActivity extends AppCompatActivity {
    private FirebaseAuth auth;
    private EditText codeInput;
    String mobile;
    /**
     * profilePrefs is the default preferences file, which receives a u_name marker after a
     * successful update; emailPrefs supplies the email posted with that update.
     */
    SharedPreferences profilePrefs,emailPrefs;
    String email;
    ProgressDialog progressDialog;
    LinearLayout backLayout;
    /**
     * Null until onCodeSent runs; verifyCode cannot build a credential from a typed code without
     * it.
     */
    private String verificationId;
    TextView otpMessage;

    /**
     * These callbacks run on the main thread because sendVerificationCode passes the main-thread
     * executor, so they can update views directly.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            verificationId = s;
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // Automatic verification can complete without an SMS code to show, so the field is
            // filled only when one exists; sign-in proceeds either way.
            String code = phoneAuthCredential.getSmsCode();
            if (code != null) {
                codeInput.setText(code);
            }
            signInWithCredential(phoneAuthCredential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // The failure is only reported; the user can still resend or change the number from
            // this screen.
            Log.i("tagerr", e.getMessage());
            Toast.makeText(VerifyPhoneActivity.this, "Verification failed", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Back only closes this instance; earlier instances left by resend or change-number remain on
     * the stack.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        auth = FirebaseAuth.getInstance();
        codeInput = findViewById(R.id.editTextCode);
        backLayout = findViewById(R.id.back);
        profilePrefs = PreferenceManager.getDefaultSharedPreferences(VerifyPhoneActivity.this);
        emailPrefs=getSharedPreferences("EmailTable", MODE_PRIVATE);

        email = emailPrefs.getString("email", "");
        // The "mobile" extra must be present, since it is used both to send the code and to build
        // the masked prompt below.
        mobile = getIntent().getStringExtra("mobile");
        sendVerificationCode(mobile);
        otpMessage=findViewById(R.id.textView);
        // Only the last four characters are shown, and Math.max keeps short input from failing.
        // For example, "9876543210" shows "3210" and "12" shows "12".
        otpMessage.setText("OTP has been sent to you on your mobile number XXXXXX"+mobile.substring(Math.max(0, mobile.length()-4),mobile.length())+", please enter it below");
        findViewById(R.id.buttonContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = codeInput.getText().toString().trim();
                // Codes shorter than six characters, such as "12345", are rejected before any
                // network call; longer input is passed on unchanged.
                if (code.isEmpty() || code.length() < 6) {
                    codeInput.setError("Enter valid code");
                    codeInput.requestFocus();
                    return;
                }
                verifyCode(code);
            }
        });

        findViewById(R.id.buttonChangeMob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMobileDialog();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend starts a new instance of this screen, which requests a fresh code in its
                // own onCreate; this instance is not finished.
                Intent intent = new Intent(VerifyPhoneActivity.this,VerifyPhoneActivity.class);
                intent.putExtra("mobile",mobile);
                startActivity(intent);
            }
        });
    }

    private void verifyCode(String code) {
        if (verificationId == null) {
            Toast.makeText(VerifyPhoneActivity.this, "OTP has not been sent yet, please try again", Toast.LENGTH_SHORT).show();
            return;
        }
        // The credential pairs the stored verification id with the typed code and is checked only
        // when signing in.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }


    private void signInWithCredential(PhoneAuthCredential credential) {


        // Passing the activity ties the listener to its lifecycle, so Firebase drops it if the
        // screen stops before sign-in completes.
        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {

                if (task.isSuccessful()) {

                    // Passing a String[] makes that array the varargs array itself, which is what
                    // lets doInBackground cast its parameters to String[].
                    new ProfileUpdateTask().execute(new String[0]);

                } else {
                    Toast.makeText(VerifyPhoneActivity.this, "Invalid OTP ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void sendVerificationCode(String mobile) {
        // A number containing "+" is used as given; otherwise the prefix is added, for example
        // "9876543210" becomes "+919876543210". The 60-second timeout bounds how long Firebase
        // waits for automatic SMS retrieval.
        if(mobile.contains("+")){
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    mobile,
                    60,
                    TimeUnit.SECONDS,
                    TaskExecutors.MAIN_THREAD,
                    mCallBack
            );
        }else{
            // Numbers without a country code are treated as Indian numbers
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    "+91" + mobile,
                    60,
                    TimeUnit.SECONDS,
                    TaskExecutors.MAIN_THREAD,
                    mCallBack
            );
        }

    }

    //post_profile_update start
    public class ProfileUpdateTask extends AsyncTask {

        /**
         * Runs on the background thread and returns the body only for status 200. Other statuses
         * return an "Error occurred!" text, and a failure while sending returns null. A failure
         * while building the request returns the exception's text. None of these non-200 results
         * is valid JSON or non-null, so each ends in the generic error toast.
         */
        private String postProfileUpdate() {

            String response = null;
            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost("https://www.service.example/profile_edit_v64.php");
            try {
                // The progress listener is left empty; the entity serves only as the multipart
                // body.
                ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {

                    }
                });
                try {

                    getSharedPreferences("photopath", MODE_PRIVATE);
                    reqEntity.addPart("email", new StringBody(email));
                    if (!mobile.equals("")) {
                        reqEntity.addPart("mobile", new StringBody(mobile));
                    }
                    httppost.setEntity(reqEntity);

                    HttpResponse responsePost = httpclient.execute(httppost);
                    HttpEntity resEntity = responsePost.getEntity();

                    int status = responsePost.getStatusLine().getStatusCode();
                    if (status == 200) {
                        response = EntityUtils.toString(resEntity);
                    } else {
                        response = "Error occurred! Http Status Code: "
                                + status;
                    }
                } catch (Exception e) {
                    android.util.Log.i("tagerror", e.toString());
                    response = null;
                }
            } catch (Exception e) {
                response = e.toString();
            } finally {
                // The connection manager is shut down on every path, so each call creates and
                // releases its own client.
                httpclient.getConnectionManager().shutdown();
            }
            return response;
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            // The raw AsyncTask types are bridged by casts here and in onPostExecute; the result
            // is always a String or null.
            return requestProfileUpdate((String[]) voids);
        }

        protected String requestProfileUpdate(String... strings) {
            String resp;
            resp = postProfileUpdate();
            return resp;
        }

        @Override
        protected void onPostExecute(Object o) {
            onProfileUpdateResult((String) o);
        }

        protected void onProfileUpdateResult(String result) {
            // The dialog from onPreExecute is dismissed before any parsing, so it closes even when
            // the response cannot be read.
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null) {
                try {
                    String Updated_user_bio, Updated_userpoint;
                    JSONObject json = new JSONObject(result);
                    // error, message and Updated_name are required, and a missing key throws into
                    // the generic error toast below.
                    String error = json.getString("error");
                    json.getString("message");
                    String Updated_name = json.getString("Updated_name");
                    // A missing, JSON-null or literal "null" bio or point is stored as the string
                    // "null", so both keys always hold a string.
                    if (!json.isNull("user_bio") && !json.getString("user_bio").equals("null")) {
                        Updated_user_bio = json.getString("user_bio");
                    } else {
                        Updated_user_bio = "null";
                    }
                    if (!json.isNull("user_point") && !json.getString("user_point").equals("null")) {
                        Updated_userpoint = json.getString("user_point");
                    } else {
                        Updated_userpoint = "null";
                    }
                    if (!error.equals("true")) {
                        // Writes the "not null" marker under u_name in default preferences, then
                        // saves the returned name, mobile, image name, bio and point to
                        // "MeriProfile".
                        profilePrefs.edit().putString("u_name", "not null").commit();
                        SharedPreferences pref = getSharedPreferences("MeriProfile", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("u_name", Updated_name);
                        editor.putString("u_mobile", json.getString("user_mobile"));
                        editor.putString("u_image", json.getString("Updated_Img_name"));
                        editor.putString("user_bio", Updated_user_bio);
                        editor.putString("user_point", Updated_userpoint);
                        // commit writes synchronously, so the values are stored before the next
                        // screen starts.
                        editor.commit();
                        Toast toast = Toast.makeText(VerifyPhoneActivity.this, "Mobile updated successfully", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        Intent intent = new Intent(VerifyPhoneActivity.this, Complete_profile.class);
                        startActivity(intent);
                        finish();


                    } else {
                        Toast.makeText(VerifyPhoneActivity.this, "Your data is not updated", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(VerifyPhoneActivity.this, "There is something wrong,please try again!", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(VerifyPhoneActivity.this, "There is something wrong,please try again!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before doInBackground; it is not cancelable and is closed
            // only in onProfileUpdateResult.
            progressDialog = ProgressDialog.show(VerifyPhoneActivity.this, null, null);
            ProgressBar progBar = new ProgressBar(VerifyPhoneActivity.this, null, android.R.attr.progressBarStyle);
            progBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), android.graphics.PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(progBar);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }

    private void showMobileDialog() {
        final Dialog dialog = new Dialog(VerifyPhoneActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.target_mobile);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
        }
        // The dialog window is made to fill the screen, and these parameters are applied after
        // show so they replace the window's defaults.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(false);

        final EditText editTextMobile = dialog.findViewById(R.id.editTextMobile);
        dialog.findViewById(R.id.buttonContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = editTextMobile.getText().toString().trim();
                // Only emptiness is checked here; the new instance's sendVerificationCode adds the
                // country code when no "+" is present.
                if (phone.isEmpty()) {
                    editTextMobile.setError("Enter a valid mobile");
                    editTextMobile.requestFocus();
                    return;
                }
                dialog.dismiss();
                // A new instance handles the changed number and sends its code, while this
                // instance stays behind it on the stack.
                Intent intent = new Intent(VerifyPhoneActivity.this, VerifyPhoneActivity.class);
                intent.putExtra("mobile", phone);
                startActivity(intent);
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the dialog skips phone verification, opens Complete_profile and closes
                // this screen.
                Intent intent = new Intent(VerifyPhoneActivity.this,Complete_profile.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
