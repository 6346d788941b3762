/*
 * Lets the user change their display name and profile photo and send both to the server, then
 * hands off to another screen on success. onCreate fills the form from intent extras and shared
 * preferences. Tapping the photo runs the runtime permission check, then a Gallery/Camera picker.
 * onActivityResult turns the picked or captured image into a URI for handleImageResult, which sets
 * imagePath, imageSource and the bitmaps. ProfileUpdateTask later reads those fields and the
 * "photopath" preferences to build a multipart POST. It stores the returned profile in
 * "MeriProfile" and routes by the secretid extra.
 */
package com.almelio;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almelio.Chat.Chat;
import com.almelio.Chat.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * EDIT PROFILE SCREEN
 * User can update his profile image and username in this screen
 */
public class Profile_Edit_Page extends Activity {

    private static String TAG = Profile_Edit_Page.class.getSimpleName();

    SharedPreferences preferences;
    /**
     * Holds "gallry", "camera" or "" and decides which bitmap the upload compresses; it is set
     * only in handleImageResult, alongside imagePath.
     */
    String imageSource = "";

    // view
    ConnectivityChecker connectivityChecker;
    public ProgressDialog progressDialog;
    ImageView profileImage;
    EditText nameInput;
    TextView headerText;
    Button updateButton;

    ImageView backButton;
    TextView errorText;
    Tracker tracker;

    public String userName, userImage, email,chatUserName,chatUserImage,userEmail,adImage,adId,create;
    /**
     * Routing key read from the intent; after a successful update, "1", "3" and "4" each open a
     * different screen and anything else opens My_Profile.
     */
    public String secretId;
    int requestType;

    public String savedMobile,mobile;

    //update
    public String enteredName, imageName;
    /**
     * Filled from the server's "Updated_Img_name" when present and saved as "u_image"; if the key
     * is missing it keeps its previous value, which may be null.
     */
    public String updatedImageName;

    //For Camera
    public Bitmap cameraBitmap;
    /**
     * Local path of the chosen image, or null when none was picked; upload adds an image part only
     * when this is non-null.
     */
    public String imagePath;


