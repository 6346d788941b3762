/*
 * Uploads a photo and its location fields to the server as soon as the screen opens. On success it
 * hands the returned image name and ad id to the next posting screen; otherwise it reports the
 * failure. onCreate reads the file path from the launching intent and the saved email, derives the
 * file name, and calls uploadImage. uploadImage shows a blocking spinner, compresses the image,
 * builds one plain-text multipart part per field and enqueues a Retrofit call. The asynchronous
 * callback dismisses the spinner and finishes the activity in every branch, so the screen lasts
 * for exactly one upload attempt.
 */
package com.almelio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.almelio.POJO.Responses;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;
import com.almelio.logger.Log;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadServer extends AppCompatActivity {
    private String filePath = null;
    public ProgressDialog progressDialog;
    public String fileName;
    private String latitude;
    private String longitude;
    private String address1;
    private String locality;
    private String city;
    private String state;
    private String country;
    String email;
    private String fullAddress;
    private String postalCode;
    private String pincode;
    /**
     * The file actually uploaded: the compressed copy, or the original when compression throws.
     */
    private File imageFile;
    MultipartBody.Part imagePart;
    /**
     * One plain-text multipart body per form field; each is rebuilt in uploadImage, with a
     * placeholder when its source string is null.
     */
    public RequestBody latitudePart, localityPart, longitudePart, address1Part, cityPart, statePart, countryPart,
            emailPart, fileNamePart, fullAddressPart, pincodePart;
    SharedPreferences prefs;
    /**
     * Ad id from the last successful upload response, forwarded to the next screen.
     */
    public  String adId;
    private UserAccount appHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A missing email key yields an empty string, which is then sent unchanged as the email
        // field.
        prefs = getSharedPreferences("EmailTable", MODE_PRIVATE);
        Intent intt_get=getIntent();
        filePath = intt_get.getStringExtra("filePath");

        // The file name is the last path segment. For example, "/sdcard/DCIM/img_01.jpg" gives
        // "img_01.jpg", and a path with no slash yields the whole string.
        String parts[] = filePath.split("/");

        fileName=parts[parts.length-1];
        email = prefs.getString("email", "");
        appHelper = new UserAccount(UploadServer.this);
        // The upload starts straight away; this activity sets no layout of its own, only the
        // progress dialog shown by uploadImage.
        uploadImage();

    }

    /**
     * Uploading the image to server
     * */
    private void uploadImage() {
        try {
            // The default dialog content is replaced by a bare tinted spinner on a transparent
            // window. It is made non-cancelable so the user cannot leave before the callback
            // dismisses it.
            progressDialog = ProgressDialog.show(UploadServer.this, null, null);
            ProgressBar progBar = new ProgressBar(UploadServer.this, null, android.R.attr.progressBarStyle);
            progBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), android.graphics.PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(progBar);

            progressDialog.setCancelable(false);
            progressDialog.show();

            ApiService service = ApiClient.getClient().create(ApiService.class);
            // An unknown postal code is sent as "0"
            if(postalCode==null||postalCode.equalsIgnoreCase("Unknown")){
                this.pincode="0";
            }else{
                pincode=postalCode;
            }
            if (filePath != null) {
                File file = new File(filePath);
                try {
                    // Compression runs synchronously on the main thread, and any failure falls
                    // back to uploading the original file rather than aborting. The multipart
                    // image part below carries whichever file is used, under the form field
                    // "image".
                    imageFile = new id.zelory.compressor.Compressor(this).compressToFile(file);
                } catch (Exception ignored) {
                    imageFile = file;
                }
                // create RequestBody instance from file
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("image/*"), imageFile);

                // MultipartBody.Part is used to send also the actual file name
                imagePart = MultipartBody.Part.createFormData("image", imageFile.getName(), requestFile);

                // Each optional field gets a placeholder so no part passed to the call is null:
                // coordinates become "0.0" and text fields become an empty string.
                if (latitude != null) {
                    latitudePart = RequestBody.create(MediaType.parse("text/plain"), latitude);
                } else {
                    latitudePart = RequestBody.create(MediaType.parse("text/plain"), "0.0");
                }
                if (address1 != null) {
                    address1Part = RequestBody.create(MediaType.parse("text/plain"), address1);
                } else {
                    address1Part = RequestBody.create(MediaType.parse("text/plain"), "");
                }
                if (locality != null) {
                    localityPart = RequestBody.create(MediaType.parse("text/plain"), locality);
                } else {
                    localityPart = RequestBody.create(MediaType.parse("text/plain"), "");
                }

                if (fullAddress != null) {
                    fullAddressPart = RequestBody.create(MediaType.parse("text/plain"), fullAddress);
                } else {
                    fullAddressPart = RequestBody.create(MediaType.parse("text/plain"), "");
                }
                if (fileName != null) {
                    fileNamePart = RequestBody.create(MediaType.parse("text/plain"), fileName);
                } else {
                    fileNamePart = RequestBody.create(MediaType.parse("text/plain"), "");
                }
                if (longitude != null) {
                    longitudePart = RequestBody.create(MediaType.parse("text/plain"), longitude);
                } else {
                    longitudePart = RequestBody.create(MediaType.parse("text/plain"), "0.0");
                }
                if (state != null) {
                    statePart = RequestBody.create(MediaType.parse("text/plain"), state);
                } else {
                    statePart = RequestBody.create(MediaType.parse("text/plain"), "");
                }
                if (city != null) {
                    cityPart = RequestBody.create(MediaType.parse("text/plain"), city);
                } else {
                    cityPart = RequestBody.create(MediaType.parse("text/plain"), "");
                }
                if (pincode != null) {
                    pincodePart = RequestBody.create(MediaType.parse("text/plain"), pincode);
                } else {
                    pincodePart = RequestBody.create(MediaType.parse("text/plain"), "");
                }
                if (country != null) {
                    countryPart = RequestBody.create(MediaType.parse("text/plain"), country);
                } else {
                    countryPart = RequestBody.create(MediaType.parse("text/plain"), "");
                }
                if (email != null) {
                    emailPart = RequestBody.create(MediaType.parse("text/plain"), email);

                } else {
                    emailPart = RequestBody.create(MediaType.parse("text/plain"), "");
                }
                // Logs every field value as a query-style string for debugging only; the request
                // itself goes out as the multipart parts built above.
                Log.i("tagchkurl", "https://www.service.example/fileupload_once.php?latitude=" + latitude + "&longitude=" + longitude + "&image=" + imagePart + "&address1=" + address1 + "&locality=" + locality + "&city=" + city + "&state=" + state + "&pincode=" + pincode + "&country=" + country + "&email=" + email + "&fulladdress=" + fullAddress + "&fileName=" + fileName);

                    // Parts are passed by position, so the argument order must match the parameter
                    // order of uploadFile.
                    Call<Responses> call = service.uploadFile(latitudePart, longitudePart, imagePart, address1Part, localityPart, cityPart, statePart, pincodePart, countryPart, emailPart, fullAddressPart, fileNamePart);

                call.enqueue(new Callback<Responses>() {
                    @Override
                    public void onResponse(Call<Responses> call, Response<Responses> response) {
                        // Retrofit gives a null body for non-success statuses, and that case is
                        // reported below as the server not responding.
                        Responses resp = response.body();
                        try {
                            if (resp != null) {
                                progressDialog.dismiss();
                                String error = resp.getError();
                                String message = resp.getMessage();
                                 adId = resp.getAd_id();
                                String img_name = resp.getImage_name();
                                // The server signals failure with the string "true" in error, and
                                // any other value counts as success. A null error makes this
                                // comparison throw, which lands in the catch below and closes the
                                // screen without a message.
                                if (!error.equals("true")) {
                                    Toast toast = Toast.makeText(UploadServer.this,message,Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                                    toast.show();

                                    // The next screen receives the server's image name and the ad
                                    // id under the extras "imag_name" and "ad_id".
                                    Intent intent = new Intent(UploadServer.this, Posting_Optional_Page.class);
                                    intent.putExtra("imag_name", img_name);
                                    intent.putExtra("ad_id", adId);
                                    startActivity(intent);

                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(UploadServer.this, "File not uploaded!", Toast.LENGTH_LONG).show();
                                }


                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(UploadServer.this, "Server is not responding. Please try again after some time.", Toast.LENGTH_LONG).show();
                            }
                            // Finishing after every response branch removes this screen, so going
                            // back from the next screen does not return to a spent upload.
                            finish();
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            finish();


                        }
                    }

                    // Network errors and response conversion failures arrive here, and the user
                    // sees the same message as for an empty body.
                    @Override
                    public void onFailure(Call<Responses> call, Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(UploadServer.this, "Server is not responding. Please try again after some time.", Toast.LENGTH_LONG).show();
                        finish();

                    }
                });
            } else {
                progressDialog.dismiss();
                Toast.makeText(UploadServer.this, "Image not found !", Toast.LENGTH_LONG).show();

                finish();

            }
        }catch (Exception e){
            // Reached when dialog setup or request building throws; the screen closes with a
            // message instead of staying behind the spinner.
            progressDialog.dismiss();
            Toast.makeText(UploadServer.this, "Couldn't find your image!", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    protected void onStart() {
        // The analytics start report here is paired with the stop report in onStop, so time spent
        // on this screen is measured.
        super.onStart();
        // Screen to Track Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Screen to Track Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
