/*
 * Uploads a chosen profile image, together with the cached name and email, as a multipart POST,
 * then stores the server's updated profile fields locally. onCreate takes the file path from the
 * intent and starts UploadTask at once. The activity sets no layout, so its only visible UI is the
 * spinner dialog shown in onPreExecute. uploadFile runs on the background thread and returns
 * either the response body or an error description, which onPostExecute parses as JSON. On success
 * the fields go to MeriProfile and My_Profile reopens with secretid "8"; on failure a toast
 * appears and the activity finishes.
 */
package com.almelio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.almelio.logger.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ProfileServerImage extends Activity {
	private String filePath = null;
	String serverMessage;
	SharedPreferences emailPrefs;
	String emailAddress;
	String updatedName;
	String updatedImageName;
	public String fileName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emailPrefs = getSharedPreferences("EmailTable", MODE_PRIVATE);
		
		filePath = getIntent().getStringExtra("filePath");
		// Keeps the last path segment; for example, /storage/pics/me.jpg gives me.jpg. The full
		// path is still what gets uploaded.
		String[] segments = filePath.split("/");
		 fileName = segments[segments.length - 1];
		emailAddress = emailPrefs.getString("email", "");
		SharedPreferences uRecordPrefs = getSharedPreferences("UserRecords", 0);
		userId = uRecordPrefs.getString("userid", "");
		SharedPreferences getPrefs = getSharedPreferences("EmailTable",0);
		savedEmail = getPrefs.getString("email","");
		new UploadTask().execute();
	}
	private String userId;
	@Override
	protected void onStart() {
		super.onStart();

		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	public String savedEmail;

	private class UploadTask extends AsyncTask<String, Void, String>{
	ProgressDialog dialog;
	
	/**
	 * Sends the image part plus the email and the UTF-8 encoded name from ProfileShared. Status
	 * 200 returns the body. Any other code returns a message such as "Error occurred! Http Status
	 * Code: 500", and protocol or I/O failures return the exception text. The finally block shuts
	 * down the connection manager so each call releases its connections.
	 */
	private String uploadFile(String filePath) {
		String responseString = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(
				"https://www.almelio.com/profile_edit_v64.php");

		try {
			ProgressMultipartEntity entity = new ProgressMultipartEntity(
					new ProgressMultipartEntity.ProgressListener() {

						@Override
						public void onProgress(long num) {
						}
					});
		
			File sourceFile = new File(filePath);

			// Adding file data to http body
			entity.addPart("image", new FileBody(sourceFile));
			String uName=getSharedPreferences("ProfileShared",0).getString("UserName","");
			entity.addPart("name", new StringBody(uName, Charset.forName("UTF-8")));
			entity.addPart("email", new StringBody(emailAddress));

			httppost.setEntity(entity);

			// Making server call
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity r_entity = response.getEntity();

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
			

				// Server response
				responseString = EntityUtils.toString(r_entity);
			} else {
				responseString = "Error occurred! Http Status Code: "
						+ statusCode;
			
			}

		} catch (ClientProtocolException e) {
			responseString = e.toString();
		} catch (IOException e) {
			responseString = e.toString();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return responseString;

	}	
		@Override
		protected String doInBackground(String... params) {

			return uploadFile(filePath);
		}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.e("MyNewResponse",result);
		if(result != null) {
			// The dialog is dismissed before parsing, so a malformed reply still removes the
			// spinner.
			dialog.dismiss();
			try {
				// Non-JSON text, such as the status-code message from uploadFile, or a missing
				// required key makes these calls throw, which lands in the catch below.
				JSONObject jsonObj = new JSONObject(result);
				boolean error = jsonObj.getBoolean("error");
				// status holds the server's error flag, so false means the update succeeded.
				boolean status = error;
				String ss = String.valueOf(status);
			 serverMessage = jsonObj.getString("message");
			 updatedName = jsonObj.getString("Updated_name");
			 if(!jsonObj.isNull("Updated_Img_name")) {
				  updatedImageName = jsonObj.getString("Updated_Img_name");
			 }
				String bio;
				String points;
				// A JSON null or the text "null" becomes the string "null", the form My_Profile
				// tests for.
				if(!jsonObj.isNull("user_bio") && !jsonObj.getString("user_bio").equals("null")){
					bio=jsonObj.getString("user_bio");
				}
				else {
					bio="null";
				}
				if(!jsonObj.isNull("user_point") && !jsonObj.getString("user_point").equals("null")){
					points=jsonObj.getString("user_point");
				}
				else {
					points="null";
				}
			if(!status) {
				SharedPreferences.Editor editor = getSharedPreferences("MeriProfile",0).edit();
				editor.putString("u_name", updatedName);
				editor.putString("u_mobile", jsonObj.getString("user_mobile"));
				editor.putString("u_image", jsonObj.getString("Updated_Img_name"));
				editor.putString("user_bio",bio);
				editor.putString("user_point",points);
				editor.commit();
				Toast toast=Toast.makeText
						(ProfileServerImage.this,serverMessage , Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();

					Intent intent = new Intent(ProfileServerImage.this, My_Profile.class);
					// secretid "8" makes Back in My_Profile finish directly. The new image name
					// travels along as userImage.
					intent.putExtra("secretid","8");
					intent.putExtra("userImage", updatedImageName);
					startActivity(intent);
				finish();

			}
			else {
				Toast.makeText(ProfileServerImage.this, serverMessage, Toast.LENGTH_LONG).show();
				finish();
			}
			}
			catch(Exception e){
				Toast.makeText(ProfileServerImage.this, "Your data is not updated", Toast.LENGTH_LONG).show();
				finish();
			}

		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Shows a transparent dialog that the user cannot cancel, holding only an amber
		// indeterminate spinner, while the upload runs.
		dialog = ProgressDialog.show(ProfileServerImage.this, null, null);
		ProgressBar progressBar = new ProgressBar(ProfileServerImage.this, null, android.R.attr.progressBarStyle);
		progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), PorterDuff.Mode.SRC_IN );
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(progressBar);
		dialog.setCancelable(false);
		dialog.show();
	}

	}
}