    // FOR GALLERY
    public Bitmap galleryBitmap;
    /**
     * Set in onActivityResult: the gallery's returned URI, or a URI for a newly named file in the
     * camera case.
     */
    public Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.az);

        connectivityChecker = new ConnectivityChecker();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtain the shared Tracker instance.
        ApplicationSingleton application = (ApplicationSingleton) getApplication();
        tracker = application.getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);

        // Set screen name.
        tracker.setScreenName("Profile_Edit_Page");

        // Send a screen view.
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);

        headerText = (TextView) findViewById(R.id.text_hed01);

        Intent intent = getIntent();
        // These two extras are read outside the try below, so onCreate depends on the launching
        // intent having extras.
        userName = intent.getExtras().getString("userName");
        userImage = intent.getExtras().getString("user_Image");
        // Profile values cached under "MeriProfile"; the success path of the upload writes
        // "u_mobile" there again.
        mobile = getSharedPreferences("MeriProfile", 0).getString("u_mobile", "");
        savedMobile = getSharedPreferences("MeriProfile", 0).getString("smobile", "");
        // The remaining extras are optional; a key that is not present yields null, and any
        // exception here is swallowed so the screen still opens.
        try {
            secretId = intent.getExtras().getString("secretid");
            chatUserName = intent.getExtras().getString("chatuserName");
            chatUserImage = intent.getExtras().getString("userImage");
            userEmail = intent.getExtras().getString("userEmail");
            adImage = intent.getExtras().getString("AdImage");
            adId = intent.getExtras().getString("AdId");
            create = intent.getExtras().getString("create");
        } catch (Exception e) {

        }
        profileImage = (ImageView) findViewById(R.id.up);
        nameInput = (EditText) findViewById(R.id.en);
        updateButton = findViewById(R.id.button_update);
        backButton = (ImageView) findViewById(R.id.chodd);

        // The literal string "null" is treated as no name, so the field and header keep their
        // layout defaults.
        if (!userName.isEmpty() && !userName.equals("null")) {
            nameInput.setText(userName);
            headerText.setText("Edit your profile");
        }

        if (!userImage.isEmpty() && !userImage.equals("null")) {

            // Builds the thumbnail name by replacing every dot, so "abc.jpg" becomes "abc_th.jpg"
            // and "a.b.jpg" becomes "a_th.b_th.jpg".
            String imageUrl = "https://www.localdeals.example/images/user/" + userImage.replace(".", "_th.");
            loadProfileImage(imageUrl);

        }
        /*update profile*/
        errorText = (TextView) findViewById(R.id.updateerror);
        email = getSharedPreferences("EmailTable", 0).getString("email", "");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Photo taps go through the permission check first; the source picker appears only once
        // permissions are in place.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermissions();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitProfileUpdate();
            }
        });

    }

    /**
     * PROFILE IMAGE LOAD FROM URL
     * @param imageUrl
     */
    private void loadProfileImage(String imageUrl) {
        // Loads asynchronously through Glide with the application context, showing the default
        // avatar until the image arrives and cropping it to a circle.
        com.bumptech.glide.Glide.with(getApplicationContext()).load(imageUrl)
                .placeholder(R.drawable.defult_user1)
                .transform(new CircleTransform())
                .into(profileImage);
    }


    /**
     * IMAGE PREVIEW POP-UP IN GALLERY OR CAMERA ?
     */
    private void showImageSourceDialog() {
        final CharSequence[] options = {"Gallery", "Camera", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile_Edit_Page.this);
        builder.setTitle("Choose Your Photo");

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Matching uses the option label, so renaming an entry in the array above also
                // requires changing these comparisons.
                if (options[item].equals("Gallery")) {
                    openGallery();
                } else if (options[item].equals("Camera")) {
                    openCamera();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * CAMERA PERMISSION ON CLICK OF PROFILE IMAGE
     * @return
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkCameraPermissions() {

        // Below Android 6.0 permissions are granted at install, so the picker is shown straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = android.support.v4.content.ContextCompat.checkSelfPermission(Profile_Edit_Page.this, Manifest.permission.CAMERA);
            int readFilePermission = android.support.v4.content.ContextCompat.checkSelfPermission(Profile_Edit_Page.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> listPermissionsNeeded = new ArrayList<>();

            // Only one permission is collected per call: storage is checked only when the camera
            // is already granted. Any non-empty list triggers a request for all three.
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            } else if (readFilePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // Both branches request the same three permissions under request code 100;
            // onRequestPermissionsResult picks up from there.
            if (!listPermissionsNeeded.isEmpty()) {
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Profile_Edit_Page.this, Manifest.permission.CAMERA)) {
                    AlertDialog.Builder messageAlert = new AlertDialog.Builder(Profile_Edit_Page.this);
                    String[] permissions = new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    android.support.v4.app.ActivityCompat.requestPermissions(Profile_Edit_Page.this, permissions, 100);
                } else {
                    String[] permissions = new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    android.support.v4.app.ActivityCompat.requestPermissions(Profile_Edit_Page.this, permissions, 100);
                }

                // False means the picker was not shown yet and will be opened from the permission
                // callback.
                return false;
            }
        } else {
            showImageSourceDialog();
            return true;
        }
        // Reached on Android 6.0+ when nothing needed requesting.
        showImageSourceDialog();
        return true;
    }

    /**
     * IMAGE CAPTURE FROM CAMERA
     */
    private void openCamera() {
        // Request code 2 marks camera results; the intent carries no output URI, so the camera
        // returns only a small bitmap in the "data" extra.
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 2);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Profile_Edit_Page")
                .setAction("Upload Image")
                .setLabel("Camera")
                .build());
    }

    private void openGallery() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);        // Select Picture
        startActivityForResult(intent, 1);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Profile_Edit_Page")
                .setAction("Upload Image")
                .setLabel("Gallery")
                .build());
    }


    // Content URI of a new image file through the FileProvider
    public Uri getProviderUri(int type) {
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws; onActivityResult catches that and returns.
        return FileProvider.getUriForFile(getApplicationContext(), "com" +
                        ".almelio",
                createImageFile(type));
    }

    /**
     * Only type 1 yields a file. Any other type, or a storage directory that cannot be created,
     * returns null. The file is only named here, never created on disk.
     */
    private static File createImageFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), ".NearmeImages");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        // Names follow "Image_yyyyMMdd_HHmmss.jpg", so two calls within the same second produce
        // the same path.
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "Image_" + timeStamp + ".jpg");
            return mediaFile;
        } else {
            return null;
        }

    }


    // Extract path of captured image
    public String getRealPathFromUri(Uri tempUri) {
        // Queries the media store's DATA column for a filesystem path. Any failure, including a
        // null cursor or a missing column, falls back to the URI's own path.
        String imagePath = null;
        Cursor cursor = null;
        try {
            String[] proj2 = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(tempUri, proj2, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            imagePath = cursor.getString(column_index);
        } catch (Exception e) {
            imagePath = tempUri.getPath();
        } finally {
            if (cursor != null) {
                // Closed in finally so the cursor is released on both the success and fallback
                // paths.
                cursor.close();
            }
        }
        return imagePath;
    }

    /**
     * FINAL USER IMAGE
     * @param requestType
     * @param uri
     */
    public void handleImageResult(int requestType, Uri uri) {
        this.requestType = requestType;

        // 1 is the gallery path: it resolves a file path, compresses it into galleryBitmap, caches
        // a base64 copy and previews the file itself.
        if (requestType == 1) {
            imageSource = "gallry";
            // Path resolution is delegated to ImageUriHelper; the name is taken as the text after
            // the last "/", for example "photo.jpg" from "/sdcard/DCIM/photo.jpg".
            imagePath = ImageUriHelper.getPathFromUri(Profile_Edit_Page.this, uri);
            String[] filenameArray = imagePath.split("/");
            imageName = filenameArray[filenameArray.length - 1];

            if (imagePath != null) {
                File file = new File(imagePath);
                try {
                    // Compression failures are ignored, leaving galleryBitmap at whatever it held
                    // before.
                    galleryBitmap = new id.zelory.compressor.Compressor(this).compressToBitmap(file);
                } catch (Exception e) {
                }
                try {
                    SharedPreferences sharedPreferences1 = getSharedPreferences("photopath", Context.MODE_PRIVATE);
                    // Stores the compressed bitmap as base64 JPEG at quality 100 under "bitmap",
                    // the same key the camera path and the upload read.
                    sharedPreferences1.edit().putString("bitmap", ImageUtils.encodeToBase64(galleryBitmap, Bitmap.CompressFormat.JPEG, 100)).commit();
                    Uri insertBitmap;
                    insertBitmap = Uri.fromFile(file);
                    com.bumptech.glide.Glide.with(getApplicationContext()).load(insertBitmap)
                            .placeholder(R.drawable.defult_user1)
                            .transform(new CircleTransform())
                            .into(profileImage);
                } catch (Exception e) {

                }
            }


        } else if (requestType == 2) {
            // 2 is the camera path: the file at imagePath is compressed into galleryBitmap, but
            // the preview and upload use the thumbnail cached in onActivityResult.
            imageSource = "camera";
            // The camera URI points at a freshly named file, so the path usually comes from the
            // fallback in getRealPathFromUri.
            imagePath = getRealPathFromUri(uri);
            String[] filenameArray = imagePath.split("/");
            imageName = filenameArray[filenameArray.length - 1];

            if (imagePath != null) {
                File file = new File(imagePath);
                try {
                    galleryBitmap = new id.zelory.compressor.Compressor(this).compressToBitmap(file);
                } catch (Exception e) {
                }
                try {
                    SharedPreferences sharedPreferences1 = getSharedPreferences("photopath", Context.MODE_PRIVATE);
                    // Decodes the thumbnail that onActivityResult saved just before this call, so
                    // the preview matches what will be uploaded.
                    Bitmap bitmapImage = ImageUtils.decodeBase64(sharedPreferences1.getString("bitmap", null));
                    com.bumptech.glide.Glide.with(getApplicationContext()).load(bitmapImage)
                            .placeholder(R.drawable.defult_user1)
                            .transform(new CircleTransform())
                            .into(profileImage);
                } catch (Exception e) {

                }
            }

        }
    }

    private void submitProfileUpdate() {

        // Trimmed, so a name of only spaces counts as empty and is rejected below.
        enteredName = nameInput.getText().toString().trim();

        // Checked in order: empty name, then connectivity; the background task starts only when
        // both pass.
        if (enteredName.isEmpty()) {
            errorText.setText("Please enter Name");
        } else if (connectivityChecker.isOnline(this)) {
            new ProfileUpdateTask().execute();
        } else {
            Toast.makeText(this, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    public Uri getFileUri(int type) {
        return Uri.fromFile(createImageFile(type));
    }

    /**
     * FINAL ACTIVITY WORK FOR DIFFERENT REQUEST AND LOAD ORIGINAL USER IMAGE
     * @param requestType
     * @param resultCode
     * @param data
     */

    @Override
    public void onActivityResult(int requestType, int resultCode, Intent data) {
        super.onActivityResult(requestType, resultCode, data);


        // GET IMAGE FROM THE GALLERY
        if (requestType == 1) {
            // Cancel and other failures return before any field changes, so an earlier selection
            // stays in place.
            if (resultCode != RESULT_OK) {
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "Image uploading cancelled", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Sorry! Failed to load image", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Content URI of the chosen image; path resolution happens later in handleImageResult.
            imageUri = data.getData();

        }

        // GET IMAGE FROM THE CAMERA
        else if (requestType == 2) {
            if (resultCode != RESULT_OK) {
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "Image uploading cancelled", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Sorry, Failed to capture image", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // The camera returns only a thumbnail bitmap in the "data" extra. It is cached as
            // base64 because handleImageResult and the upload reload it from preferences.
            cameraBitmap = (Bitmap) data.getExtras().get("data");
            SharedPreferences sharedPreferences = getSharedPreferences("photopath", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // imagePath still holds the previous selection at this point; it is updated only later
            // in handleImageResult.
            editor.putString("name", imagePath);
            editor.putString("bitmap", ImageUtils.encodeToBase64(cameraBitmap, Bitmap.CompressFormat.JPEG, 100));
            editor.commit();


            try {

                if (Build.VERSION.SDK_INT > 23) {
                    imageUri = getProviderUri(1);

                } else {
                    imageUri = getFileUri(1);
                }
            } catch (Exception e) {
                return;
            }

        } else {
            return;
        }

        // Any exception while processing the image is ignored, so the screen stays on its current
        // preview.
        try {
            handleImageResult(requestType, imageUri);
        } catch (Exception e) {

        }

    }


    /**
     * PROFILE SAVE IN DATABASE
     */
    public class ProfileUpdateTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread; the returned string is the response body, an error
            // description or null.
            return runUploadInBackground(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onUploadResult(s);
        }

        @Override
        protected void onPreExecute() {

            // A non-cancelable dialog whose only content is an amber spinner on a transparent
            // window; it blocks input until onUploadResult dismisses it.
            progressDialog = ProgressDialog.show(Profile_Edit_Page.this, null, null);
            ProgressBar progressBar = new ProgressBar(Profile_Edit_Page.this, null, android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        private String uploadProfile() {
            HttpClient httpClient = new DefaultHttpClient();
            // Posts multipart form data with parts "image" (optional), "email" and "name".
            HttpPost postRequest = new HttpPost("https://www.localdeals.example/profile_edit_v64.php");

            try {
                // The progress callback is empty, so upload progress is not shown.
                ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {

                    }
                });

                StringBody emailBody = null;
                StringBody nameBody = null;
                String apiResponse = null;


                try {
                    SharedPreferences sharedPreferences1 = getSharedPreferences("photopath", Context.MODE_PRIVATE);

                    // The image part is added only once a picture was picked; otherwise only email
                    // and name are sent.
                    if (imagePath != null) {
                        // Reloads the cached camera thumbnail so the camera upload matches the
                        // preview.
                        cameraBitmap = ImageUtils.decodeBase64(sharedPreferences1.getString("bitmap", null));
                        String[] filenameArray = imagePath.split("/");
                        imageName = filenameArray[filenameArray.length - 1];

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Re-encodes the selected bitmap as JPEG at quality 70; if imageSource is
                        // neither value, the part is sent with zero bytes.
                        if (imageSource.equals("gallry")) {
                            galleryBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                        } else if (imageSource.equals("camera")) {
                            cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                        }
                        byte[] data = bos.toByteArray();

                        // The part's filename is the last path segment of imagePath.
                        ByteArrayBody bab = new ByteArrayBody(data, imageName);
                        multipartEntity.addPart("image", bab);
                    }


                    // Email comes from the "EmailTable" preferences loaded in onCreate.
                    emailBody = new StringBody(email, Charset.forName("UTF-8"));
                    nameBody = new StringBody(enteredName, Charset.forName("UTF-8"));


                    multipartEntity.addPart("email", emailBody);
                    multipartEntity.addPart("name", nameBody);

                    postRequest.setEntity(multipartEntity);
                    HttpResponse httpResponse = httpClient.execute(postRequest);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    int statusCode = httpResponse.getStatusLine().getStatusCode();

                    // Only status 200 passes the body on. Other codes give, for example, "Error
                    // occurred! Http Status Code: 500", which then fails JSON parsing in
                    // onUploadResult.
                    if (statusCode == 200) {
                        apiResponse = EntityUtils.toString(httpEntity);
                    } else {
                        apiResponse = "Error occurred! Http Status Code: " + statusCode;
                    }
                    return apiResponse;
                } catch (Exception e) {
                    // Errors inside the request are only logged, and execution falls through to
                    // return null.
                    Log.i("tagerror", e.toString());
                }
            } catch (Exception e) {
                // Reached only for errors outside the inner try, such as building the multipart
                // entity; the exception text is returned as the result.
                return e.toString();
            } finally {
                // Shuts down the connection manager on every path, because each upload creates its
                // own client.
                httpClient.getConnectionManager().shutdown();
            }
            // Null tells onUploadResult to show the failure toast.
            return null;
        }

        protected String runUploadInBackground(String... strings) {
            return uploadProfile();
        }


        protected void onUploadResult(String s) {
            super.onPostExecute(s);
            // Dismissed first so the blocking spinner is removed on every outcome.
            progressDialog.dismiss();

            if (s != null) {

                try {
                    progressDialog.dismiss();
                    // "error", "message" and "Updated_name" are required; a missing key or a
                    // non-JSON body throws and lands in the failure toast below.
                    JSONObject jObject = new JSONObject(s);
                    String errorCode = jObject.getString("error");
                    String message = jObject.getString("message");
                    String updatedName = jObject.getString("Updated_name");
                    try {
                        updatedImageName = jObject.getString("Updated_Img_name");
                    } catch (Exception e) {
                    }
                    // The literal string "null" is the default saved when the server omits these
                    // fields or sends JSON null.
                    String userBio = "null";
                    String userPoint = "null";

                    //userBio
                    if (!jObject.isNull("user_bio")) {

                        if (!jObject.getString("user_bio").equals("null")) {
                            userBio = jObject.getString("user_bio");
                        }
                    }

                    //userPoint
                    if (!jObject.isNull("user_point")) {

                        if (!jObject.getString("user_point").equals("null")) {
                            userPoint = jObject.getString("user_point");
                        }
                    }


                    // The server sends "error" as a flag; "true" means no profile data is written
                    // and the screen stays open.
                    if (errorCode.equals("true")) {
                        Toast.makeText(Profile_Edit_Page.this, "Your data is not updated", Toast.LENGTH_LONG).show();
                    } else {
                        // The default preferences get the marker "not null" under "u_name"; the
                        // real name goes into "MeriProfile" below.
                        preferences.edit().putString("u_name", "not null").commit();
                        SharedPreferences meriProfile = getSharedPreferences("MeriProfile", 0);
                        SharedPreferences.Editor editor = meriProfile.edit();
                        editor.putString("u_name", updatedName);
                        editor.putString("u_mobile", jObject.getString("user_mobile"));
                        editor.putString("u_image", updatedImageName);

                        editor.putString("user_bio", userBio);
                        editor.putString("user_point", userPoint);
                        editor.commit();

                        // Routing happens only after the new profile is committed, so the next
                        // screen reads updated values.
                        if (secretId != null && !secretId.isEmpty()) {

                            // matches takes a regex, so each test accepts exactly the digit
                            // string, for example "1" but not "11".
                            if (secretId.matches("1")) {
                                Intent intent = new Intent(Profile_Edit_Page.this, CameraActivity.class);
                                intent.putExtra("secretid", "1");
                                startActivityForResult(intent, 0);
                            } else if (secretId.matches("4")) {
                                Intent intent = new Intent(Profile_Edit_Page.this, MainActivity.class);
                                intent.putExtra("userName", preferences.getString("ejabber_u_name", "0"));
                                intent.putExtra("secretid", "homepage");
                                startActivity(intent);
                                // This branch returns before finish(), so the edit screen stays in
                                // the back stack behind the home screen.
                                return;
                            } else if (secretId.matches("3")) {
                                Intent intent = new Intent(Profile_Edit_Page.this, Chat.class);
                                intent.putExtra("userName", chatUserName);
                                intent.putExtra("userImage", chatUserImage);
                                intent.putExtra("userEmail", userEmail);
                                intent.putExtra("AdImage", adImage);
                                intent.putExtra("AdId", adId);
                                intent.putExtra("from_Notification", false);
                                intent.putExtra("from_deeplinking", false);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Profile_Edit_Page.this, My_Profile.class);
                                intent.putExtra("secretid", "8");
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(Profile_Edit_Page.this, My_Profile.class);
                            intent.putExtra("secretid", "8");
                            startActivity(intent);
                        }
                        // Closes the editor after every route except "4".
                        finish();
                    }
                } catch (Exception e) {
                    // Covers JSON parsing errors and missing required keys.
                    Toast.makeText(Profile_Edit_Page.this, "Your data is not updated", Toast.LENGTH_LONG).show();
                }
            } else {
                // Null result from uploadProfile, meaning the request failed inside the inner try.
                Toast.makeText(Profile_Edit_Page.this, "Your data is not updated", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            // Starts false, so an empty result array, as with a cancelled request, counts as
            // denied.
            boolean permissionsGranted = false;

            // Stops at the first result that is not 0 (PERMISSION_GRANTED), so all results must be
            // granted for the picker to open.
            for (int grantResult : grantResults) {
                if (grantResult != 0) {
                    permissionsGranted = false;
                    break;
                } else {
                    permissionsGranted = true;
                }
            }

            if (permissionsGranted) {
                showImageSourceDialog();
            } else {
                android.support.v7.app.AlertDialog.Builder deniedDialogBuilder;
                // If the system will still show rationale for any of the three permissions, OK
                // asks again; otherwise the permanent-denial dialog offers the app settings.
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Profile_Edit_Page.this, Manifest.permission.CAMERA) ||
                        android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Profile_Edit_Page.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        || android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Profile_Edit_Page.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    deniedDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Profile_Edit_Page.this);
                    deniedDialogBuilder.setMessage("LocalDeals need to access your Camera & Storage to continue");
                    deniedDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            checkCameraPermissions();
                        }
                    });
                    deniedDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    deniedDialogBuilder.show();
                } else {
                    deniedDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Profile_Edit_Page.this);
                    deniedDialogBuilder.setMessage("LocalDeals need to access your Camera & Storage to continue");
                    // Opens this app's details page in system settings, where the user must grant
                    // the permissions by hand.
                    deniedDialogBuilder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    Profile_Edit_Page.this.getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    deniedDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    deniedDialogBuilder.show();
                }


            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop reports are paired in onStart and onStop so Analytics can track how long
        // the screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
