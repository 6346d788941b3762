/*
 * Runs the screen where the user adds optional details to an ad received from the previous screen:
 * more photos, a location, a title, a price, a description and a category. Photos from the camera
 * or from a multi-pick gallery are queued in allImagesString and sent one at a time through
 * Retrofit. Each upload response redraws the thumbnail strip, while DeleteImageTask removes an
 * image with a plain multipart HTTP post. The location comes from the saved UserAccount session or
 * from a Places autocomplete pick that is reverse-geocoded, and uploadAdInfo sends it with the ad
 * id and email. Submitting checks the title and description lengths, maps the category label to a
 * numeric code, sends the text fields and opens My_Ads. adId, selectedImage, imageIndex and
 * multiImageMode are shared by the upload, delete, dialog and result paths.
 */
package com.almelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.almelio.POJO.Responses;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import id.zelory.compressor.Compressor;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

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

/**
 * Screen state lives in fields because the dialogs, network callbacks and activity results that
 * drive the flow run at different times and only meet through these fields.
 */
public class Posting_Optional_Page extends Activity {
    String userId; // This is used to store the user ID of the current user.
    public static final String TAG = Posting_Optional_Page.class.getSimpleName(); // Simple name of the current class, i.e. Posting_Optional_Page, is stored in TAG.
    ConnectivityChecker connectivityChecker; // This is used for checking if there is internet Connectivity.
    TextView saveLink, skipLink,currencyView, categoryView;
    EditText titleField,  priceField, descriptionField; //This is used for the different fields in the page like title of the ad, price, description, etc.
    FrameLayout cameraIcon; // Camera icon container.
    LinearLayout imageContainer, locationLayout, imageHolder;
    ImageView editIcon, firstImageView,  backButton;
    Button submitButton; // This is used for submit button.
    /**
     * adId comes from the launching intent and identifies the ad on every upload, delete and
     * submit call; imageName is the first image's file name from the same intent. The Query fields
     * hold geocoded names with spaces turned into %20 for the location URL. locationRequired is
     * "yes" or "no"; loadLocationState sets it and validateAndSubmit reads it.
     */
    String imageName = "", adId = "",email,locationRequired,title, description, currency,
            price,category,longitude,cityQuery,sublocalityQuery,stateQuery,countryQuery,postalCode,country = "";
    /**
     * Plain location values sent by uploadAdInfo, filled either from the saved session in
     * loadLocationState or from a place pick in onActivityResult; pincodeValue is the postal code
     * after uploadAdInfo has normalised it.
     */
    private String latitude, fullAddress, address1, locality, city, state, pincode, pincodeValue;
    /**
     * File name of the image that the last change or delete dialog was opened for; DeleteImageTask
     * reads this field as the image to delete.
     */
    String selectedImage;
    String imagePath = null; // This is used for storing the image path or image name.
    /**
     * Position in allImagesString of the next path to upload. It only grows, by one after each
     * upload response that has a body, and is never reset, so a batch appended to the list starts
     * right after the images already sent.
     */
    int imageIndex = 0;
    /**
     * 0 while the ad shows a single image and 1 once it has more or the user chose to add one. In
     * mode 0 a new photo replaces the selected image, so onActivityResult also runs
     * DeleteImageTask.
     */
    public int multiImageMode = 0;
    EditText locationField;
    double longitudeValue, latitudeValue;
    private ImageLoader imageLoader;
    Tracker analyticsTracker;
    /**
     * Image count reported by the last upload or delete response; it decides whether tapping a
     * thumbnail offers Change (exactly one image) or Delete (more than one).
     */
    int imageCount;
    /**
     * Price as sent to the server, currency and amount joined by a hyphen, built in
     * submitOptionalAd.
     */
    String currencyCombined;

    //This is used for Multipart request
    MultipartBody.Part fileToUploadMultipart;
    /**
     * Text parts for the multipart calls, rebuilt on each call: imageAdId_mer goes with each
     * image, the others carry the location fields, ad id and email in uploadAdInfo.
     */
    public RequestBody imageAdId_mer, lat, lon, adId_mer, address1_mer, locality_mer, country_co, postcode, city_mer, state_mer, email_mer, formatted_address_s;

    /**
     * The file actually uploaded for the current index, which is the compressed copy or, when
     * compression fails, the original.
     */
    private File imageFile;
    /**
     * Where the camera app writes the photo. onSaveInstanceState keeps it across recreation
     * because onActivityResult needs it to find the captured file.
     */
    public Uri fileUri;
    /**
     * Paths of every image captured or picked on this screen, in upload order; entries are only
     * appended, never removed.
     */
    public ArrayList<String> allImagesString = new ArrayList<>();

    /**
     * Labels shown in the category picker. The two leading spaces are padding that submitAdDetails
     * trims off before it matches each label to its server code.
     */
    private String[] choicesProductCategory = {"  Art & Antiques", "  Auto Accessories", "  Baby & Kids", "  Bags & Wallets",
            "  Books & Magazines", "  Cars & Trucks", "  Clothing & Shoes", "  Electronics & Computers", "  Furniture & Home Decor",
            "  Games & Toys", "  Jewelry & Beauty", "  Kitchen Appliances", "  Mobile Phones & Tablets", "  Motorbikes & Bicycles",
            "  Musical Instruments", "  Pets & Pet Care", "  Property & Real Estate", "  Sporting Gears", "  Tools & Machinery",
            "  Everything Else"};

    /**
     * Currency labels for the currency picker, padded the same way and trimmed on submit.
     */
    private String[] choicesCurrency = {"  INR", "  USD", "  EUR"};
    /**
     * Session object that loadLocationState asks for the saved location and its address parts.
     */
    private UserAccount locationSession;
    /**
     * Request code 11 separates the place-picker result from the camera (100) and gallery (200)
     * results in onActivityResult.
     */
    int placeRequestCode = 11;
    /**
     * Shared by uploadImageAt and submitOptionalAd; each call replaces it with a new dialog, and
     * the callbacks dismiss whichever one is current.
     */
    ProgressDialog progressDialog;
    String pendingAction = null;

