/*
 * Displays a photo chosen elsewhere, lets the user turn it in 90-degree steps, and uploads it with
 * location and address details as a multipart POST. onCreate loads the image from the intent's
 * URI, applies its EXIF rotation, compresses the file, inserts the compressed copy into the
 * MediaStore and shows it, then copies location fields from UserAccount. A cell-tower lookup runs
 * on a background thread and reverse-geocodes into the same address fields, so those fields are
 * written and read while holding the activity's monitor. UploadTask's JSON reply decides whether
 * Posting_Optional_Page opens.
 */
package com.almelio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import id.zelory.compressor.Compressor;
import media.upload.UploadedImage;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.almelio.logger.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SaveGallery extends AppCompatActivity {

	private CellLookup cellLookup;
	Uri photoUri;
	SquareImageView photoView;
	private String filePath = null;
	/**
	 * Shared by the UI thread and both task workers. latitude and longitude keep "0.0" unless
	 * loadLocationData replaces them; the cell lookup fills cellLatitude, cellLongitude and most
	 * address fields instead.
	 */
	private String selectedImageUri, fileName, featureName, fullAddress,
			subLocality, locality, city, state, postalCode, country, latitude = "0.0",
			longitude = "0.0", storedPincode, cellLatitude = "0.0", cellLongitude = "0.0", adId,email;

	UserAccount locationStore;
	/**
	 * rotatedBitmap stays null until a rotation succeeds, and UploadTask sends it in preference to
	 * the file; orientedBitmap is the base every rotation starts from.
	 */
	Bitmap rotatedBitmap,orientedBitmap,compressedBitmap,originalBitmap;
	int rotation;
	UploadedImage uploadedImage;

	/**
	 * Recycles the input, so callers must switch to the returned bitmap and not draw the old one
	 * again.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap tranformedBmp = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		bitmap.recycle();
		return tranformedBmp;
	}

	private Bitmap correctOrientation(Bitmap bitmap, Uri selectedImageUri) throws Exception {
		InputStream is = getContentResolver().openInputStream(selectedImageUri);
		ExifInterface exif;
		try {
		// The stream constructor of ExifInterface exists from API 24, so older releases read the
		// tags from the URI's path instead; the stream is closed either way.
		if(Build.VERSION.SDK_INT>23){
			exif = new ExifInterface(is);
		} else {
			exif = new ExifInterface(selectedImageUri.getPath());
		}
		} finally {
			is.close();
		}
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		// Only the three pure rotations are applied; normal, undefined and mirrored orientations
		// return the bitmap unchanged. When one applies, onCreate's originalBitmap is recycled.
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			bitmap = rotateBitmap(bitmap, 90);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			bitmap = rotateBitmap(bitmap, 180);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			bitmap = rotateBitmap(bitmap, 270);
			break;
		}
		

		return bitmap;
	}

	// Rotate the bitmap
	private void applyRotation(int degree, ImageView imageview, Bitmap bitmap){
		// The angle applies to the given bitmap, not the last result, so each click gives an
		// absolute rotation of orientedBitmap. On failure rotatedBitmap and the view keep their
		// previous state.
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try{
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			imageview.setImageBitmap(rotatedBitmap);
		}catch (Exception e){

		}
	}

	/**
	 * Holds the same monitor as reverseGeocode and the upload, so a background geocode cannot
	 * interleave with this copy. Any error, including running out of memory, leaves earlier values
	 * in place.
	 */
	private synchronized void loadLocationData() {

		locationStore.refreshLocation();
		locationStore.resolveAddress();

		try {
			if (locationStore.isLocationAvailable()) {
				this.latitude = locationStore.getLatitudeString();
				this.longitude = locationStore.getLongitudeString();
				this.featureName = locationStore.getFeatureName();
				this.subLocality = locationStore.getSubLocality();
				this.fullAddress = locationStore.getAddressLine();
				this.city = locationStore.getLocality();
				this.state = locationStore.getAdminArea();
				this.storedPincode = locationStore.getPostalCode();
				this.country = locationStore.getCountryName();
			}

		} catch (OutOfMemoryError | Exception e1) {

		}

	}

	public Uri saveToGallery(Bitmap bm) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// insertImage stores the bitmap as a new MediaStore image and returns its content URI as a
		// string.
		String path = MediaStore.Images.Media.insertImage(getContentResolver(), bm,
				"Title", null);
		return Uri.parse(path);
	}

	public void lookupCellLocation() {

		TelephonyManager myTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Proceeds when either fine or coarse location is granted; with neither, nothing starts
		// and cellLookup stays null.
		if (ActivityCompat.checkSelfPermission(this , android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this , android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
		}
		else {
			GsmCellLocation cellLocation = (GsmCellLocation) myTelephonyManager
					.getCellLocation();

			String networkOperator = myTelephonyManager.getNetworkOperator();

			// The operator string is MCC then MNC, so "310260" gives mcc "310" and mnc "260". A
			// shorter string or a non-GSM cell location throws, and onCreate ignores it.
			String mcc = networkOperator.substring(0, 3);
			String mnc = networkOperator.substring(3);
			int cid = cellLocation.getCid();
			int lac = cellLocation.getLac();

			cellLookup = new CellLookup();
			cellLookup.setMcc(mcc);
			cellLookup.setMnc(mnc);
			cellLookup.setCellId(cid);
			cellLookup.setLac(lac);

			new CellLookupTask().execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.squarecamera__fragment_edit_save_photo);

		photoView = (SquareImageView) findViewById(R.id.photo);
		SharedPreferences prefs =getSharedPreferences("EmailTable",MODE_PRIVATE);
		// Falls back to an empty string, which UploadTask still sends as the email part.
		email = prefs.getString("email", "");
		try{
			lookupCellLocation();
		}catch(Exception e){

		}
		try {
			Intent intent = getIntent();
			filePath = intent.getStringExtra("filePath");
			selectedImageUri = intent.getStringExtra("selectedImageUri");
		} catch (Exception e) {}
		try{
			// The last path segment becomes the upload's file name: "/sdcard/DCIM/IMG_1.jpg" gives
			// "IMG_1.jpg". A missing filePath throws here and skips the rest of this block.
			String[] separated = filePath.split("/");
			fileName = separated[separated.length - 1];
			originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(selectedImageUri));
			orientedBitmap = correctOrientation(originalBitmap,Uri.parse(selectedImageUri));

			File actualFile = new File(filePath);
			try {
				compressedBitmap = new Compressor(getApplicationContext()).compressToBitmap(
						actualFile);
			} catch (Exception e) {
			}
			photoUri = saveToGallery(compressedBitmap);
			rotatedBitmap.recycle();
		} catch (Exception e) {
		}
		// location data storing..
		locationStore = new UserAccount(this);
		// If location copying or showing the saved photo fails, the user goes back to
		// Posting_Gallery and this screen closes.
		try {
			loadLocationData();
			photoView.setImageURI(photoUri);
		} catch (OutOfMemoryError e) {
			Toast.makeText(SaveGallery.this, "Out of Memory Error",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(SaveGallery.this, Posting_Gallery.class);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			Intent intent = new Intent(SaveGallery.this, Posting_Gallery.class);
			startActivity(intent);
			finish();
		}

		// Button Save Photo
		TextView save_photo = (TextView) findViewById(R.id.save_photo);
		save_photo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try{
					new UploadTask().execute();
				}catch (Exception e){

				}
			}
		});

		// Button Retake Photo
		TextView retake_photo = (TextView) findViewById(R.id.retake_photo);
		retake_photo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(SaveGallery.this, CameraActivity.class);
				startActivity(intent);
				finish();
			}

		});

		// Button Rotate Photo
		TextView rotate_photo = (TextView) findViewById(R.id.rotate);
		rotate_photo.setOnClickListener(new View.OnClickListener() {
			int count = 0;

			@Override
			public void onClick(View v) {
				try {

					// Clicks cycle 90, 270, 180, 0, then start again with 90.
					if (count==0) {
						rotation = 90;
						applyRotation(rotation,photoView,orientedBitmap);
					} else if (count==1) {
						rotation = 270;
						applyRotation(rotation,photoView,orientedBitmap);
					} else if(count==2){
						rotation = 180;
						applyRotation(rotation,photoView,orientedBitmap);
					}else{
						rotation = 0;
						applyRotation(rotation,photoView,orientedBitmap);
					}
					count = (count + 1) % 4;
				} catch (Exception e) {
					Intent intent = new Intent(SaveGallery.this, Posting_Gallery.class);
					startActivity(intent);
					finish();
				}

			}
		});

	}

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

	public class CellLookup {
		String url;
		String response;
		String mcc;
		String mnc;
		String cellId;
		String lac;
		String headline;
		String detail;
		Boolean error;

		public void buildUrl() {
			// Builds a GET query from the four cell identifiers and asks for an XML reply; fetch
			// calls it before each request.
			this.url = "http://www.opencellid.org/cell/get?key="
					+ "YOUR_OPENCELLID_API_KEY" + "&mcc=" + mcc
					+ "&mnc=" + mnc + "&cellid=" + cellId + "&lac=" + lac
					+ "&fmt=xml";
		}

		/**
		 * Blocking network call that may also run a blocking geocode, so it must stay off the UI
		 * thread.
		 */
		public void fetch() throws Exception {
			buildUrl();
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(this.url));
			HttpEntity entity = response.getEntity();
			this.response = EntityUtils.toString(entity);

			parseResponse();
		}

		public Boolean isError() {
			return this.error;
		}

		/**
		 * A reply equal to "err", ignoring case, marks an error. Otherwise the text after the
		 * first "<cell" is split on double quotes and its first two quoted values become latitude
		 * and longitude: for <cell lat="1.5" lon="2.5"> the pieces are ' lat=', '1.5', ' lon=',
		 * '2.5', so parts[1] is 1.5 and parts[3] is 2.5. A reply without "<cell" or with
		 * non-numeric values throws out of fetch.
		 */
		private void parseResponse() {
			if (this.response.equalsIgnoreCase("err")) {
				this.error = true;
			} else {
				this.error = false;
				String tmp = this.response.split("<cell")[1];
				String[] parts = tmp.split("\"");
				cellLatitude = parts[1].trim();
				cellLongitude = parts[3].trim();
				double clatitude = Double.parseDouble(cellLatitude);
				double clongitude = Double.parseDouble(cellLongitude);
				reverseGeocode(clatitude, clongitude);
			}
		}

		public void setMcc(String s) {
			this.mcc = s;
		}

		public void setMnc(String s) {
			this.mnc = s;
		}

		public void setCellId(int i) {
			this.cellId = String.valueOf(i);
		}

		public void setLac(int i) {
			this.lac = String.valueOf(i);
		}

		public String getDescription() {
			return headline + " : " + detail;
		}

		public void reverseGeocode(double lat, double lon) {
			Geocoder geocoder;
			List<Address> addresses;
			// Only the first English match is used; an empty result makes get(0) throw, which is
			// ignored and leaves the fields unchanged.
			geocoder = new Geocoder(SaveGallery.this, Locale.ENGLISH);
			try {
				addresses = geocoder.getFromLocation(lat, lon, 1);
				synchronized (SaveGallery.this) {
				featureName = addresses.get(0).getFeatureName();
				fullAddress = addresses.get(0).getAddressLine(0);
				subLocality = addresses.get(0).getSubLocality();
				locality = addresses.get(0).getLocality();
				state = addresses.get(0).getAdminArea();
				postalCode = addresses.get(0).getPostalCode();
				country = addresses.get(0).getCountryName();
				}

			} catch (Exception e) {

			}
		}

	}

	class CellLookupTask extends AsyncTask<String, Void, Void> {
		private Exception lastError;

		@Override
		protected Void doInBackground(String... params) {
			try {
				cellLookup.fetch();

				if (!cellLookup.isError()) {
					Toast.makeText(getApplicationContext(),
							cellLookup.getDescription(), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {

			}

			return null;
		}

		protected void onPostExecute(Void r) {

		}
	}

	private class UploadTask extends AsyncTask<String, String, String> {

		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... file_path) {
			// The varargs are ignored; the path comes from the filePath field set in onCreate.
			return uploadFile(filePath);
		}

		private String uploadFile(String filepath) {
			String responseString = null;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://uploads.example/fileupload_once.php");

			ProgressMultipartEntity entity;
			try {
				entity = new ProgressMultipartEntity(
						new ProgressMultipartEntity.ProgressListener() {

							@Override
							public void onProgress(long num) {
								// Upload progress is not reported
							}
						});
			} catch (Exception e) {
				// The exception text becomes the result, which is not JSON, so onPostExecute shows
				// its generic error toast.
				httpclient.getConnectionManager().shutdown();
				return e.toString();
			}

			try {
				// Adding file data to http body
				if(rotatedBitmap!=null){			
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70,bos);
					byte[] data = bos.toByteArray();
					ByteArrayBody bab = new ByteArrayBody(data, fileName);
					entity.addPart("image", bab);
				}
				else{
					if(!filepath.isEmpty()){
						Bitmap bm = BitmapFactory.decodeFile(filepath);
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 70,bos);
						byte[] data = bos.toByteArray();
						ByteArrayBody bab = new ByteArrayBody(data, fileName);
						entity.addPart("image", bab);				
					}
				}

				// Held so a background geocode cannot change the fields mid-build. Null fields are
				// left out, except pincode and email.
				synchronized (SaveGallery.this) {
				// Extra parameters if you want to pass to server
				if (latitude != null) {
					entity.addPart("latitude", new StringBody(latitude));
				}
				if (longitude != null) {
					entity.addPart("longitude", new StringBody(longitude));
				}
				if (featureName != null) {
					entity.addPart("address1", new StringBody(featureName));
				}
				if (subLocality != null) {
					entity.addPart("locality", new StringBody(subLocality));
				}
				if (city != null) {
					entity.addPart("city", new StringBody(city));
				}
				if (state != null) {
					entity.addPart("state", new StringBody(state));
				}
				// pincode is always sent: the UserAccount value if any, otherwise "0", overwriting
				// any postalCode from reverseGeocode.
				if (storedPincode != null) {
					postalCode = storedPincode;
				} else {
					postalCode = "0";
				}
				entity.addPart("pincode", new StringBody(postalCode));
				if (country != null) {
					entity.addPart("country", new StringBody(country));
				}
				entity.addPart("email", new StringBody(email));

				if (fileName != null) {
					entity.addPart("filename", new StringBody(fileName));
				}
				Log.i("tagchkurl",
						"https://uploads.example/fileupload_once.php?latitude="
								+ latitude
								+ "&longitude="
								+ longitude
								+ "&image="
								+ uploadedImage
								+ "&address1="
								+ featureName
								+ "&locality="
								+ subLocality
								+ "&city="
								+ city
								+ "&state="
								+ state
								+ "&pincode="
								+ postalCode
								+ "&country="
								+ country
								+ "&email="
								+ email
								+ "&fulladdress="
								+ fullAddress
								+ "&fileName="
								+ fileName);
				}

				httppost.setEntity(entity);

				// Making server call
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				// A non-200 status yields a plain text message, which fails JSON parsing in
				// onPostExecute.
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					// Server response
					responseString = EntityUtils.toString(r_entity);
				} else {
					responseString = "Error occurred! Http Status Code: "
							+ statusCode;
				}

			} catch (Exception e) {

			} finally {
				httpclient.getConnectionManager().shutdown();
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Every branch dismisses the progress dialog and finishes the activity; a null result
			// means the request threw.
			if (result != null) {
				progressDialog.dismiss();
				try {
					JSONObject jsonResult = new JSONObject(result);
					boolean error = jsonResult.getBoolean("error");
					String message = jsonResult.getString("message");
					// ad_id and Image_name are read before error is checked, so a reply missing
					// either key ends in the generic toast.
					adId = jsonResult.getString("ad_id");
					String imag_name = jsonResult.getString("Image_name");
					if (!error) {
						Toast toast = Toast.makeText(SaveGallery.this, message,
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
						Intent intent = new Intent(SaveGallery.this,
								Posting_Optional_Page.class);
						intent.putExtra("imag_name",imag_name);
						intent.putExtra("ad_id",adId);
						startActivity(intent);

					} else {
						progressDialog.dismiss();
						Toast.makeText(SaveGallery.this,
								"File not uploaded!", Toast.LENGTH_LONG).show();
					}
					finish();
				} catch (Exception e) {
					progressDialog.dismiss();
					Toast.makeText(
							SaveGallery.this,
							"There is something wrong. Please try again after some time.",
							Toast.LENGTH_LONG).show();
					finish();
				}

			} else {
				progressDialog.dismiss();
				Toast.makeText(
						SaveGallery.this,
						"Server is not responding. Please try again after some time.",
						Toast.LENGTH_LONG).show();
				finish();
			}

		}

		// Shows a circular progress spinner while uploading
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// onPostExecute dismisses this non-cancelable dialog; its content is replaced by an
			// amber indeterminate spinner on a transparent window.
			progressDialog = ProgressDialog.show(SaveGallery.this,null,null);
			ProgressBar _progress = new ProgressBar(SaveGallery.this,null, android.R.attr.progressBarStyle);
			_progress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"),
					PorterDuff.Mode.SRC_IN );

			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			progressDialog.setContentView(_progress);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

	}

}
