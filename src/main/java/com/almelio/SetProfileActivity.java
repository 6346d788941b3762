/*
 * Edits one part of the user's profile (name, bio or photo) and sends it as a multipart POST. The
 * "keyword" intent extra picks which part. For the photo, tapping the picture runs
 * checkPermissions, which shows the source dialog or asks for permissions;
 * onRequestPermissionsResult reopens the dialog once all are granted. The gallery or camera result
 * reaches onActivityResult, which passes a Uri to loadSelectedImage to fill imagePath, imageName,
 * imageSource and the bitmaps. Each submit action starts UpdateProfileTask, whose upload reads
 * these shared fields plus nameText and bioText. Its post-execute step writes the reply into the
 * "MeriProfile" preferences and returns to Complete_profile. A "photopath" preferences file
 * carries a Base64 copy of the latest picture from the image steps to the upload.
 */
package com.almelio;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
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

public class SetProfileActivity extends AppCompatActivity
{
    LinearLayout aboutLayout;
    LinearLayout backLayout;
    /**
     * Holds the 100-pixel sampled gallery image or the camera thumbnail; the upload reassigns it
     * from the Base64 copy kept in "photopath" and sends it when imageSource is "camera".
     */
    public Bitmap cameraBitmap;
    EditText bioEdit;
    /**
     * Stays empty unless submitBio ran; the upload adds a "bio" part only when this is non-empty.
     */
    String bioText;
    String email;
    SharedPreferences emailPrefs;
    /**
     * Compressor output for the chosen picture; this is the bitmap sent when imageSource is
     * "gallry".
     */
    public Bitmap galleryBitmap;
    public Bitmap defaultBitmap;
    /**
     * Null until a picture is loaded; onImageSubmit treats null as nothing to upload, and the
     * upload adds an image part only when it is set.
     */
    public String imagePath;
    /**
     * Either "", "gallry" or "camera", set together with imagePath; it decides which bitmap the
     * upload compresses.
     */
    String imageSource;
    LinearLayout imageLayout;
    public Uri imageUri;
    public String imageName;
    /**
     * Taken from the "keyword" extra in onCreate; it chooses the visible section and the success
     * toast text.
     */
    String keyword;
    int lastRequestCode;
    LinearLayout nameLayout;
    EditText nameEdit;
    String nameText;
    ProgressDialog progressDialog;
    SharedPreferences profilePrefs;
    LinearLayout submitBioLayout;
    LinearLayout submitNameLayout;
    LinearLayout submitImageLayout;
    /**
     * When it equals "c_p", leaving this screen opens Complete_profile; the "key_back" extra must
     * be present because equals is called on it directly.
     */
    String backKey;
    public String userName;
    public String userBio;
    public String userImage;
    ImageView userPic;
    /**
     * Filled from the server's optional "Updated_Img_name"; if the reply lacks it, the value from
     * an earlier reply (or null) is stored as u_image.
     */
    String updatedImageName;

