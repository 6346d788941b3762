/*
 * Reactivates a blocked account for the email saved in "EmailTable" preferences. The button sends
 * a Volley POST; success opens Main_new_listing and closes this screen, and failure shows a toast.
 * Back leaves to the home screen and ends the process.
 */
package com.almelio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * To Active Blocked Account
 */
public class Reactivate_Account extends Activity {

    Button activateButton;
    public String email;

    SharedPreferences emailPreferences;

    /**
     * ACTIDATE THE BLOCK ACCOUNT
     */
    private void sendActivationRequest() {
        // The email is URL-encoded into the query string and the JSON body is null, so all data
        // travels in the URL.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.localdeals.example/email_deactivate_v16" +
                        ".php?email=" + Uri.encode(email) + "&deactivate=activate", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optBoolean yields false when "error" is absent, so a reply without the
                        // key counts as success; a string "true" counts as failure.
                        if (response.optBoolean("error")) {
                            Toast.makeText(Reactivate_Account.this, "Account activation failed. Please try again.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(Reactivate_Account.this, "Account activated.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Reactivate_Account.this, Main_new_listing.class);
                        startActivity(intent);
                        finish();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Home_Listing", "Error: " + error.getMessage());
                        Toast.makeText(Reactivate_Account.this, "Account activation failed. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // Creates the request queue holder with the application context if none exists yet, then
        // queues on whatever getInstance returns.
        if (VolleySingleton2.getInstance() == null) {
            VolleySingleton2 volleySingleton = new VolleySingleton2(getApplicationContext());
        }
        VolleySingleton2.getInstance().addToRequestQueue(jsObjRequest);
    }


    /**
     * APP WILL CLOSE ON BACK BUTTON
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Brings up the home launcher, clearing this task, before the process is shut down.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // Exiting the process means no other activity resumes after back; the account stays
        // blocked until the button succeeds.
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_account_deactivate);

        // Email defaults to "" when none is saved, and the request is then sent with an empty
        // email parameter.
        emailPreferences = getSharedPreferences("EmailTable", 0);
        email = emailPreferences.getString("email", "");

        activateButton = findViewById(R.id.button_update);

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendActivationRequest();
            }
        });

    }
}
