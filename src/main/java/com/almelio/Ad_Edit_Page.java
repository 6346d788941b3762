package com.almelio;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almelio.POJO.Responses;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Ad_Edit_Page extends Activity{

    public static final String TAG = Posting_Optional_Page.class.getSimpleName();

    ImageView backButton;
    FrameLayout cameraIcon;
    EditText titleField, descriptionField, priceField, addressField;
    TextView categoryView, currencyView;
    Button submitButton;
    ProgressDialog progressDialog;
    ImageView addImageView;
    String titleText, descriptionText, priceText, currencyText, categoryName, adPrice, addressText, adAddress,adTitle, adDescription, imageNames,
            latitude, longitude, adId, adCurrency,categoryId, priceValue;
    /**
     * imageCount mirrors the image count in the latest load, upload or delete reply and decides
     * which dialog a thumbnail tap opens. uploadIndex is the position in imagePaths of the next
     * image to upload; it only ever grows, and imagePaths is never cleared.
     */
    int imageCount,uploadIndex;
    /**
     * Server name of the thumbnail last tapped. deleteImageRequest sends it as img_del, so it must
     * be set before any DeleteImageTask runs.
     */
    String selectedImage;
    LinearLayout imageHolder, multiImageHolder;
    /**
     * File actually sent by uploadImage: the Compressor output, or the original file when
     * compression throws.
     */
    private File compressedImage;
    /**
     * Plain-text multipart body holding the ad id. uploadImage builds it only when adId is
     * non-null; otherwise whatever value it already held is sent.
     */
    public okhttp3.RequestBody adIdBody;
    okhttp3.MultipartBody.Part imagePart;
    String photoState=null;
    /**
     * Volley image loader, fetched again from VolleySingleton before each thumbnail is bound.
     */
    private ImageLoader imageLoader;
    String filePath;
    /** supported currency */
    private String[] currencyCodes = { "  INR","  USD", "  EUR" };
    /**
     * 0 while the ad has one image: a tap offers Change, and the tapped image is deleted after the
     * picker result. 1 while it has several, or after the add button was pressed; in that case new
     * images are only added.
     */
    public int selectionMode = 0;
    /**
     * Where the camera app is told to write the full-size photo. It is saved and restored under
     * file_uri, so it survives the activity being recreated while the camera is in front.
     */
    private Uri imageUri;
    String imagePath = null;
    /**
     * Local paths of every image picked or captured on this screen, in upload order. Uploads walk
     * the list from uploadIndex: after a first batch of three uploads succeeds, a second batch of
     * two uploads positions 3 and 4.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();

    /** product categories */

    private String[] categoryNames = { "  Art & Antiques",
            "  Auto Accessories", "  Baby & Kids", "  Bags & Wallets",
            "  Books & Magazines", "  Cars & Trucks", "  Clothing & Shoes", "  Electronics & Computers",
            "  Furniture & Home Decor", "  Games & Toys",
            "  Jewelry & Beauty", "  Kitchen Appliances", "  Mobile Phones & Tablets", "  Motorbikes & Bicycles", "  Musical Instruments",
            "  Pets & Pet Care", "  Property & Real Estate", "  Sporting Gears", "  Tools & Machinery",
            "  Everything Else"
    };

    /** show change photo dialog on image click*/

    private void showChangePhotoDialog(String path){

        // Remembers which server image the user tapped. A later picker result with selectionMode 0
        // deletes exactly this name after queuing the replacement upload.
        selectedImage = path;
        final CharSequence[] items = { "Change", "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Change Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Change keeps selectionMode at 0 and goes through the permission check. That
                // check opens the Camera/Gallery chooser either directly or after the permission
                // callback.
                if (items[item].equals("Change")) {

                    photoState = "fulfilled";
                    requestCameraPermissions();

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /** show delete photo dialog on image click*/

    private void showDeletePhotoDialog(String path){

        // The deletion request reads selectedImage, not this method's argument, so the name is
        // stored before the task starts.
        selectedImage = path;
        final CharSequence[] items = { "Delete", "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Delete")) {

                    // The network call runs in the background; the list dialog closes by itself
                    // once an item is chosen.
                    new DeleteImageTask().execute();

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * responsible for image delete task
     */
    private class DeleteImageTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, because the blocking Apache HTTP call must stay off the
            // main thread.
            String result = deleteImageRequest();
            return result;
        }

        /**
         * Runs on the main thread, where the thumbnail strip may be changed. A null result means
         * the request threw, and then nothing on screen changes.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result != null){
                try {
                    // Reads error, Img_count and all_image_name in that order. If a key is
                    // missing, the JSONException is swallowed by the catch below and the strip
                    // keeps its old views; when only the name list is absent, imageCount has
                    // already been updated.
                    JSONObject jsonObject = new JSONObject(result);
                    boolean response = jsonObject.getBoolean("error");


                    imageCount = jsonObject.getInt("Img_count");

                    final String aliasIds = jsonObject.getString("all_image_name");
                    // The names are comma-separated: a.jpg,b.jpg becomes two names. An empty list
                    // still yields one empty name, and so one view.
                    final String[] imageNames = aliasIds.split(",");

                    if(response) {

                    //multiple images adding dynamically into Linear layout

                    multiImageHolder.removeAllViews();

                    for(int i =0; i< imageNames.length; i++) {

                        // Thumbnail file name: every dot becomes _th., so a.jpg turns into
                        // a_th.jpg. String.replace substitutes every occurrence, so a name with
                        // two dots gets the suffix twice.
                        final String imagePath = "https://www.marketly.example/images/" + imageNames[i].replace(".", "_th.");
                        final NetworkImageView imageView = new NetworkImageView(Ad_Edit_Page.this);

                        //assign layout parameter
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(240, 1000);
                        // These sizes are raw pixels (240 wide, 1000 high, 15 left margin), not
                        // density-independent units.
                        params.setMargins(15, 0, 0, 0); // (left, top, right, bottom)
                        imageView.setLayoutParams(params);

                        imageLoader = VolleySingleton.getInstance(getApplicationContext()).getImageLoader();
                        // The camera icon serves as both placeholder and error image, so a
                        // thumbnail that fails to load still shows a tappable view.
                        imageLoader.get(imagePath, ImageLoader.getImageListener(
                                imageView, R.drawable.edit_camera_icon, R.drawable.edit_camera_icon));
                        imageView.setImageUrl(imagePath, imageLoader);
                        // The tag keeps the stored name without _th. The dialogs and the delete
                        // request use this name, never the thumbnail URL.
                        imageView.setTag(imageNames[i]);

                        //add imageView to Linear layout
                        multiImageHolder.addView(imageView);

                        //check mode here
                        if (imageCount==1) {

                            // With exactly one image the user may only replace it, not delete it.
                            // selectionMode 0 makes the next picker result remove this image once
                            // the new one is queued. A count of 0 or less attaches no listener at
                            // all.
                            selectionMode = 0;
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    String mImagePath = String.valueOf(imageView.getTag());
                                    selectedImage = mImagePath;
                                    showChangePhotoDialog(mImagePath);

                                }
                            });

                        }else if (imageCount>1) {

                            //define click listeners for delete option
                            imageView.setOnClickListener(new View.OnClickListener() {
                                // With two or more images, each tap offers to delete that image.
                                @Override
                                public void onClick(View v) {

                                    String mImagePath = String.valueOf(imageView.getTag());
                                    showDeletePhotoDialog(mImagePath);

                                }
                            });
                        }
                    }
                    }else {
                        Toast.makeText(Ad_Edit_Page.this,"Image not deleted",Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                }
            }
        }

        /**
         * Sends ad_id and the stored selectedImage as a browser-compatible multipart POST. It
         * returns the raw JSON body, or null when anything in the request throws.
         */
        private String deleteImageRequest(){

            //create HttpClient
            HttpClient httpClient = new DefaultHttpClient();
            try {

                //make POST request to given URL
                HttpPost httpPost = new HttpPost("https://www.marketly.example/delete_image.php");

                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                multipartEntity.addPart("ad_id", new StringBody(adId));
                multipartEntity.addPart("img_del", new StringBody(selectedImage));

                httpPost.setEntity(multipartEntity);

                HttpResponse response = httpClient.execute(httpPost);

                HttpEntity entity = response.getEntity();

                // The body is read into a string before the finally block shuts the client down,
                // so the returned text is complete.
                return EntityUtils.toString(entity); //json

            }catch (Exception e){
                return null;
            }finally {
                // Each call creates its own DefaultHttpClient, so its connection manager is shut
                // down here on success and failure alike.
                httpClient.getConnectionManager().shutdown();
            }
        }

    }

    /** creates a new image file in the hidden pictures folder
     */
    private static File createImageFile(int filePathName){

        //create an images folder
        File storageDirectory= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".MarketlyImages");

        // The hidden folder under the public Pictures directory is created on first use. If it
        // cannot be created, null is returned and there is no capture target.
        if (!storageDirectory.exists()){
            if (!storageDirectory.mkdirs()){
                return null;
            }
        }

        // The name has one-second resolution, so two captures within the same second map to the
        // same file name.
        String mDateTime =new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        File mediaFile;
        //main picture
        if (filePathName == 1){
            // Only code 1 is defined; any other code returns null. The File object is only a path,
            // and nothing is written to disk here.
            mediaFile = new File(storageDirectory.getPath() + File.separator + "IMG_" + mDateTime + ".jpg");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Attempts to update location
     */
    private GpsTracker locationHelper;
    /**
     * Used when the loaded ad has no usable coordinates. It asks the location helper to resolve
     * and copies its latitude and longitude strings only if a location is reported; otherwise the
     * server's placeholder values stay and are sent back on submit.
     */
    private void updateLocation() {
        locationHelper.resolveAddress();
        if (locationHelper.isLocationAvailable()) {

            latitude = locationHelper.getLatitudeString();
            longitude = locationHelper.getLongitudeString();
        }
    }


    /**
     * Uploads the image at position data of imagePaths, where data is an index in string form such
     * as "2". On a usable reply it advances uploadIndex and calls itself for the next path, so a
     * batch goes up strictly one at a time.
     */
    private void uploadImage(String data) {

        int sendImage = Integer.parseInt(data);

        // ProgressDialog.show displays the dialog first; its content is then replaced by a bare
        // spinner.
        progressDialog = ProgressDialog.show(Ad_Edit_Page.this, null, null);
        ProgressBar progressBar = new ProgressBar(Ad_Edit_Page.this, null, android.R.attr.progressBarStyle);
        // Tints the spinner and makes the window background transparent, so only the spinner is
        // visible.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), android.graphics.PorterDuff.Mode.SRC_IN);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(progressBar);
        // Not cancelable. The dialog goes away only through dismiss in the reply or failure
        // callbacks, so the screen stays blocked until one of them runs.
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiService service = ApiClient.getClient().create(ApiService.class);

        File tempFile = new File(imagePaths.get(sendImage));

        /** compressing image here */

        try {
            // A compression failure of any kind falls back to uploading the original file
            // unchanged.
            compressedImage = new id.zelory.compressor.Compressor(Ad_Edit_Page.this).compressToFile(tempFile);
        } catch (Exception ignored) {
            compressedImage = tempFile;
        }

        try {
            //image
            okhttp3.RequestBody requestImag_1 =
                    okhttp3.RequestBody.create(
                            okhttp3.MediaType.parse("image/*"), compressedImage);
            // The server receives the file under the form field image, with the compressed file's
            // own name.
            imagePart = okhttp3.MultipartBody.Part.createFormData("image", compressedImage.getName(), requestImag_1);

            // Skipped when no ad id arrived in the intent.
            if (adId!= null){
                adIdBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"),adId);
            }
        } catch (Exception ignored) {
        }

        Call<Responses> resposeCall;
        // enqueue runs the call off the main thread, and Retrofit delivers the callbacks on the
        // main thread on Android, so the views can be rebuilt inside them.
        resposeCall = service.uploadImage(adIdBody, imagePart);
        resposeCall.enqueue(new Callback<Responses>() {

            // A null body (a non-2xx status) dismisses the spinner, shows a toast and stops the
            // chain without advancing uploadIndex. The next upload then starts again from the same
            // path.
            @Override
            public void onResponse(Call<Responses> call, Response<Responses> response) { Responses rbodyResponses = response.body();

                try {
                    if (rbodyResponses != null){

                        progressDialog.dismiss();

                        String error = rbodyResponses.getError();
                        // Img_count arrives as a string. A non-numeric value throws; the catch
                        // below swallows it, and the chain stops with the spinner already
                        // dismissed.
                        imageCount = Integer.parseInt(rbodyResponses.getImg_count());
                        String aliasIds = rbodyResponses.getAll_image_name();
                        final String[] imageNames = aliasIds.split(",");

                        // Only a reply whose error field is not the string true rebuilds the
                        // strip. Either way the chain continues below.
                        if(!error.equals("true")) {

                            //multiple images adding dynamically into Linear layout

                            multiImageHolder.removeAllViews();

                            for(int i =0; i< imageNames.length; i++) {

                                // Same thumbnail naming, sizing and tagging as in DeleteImageTask.
                                final String imagePath = "https://www.marketly.example/images/" + imageNames[i].replace(".", "_th.");
                                final NetworkImageView imageView = new NetworkImageView(Ad_Edit_Page.this);

                                //assign layout parameter
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(240, 1000);
                                params.setMargins(15, 0, 0, 0); // (left, top, right, bottom)
                                imageView.setLayoutParams(params);

                                imageLoader = VolleySingleton.getInstance(getApplicationContext()).getImageLoader();
                                imageLoader.get(imagePath, ImageLoader.getImageListener(
                                        imageView, R.drawable.edit_camera_icon, R.drawable.edit_camera_icon));
                                imageView.setImageUrl(imagePath, imageLoader);
                                imageView.setTag(imageNames[i]);

                                //add imageView to Linear layout
                                multiImageHolder.addView(imageView);

                                //check mode here
                                if (imageCount==1) {

                                    selectionMode = 0;
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            String mImagePath = String.valueOf(imageView.getTag());
                                            showChangePhotoDialog(mImagePath);

                                        }
                                    });

                                }else if (imageCount>1) {

                                    // With several images, later taps delete, and a later picker
                                    // result only adds.
                                    selectionMode = 1;
                                    //define click listeners for delete option
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            String mImagePath = String.valueOf(imageView.getTag());
                                            showDeletePhotoDialog(mImagePath);

                                        }
                                    });
                                }
                            }
                        }else {
                            Toast.makeText(Ad_Edit_Page.this,"Your ad not updated with us",Toast.LENGTH_LONG).show();
                        }

                        // Example: with three paths in imagePaths and uploadIndex at 0, successive
                        // replies advance it to 1, 2 and 3. At 3 the test fails and the chain
                        // ends.
                        uploadIndex++;
                        if(uploadIndex<imagePaths.size()){
                            uploadImage(uploadIndex+"");
                        }

                    }else {
                        progressDialog.dismiss();
                        Toast.makeText(Ad_Edit_Page.this,"Server is not responding. Please try again after some time.",Toast.LENGTH_LONG).show();
                    }

                }catch (Exception ignored){
                }
            }

            @Override
            public void onFailure(Call<Responses> call, Throwable t) {
                // On a network failure or an unreadable reply the spinner closes and uploadIndex
                // stays put. The remaining paths wait until another picker result restarts the
                // chain at this index.
                progressDialog.dismiss();
                Toast.makeText(Ad_Edit_Page.this,"Server is not responding. Please try again after some time.",Toast.LENGTH_LONG).show();
            }
        });
    }

    /***
     * show chooser dialog
     */
    private void showAddPhotoDialog() {

        // Item labels are matched by their text in the click handler, so renaming one here needs
        // the same change there.
        final CharSequence[] items = {"Camera", "Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Camera")) {

                    // Full-size capture: the camera writes to imageUri, and onActivityResult later
                    // rebuilds the local path from that URI's last segment.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // Up to API 23 a file URI is used. From API 24, passing a file URI to another
                    // app throws, so newer versions use a FileProvider content URI.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                        imageUri = createFileUri(1);
                    else
                        imageUri = createContentUri(1);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                    // start the image capture Intent
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Request code 100 selects the camera branch of onActivityResult.
                    startActivityForResult(intent, 100);

                } else if (items[item].equals("Gallery")) {

                    // Custom multi-pick action. onActivityResult reads the chosen paths from its
                    // all_path string-array extra under request code 200.
                    Intent i = new Intent("luminous.ACTION_MULTIPLE_PICK");
                    startActivityForResult(i, 200);

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Handles the submit button. Both texts are trimmed, so a field holding only spaces counts as
     * empty.
     */
    private void onSubmitClicked(){
        String titleField_1 = titleField.getText().toString().trim();
        String descField=descriptionField.getText().toString().trim();

        // Goes straight to submission when both fields are empty, or when one is empty and the
        // other is longer than 10 characters. Every other mix goes through showMinLengthError,
        // which still submits when neither field has 1 to 9 characters. Net rule: a non-empty
        // title or description under 10 characters blocks the submit.
        if ((titleField_1.isEmpty() && descField.isEmpty()) ||
                (titleField_1.isEmpty() && descField.length()>10) ||
                (descField.isEmpty() && titleField_1.length()>10)) {

            mapCategoryToId();
        }else {

            showMinLengthError();
        }
    }

    /**
     * The title is checked first. With a 5-character title and a 3-character description, only the
     * title toast shows and the title field gets focus.
     */
    private void showMinLengthError(){

        String titleText_1 = titleField.getText().toString().trim();
        String descText_1  = descriptionField.getText().toString().trim();

        if (titleText_1.trim().length() < 10 && titleText_1.trim().length()>0) {
            Toast.makeText(this,"Minimum 10 characters required in ad title",Toast.LENGTH_LONG).show();
            titleField.requestFocus();
        }else if (descText_1.trim().length() < 10 && descText_1.trim().length()>0) {
            Toast.makeText(this,"Minimum 10 characters required in ad description",Toast.LENGTH_LONG).show();
            descriptionField.requestFocus();
        }else {
            mapCategoryToId();
        }
    }

    /**
     * Snapshots every form field into the instance fields that submitAdUpdate reads, then replaces
     * categoryName with the server's numeric id.
     */
    private void mapCategoryToId() {

        titleText = titleField.getText().toString().trim();
        descriptionText = descriptionField.getText().toString().trim();
        // trim also strips the two leading spaces that the currency and category dialogs put on
        // their entries. So "  INR" is sent as INR, and "  Art & Antiques" matches the comparisons
        // below.
        currencyText = currencyView.getText().toString().trim();
        priceText = priceField.getText().toString().trim();
        categoryName = categoryView.getText().toString().trim();
        addressText = addressField.getText().toString();

        final String categoryId;

        // Product Category maps to an empty id. This chain must stay the exact reverse of the one
        // in loadAdDetails. An empty label, as loadAdDetails leaves for an unknown id, falls to
        // the final else.
        if (categoryName.equals("Product Category")) {
            categoryId = "";
        } else if (categoryName.equals("Art & Antiques")) {
            categoryId = "9";
        } else if (categoryName.equals("Auto Accessories")) {
            categoryId = "10";
        } else if (categoryName.equals("Baby & Kids")) {
            categoryId = "11";
        } else if (categoryName.equals("Bags & Wallets")) {
            categoryId = "12";
        } else if (categoryName.equals("Books & Magazines")) {
            categoryId = "13";
        } else if (categoryName.equals("Cars & Trucks")) {
            categoryId = "1";
        } else if (categoryName.equals("Clothing & Shoes")) {
            categoryId = "3";
        } else if (categoryName.equals("Electronics & Computers")) {
            categoryId = "2";
        } else if (categoryName.equals("Furniture & Home Decor")) {
            categoryId = "4";
        } else if (categoryName.equals("Games & Toys")) {
            categoryId = "14";
        } else if (categoryName.equals("Jewelry & Beauty")) {
            categoryId = "15";
        } else if (categoryName.equals("Kitchen Appliances")) {
            categoryId = "5";
        } else if (categoryName.equals("Mobile Phones & Tablets")) {
            categoryId = "6";
        } else if (categoryName.equals("Motorbikes & Bicycles")) {
            categoryId = "16";
        } else if (categoryName.equals("Musical Instruments")) {
            categoryId = "17";
        } else if (categoryName.equals("Pets & Pet Care")) {
            categoryId = "18";
        } else if (categoryName.equals("Property & Real Estate")) {
            categoryId = "7";
        } else if (categoryName.equals("Sporting Gears")) {
            categoryId = "19";
        } else if (categoryName.equals("Tools & Machinery")) {
            categoryId = "20";
        } else if (categoryName.equals("Everything Else")) {
            categoryId = "8";
        } else {
            // An unrecognised label is submitted without conversion, so categoryName still holds
            // the label text itself.
            submitAdUpdate();
            return;
        }
        // From here categoryName holds an id: Cars & Trucks becomes 1. The local categoryId
        // shadows the field of the same name, which keeps the value loaded from the server.
        this.categoryName = categoryId;
        submitAdUpdate();
    }

    /**
     * Sends the snapshot taken by mapCategoryToId, so it must run only after that method has
     * filled the fields.
     */
    private void submitAdUpdate(){

        try {
            progressDialog = ProgressDialog.show(Ad_Edit_Page.this, null, null);
            ProgressBar progressBar = new ProgressBar(Ad_Edit_Page.this, null, android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), android.graphics.PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();

            ApiService service = ApiClient.getClient().create(ApiService.class);
            // An empty price is sent as 0; any other text goes as typed.
            priceValue = priceText.isEmpty() ?  "0" : priceText;

            // ad update with out image
            Call<Responses> resposeCall = service.updateAd(latitude, longitude, adId, titleText, currencyText, priceValue, descriptionText, categoryName, addressText);
            // The surrounding try covers only building and queuing the call. Exceptions thrown
            // inside these callbacks, which run later, are not caught by it.
            resposeCall.enqueue(new Callback<Responses>() {
                                    @Override
                                    public void onResponse(Call<Responses> call, Response<Responses> response) {
                                        Responses rbodyResponses = response.body();
                                        progressDialog.dismiss();
                                        String err = rbodyResponses != null ? rbodyResponses.getError() : null;
                                        String message = rbodyResponses != null ? rbodyResponses.getMessage() : null;

                                        // Success needs a body whose error field is anything but
                                        // the string true. The toast then shows the server's own
                                        // message.
                                        if(rbodyResponses != null && !err.equals("true")) {

                                            Toast toast1 = Toast.makeText(Ad_Edit_Page.this, message, Toast.LENGTH_LONG);
                                            toast1.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                                            toast1.show();
                                            // On success the user lands on My_Ads and this screen
                                            // is finished, so Back does not return to the edit
                                            // form.
                                            Intent intent = new Intent(Ad_Edit_Page.this, My_Ads.class);
                                            startActivity(intent);
                                            finish();

                                        }else {
                                            Toast.makeText(Ad_Edit_Page.this,"Your ad not updated with us",Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Responses> call, Throwable t) {
                                        progressDialog.dismiss();
                                        Toast.makeText(Ad_Edit_Page.this,"Your ad not updated with us",Toast.LENGTH_LONG).show();
                                    }
                                }
            );
        }catch (Exception e) {
            // Reached only if building or queuing the call throws; the spinner shown at the top is
            // closed here.
            progressDialog.dismiss();
            Toast.makeText(Ad_Edit_Page.this,"Your ad not updated with us",Toast.LENGTH_LONG).show();
        }
    }

    /** content uri of the capture image file*/
    public Uri createContentUri(int filePathName){

        // Wraps the capture file in a content URI through FileProvider. The authority string must
        // match a provider declared for the app, or getUriForFile throws.
        return FileProvider.getUriForFile(
                getApplicationContext(),
                "com.almelio",
                createImageFile(filePathName));
    }

    /** load ad data form api */

    public void loadAdDetails(){

        // A local dialog, separate from the progressDialog field, so the upload and submit code
        // cannot dismiss it and this load cannot dismiss theirs.
        final ProgressDialog progressDialog = ProgressDialog.show(Ad_Edit_Page.this, null, null);
        ProgressBar progressBar = new ProgressBar(Ad_Edit_Page.this, null, android.R.attr.progressBarStyle);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), android.graphics.PorterDuff.Mode.SRC_IN);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(progressBar);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // POST with the ad id in the query string and no body; the reply is the ad's JSON object.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://www.marketly.example/edit_ad.php?ad="+adId , null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj){

                        // The spinner closes before parsing. A missing key below throws, the catch
                        // ignores it, and every field after that key stays unset with no message:
                        // a missing address, for example, also leaves currency, price and images
                        // empty.
                        progressDialog.dismiss();

                        try {

                            // Keeps the raw id in the categoryId field. The chain below is the
                            // reverse of mapCategoryToId, and both must list the same pairs.
                            categoryId = obj.getString("category");
                            String categoryName;

                            if (categoryId.equals("9")) {
                                categoryName = "Art & Antiques";
                            }else if (categoryId.equals("10")) {
                                categoryName = "Auto Accessories";
                            }else if (categoryId.equals("11")) {
                                categoryName = "Baby & Kids";
                            }else if (categoryId.equals("12")) {
                                categoryName = "Bags & Wallets";
                            }else if (categoryId.equals("13")) {
                                categoryName = "Books & Magazines";
                            }else if (categoryId.equals("1")) {
                                categoryName = "Cars & Trucks";
                            }else if (categoryId.equals("3")) {
                                categoryName = "Clothing & Shoes";
                            }else if (categoryId.equals("2")) {
                                categoryName = "Electronics & Computers";
                            }else if (categoryId.equals("4")) {
                                categoryName = "Furniture & Home Decor";
                            }else if (categoryId.equals("14")) {
                                categoryName = "Games & Toys";
                            }else if (categoryId.equals("15")) {
                                categoryName = "Jewelry & Beauty";
                            }else if (categoryId.equals("5")) {
                                categoryName = "Kitchen Appliances";
                            }else if (categoryId.equals("6")) {
                                categoryName = "Mobile Phones & Tablets";
                            }else if (categoryId.equals("16")) {
                                categoryName = "Motorbikes & Bicycles";
                            }else if (categoryId.equals("17")) {
                                categoryName = "Musical Instruments";
                            }else if (categoryId.equals("18")) {
                                categoryName = "Pets & Pet Care";
                            }else if (categoryId.equals("7")) {
                                categoryName = "Property & Real Estate";
                            }else if (categoryId.equals("19")) {
                                categoryName = "Sporting Gears";
                            }else if (categoryId.equals("20")) {
                                categoryName = "Tools & Machinery";
                            }else if (categoryId.equals("8")) {
                                categoryName = "Everything Else";
                            }else {
                                // For an unknown id the label is cleared, and a later submit sends
                                // an empty category string.
                                categoryName = null;
                            }

                            categoryView.setText(categoryName);

                            adTitle = obj.getString("title");

                            // getString returns a JSON null as the text null, so that text is
                            // skipped instead of shown.
                            if(!adTitle.equals("null")){
                                titleField.setText( adTitle );

                            }

                            adDescription = obj.getString("desc");


                            if(!adDescription.equals("null")){
                                descriptionField.setText( adDescription );
                            }

                            latitude = obj.getString("location_lat");
                            longitude = obj.getString("location_long");

                            // Coordinates of 0.0 or unknown (in any case) are replaced by the
                            // device location when one is available. Otherwise those values are
                            // kept and sent back on submit.
                            if (latitude.equals("0.0") || longitude.equals("0.0") || latitude.equalsIgnoreCase("unknown") || longitude.equalsIgnoreCase("unknown")) {
                                updateLocation();
                            }

                            adAddress = obj.getString("address");

                            // Unknown, in any letter case, blanks the field.
                            if (adAddress.equalsIgnoreCase("Unknown")) {

                                addressField.setText("");
                            } else {

                                // Only the part before the first /- is shown and later submitted,
                                // so A/-B becomes A. A value without /- stays whole.
                                String[] responseSplit = adAddress.split("/-");
                                adAddress = responseSplit[0];


                                if (!adAddress.equals("null")) {
                                    addressField.setText(adAddress);
                                }

                            }

                            // Currency and price are shown exactly as received; the currency lacks
                            // the dialog's padding, which makes no difference once mapCategoryToId
                            // trims it.
                            adCurrency = obj.getString("currency");
                            currencyView.setText(adCurrency);


                            adPrice = obj.getString("price");
                            priceField.setText(adPrice);


                            // Img_count decides the tap behaviour of every thumbnail built below.
                            imageCount = obj.getInt("Img_count");
                            imageNames = obj.getString("img_name");
                            // This local array shadows the String field imageNames, hence the
                            // explicit Ad_Edit_Page.this on the right.
                            final String[] imageNames = Ad_Edit_Page.this.imageNames.split(",");//single/multi both split

                            //multiple images adding dynamically into Linear layout

                            multiImageHolder.removeAllViews();

                            for(int i =0; i< imageNames.length; i++) {

                                final String imagePath = "https://www.marketly.example/images/" + imageNames[i].replace(".", "_th.");
                                final NetworkImageView imageView = new NetworkImageView(Ad_Edit_Page.this);

                                //assign layout parameter
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(240, 1000);
                                params.setMargins(15, 0, 0, 0); // (left, top, right, bottom)
                                imageView.setLayoutParams(params);

                                imageLoader = VolleySingleton.getInstance(getApplicationContext()).getImageLoader();
                                imageLoader.get(imagePath, ImageLoader.getImageListener(
                                        imageView, R.drawable.edit_camera_icon, R.drawable.edit_camera_icon));
                                imageView.setImageUrl(imagePath, imageLoader);
                                imageView.setTag(imageNames[i]);

                                //add imageView to Linear layout
                                multiImageHolder.addView(imageView);

                                //check mode here
                                if (imageCount==1) {

                                    // Same single-image rule as in the reply handlers; the tapped
                                    // name is stored before the dialog opens.
                                    selectionMode = 0;
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            final String mImagePath = String.valueOf(imageView.getTag());
                                            selectedImage = mImagePath;
                                            showChangePhotoDialog(mImagePath);

                                        }
                                    });

                                }else if (imageCount>1) {

                                    selectionMode = 1;
                                    //define click listeners for delete option
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            final String mImagePath = String.valueOf(imageView.getTag());
                                            showDeletePhotoDialog(mImagePath);

                                        }
                                    });
                                }
                            }

                        } catch (Exception e) {

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load leaves the form empty; only a debug log records the error.
                progressDialog.dismiss();
                VolleyLog.d("Home_Listing", "Error: " + error.getMessage());
            }
        });

        // VolleySingleton2 is constructed on first use with the application context, and its
        // instance then receives the request.
        if (VolleySingleton2.getInstance() == null){
            new VolleySingleton2(getApplicationContext());
        }
        VolleySingleton2.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * File-scheme URI, used for API 23 and below, where the camera app may be handed a file path
     * directly.
     */
    public Uri createFileUri(int filePathName){
        return Uri.fromFile(createImageFile(filePathName));
    }

    /***
     *request camera permissions
     */

    private final int REQUEST_TAKE_PICTURE = 10;
    /**
     * Shows the photo chooser at once and returns true when it can. Otherwise it asks for the
     * permissions and returns false, leaving the chooser to onRequestPermissionsResult. Callers
     * ignore the return value.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean requestCameraPermissions() {

        //below android 6.0 camera permission does not required
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // From API 23 these permissions are granted at run time, so camera and storage-read
            // access are checked on every call.
            int hasCameraPermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int hasReadStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED &&
                     hasReadStoragePermission  == PackageManager.PERMISSION_GRANTED) {


                showAddPhotoDialog();
                return true;
            }

            // Both branches below build the same list: camera, storage-write and storage-read
            // permissions.
            List<String> permissions1 = new ArrayList<String>();

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                permissions1 = new ArrayList<String>();
                permissions1.add(Manifest.permission.CAMERA);
                permissions1.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions1.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            } else {
                permissions1 = new ArrayList<String>();
                permissions1.add(Manifest.permission.CAMERA);
                permissions1.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions1.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Request code REQUEST_TAKE_PICTURE (10) routes the answer to the matching case of
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                    this,
                    permissions1.toArray(new String[permissions1.size()]),
                    REQUEST_TAKE_PICTURE
            );

            return false;
        }

        // Below API 23 permissions are granted at install time, so the chooser opens directly.
        showAddPhotoDialog();
        return true;
    }

    /**
     * Page Handler
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Request codes 100 and 200 come from showAddPhotoDialog; other codes are ignored.
        super.onActivityResult(requestCode, resultCode, intent);

        //getting image capture         ----------------------------------------------------------------------

        if (requestCode == 100) {

            if (resultCode == RESULT_OK) {

                try {
                    // The path comes from the URI created before the camera launched.
                    // onRestoreInstanceState brings it back if the activity was recreated while
                    // the camera app was in front. Without that, imageUri would be null here and
                    // the catch would show the failure toast. Above API 23 it is a FileProvider
                    // URI, whose path is not the file's, so the file is found by its name.
                    imagePath = new File(new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), ".MarketlyImages"), imageUri.getLastPathSegment()).getPath();
                    // The path is appended to imagePaths and the chain resumes at uploadIndex. It
                    // uploads this photo, plus any earlier paths that were never sent, first.
                    ArrayList<String> imageArray = new ArrayList<String>();
                    imageArray.add(imagePath);


                    for (int i=0; i<imageArray.size(); i++){
                        imagePaths.add(imageArray.get(i).toString());
                    }
                    uploadImage("" + uploadIndex);

                    //old pic delete
                    if(selectionMode == 0) {
                        // Change mode: the old image named in selectedImage is deleted right after
                        // the replacement upload is queued. The two requests run in parallel, and
                        // whichever reply rebuilds the strip last decides what is shown.
                        new DeleteImageTask().execute();
                    }
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
                }

            }else if (resultCode == RESULT_CANCELED) {

                Toast.makeText(getApplicationContext(), "cancelled image capture", Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        }
        //getting image from gallery                  ------------------------------------------------------------------------

        else if (requestCode == 200 && resultCode == RESULT_OK) {
            try {
                // A missing extra makes Arrays.asList fail on null; that lands in the catch and
                // shows the failure toast.
                String[] all_path = intent.getStringArrayExtra("all_path");

                ArrayList<String> imageArray = new ArrayList<String>(Arrays.asList(all_path));

                for (int i=0; i<imageArray.size(); i++){
                    imagePaths.add(imageArray.get(i).toString());
                }
                // All picked paths are queued, and uploads go one by one starting at uploadIndex.
                uploadImage("" + uploadIndex);

                //old pic delete
                if(selectionMode == 0) {
                    // Same delete-after-replace step as the camera branch, for when the gallery
                    // was opened through Change.
                    new DeleteImageTask().execute();
                }

            }catch (Exception e){
                Toast.makeText(getApplicationContext(), "Sorry! Failed to get image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before the findViewById lookups below, which search the
        // inflated layout.
        setContentView(R.layout.ae);

        ApplicationSingleton application = (ApplicationSingleton) getApplication();
        // Sends a screen-view hit through the analytics tracker held by the application object.
        Tracker mTracker = application.getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Ad_Edit_Page");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        mTracker.enableAdvertisingIdCollection(true); //For Audience Demographics and Interests

        backButton=(ImageView)findViewById(R.id.a_01_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        imageHolder = (LinearLayout) findViewById(R.id.ll_multi_img_holder);
        multiImageHolder = (LinearLayout) findViewById(R.id.ll_multi_img_holder1);
        cameraIcon = (FrameLayout) findViewById(R.id.camera_ico1);
        submitButton = (Button) findViewById(R.id.btn_submit);
        addImageView = (ImageView) findViewById(R.id.iv_multi_img2);

        currencyView = (TextView) findViewById(R.id.spinner1);
        priceField = (EditText) findViewById(R.id.selling_price);
        titleField = (EditText) findViewById(R.id.title);

        //get ad id from the intent
        Intent intent = getIntent();

        if (filePath != null){
            filePath = intent.getStringExtra("filePath");
        }
        // The ad to edit. loadAdDetails, the uploads, the deletes and the submit all send this
        // value.
        adId = intent.getStringExtra("ad_id");

        // The request is only queued here. Its reply handler fills descriptionField, addressField
        // and categoryView, which are assigned further down in onCreate, and may call
        // updateLocation, which needs locationHelper from the next line.
        loadAdDetails();
        locationHelper = new GpsTracker(this);


        //-------------------------------------------on click listeners------------------------------------------------------//



        /** add multiple images to button click */

        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Add mode: selectionMode 1 makes the picker result only add images, never delete
                // the tapped one.
                selectionMode =1;
                photoState = "fulfilled";
                requestCameraPermissions();
            }
        });


        /** get title text input field data and show length of string in edit field */

        titleField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                TextView count_1 = (TextView) findViewById(R.id.titlecount);
                TextView count_2 = (TextView) findViewById(R.id.titlecount1);
                TextView error = (TextView) findViewById(R.id.titleerror);

                // Counter text: 7 characters gives 7/100. The leading 0 + makes the length an int
                // sum before string concatenation starts.
                if (s.length()>0 && s.length()<=100) {
                    count_1.setText(0 + s.length() + "" + "/100");
                }

                // Three states. At 10 or more characters the second counter shows and the error
                // clears; at 0 both counters hide; at 1 to 9 the first counter shows with the
                // error text. Clearing the field leaves an earlier error text until focus leaves,
                // when titleFocusListener clears it.
                if(titleField.getText().toString().length() >=10){

                    error.setText("");
                    count_2.setVisibility(View.VISIBLE);
                    count_1.setVisibility(View.GONE);
                    count_2.setText(0 + s.length() + "" + "/100");

                }else if (titleField.getText().toString().length() ==0){

                    count_2.setVisibility(View.GONE);
                    count_1.setVisibility(View.GONE);

                }else {
                    count_2.setVisibility(View.GONE);
                    count_1.setVisibility(View.VISIBLE);
                    count_1.setText(0 + s.length() + "" + "/100");
                    error.setText("Min 10 characters required");
                }
            }
        });

        // Re-checks the length when the title loses focus.
        titleField.setOnFocusChangeListener(titleFocusListener);

        descriptionField = (EditText) findViewById(R.id.desc);
        addressField = (EditText) findViewById(R.id.fullAddress);

        /** get description text input field data and show length of string in edit field */

        descriptionField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                TextView deCount_1 = (TextView) findViewById(R.id.desccount);
                TextView deCount_2 = (TextView) findViewById(R.id.desccount1);
                TextView error = (TextView) findViewById(R.id.descerror);

                // Unlike the title counter, this one also updates at length 0, writing 0/1600
                // although both counters are hidden then.
                if (s.length()<=1600) {
                    deCount_1.setText(0 + s.length() + "" + "/1600");
                }

                // Same three states as the title, on a 1600-character scale.
                if(descriptionField.getText().toString().length() >=10){

                    error.setText("");
                    deCount_2.setVisibility(View.VISIBLE);
                    deCount_1.setVisibility(View.GONE);
                    deCount_2.setText(0 + s.length() + "" + "/1600");

                }else if (descriptionField.getText().toString().length() ==0){

                    deCount_2.setVisibility(View.GONE);
                    deCount_1.setVisibility(View.GONE);

                }else{
                    error.setText("Min 10 characters required");
                    deCount_2.setVisibility(View.GONE);
                    deCount_1.setVisibility(View.VISIBLE);
                    deCount_1.setText(0 + s.length() + "" + "/1600");
                }
            }
        });

        descriptionField.setOnFocusChangeListener(descriptionFocusListener);

        /** select category in alert dialog  on click */

        categoryView = (TextView) findViewById(R.id.spinner2);
        // The dialog lists the padded names. The chosen text, spaces included, is put on
        // categoryView and trimmed only in mapCategoryToId.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(Ad_Edit_Page.this,
                android.R.layout.simple_spinner_dropdown_item, categoryNames);

        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Ad_Edit_Page.this);

                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String strName = categoryNames[which].toString();
                        categoryView.setText(strName);
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        /** select Currency in alert dialog  on click*/

        final ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>(Ad_Edit_Page.this,
                android.R.layout.simple_spinner_dropdown_item, currencyCodes);

        // Same pattern for currency: the padded code is shown, and trimmed on submit.
        currencyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Ad_Edit_Page.this);

                builder.setAdapter(currencyAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String strName = currencyCodes[which].toString();
                        currencyView.setText(strName);
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        /** update data on submit  click*/

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation, category mapping and the update request all start from here.
                onSubmitClicked();

            }
        });
    }

    // Camera permission callback
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_TAKE_PICTURE: {


                // Counts as granted only if every entry is granted. An empty grantResults, as
                // after an interrupted request, counts as denied.
                boolean permissionResult = false;
                for(int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED)
                        permissionResult = true;
                    else {
                        permissionResult = false;
                        break;
                    }
                }

                //permission granted

                if (permissionResult == true) {
                    // All granted: open the chooser that the permission request was holding back.
                    showAddPhotoDialog();
                    return;
                }

                //permission denied, show alerts
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {

                    //permission denied, ask again
                    android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
                    // Reached while the system still allows asking. OK re-runs
                    // requestCameraPermissions, which opens the chooser if access was granted
                    // meanwhile or requests it again.
                    alert.setMessage("Marketly need to access your Camera & Storage to continue");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            requestCameraPermissions();
                        }
                    });

                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alert.show();

                } else {

                    //dont ask again pressed, open settings
                    android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
                    // Once the system no longer shows the prompt for any of the three permissions,
                    // the app's settings page is the only way to grant them.
                    alert.setMessage("Marketly need to access your Camera & Storage to continue");

                    alert.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            // put user to App detail settings
                            Intent intent = new Intent();
                            intent.setAction(
                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A package: URI carrying this app's package name opens its details
                            // screen in system settings.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                }
            }
        }
    }

    /**
     * to maintain image file path when activity is destroyed
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Restores the capture URI saved in onSaveInstanceState; the key must stay file_uri in
        // both places. Only this value survives recreation: imagePaths, uploadIndex, selectionMode
        // and selectedImage start over.
        super.onRestoreInstanceState(savedInstanceState);

        // Restore value of members from saved state
        imageUri = savedInstanceState.getParcelable("file_uri");
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Called before the activity may be destroyed while the camera app is in front.
        super.onSaveInstanceState(outState);

        // Save the capture image uri
        outState.putParcelable("file_uri", imageUri);
    }

    /**
     * show title error on focus change
     */
    private View.OnFocusChangeListener titleFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean b) {
            // Runs only on focus loss: 1 to 9 characters shows the error, and any other length
            // clears it.
            if (!b) {

                TextView error = (TextView) findViewById(R.id.titleerror);
                String editPriceValue = titleField.getText().toString();

                if(editPriceValue.length() < 10 && editPriceValue.length() >0) {

                    error.setText("Min 10 characters required");

                } else if(editPriceValue.length() >=10 ){

                    error.setText("");
                } else {
                    error.setText("");

                }
            }
        }
    };

    /**
     * show description error on focus change
     */
    private View.OnFocusChangeListener descriptionFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean b) {
            // Same rule for the description on focus loss.
            if (!b) {

                TextView error = (TextView) findViewById(R.id.descerror);
                String editPriceValue = descriptionField.getText().toString();

                if(editPriceValue.length() < 10 && editPriceValue.length() >0) {

                    error.setText("Min 10 characters required");

                } else if(editPriceValue.length() >=10 ){

                    error.setText("");
                } else {
                    error.setText("");

                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Reports activity starts to the analytics library, paired with the stop report in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
