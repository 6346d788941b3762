/*
 * Gets a Firebase instance token on a background thread and saves it, with the current version
 * code, in the "GCMRegTable" preferences. It then posts the token, the email stored in
 * "EmailTable" and the version code to a server endpoint through a Volley queue. register starts
 * this chain, which goes registerInBackground, then storeRegistrationId, then
 * sendRegistrationToServer. getRegistrationId reads the saved token back and returns "" when none
 * is stored or when the app version has changed since it was saved. Every path reads preferences
 * through the context field, so only the Context constructor leaves an object these methods can
 * use.
 */
package com.almelio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

public class SessionStore {
	
	
	int versionCode;
	String versionName;
	String regId;
	Context context;
	  
	public SessionStore (Context context) { 
		
		 this.context = context; 
	    }
	
	public SessionStore() {
		
	    }
	
	/**
	 * Reads the installed package's versionCode; a failure to find the app's own package is
	 * rethrown unchecked.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	    	
	        // should never happen
	        Log.d("RegisterActivity", "I never expected this! Going down, going down!" + e);
	        throw new RuntimeException(e);
	    }
	}

	
	/**
	 * The token and version code are saved together so that getRegistrationId can notice a version
	 * change. commit completes before sendRegistrationToServer reads "regId" back from the same
	 * file.
	 */
	private void storeRegistrationId(Context context, String regId) {
	    final SharedPreferences prefs = context.getSharedPreferences("GCMRegTable", Context.MODE_PRIVATE);
	    int appVersion = getAppVersion(context);
	    Log.i("RegisterGCM", "Saving regId on app version " + appVersion);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("regId", regId);
	    editor.putInt("appVersion", appVersion);
	    
	    editor.commit();
	    
	    // This runs on the AsyncTask's worker thread; the Volley request it builds is then queued
	    // asynchronously.
	    sendRegistrationToServer();
	    
	}

	
	public void register() {
	    	
	        registerInBackground();
	    
	}
	

	@SuppressWarnings("unchecked")
	private void registerInBackground() {
	    // doInBackground runs off the main thread; its message string is only logged, never shown.
	    new AsyncTask<Void,Void,String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {
	                  
	                // getToken can return null while no token exists yet. Any exception in the
	                // store-and-send chain is caught below and only logged.
	                regId = FirebaseInstanceId.getInstance().getToken();
	                Log.d("RegisterActivity", "registerInBackground - regId: "
	                        + regId);
	                msg = "Device registered, registration ID=" + regId;

	                // Persist the regID and send it to the server.
	                storeRegistrationId(context , regId);
	                
	            } catch (Exception ex) {
	                msg = "Error :" + ex.getMessage();
	                Log.d("RegisterActivity", "Error: " + msg);
	            }
	            Log.d("RegisterActivity", "AsyncTask completed: " + msg);
	            return msg;
	        }
	    }.execute(null, null, null);
	}
	
	 private void sendRegistrationToServer() {
		  
		  SharedPreferences sessionPrefs = context.getSharedPreferences("SessionTable",0);
		  boolean regIdSent = sessionPrefs.getBoolean("regIdSent", true);
		  String email = "";
		  String gcmId = "";
		  
		  SharedPreferences prefsGcm = context.getSharedPreferences("GCMRegTable",0);
		  gcmId = prefsGcm.getString("regId", "");
		  
		  SharedPreferences prefsLog = context.getSharedPreferences("EmailTable", 0);
		  email = prefsLog.getString("email", "");
		  
		  // If this lookup fails, versionCode keeps its previous value, which is 0 on a new
		  // instance, and that value goes into the URL.
		  try {
				
				PackageInfo pInfo = null;
				
				pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
				versionName = pInfo.versionName;
				versionCode = pInfo.versionCode;
				
				} catch (Exception e) {
					
				} 
		  
		  // Every value travels in the query string: email and token are escaped with Uri.encode,
		  // and versionCode is appended as a number. The POST has no JSON body.
		  String urlStr = "https://www.adlisting.example/saveRegId.php?email=" + Uri.encode(email) + "&gcmId=" + Uri.encode(gcmId) + "&tag=updateappuser&appversion="+versionCode ;
		 
		  Log.i("regurl", urlStr);
		  
		 
		  JsonObjectRequest jsonRegisterRequest = new JsonObjectRequest(Request.Method.POST,urlStr, null, new Response.Listener<JSONObject>() {

		      @Override
		      public void onResponse(JSONObject response) {
		        try {
		          // Parsing json object response
		          // response will be a json object
		          boolean error = response.getBoolean("error");
		          
		          // The regIdSent flag is written only when the response has "error": false. A
		          // response without "error" throws JSONException, which is caught and printed.
		          if (!error) {
		            
		           
		            SharedPreferences prefs = context.getSharedPreferences("ProfileTable",0);
		            SharedPreferences.Editor editor = prefs.edit();
		            

		              editor.putBoolean("regIdSent", true);
		              editor.commit();
		             

		          } else {
		        	  Log.d("RegisterGCM", "RegId not sent successfully" );
		          }
		          
		          
		} catch (Exception e) {
		          e.printStackTrace();
		          
		        }

		      
		        
		      }
		    }, new Response.ErrorListener() {
		      @Override
		      public void onErrorResponse(VolleyError error) {
		          VolleyLog.d("RegisterFragment", "Error: " + error.getMessage());
		          
		      }
		    });   
		        
		        // Adding request to request queue
		        if(VolleySingleton2.getInstance() == null){
		 			   
		 			   // When VolleySingleton2 has no instance yet, one is constructed with this
		 			   // context before getInstance is called again below.
		 			   VolleySingleton2 vss = new VolleySingleton2(context);
		 		   }
		        // The request times out after 60000 ms and uses Volley's default retry count and
		        // backoff multiplier.
		        jsonRegisterRequest.setRetryPolicy(new DefaultRetryPolicy(
		                60000,
		                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
		                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		        VolleySingleton2.getInstance().addToRequestQueue(jsonRegisterRequest);
		    
		 
		  }

	public String getRegistrationId() {
		
	    final SharedPreferences prefs = context.getSharedPreferences("GCMRegTable", Context.MODE_PRIVATE);
	    
	    String registrationId = prefs.getString("regId", "");
	    if (registrationId.isEmpty()) {
	        Log.i("RegisterGCM", "Registration not found.");
	        return "";
	    }
	    // A stored regId is only used for the app version it was saved with.
	    int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i("RegisterGCM", "App version changed.");
	        return "";
	    }
	    return registrationId;
	}


}