    /**
     * Empty-string defaults let the upload compare nameText, bioText and imageSource with literals
     * before any submit method has run.
     */
    public SetProfileActivity() {
        super();
        this.nameText = "";
        this.bioText = "";
        this.imageSource = "";
        this.defaultBitmap = null;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request.
     * Example: 4000x3000 with a 100x100 request gives halves 2000x1500; 1500 divided by 1, 2, 4
     * and 8 stays at least 100, but 1500/16 is 93, so the loop stops at 16 and the decode is
     * 250x187. An image no larger than the request returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int inSampleSize = 1;
        if (outHeight > reqHeight || outWidth > reqWidth) {
            int halfHeight;
            int halfWidth;
            // Doubles the sample size while both halved dimensions still reach the requested size
            for (halfHeight = outHeight / 2, halfWidth = outWidth / 2; halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth; inSampleSize *= 2) {
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes the file twice. The first pass only reads outWidth and outHeight into options
     * without allocating pixels, and the second decodes at the computed sample size.
     */
    public static Bitmap decodeSampledBitmap(final String path, final int reqWidth, final int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset, or the second decodeFile would again read only bounds and return no
        // bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Shows a three-item list and routes by comparing each item's label text, so renaming an item
     * means changing its matching comparison too.
     */
    private void showImageSourceDialog() {
        final CharSequence[] items = { "Gallery", "Camera", "Cancel" };
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Your Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                if (items[which].equals("Gallery")) {
                    SetProfileActivity.this.openGallery();
                }
                else if (items[which].equals("Camera")) {
                    SetProfileActivity.this.openCamera();
                }
                else if (items[which].equals("Cancel")) {
                    dialogInterface.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Builds a timestamped ".jpg" path in a hidden folder under the public Pictures directory. It
     * returns null when the folder cannot be created or when type is not 1. The timestamp has
     * one-second resolution, so two calls in the same second give the same name.
     */
    private static File getOutputMediaFile(final int type) {
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".ShopdealsImages");
        if (!file.exists() && !file.mkdirs()) {
            return null;
        }
        final String format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (type == 1) {
            return new File(file.getPath() + File.separator + "Image_" + format + ".jpg");
        }
        return null;
    }

    /**
     * Request code 2; no output extra is supplied, so the camera app returns only a small
     * thumbnail in the "data" extra, which onActivityResult reads.
     */
    private void openCamera() {
        this.startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), 2);
    }

    /**
     * Request code 1; GET_CONTENT with an image MIME type lets any picker return a content Uri in
     * the result's data.
     */
    private void openGallery() {
        final Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        this.startActivityForResult(intent, 1);
    }

    /**
     * With no picture chosen, it returns to Complete_profile without contacting the server.
     */
    private void onImageSubmit() {
        if (this.imagePath != null) {
            new UpdateProfileTask().execute(new String[0]);
        }
        else {
            this.startActivity(new Intent(this, Complete_profile.class));
            this.finish();
        }
    }

    /**
     * Trims before the check, so input made only of whitespace is rejected like an empty field.
     */
    private void submitBio() {
        this.bioText = this.bioEdit.getText().toString().trim();
        if (this.bioText.isEmpty()) {
            Toast.makeText(this, "Please write something about you", Toast.LENGTH_SHORT).show();
        }
        else {
            new UpdateProfileTask().execute(new String[0]);
        }
    }

    /**
     * Same trimmed check as submitBio; the stored nameText is what the upload sends as "name".
     */
    private void submitName() {
        this.nameText = this.nameEdit.getText().toString().trim();
        if (this.nameText.isEmpty()) {
            Toast.makeText(this, "Please enter your name", Toast.LENGTH_SHORT).show();
        }
        else {
            new UpdateProfileTask().execute(new String[0]);
        }
    }

    /**
     * Wraps the path from getOutputMediaFile in a file scheme Uri; it is used on API 23 and below.
     */
    public Uri getOutputMediaUri(final int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }


    /**
     * Asks the content resolver for the "_data" column of the first row. Any failure falls back to
     * the Uri's own path: a null cursor, a missing column, or an empty result. The finally block
     * closes the cursor on both the return and the fallback.
     */
    public String getRealPathFromUri(final Uri uri) {
        Cursor cursor = null;
        try {
            final String[] projection = { "_data" };
            cursor = this.getContentResolver().query(uri, projection, null, null, null);
            final int index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            return cursor.getString(index);
        }
        catch (Exception ex) {
            return uri.getPath();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Records the request code, then handles gallery (1) and camera (2) picks. Either way,
     * imageName is the text after the last "/" of imagePath, so "/storage/pics/IMG_1.jpg" gives
     * "IMG_1.jpg". A gallery pick returns early after showing a circular preview. If its preview
     * step throws, control falls through and leaves at the requestCode check.
     */
    public void loadSelectedImage(int requestCode, final Uri uri) {
        this.lastRequestCode = requestCode;
        if (requestCode == 1) {
            this.imageSource = "gallry";
            // A null path means the helper could not resolve the Uri; nothing else is set, so
            // imageSource is already "gallry" but imagePath stays null.
            this.imagePath = ImageUriHelper.getPathFromUri(this, uri);
            if (this.imagePath == null) {
                Toast.makeText(this, "Sorry! Failed to load image", Toast.LENGTH_SHORT).show();
                return;
            }
            final String[] split = this.imagePath.split("/");
            this.imageName = split[split.length - 1];
            final File file = new File(this.imagePath);
            try {
                // Compression failures are swallowed, leaving galleryBitmap at its previous value.
                this.galleryBitmap = new Compressor(this).compressToBitmap(file);
            }
            catch (Exception ex) {}
            try {
                this.cameraBitmap = decodeSampledBitmap(this.imagePath, 100, 100);
                final SharedPreferences.Editor edit = this.getSharedPreferences("photopath", MODE_PRIVATE).edit();
                edit.putString("name", this.imagePath);
                // Saves a full-quality JPEG Base64 copy of the sampled bitmap so the upload task
                // can rebuild cameraBitmap from preferences.
                edit.putString("bitmap", ImageUtils.encodeToBase64(this.cameraBitmap, Bitmap.CompressFormat.JPEG, 100));
                edit.commit();
                this.getSharedPreferences("photopath", MODE_PRIVATE);
                Glide.with(this.getApplicationContext()).load(this.cameraBitmap).placeholder(R.drawable.defult_user1).transform(new CircleTransform()).into(this.userPic);
                return;
            }
            catch (Exception ex) {}
        }
        if (requestCode != 2) {
            return;
        }
        this.imageSource = "camera";
        // For the camera the Uri is the new timestamped location built in onActivityResult,
        // resolved through the "_data" query or its own path.
        this.imagePath = this.getRealPathFromUri(uri);
        final String[] split2 = this.imagePath.split("/");
        this.imageName = split2[split2.length - 1];
        if (this.imagePath == null) {
            return;
        }
        final File file2 = new File(this.imagePath);
        try {
            this.galleryBitmap = new Compressor(this).compressToBitmap(file2);
        }
        catch (Exception ex) {}
        try {
            final SharedPreferences sharedPreferences = this.getSharedPreferences("photopath", MODE_PRIVATE);
            // The camera preview is drawn from the Base64 thumbnail saved in onActivityResult
            // rather than from the file at imagePath.
            Glide.with(this.getApplicationContext()).load(ImageUtils.decodeBase64(sharedPreferences.getString("bitmap", null))).placeholder(R.drawable.defult_user1).transform(new CircleTransform()).into(this.userPic);
        }
        catch (Exception ex) {}
    }

    /**
     * From API 23, requires CAMERA and READ_EXTERNAL_STORAGE at run time before showing the source
     * dialog. Otherwise it requests three permissions (including WRITE_EXTERNAL_STORAGE) with code
     * 1, answered in onRequestPermissionsResult. Below API 23, permissions are granted at install,
     * so the dialog opens directly. Returns true only when the dialog was shown.
     */
    @TargetApi(19)
    public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                this.showImageSourceDialog();
                return true;
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
                new AlertDialog.Builder(this);
            }
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" }, 1);
            return false;
        }
        else {
            this.showImageSourceDialog();
            return true;
        }
    }

    /**
     * Builds a content Uri through FileProvider with the "com.almelio" authority, which must match
     * a provider declared in the manifest or the call throws.
     */
    public Uri getFileProviderUri(final int type) {
        return FileProvider.getUriForFile(this.getApplicationContext(), "com.almelio", getOutputMediaFile(type));
    }

    /**
     * Only codes 1 and 2 are handled, and a cancel or failure only shows a toast. A successful
     * gallery pick uses the returned Uri. A successful capture first saves the thumbnail as Base64
     * in "photopath", then points imageUri at a fresh timestamped location: a FileProvider Uri
     * above API 23, else a file Uri. Both successful paths reach loadSelectedImage, whose
     * exceptions become a toast.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                this.imageUri = data.getData();
            }
            else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Image uploading cancelled", Toast.LENGTH_SHORT).show();
                return;
            }
            else {
                Toast.makeText(this, "Sorry! Failed to load image", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else if (requestCode != 2) {
            return;
        }
        else {
            if (resultCode == RESULT_OK) {
                this.cameraBitmap = (Bitmap)data.getExtras().get("data");
                // Written before loadSelectedImage runs, so "name" holds whatever imagePath was
                // before this capture.
                final SharedPreferences.Editor edit = this.getSharedPreferences("photopath", MODE_PRIVATE).edit();
                edit.putString("name", this.imagePath);
                edit.putString("bitmap", ImageUtils.encodeToBase64(this.cameraBitmap, Bitmap.CompressFormat.JPEG, 100));
                edit.commit();
                try {
                    Uri imageUri;
                    if (Build.VERSION.SDK_INT > 23) {
                        imageUri = this.getFileProviderUri(1);
                    }
                    else {
                        imageUri = this.getOutputMediaUri(1);
                    }
                    this.imageUri = imageUri;
                }
                catch (Exception ex) {
                    return;
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Image uploading cancelled", Toast.LENGTH_SHORT).show();
                return;
            }
            else {
                Toast.makeText(this, "Sorry, Failed to capture image", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        try {
            this.loadSelectedImage(requestCode, this.imageUri);
        }
        catch (Exception ex) {
            Toast.makeText(this, "Sorry! Failed to load image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors the on-screen back button: "c_p" reopens Complete_profile before this screen closes.
     */
    @Override
    public void onBackPressed() {
        if (this.backKey.equals("c_p")) {
            this.startActivity(new Intent(this, Complete_profile.class));
        }
        this.finish();
        super.onBackPressed();
    }

    /**
     * Binds views, chooses the visible section from the "keyword" extra, and pre-fills the fields
     * from the "MeriProfile" preferences. A keyword other than "name", "bio" or "image" changes no
     * visibility. A missing "keyword" or "key_back" extra fails at the first equals call.
     */
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.set_profile_activity);
        this.emailPrefs = this.getSharedPreferences("EmailTable", MODE_PRIVATE);
        this.profilePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.imageLayout = (LinearLayout)this.findViewById(R.id.image_lay);
        this.nameLayout = (LinearLayout)this.findViewById(R.id.name);
        this.aboutLayout = (LinearLayout)this.findViewById(R.id.about_me);
        this.aboutLayout = (LinearLayout)this.findViewById(R.id.about_me);
        this.userPic = (ImageView)this.findViewById(R.id.user_pic);
        this.backLayout = (LinearLayout)this.findViewById(R.id.back);
        this.submitNameLayout = (LinearLayout)this.findViewById(R.id.submit_name);
        this.submitBioLayout = (LinearLayout)this.findViewById(R.id.submit_bio);
        this.submitImageLayout = (LinearLayout)this.findViewById(R.id.submit_image);
        this.bioEdit = (EditText)this.findViewById(R.id.keyword);
        this.nameEdit = (EditText)this.findViewById(R.id.name_edit);
        this.userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SetProfileActivity.this.checkPermissions();
            }
        });
        this.email = this.emailPrefs.getString("email", "");
        this.keyword = this.getIntent().getStringExtra("keyword");
        this.backKey = this.getIntent().getStringExtra("key_back");
        if (this.keyword.equals("name")) {
            this.imageLayout.setVisibility(View.GONE);
            this.nameLayout.setVisibility(View.VISIBLE);
            this.aboutLayout.setVisibility(View.GONE);
        }
        else if (!this.keyword.equals("image")) {
            if (this.keyword.equals("bio")) {
                this.imageLayout.setVisibility(View.GONE);
                this.nameLayout.setVisibility(View.GONE);
                this.aboutLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            this.imageLayout.setVisibility(View.VISIBLE);
            this.nameLayout.setVisibility(View.GONE);
            this.aboutLayout.setVisibility(View.GONE);
        }
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (SetProfileActivity.this.backKey.equals("c_p")) {
                    SetProfileActivity.this.startActivity(new Intent(SetProfileActivity.this, Complete_profile.class));
                }
                SetProfileActivity.this.finish();
            }
        });
        this.userImage = this.getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_image", "");
        // The thumbnail name inserts "_th" before each dot, so "abc.jpg" becomes "abc_th.jpg";
        // replace touches every dot, so "a.b.jpg" becomes "a_th.b_th.jpg".
        Glide.with(this.getApplicationContext()).load("https://www.shopdeals.example/images/user/" + this.userImage.replace(".", "_th.")).placeholder(R.drawable.defult_user1).transform(new CircleTransform()).into(this.userPic);
        this.userName = this.getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_name", "");
        this.userBio = this.getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("user_bio", "");
        // handleUploadResponse stores the literal "null" for a missing bio, so that value is kept
        // out of the text field.
        if (!this.userBio.equals("null")) {
            this.bioEdit.setText(this.userBio);
        }
        this.nameEdit.setText(this.userName);
        this.submitNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SetProfileActivity.this.submitName();
            }
        });
        this.submitImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SetProfileActivity.this.onImageSubmit();
            }
        });
        this.submitBioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SetProfileActivity.this.submitBio();
            }
        });
    }

    /**
     * Handles only request code 1 from checkPermissions. Any denied result clears the flag and
     * stops the scan, and an empty result array also counts as denied. On denial, if the system
     * will still explain storage access, OK retries checkPermissions; otherwise the user is sent
     * to this app's settings screen.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Stays 1 only when every requested permission was granted
            int allGranted = 0;
            for (int length = grantResults.length, i = 0; i < length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allGranted = 1;
                }
                else {
                    allGranted = 0;
                    break;
                }
            }
            if (allGranted != 0) {
                this.showImageSourceDialog();
            }
            else {
                android.support.v7.app.AlertDialog.Builder builder;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE") || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage("Shopdeals need to access your Storage to continue");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            dialogInterface.cancel();
                            SetProfileActivity.this.checkPermissions();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            dialogInterface.cancel();
                        }
                    });
                }
                else {
                    builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setMessage("Shopdeals need to access your Storage to continue");
                    builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            dialogInterface.cancel();
                            final Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", SetProfileActivity.this.getPackageName(), null));
                            SetProfileActivity.this.startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            dialogInterface.cancel();
                        }
                    });
                }
                builder.show();
            }
        }
    }

    /**
     * One task type serves all three submit actions. Which parts it sends depends on the activity
     * fields set before execute. The result is the server's text or an error string, passed to
     * handleUploadResponse on the UI thread.
     */
    public class UpdateProfileTask extends AsyncTask {

        /**
         * Always sends "email". It sends "image" when imagePath is set, and "name" and "bio" only
         * when non-empty. It returns the body on status 200 or a message with the status code
         * otherwise. Exceptions inside the inner try are only logged and leave the result null.
         * The outer catch returns the exception text. The finally block shuts the connection
         * manager down in every case.
         */
        private String uploadProfile() {
            final HttpClient httpClient = new DefaultHttpClient();
            final HttpPost httpPost = new HttpPost("https://www.shopdeals.example/profile_edit_v64.php");

            String result;
            try {
                final ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(final long transferred) {
                    }
                });
                result = null;
                try {
                    final SharedPreferences sharedPreferences = SetProfileActivity.this.getSharedPreferences("photopath", MODE_PRIVATE);
                    if (SetProfileActivity.this.imagePath != null) {
                        // Rebuilds cameraBitmap from the Base64 copy: the camera thumbnail after a
                        // capture, or the 100-pixel sample after a gallery pick.
                        SetProfileActivity.this.cameraBitmap = ImageUtils.decodeBase64(sharedPreferences.getString("bitmap", null));
                        final String imagePath = SetProfileActivity.this.imagePath;
                        final String[] array = imagePath.split("/");
                        SetProfileActivity.this.imageName = array[array.length - 1];
                        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // If imageSource matches neither value, the stream stays empty and a
                        // zero-length image part is sent.
                        if (SetProfileActivity.this.imageSource.equals("gallry")) {
                            SetProfileActivity.this.galleryBitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                        }
                        else if (SetProfileActivity.this.imageSource.equals("camera")) {
                            SetProfileActivity.this.cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                        }
                        entity.addPart("image", new ByteArrayBody(byteArrayOutputStream.toByteArray(), SetProfileActivity.this.imageName));
                    }

                    entity.addPart("email", new StringBody(SetProfileActivity.this.email));
                    if (!SetProfileActivity.this.nameText.equals("")) {
                        // Name and bio are encoded as UTF-8, while the email part uses
                        // StringBody's default charset.
                        entity.addPart("name", new StringBody(SetProfileActivity.this.nameText, Charset.forName("UTF-8")));
                    }
                    if (!SetProfileActivity.this.bioText.equals("")) {
                        entity.addPart("bio", new StringBody(SetProfileActivity.this.bioText, Charset.forName("UTF-8")));
                    }
                    httpPost.setEntity(entity);
                    final HttpResponse execute = httpClient.execute(httpPost);
                    final HttpEntity entity2 = execute.getEntity();
                    final int statusCode = execute.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        result = EntityUtils.toString(entity2);
                    }
                    else {
                        result = "Error occurred! Http Status Code: " + statusCode;
                    }
                }
                catch (Exception e) {
                    Log.i("tagerror", e.toString());
                }
            }
            catch (Exception ex) {
                result = ex.toString();
            }
            finally {
                httpClient.getConnectionManager().shutdown();
            }
            return result;
        }

        /**
         * Requires "error", "message" and "Updated_name" in the reply, plus "user_mobile" when it
         * succeeds; a missing key throws and ends at the generic toast, as does a null result. Any
         * "error" value other than "true" counts as success. On success the reply is copied into
         * "MeriProfile", a keyword-specific toast appears, and Complete_profile is opened.
         */
        protected void handleUploadResponse(final String s) {
            super.onPostExecute(s);
            SetProfileActivity.this.progressDialog.dismiss();
            if (s != null) {
                try {
                    SetProfileActivity.this.progressDialog.dismiss();
                    final JSONObject jsonObject = new JSONObject(s);
                    final String string = jsonObject.getString("error");
                    jsonObject.getString("message");
                    final String string3 = jsonObject.getString("Updated_name");
                    try {
                        SetProfileActivity.this.updatedImageName = jsonObject.getString("Updated_Img_name");
                    }
                    catch (Exception ex) {}
                    String s2;
                    // A JSON null or the string "null" both become the literal "null", which
                    // onCreate checks before filling the bio field.
                    if (!jsonObject.isNull("user_bio") && !jsonObject.getString("user_bio").equals("null")) {
                        s2 = jsonObject.getString("user_bio");
                    }
                    else {
                        s2 = "null";
                    }
                    String string4;
                    if (!jsonObject.isNull("user_point") && !jsonObject.getString("user_point").equals("null")) {
                        string4 = jsonObject.getString("user_point");
                    }
                    else {
                        string4 = "null";
                    }
                    if (!string.equals("true")) {
                        // Sets a "not null" marker under "u_name" in the default preferences,
                        // apart from the real name stored in "MeriProfile".
                        SetProfileActivity.this.profilePrefs.edit().putString("u_name", "not null").commit();
                        final SharedPreferences.Editor edit = SetProfileActivity.this.getSharedPreferences("MeriProfile", MODE_PRIVATE).edit();
                        edit.putString("u_name", string3);
                        edit.putString("u_mobile", jsonObject.getString("user_mobile"));
                        edit.putString("u_image", SetProfileActivity.this.updatedImageName);
                        edit.putString("user_bio", s2);
                        edit.putString("user_point", string4);
                        edit.commit();
                        if (SetProfileActivity.this.keyword.equals("name")) {
                            final Toast text = Toast.makeText(SetProfileActivity.this, "Name updated successfully", Toast.LENGTH_LONG);
                            text.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                            text.show();
                        }
                        else if (SetProfileActivity.this.keyword.equals("image")) {
                            final Toast text2 = Toast.makeText(SetProfileActivity.this, "Image updated successfully", Toast.LENGTH_LONG);
                            text2.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                            text2.show();
                        }
                        else if (SetProfileActivity.this.keyword.equals("bio")) {
                            final Toast text3 = Toast.makeText(SetProfileActivity.this, "Updated successfully", Toast.LENGTH_LONG);
                            text3.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                            text3.show();
                        }
                        SetProfileActivity.this.startActivity(new Intent(SetProfileActivity.this, Complete_profile.class));
                        SetProfileActivity.this.finish();
                        return;
                    }
                    Toast.makeText(SetProfileActivity.this, "Your data is not updated", Toast.LENGTH_LONG).show();
                    return;
                }
                catch (Exception e) {}
            }
            Toast.makeText(SetProfileActivity.this, "There is something wrong,please try again!", Toast.LENGTH_LONG).show();
        }

        @Override
        protected Object doInBackground(final Object... array) {
            // Callers pass new String[0], which becomes the varargs array itself, so this cast to
            // String[] succeeds.
            return this.runInBackground((String[])array);
        }

        @Override
        protected void onPostExecute(final Object o) {
            // Runs on the UI thread, so the dialog dismissal, toasts and navigation in
            // handleUploadResponse are allowed there.
            this.handleUploadResponse((String)o);
        }

        @Override
        protected void onPreExecute() {
            // Stored in the activity field so handleUploadResponse can dismiss it. It is not
            // cancelable, so the screen stays blocked until the upload returns.
            SetProfileActivity.this.progressDialog = ProgressDialog.show(SetProfileActivity.this, null, null);
            final ProgressBar progressBar = new ProgressBar(SetProfileActivity.this, null, android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), PorterDuff.Mode.SRC_IN);
            SetProfileActivity.this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Replaces the dialog's content with the tinted spinner on a transparent window, which
            // is why this follows ProgressDialog.show.
            SetProfileActivity.this.progressDialog.setContentView(progressBar);
            SetProfileActivity.this.progressDialog.setCancelable(false);
            SetProfileActivity.this.progressDialog.show();
            super.onPreExecute();
        }

        protected String runInBackground(final String... array) {
            return this.uploadProfile();
        }
    }
}