    /**
     * The title is checked only when the field loses focus, so typing is not interrupted. An empty
     * title also counts as under 10 characters: 7 characters show the message and 10 clear it.
     */
    private View.OnFocusChangeListener titleFocusChangeListener=new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if(!hasFocus) {
                TextView errorTextView= (TextView)findViewById(R.id.titleerror);
                String title=titleField.getText().toString();
                int len=title.length();
                if(len<10)
                {
                    errorTextView.setText("Min 10 characters required");
                }
                else{
                    errorTextView.setText("");
                }
            }
        }
    };
    /**
     * Same rule as the title listener, applied to the description text and its own error view.
     */
    private View.OnFocusChangeListener descFocusChangeListener=new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if(!hasFocus) {
                TextView errorTextView= (TextView)findViewById(R.id.descerror);
                String title=descriptionField.getText().toString();
                int len=title.length();
                if(len<10)
                {
                    errorTextView.setText("Min 10 characters required");
                }
                else{
                    errorTextView.setText("");
                }
            }
        }
    };


    /**
     * The camera app may run while this activity is destroyed, so the capture URI is saved and
     * comes back with the recreated instance.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs before a pending camera result is delivered, so onActivityResult sees the
        // restored fileUri and not null.
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    /*This is used for uploading image using multipart request to the server.*/
    private void uploadImageAt(String index) {
        try
        {
            // The index arrives as text and is parsed back to int; the recursive call below passes
            // imageIndex the same way.
            final int i = Integer.parseInt(index);

            /*This is used for showing the progress dialog on a transparent background.*/
            progressDialog = ProgressDialog.show(this, null, null);
            ProgressBar mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
            // Tints the spinner; the dialog window below is made transparent so that only the
            // spinner shows over the screen.
            mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(mProgressBar);
            // Back cannot dismiss the dialog. The only ways out are the callbacks below and the
            // outer catch.
            progressDialog.setCancelable(false);
            progressDialog.show();

            /*This is used for creating the object of ApiService interface.*/
            ApiService service1 = ApiClient.getClient().create(ApiService.class);

            /*This is used for creating ImageFile from the given file.*/
            final File imageFileMutliParent = new File(allImagesString.get(i));// image file path

            /*This is used for compressing the above image file.*/
            try {
                // If compression throws, the original file is uploaded uncompressed.
                imageFile = new Compressor(this).compressToFile(imageFileMutliParent);
            }
            catch (Exception e) {
                imageFile = imageFileMutliParent;
            }

            /*This is used for creating the request body using imageFile object.*/
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
            // The file goes in the "image" form part under its own name, next to the ad id text
            // part.
            fileToUploadMultipart = MultipartBody.Part.createFormData("image", imageFile.getName(), requestFile);
            if (adId!=null)
                imageAdId_mer = RequestBody.create(MediaType.parse("text/plain"), adId);

            /*This is used for uploading the multipart request.*/
            service1.uploadImage(imageAdId_mer, fileToUploadMultipart).enqueue(new Callback<Responses>() {
                /*onFailure gets called when the call gets failed.*/
                @Override
                public void onFailure(Call<Responses> call, Throwable t) {
                    // A failed request ends the batch. imageIndex is not advanced, so the next
                    // capture or pick starts by resending this same path.
                    progressDialog.dismiss();
                    Toast.makeText(Posting_Optional_Page.this,"Server is not responding. Please try again after some time.",Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Call<Responses> call, Response<Responses> response) {
                    // A null body, as for an unsuccessful HTTP status, goes to the else branch
                    // below, which also stops the batch without advancing the index.
                    Responses attachmentResponse = response.body();
                    try{
                        if (attachmentResponse != null) {
                            progressDialog.dismiss();

                            String err = attachmentResponse.getError();
                            // Throws if the count is missing or not a number. The empty catch then
                            // swallows it after the spinner is already gone, and the batch stops
                            // there.
                            imageCount = Integer.parseInt(attachmentResponse.getImg_count());
                            String img_name=attachmentResponse.getAll_image_name();
                            // The server returns every image name of the ad as one comma-separated
                            // string; for example "a.jpg,b.jpg" becomes two thumbnails.
                            String[] separate=img_name.split(",");

                            if(!err.equals("true"))
                            {
                                // The strip is cleared first because the response lists every
                                // image of the ad, not just the new one; otherwise older
                                // thumbnails would show twice.
                                imageContainer.removeAllViews();
                                for(int k=0;k<separate.length;k++) {
                                    // The thumbnail name is made by putting _th before every dot:
                                    // "a.jpg" gives "a_th.jpg", and a name with two dots gets _th
                                    // twice.
                                    String Image_url = "https://www.marketplace.example/images/" + separate[k].replace(".", "_th.");

                                    final NetworkImageView networkImageView = new NetworkImageView(Posting_Optional_Page.this);
                                    // Each thumbnail gets a fixed box of 240 by 1000 pixels with a
                                    // 15 pixel left margin between neighbours.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(240, 1000);
                                    layoutParams.setMargins(15, 0, 0, 0);
                                    networkImageView.setLayoutParams(layoutParams);

                                    imageLoader = VolleySingleton.getInstance(getApplicationContext()).getImageLoader();
                                    int defaultImage = com.almelio.R.drawable.edit_camera_icon;
                                    // The listener shows the camera icon while loading and on
                                    // error. setImageUrl then binds the view to the same URL so
                                    // the bitmap stays with this view.
                                    imageLoader.get(Image_url, ImageLoader.getImageListener(networkImageView, defaultImage, defaultImage));
                                    networkImageView.setImageUrl(Image_url, imageLoader);
                                    // The tag holds the full-size name, not the thumbnail name;
                                    // the change and delete dialogs pass it on as the image to act
                                    // on.
                                    networkImageView.setTag(separate[k]);

                                    imageContainer.addView(networkImageView);

                                    // With exactly one image a tap offers Change; with more than
                                    // one a tap offers Delete. A count of 0 gives neither branch,
                                    // so the thumbnails get no tap action and multiImageMode keeps
                                    // its value.
                                    if (imageCount==1){
                                        multiImageMode=0;
                                        networkImageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String imgdel = String.valueOf(networkImageView.getTag());
                                                showChangeDialog(imgdel);
                                            }
                                        });
                                    }
                                    /*To handle the click listener when multi images are uploaded.*/
                                    else if (imageCount>1)
                                    {
                                        multiImageMode=1;
                                        networkImageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String imgdel = String.valueOf(networkImageView.getTag());
                                                showDeleteDialog(imgdel);
                                            }
                                        });
                                    }
                                }
                            }
                            else
                            {
                                Toast.makeText(Posting_Optional_Page.this, "Your ad not updated with us", Toast.LENGTH_LONG).show();
                            }


                            // Advances after any response that has a body, whatever its error
                            // flag. If paths remain, the next upload starts from this callback, so
                            // requests never overlap. With three paths queued at index 0, the
                            // responses for 0 and 1 start 1 and 2, and the response for 2 stops
                            // with imageIndex at 3.
                            imageIndex++;
                            if (imageIndex < allImagesString.size()) {
                                uploadImageAt(imageIndex + ""); /*This code increments the index and calls the function recursively*/
                            }
                        }
                        else{
                            progressDialog.dismiss();

                            Toast.makeText(Posting_Optional_Page.this,"Server is not responding. Please try again after some time.",Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e )
                    {
                    }

                }
            });
        }
        catch (Exception e) {
            // Reached when setup throws before the request is queued, for example on a bad index;
            // no request was sent.
            progressDialog.dismiss();
            Toast.makeText(this,"Server is not responding. Please try again after some time.",Toast.LENGTH_LONG).show();
        }
    }

    //Handling Places autocomplete intent
    private void openPlaceAutocomplete() {
        // Opens the Places autocomplete overlay. The chosen place comes back in onActivityResult
        // under placeRequestCode.
        try {
            AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder().setTypeFilter(4)
                    .build();

            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                            .setFilter(autocompleteFilter).build(Posting_Optional_Page.this);
            // Start the Intent by requesting a result, identified by a request code.
            startActivityForResult(intent,placeRequestCode);
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play Services is either not installed or not up to date. Prompt
            // the user to correct the issue.
            GoogleApiAvailability.getInstance().getErrorDialog(this, e.getConnectionStatusCode(),
                    0 /* requestCode */).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates that Google Play Services is not available and the problem is not easily
            // resolvable.
            String message = "Google Play Services is not available: " +
                    GoogleApiAvailability.getInstance().getErrorString(e.errorCode);
            // In both Play Services failure cases no picker opens, and the location field keeps
            // its current text.
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    //This is used when the user taps an uploaded image while several images exist, it provides the option of deleting the image.
    private void showDeleteDialog(final String imagename) {

        // DeleteImageTask takes no parameter and reads this field, so it must be set before the
        // task can run.
        selectedImage = imagename;

        final CharSequence[] options = {"Delete", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Delete")) {
                    // The task deletes selectedImage on the server and redraws the strip from the
                    // server's answer.
                    new DeleteImageTask().execute();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }

    public Uri getFileUri(int type){
        return Uri.fromFile(createImageFile(type));
    }

    private static File createImageFile(int type) {

        // The capture folder is a hidden directory under the public Pictures directory, and it is
        // created on first use.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), ".NearmeImages");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                // If the folder cannot be made there is no file, and the caller gets null.
                return null;
            }
        }

        // The name is IMG_ plus the current time to the second plus .jpg, so two captures in the
        // same second map to the same path. Only the path is built here; the camera app writes the
        // file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        // Only type 1 gives a file; any other type returns null.
        if (type == 1) {
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
            return mediaFile;
        }
        else
            return null;

    }

    public Uri getProviderUri(int type) {
        return FileProvider.getUriForFile(getApplicationContext(),
                "com.almelio", createImageFile(type));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are sorted by request code: 11 for the place picker, 100 for the camera and 200
        // for the multi-image gallery. Camera and gallery results append paths to allImagesString
        // and resume uploading at imageIndex.
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == placeRequestCode) {
            if (resultCode == RESULT_OK) {
                // Get the user's selected place from the Intent.
                Place place = PlaceAutocomplete.getPlace(this, data);
                // LatLng prints as "lat/lng: (lat,lng)". Removing the brackets and the prefix
                // leaves, for example, " 12.5,77.25", which splits into " 12.5" and "77.25".
                String latlong=String.valueOf(place.getLatLng());
                latlong = latlong.replace("(", "");
                latlong = latlong.replace(")", "");
                latlong = latlong.replace("lat/lng:", "");
                String arr[]=latlong.split(",");

                // parseDouble ignores the leading space, but the latitude string stored below
                // keeps it and is sent that way by uploadAdInfo.
                latitudeValue = Double.parseDouble(arr[0]);
                longitudeValue = Double.parseDouble(arr[1]);

                latitude=arr[0];
                longitude=arr[1];

                // The point is reverse-geocoded in English so the address parts and the location
                // URL use English names.
                Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
                try {
                    List<Address> addresses = geocoder.getFromLocation(latitudeValue, longitudeValue, 1);
                    // Only null is checked. An empty list makes get(0) throw, and a null locality,
                    // state, country or sub-locality throws at its replace call. All these cases
                    // drop to the catch, which falls back to the place's own address and name.
                    if (addresses != null) {

                        cityQuery = addresses.get(0).getLocality();
                        city=cityQuery;
                        // The %20 form is used only in the saveLocationToServer URL; the plain
                        // copy goes to uploadAdInfo.
                        cityQuery = cityQuery.replace(" ", "%20");

                        postalCode = addresses.get(0).getPostalCode();
                        pincode=postalCode;

                        stateQuery = addresses.get(0).getAdminArea();
                        state=stateQuery;
                        stateQuery = stateQuery.replace(" ", "%20");

                        countryQuery = addresses.get(0).getCountryName();
                        country=countryQuery;
                        countryQuery = countryQuery.replace(" ", "%20");
                        sublocalityQuery = addresses.get(0).getSubLocality();
                        locality=sublocalityQuery;
                        // The full address is sub-locality, city, state and country joined by
                        // commas, and it is also shown in the location field.
                        fullAddress=locality+", "+city+", "+state+", "+country;
                        sublocalityQuery = sublocalityQuery.replace(" ", "%20");
                        locationField.setText(fullAddress);
                        // The location URL is sent only when every geocoded part was read; on the
                        // fallback path below it is not sent.
                        saveLocationToServer();
                    }
                }
                catch (Exception e) {
                    // On the fallback path state, country and pincode keep the values they already
                    // had.
                    locationField.setText(String.valueOf(place.getAddress()));
                    fullAddress=String.valueOf(place.getAddress());
                    city=String.valueOf(place.getName());
                    e.printStackTrace();
                }
                // Runs on both the geocoded and the fallback path, after latitude and longitude
                // are already set from the place.
                uploadAdInfo();

            }
            else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(this, data);
            }
        }

        else {
            if (requestCode==100)
            {
                if (resultCode == RESULT_OK) {

                    // Above API 23 fileUri is a FileProvider URI, whose path is not the file's, so
                    // the photo is taken from the capture folder under the URI's file name.
                    imagePath = new File(new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), ".NearmeImages"), fileUri.getLastPathSegment()).getPath();

                    ArrayList<String> front = new ArrayList<>();
                    front.add(imagePath);

                    for (int i = 0; i < front.size(); i++) {
                        allImagesString.add(front.get(i).toString());
                    }
                    // Uploading starts at imageIndex, which is this capture's position when every
                    // earlier batch finished.
                    uploadImageAt(imageIndex + "");

                    if (multiImageMode==0) {
                        // In single-image mode the capture replaces the image chosen in
                        // showChangeDialog, so selectedImage is deleted on the server. The delete
                        // and the upload run independently, so their responses may redraw the
                        // strip in either order.
                        new DeleteImageTask().execute();
                    }

                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled capture adds nothing to the queue, and fileUri keeps pointing at
                    // a file the camera app did not write.
                    Toast.makeText(getApplicationContext(), "Cancelled image capture", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
                }
            }

            if (requestCode==200 && resultCode == RESULT_OK)
            {

                // The multi-pick activity returns its selection as a String array under
                // "all_path", one file path per image.
                String[] allPath = data.getStringArrayExtra("all_path");
                ArrayList<String> allImages2 = new ArrayList<>(Arrays.asList(allPath));
                for (int i = 0; i < allImages2.size(); i++) {
                    allImagesString.add(allImages2.get(i).toString());
                }
                if (multiImageMode==0) {
                    // As with the camera, single-image mode turns the pick into a replacement of
                    // selectedImage; here the delete is queued before the upload.
                    new DeleteImageTask().execute();
                }
                uploadImageAt(imageIndex + "");
            }

        }
    }

    public void initLocation(){
        // Must run after skipLink and locationLayout are found, because loadLocationState changes
        // their visibility. It must also run after adId and email are read, because it may call
        // uploadAdInfo at once.
        locationSession = new UserAccount(Posting_Optional_Page.this);
        loadLocationState();
    }

    //THis is used for getting actual path of an image from URI.
    public String getRealPathFromUri(Uri contentUri) {
        // Asks the content resolver for the DATA column of the URI. If the query throws, returns
        // no cursor or lacks the column, the exception path returns the URI's own path instead.
        String path = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
        } catch (Exception e) {
            path = contentUri.getPath();
        }
        return path;
    }

    /*Deletes the selected image on the server and redraws the images from the response.*/
    private class DeleteImageTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread, because the blocking HTTP call must not run on the main
            // thread.
            return postDeleteRequest();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null result means the request threw, and nothing is shown to the user in that
            // case.
            if(result != null){
                try {
                    // The answer has an "error" boolean, an "Img_count" integer and the
                    // comma-separated "all_image_name". A missing key throws, and the empty catch
                    // then leaves the strip as it was.
                    JSONObject jsonObject = new JSONObject(result);
                    boolean error = jsonObject.getBoolean("error");
                    String err=String.valueOf(error);
                    imageCount = jsonObject.getInt("Img_count");
                    String img_name=jsonObject.getString("all_image_name");
                    String[] separate=img_name.split(",");

                    if(error==true)
                    {
                        imageContainer.removeAllViews();
                        // Rebuilds the strip the same way uploadImageAt does, with the same
                        // thumbnail names, tags and one-versus-many tap actions.
                        for(int k=0;k<separate.length;k++) {

                            String Image_url = "https://www.marketplace.example/images/" + separate[k].replace(".", "_th.");

                            final NetworkImageView networkImageView = new NetworkImageView(Posting_Optional_Page.this);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(240, 1000);
                            layoutParams.setMargins(15, 0, 0, 0);
                            networkImageView.setLayoutParams(layoutParams);

                            imageLoader = VolleySingleton.getInstance(getApplicationContext()).getImageLoader();
                            int defaultImage = com.almelio.R.drawable.edit_camera_icon;
                            imageLoader.get(Image_url, ImageLoader.getImageListener(networkImageView, defaultImage, defaultImage));
                            networkImageView.setImageUrl(Image_url, imageLoader);
                            networkImageView.setTag(separate[k]);

                            imageContainer.addView(networkImageView);

                            if (imageCount==1){
                                multiImageMode=0;
                                networkImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String imgdel = String.valueOf(networkImageView.getTag());
                                        showChangeDialog(imgdel);
                                    }
                                });
                            }
                            else if (imageCount>1)
                            {
                                multiImageMode=1;
                                networkImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String imgdel = String.valueOf(networkImageView.getTag());
                                        showDeleteDialog(imgdel);
                                    }
                                });
                            }


                        }
                    }
                    else {
                        // The current thumbnails stay as they are when this message shows.
                        Toast.makeText(Posting_Optional_Page.this, "Image not deleted", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {

                }
            }
        }

        private String postDeleteRequest() {
            // A new client is created for each call, so the finally block below shuts its
            // connection manager down on both the success and the failure path.
            HttpClient client = new DefaultHttpClient();
            try {

                HttpPost post = new HttpPost("https://www.marketplace.example/delete_image.php");
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The ad id and the image name go as browser-compatible multipart text fields
                // named ad_id and img_del.
                entity.addPart("ad_id", new StringBody(adId));
                entity.addPart("img_del", new StringBody(selectedImage));
                post.setEntity(entity);

                HttpResponse httpResponse = client.execute(post);
                HttpEntity httpEntity = httpResponse.getEntity();

                // Returns the whole body as text for onPostExecute to parse; any exception on the
                // way returns null instead.
                String responseString = EntityUtils.toString(httpEntity);


                return responseString;
            } catch (Exception e) {

                return null;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
    }

    // Loads the saved location; if none is saved, the user has to pick one.
    private void loadLocationState(){

       // The session is refreshed and its address resolved before isLocationAvailable and the
       // getters below read it.
       locationSession.refreshLocation();
       locationSession.resolveAddress();

        // With a saved location the location input is hidden, Skip is shown and the location is
        // uploaded right away. Without one the input is shown and validateAndSubmit requires it.
        if(locationSession.isLocationAvailable() != false){
            latitude = locationSession.getLatitudeString();
            longitude = locationSession.getLongitudeString();
            address1= locationSession.getFeatureName();
            locality=locationSession.getSubLocality();
            fullAddress = locationSession.getAddressLine();
            city = locationSession.getLocality();
            state = locationSession.getAdminArea();
            pincode = locationSession.getPostalCode();
            country = locationSession.getCountryName();
            locationLayout.setVisibility(View.GONE);
            locationRequired="no";
            skipLink.setVisibility(View.VISIBLE);
            uploadAdInfo();
        }else
        {
            locationRequired="yes";
            skipLink.setVisibility(View.GONE);
            locationLayout.setVisibility(View.VISIBLE);
        }
    }

    // This offers changing the tapped image or cancelling.
    private void showChangeDialog(final String imagename) {

        // Remembers the tapped name for the delete that follows a replacement. On Change the photo
        // chooser opens, and when multiImageMode is 0, as after a one-image response,
        // onActivityResult deletes this image once the new one is chosen.
        selectedImage = imagename;

        final CharSequence[] options = { "Change", "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Change Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Change")) {
                    pendingAction = "fulfilled";
                    showAddPhotoDialog();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();

    }

    /*Uploads the location details and email of the ad to the server through retrofit.*/
    private void uploadAdInfo()
    {
        /*This is used for uploading all text details.*/

        ApiService serviceDetails = ApiClient.getClient().create(ApiService.class);

        // A missing or "Unknown" postal code is sent as "0", so pincodeValue is never null, and
        // the empty-part case for postcode below is never taken.
        if (pincode==null || pincode.equalsIgnoreCase("Unknown"))
        {
            pincodeValue="0";
        }
        else
        {
            pincodeValue=pincode;
        }

        // Each null field is sent as an empty text part, so every part of the multipart call is
        // always present.
        if (latitude!=null){
            lat = RequestBody.create(MediaType.parse("text/plain"), latitude);
        } else {
            lat = RequestBody.create(MediaType.parse("text/plain"), "");
        }

        if (address1!=null){
            address1_mer = RequestBody.create(MediaType.parse("text/plain"), address1);
        } else {
            address1_mer = RequestBody.create(MediaType.parse("text/plain"), "");
        }

        if (locality!=null){
            locality_mer = RequestBody.create(MediaType.parse("text/plain"), locality);
        } else {
            locality_mer = RequestBody.create(MediaType.parse("text/plain"), "");
        }

        if (fullAddress!=null){
            formatted_address_s = RequestBody.create(MediaType.parse("text/plain"), fullAddress);
        } else {
            formatted_address_s = RequestBody.create(MediaType.parse("text/plain"), "");
        }

        if (longitude!=null){
            lon = RequestBody.create(MediaType.parse("text/plain"), longitude);
        } else {
            lon = RequestBody.create(MediaType.parse("text/plain"), "");
        }

        if (state!=null){
            state_mer = RequestBody.create(MediaType.parse("text/plain"), state);
        } else {
            state_mer = RequestBody.create(MediaType.parse("text/plain"), "");
        }

        if (city!=null){
            city_mer = RequestBody.create(MediaType.parse("text/plain"), city);
        } else {
            city_mer = RequestBody.create(MediaType.parse("text/plain"), "");
        }

        if (pincodeValue!=null){
            postcode = RequestBody.create(MediaType.parse("text/plain"), pincodeValue);
        } else {
            postcode = RequestBody.create(MediaType.parse("text/plain"), "");
        }

        if (country!=null){
            country_co = RequestBody.create(MediaType.parse("text/plain"), country);
        } else {
            country_co = RequestBody.create(MediaType.parse("text/plain"), "");
        }

        if (adId!=null)
            adId_mer = RequestBody.create(MediaType.parse("text/plain"), adId);
        else
            adId_mer = RequestBody.create(MediaType.parse("text/plain"), "");

        if (email!=null)
            email_mer = RequestBody.create(MediaType.parse("text/plain"), email);
        else
            email_mer = RequestBody.create(MediaType.parse("text/plain"), "");


        // Logs the values as a query string for debugging; the request actually sent is the
        // multipart call below.
        Log.i("tagvalueurl","fileupload_nearme_v62.php?latitude="+latitude+"&longitude="
                +longitude+"&ad_id="+adId+"&address1="+address1+"&locality="+locality+"&city="+city+"&state="+state+
                "&pincode="+pincodeValue+"&country="+country+"&email="+email+"&fulladdress="+fullAddress);

        // Sends the location, ad id and email in one multipart call. The response body is read but
        // not used, and only a failure is reported to the user.
        Call<Responses> callDetails = serviceDetails.uploadAdDetails(lat, lon, adId_mer,address1_mer,locality_mer,city_mer,state_mer,postcode,country_co,email_mer,formatted_address_s);
        callDetails.enqueue(new Callback<Responses>() {
            @Override
            public void onFailure(Call<Responses> call, Throwable t) {
                Toast.makeText(Posting_Optional_Page.this, "Server is not responding. Please try again after some time.", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onResponse(Call<Responses> call, Response<Responses> response) {
                Responses responseMessages = response.body();

            }
        });
    }

    // Sends the picked location to the server.
    private void saveLocationToServer() {
        // Creating a JsonObject request

        String nativeUrl="https://www.marketplace.example/location_insert.php"+"?SScountry="+countryQuery+"&ccity="+cityQuery+"&SSLocality="+sublocalityQuery+"&SSstate=+"+stateQuery+"&SSLat="+latitudeValue+""+"&SSLong="+longitudeValue;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                nativeUrl, null,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, and the reply to a successful request is ignored.
                VolleyLog.d("LST", "Error: " + error.getMessage());
            }
        });
        ApplicationSingleton.getInstance().addToRequestQueue(jsonObjReq, "tag_json_arry");
        Cache cache = ApplicationSingleton.getInstance().getRequestQueue().getCache();
        // Removes any cached entry under this request's key, so a later request for the same place
        // is not answered from Volley's cache.
        cache.remove(jsonObjReq.getCacheKey());
    }

    // this is used to create options like camera , galary, cancel.
    private void showAddPhotoDialog() {

        // Camera writes to a fresh fileUri and returns under code 100. Gallery starts a multi-pick
        // action that returns a path array under code 200. Cancel only closes the dialog.
        final CharSequence[] options = { "Camera", "Gallery", "Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                Intent intent;
                if (options[item].equals("Camera")) {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The type passed is 1 because createImageFile returns a file only for that
                    // type.
                    fileUri = Build.VERSION.SDK_INT > 23 ? getProviderUri(1) : getFileUri(1);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, 100);
                } else if (options[item].equals("Gallery")) {
                    // This custom action needs an installed activity that handles it; the result
                    // comes back to onActivityResult under code 200.
                    intent =new Intent("luminous.ACTION_MULTIPLE_PICK");
                    startActivityForResult(intent,200);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    // When user hit save & skip button, it will check validation first, if everything good it will move into below mention method
    private void validateAndSubmit()
    {
        String title, desc;

        // The raw, untrimmed text is checked here; submitAdDetails trims the values before
        // sending.
        title = titleField.getText().toString();
        desc = descriptionField.getText().toString();

        // When a location is required, an empty location field blocks both submit paths and moves
        // focus to it.
        if (locationRequired.equals("yes"))
        {
            if (locationField.getText().toString().equals(""))
            {
                Toast.makeText(Posting_Optional_Page.this, "Please enter your location!", Toast.LENGTH_LONG).show();
                locationField.requestFocus();
            }
            else if((title.isEmpty() && desc.isEmpty()) || (title.isEmpty() && desc.length()>10) || (desc.isEmpty() && title.length()>10))
            {
                submitAdDetails();
            }
            else
            {
                showFieldErrors();
            }
        }

        else if((title.isEmpty() && desc.isEmpty()) || (title.isEmpty() && desc.length()>10) || (desc.isEmpty() && title.length()>10))
        {
            submitAdDetails();
        }
        else
        {
            showFieldErrors();
        }
    }

    // this method run when description or tile length will be minimum that 10
    private void showFieldErrors()
    {
        // Only the first short field is reported, title before description, and it gets focus; an
        // empty field is not an error here.
        String title = titleField.getText().toString();
        int titleLength = title.length();
        String desc = descriptionField.getText().toString();
        int descLength = desc.length();

        // A field of 1 to 9 characters is short. For example a title of 4 characters stops here
        // even if the description is also short.
        if (titleLength < 10 && titleLength>0)
        {
            Toast.makeText(Posting_Optional_Page.this, "Minimum 10 characters required in ad title", Toast.LENGTH_LONG).show();
            titleField.requestFocus();
        }
        else if (descLength < 10 && descLength>0)
        {
            Toast.makeText(Posting_Optional_Page.this, "Minimum 10 characters required in ad description", Toast.LENGTH_LONG).show();
            descriptionField.requestFocus();
        }
        else
        {
            // Both fields are empty or at least 10 characters long, so the ad is sent.
            submitAdDetails();
        }
    }

    /*Once everything ok, data will be stored in variables and pushed to Server using below mention command*/
    private void submitAdDetails()
    {
        // Values are trimmed, which also strips the padding that the category and currency picker
        // labels carry.
        title = titleField.getText().toString().trim();
        description = descriptionField.getText().toString().trim();
        currency = currencyView.getText().toString().trim();
        price = priceField.getText().toString().trim();
        category = categoryView.getText().toString().trim();


        /*Converting the category String into string consisting of digits according to server*/
        if(category.equals("Product Category"))
        {
            category="";
        }
        else if(category.equals("Art & Antiques"))
        {
            category="9";
        }
        else if(category.equals("Auto Accessories"))
        {
            category="10";
        }
        else if(category.equals("Baby & Kids"))
        {
            category="11";
        }
        else if(category.equals("Bags & Wallets"))
        {
            category="12";
        }
        else if(category.equals("Books & Magazines"))
        {
            category="13";
        }
        else if(category.equals("Cars & Trucks"))
        {
            category="1";
        }
        else if(category.equals("Clothing & Shoes"))
        {
            category="3";
        }
        else if(category.equals("Electronics & Computers"))
        {
            category="2";
        }
        else if(category.equals("Furniture & Home Decor"))
        {
            category="4";
        }
        else if(category.equals("Games & Toys"))
        {
            category="14";
        }
        else if(category.equals("Jewelry & Beauty"))
        {
            category="15";
        }
        else if(category.equals("Kitchen Appliances"))
        {
            category="5";
        }
        else if(category.equals("Mobile Phones & Tablets"))
        {
            category="6";
        }
        else if(category.equals("Motorbikes & Bicycles"))
        {
            category="16";
        }
        else if(category.equals("Musical Instruments"))
        {
            category="17";
        }
        else if(category.equals("Pets & Pet Care"))
        {
            category="18";
        }
        else if(category.equals("Property & Real Estate"))
        {
            category="7";
        }
        else if(category.equals("Sporting Gears"))
        {
            category="19";
        }
        else if(category.equals("Tools & Machinery"))
        {
            category="20";
        }
        else if(category.equals("Everything Else"))
        {
            category="8";
        }

        //check for connectivity
        if (connectivityChecker.isOnline(this)) {
            submitOptionalAd();
        } else {
            Toast.makeText(this, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /*Posting the optional details like title, price, and other details to the server.*/
    private void submitOptionalAd()
    {
        try{

            /*This is used for showing the progress dialog on a transparent background.*/
            progressDialog = ProgressDialog.show(this, null, null);
            ProgressBar mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
            mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(mProgressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();

            ApiService service = ApiClient.getClient().create(ApiService.class);
            // An empty price is sent as 0: "USD" with no price gives "USD-0", and with 250 it
            // gives "USD-250". The price itself is not URL-encoded.
            if (!price.isEmpty()){
                currencyCombined = currency+"-"+price;
            } else {
                currencyCombined = currency+"-"+0;
            }

            // The title and description are encoded, so '&', '#' or '%' typed in them stay text.
            String url = "optional_data.php?ad_id="+adId+"&title="+URLEncoder.encode(title, "UTF-8")+"&price="+currencyCombined
                    +"&description="+URLEncoder.encode(description, "UTF-8")+"&category="+category;

            // The query string is passed as a relative URL to the Retrofit service, which resolves
            // it against the client's base URL.
            Call<Responses> call = service.submitOptionalData(url);

            call.enqueue(new Callback<Responses>() {
                @Override
                public void onFailure(Call<Responses> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(Posting_Optional_Page.this, "Your ad not updated with us", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Call<Responses> call, Response<Responses> response) {
                    Responses optionalDataResponse = response.body();
                    progressDialog.dismiss();
                    // err is read only when a body exists, and the null check in the test below
                    // comes first, so a missing body goes to the failure toast.
                    String err=optionalDataResponse != null ? optionalDataResponse.getError() : null;
                    if (optionalDataResponse!=null && !err.equals("true")) {
                        Toast toast_updateprof= Toast.makeText(Posting_Optional_Page.this, "Your ad is posted", Toast.LENGTH_LONG);
                        toast_updateprof.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast_updateprof.show();

                        // After a successful post the review_ad_posted_once flag moves from
                        // "disable" to "enable". The values "completed" and "enable", and an unset
                        // flag, are left as they are. commit writes it synchronously.
                        SharedPreferences sp_mproof = getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
                        String review_ad_posted = sp_mproof.getString("review_ad_posted_once", "");
                        SharedPreferences.Editor sp_dit_prof = sp_mproof.edit();

                        if (review_ad_posted.equals("disable")) {
                            sp_dit_prof.putString("review_ad_posted_once", "enable");
                            sp_dit_prof.commit();
                        } else if (review_ad_posted.equals("completed")) {

                        } else if (review_ad_posted.equals("enable")) {

                        }

                        // finish() closes this screen, so going back from My_Ads does not return
                        // to the posted form.
                        Intent gotomyads = new Intent(Posting_Optional_Page.this, My_Ads.class);
                        startActivity(gotomyads);
                        finish();
                    }
                    else
                    {
                        Toast.makeText(Posting_Optional_Page.this, "Your ad not updated with us", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Reached when anything before enqueue throws; no request was sent in that case.
            progressDialog.dismiss();
            Toast.makeText(this, "Your ad not updated with us", Toast.LENGTH_LONG).show();
        }
    }

    /*onCreate method is called before loading the current activity.*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        /*This is the basic requirement for every class that extends activity or result activity as this
        is handled in superclass. Just needs to be called here.*/
        super.onCreate(savedInstanceState);

        /*This sets the view to the xml file of the activity.*/
        setContentView(com.almelio.R.layout.abc_nearme_edit_page);

        //this is used for analytics event
        ApplicationSingleton applicationSingleton = (ApplicationSingleton) this.getApplication();
        // A screen view is reported once each time the activity is created.
        analyticsTracker =applicationSingleton.getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
        analyticsTracker.setScreenName("Posting_Optional_Page");
        analyticsTracker.send(new HitBuilders.AppViewBuilder().build());

        //Enable Analytics Advertising ID collection
        analyticsTracker.enableAdvertisingIdCollection(true);

        //checking connectivity
        connectivityChecker = new ConnectivityChecker();

        // Back button
        backButton = (ImageView) findViewById(com.almelio.R.id.a_01_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Optional Posting Page").setAction("Back click").build());
            }
        });

        // Save and Skip are both wired to validateAndSubmit below. loadLocationState shows Skip
        // only when a saved location exists.
        saveLink = (TextView) findViewById(com.almelio.R.id.skip);
        imageHolder = (LinearLayout) findViewById(com.almelio.R.id.ll_multi_img_holder);
        imageContainer = (LinearLayout) findViewById(com.almelio.R.id.ll_multi_img_holder1);
        skipLink=(TextView)findViewById(com.almelio.R.id.skip1);
        locationLayout=(LinearLayout)findViewById(com.almelio.R.id.location);
        locationField=(EditText)findViewById(com.almelio.R.id.city_test);

        SharedPreferences user = getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
        // The stored email is sent with the location in uploadAdInfo; an empty string is sent when
        // none is stored.
        email =  user.getString("email","");

        //getting values in share preference named User Records from item userid.
        SharedPreferences userid = getSharedPreferences("UserRecords", Context.MODE_PRIVATE);
        userId =  userid.getString("userid","");

        SharedPreferences countrySpinner = getSharedPreferences("SetCountry", Context.MODE_PRIVATE);
        // The stored country seeds the country field, but loadLocationState may replace it before
        // the default currency is chosen below.
        country =  countrySpinner.getString("country","");

        cameraIcon = (FrameLayout) findViewById(com.almelio.R.id.camera_ico1);
        firstImageView = (ImageView) findViewById(com.almelio.R.id.iv_multi_img1);
        editIcon = (ImageView) findViewById(com.almelio.R.id.editicon1);

        submitButton = (Button) findViewById(com.almelio.R.id.btn_submit);

        Intent previousIntent = getIntent();
        //receiving data with the intent of the name imageName and adId from the previous page.
        try {
            // The image name and ad id passed by the previous screen; adId is sent with every
            // later upload, delete and submit.
            imageName = previousIntent.getStringExtra("imag_name");
            adId = previousIntent.getStringExtra("ad_id");
        } catch (Exception e){
        }

        // The views, adId and email it depends on are all set above this call.
        initLocation();

        locationField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Optional Posting Page").setAction("Location click").build());
                openPlaceAutocomplete();
            }
        });

        saveLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Optional Posting Page") // Event category
                        .setAction("Save click")
                        .build());
            }
        });

        skipLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Optional Posting Page") // Event category
                        .setAction("Skip click")
                        .build());
                validateAndSubmit();
            }
        });

        /*This is used for setting the image as the one uploaded on previous page.*/
        String image_url = "https://www.marketplace.example/images/" + imageName.replace(".", "_th.");

        // The previous screen's image becomes the first thumbnail, drawn the same way as the
        // thumbnails built after uploads. Tapping it offers Change.
        final NetworkImageView networkImageView = new NetworkImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(240, 1000);
        layoutParams.setMargins(15, 0, 0, 0);
        networkImageView.setLayoutParams(layoutParams);

        imageLoader = VolleySingleton.getInstance(getApplicationContext()).getImageLoader();
        int defaultImage = com.almelio.R.drawable.edit_camera_icon;
        imageLoader.get(image_url, ImageLoader.getImageListener(networkImageView, defaultImage, defaultImage));
        networkImageView.setImageUrl(image_url, imageLoader);
        networkImageView.setTag(imageName);
        networkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgdel = String.valueOf(networkImageView.getTag());
                selectedImage = imgdel;
                showChangeDialog(imgdel);
                analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Optional Posting Page").setAction("Image Change").build());
            }
        });

        // Later upload and delete responses clear the whole container, including this first
        // thumbnail, and draw the server's full list instead.
        imageContainer.addView(networkImageView);

        // Entry for adding more photos: multiImageMode is set to 1, so the chosen photos are added
        // to the ad instead of replacing the selected one.
        firstImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiImageMode = 1;
                pendingAction = "fulfilled";
                showAddPhotoDialog();
                analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Optional Posting Page").setAction("More image").build());
            }
        });
        currencyView = (TextView) findViewById(com.almelio.R.id.spinner1);

        // country may come from the saved location by now. Any value other than "United States"
        // defaults to INR, and the user can still pick a currency.
        if (country.equals("United States"))
        {
            currencyView.setText("USD");
        }
        else
        {
            currencyView.setText("INR");
        }

        priceField = (EditText) findViewById(com.almelio.R.id.selling_price);
        titleField = (EditText) findViewById(com.almelio.R.id.title);

        // Keeps the title counter in step with the text. It is hidden when empty; for 1 to 9
        // characters the plain counter and the error show; from 10 on the bold counter shows
        // without the error. For example 4 characters show "4/100" with the error, and 12 show
        // "12/100" in bold.
        titleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView textView= (TextView)findViewById(com.almelio.R.id.titlecount);
                TextView boldText=(TextView) findViewById(com.almelio.R.id.titlecount1);

                TextView errorTextView= (TextView)findViewById(com.almelio.R.id.titleerror);

                // key is 0, so it adds nothing to the displayed count.
                int key = 0;
                // The plain counter is updated only up to 100 characters; past that the bold
                // counter, which is the visible one at that length, still updates.
                if (s.length()<=100)
                {
                    textView.setText(s.length() +key +"/100");
                }

                if (titleField.getText().toString().length() >= 10)
                {
                    errorTextView.setText("");
                    boldText.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    boldText.setText(s.length() + key + "/100");
                }
                else if (titleField.getText().toString().length() == 0)
                {
                    boldText.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                }
                else
                {
                    boldText.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(s.length() + key + "/100");
                    errorTextView.setText("Min 10 characters required");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Handling title focus change
        titleField.setOnFocusChangeListener(titleFocusChangeListener);
        descriptionField = (EditText) findViewById(com.almelio.R.id.desc);
        // Same counter and error rules as the title, with a limit of 1600 characters shown as
        // "n/1600".
        descriptionField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView textView= (TextView)findViewById(com.almelio.R.id.desccount);
                TextView boldText=(TextView) findViewById(com.almelio.R.id.desccount1);
                TextView errorTextView= (TextView)findViewById(com.almelio.R.id.descerror);
                int key = 0;
                // Past 1600 characters only the bold counter, the visible one at that length,
                // keeps updating.
                if (s.length()<=1600)
                {
                    textView.setText(s.length() +key +"/1600");
                }

                if (descriptionField.getText().toString().length() >= 10)
                {
                    errorTextView.setText("");
                    boldText.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    boldText.setText(s.length() + key + "/1600");
                }
                else if (descriptionField.getText().toString().length() == 0)
                {
                    boldText.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                }
                else
                {
                    errorTextView.setText("Min 10 characters required");
                    boldText.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(s.length() + key + "/1600");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Handling description focus change
        descriptionField.setOnFocusChangeListener(descFocusChangeListener);
        categoryView= (TextView) findViewById(com.almelio.R.id.spinner2);

        /*This is used for handling the various categories of products.*/
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, choicesProductCategory);
        // The tapped index picks the label from choicesProductCategory with its padding kept;
        // submitAdDetails trims it and maps it to a code.
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new AlertDialog.Builder(Posting_Optional_Page.this)
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String selectedValue = choicesProductCategory[which].toString();
                                    categoryView.setText(selectedValue);
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } catch (Exception e) {
                }
            }
        });

        /*This is for handling multiple currencies.*/
        final ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, choicesCurrency);
        // The chosen currency label replaces the country-based default and is trimmed before it is
        // joined to the price.
        currencyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(Posting_Optional_Page.this)
                        .setAdapter(adapter1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedValue = choicesCurrency[which].toString();
                                currencyView.setText(selectedValue);
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        /*This is used for submitting all the details using submit button.*/
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Submit, Save and Skip all run validateAndSubmit and differ only in the analytics
                // action they report.
                analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Optional Posting Page").setAction("Submit click").build());
                validateAndSubmit();
            }
        });

    }

    /*This is to handle the analytics */
    @Override
    public void onStart() {
        super.onStart();
        // reportActivityStart here and reportActivityStop in onStop are paired, as the analytics
        // library requires for activity reporting.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
