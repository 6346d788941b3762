/*
 * Runs the startup sequence: it gets a Google account email, either from the preference store or
 * from the account chooser, starts a buy-lead status check, makes sure fine location permission is
 * granted, records whether location is available as a visibility flag, and asks the server whether
 * the account is blocked or deactivated before opening the matching next screen. The email field
 * is the shared state that every network call and the chat user name depend on. The permission and
 * account-picker results come back through their callbacks and continue the same flow. A side path
 * reads the serving GSM cell and looks up coordinates in the background, writing them into the
 * static latitude and longitude fields.
 */
package com.almelio;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.AccountPicker;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreen extends Activity {

    UserAccount userAccount;
    String deviceId;
    String deviceModel;
    String osVersion;
    String manufacturer;
    String appVersion;
    String countryCode;
    String networkType;
    String simOperator;
    /**
     * True between onResume and onPause, false otherwise.
     */
    boolean isVisible = false;
    /**
     * "1" when location is available, "2" when the location settings dialog was shown. It is sent
     * to the listing screen as the "Visible" extra and stays empty until a location check runs.
     */
    String visibleFlag = "";
    String userId = "";
    /**
     * Public static so the nested fetcher can write them without an outer reference. They stay
     * "0.0" until a cell lookup returns parsed coordinates.
     */
    public static String latitude = "0.0";
    public static String longitude = "0.0";
    /**
     * Set in onCreate from the store, or in onActivityResult from the chooser. Both server URLs
     * and the chat user name are built from it.
     */
    String email;
    ProgressBar progressBar;
    private CellInfoFetcher cellInfoFetcher;
    SharedPreferences prefs;
    public String ejabberUserName;
    PreferenceStore accountStore;
    private ConnectivityChecker connectivityChecker;
    private ChatCredentials chatCredentials;
    private AppUtils locationHelper;
    private boolean hasAccount;
    /**
     * The request codes must match the checks in onRequestPermissionsResult and onActivityResult,
     * or the results are ignored or end the activity.
     */
    public int permissionRequestCode = 112;
    public int accountPickerRequestCode = 234;

    /**
     * Opens the chooser limited to "com.google" accounts, and the answer arrives in
     * onActivityResult. If the chooser cannot start, the activity finishes, because no later step
     * can run without an email.
     */
    private void pickAccount() {
        Intent selectAccount = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
        try {
            startActivityForResult(selectAccount, accountPickerRequestCode);
        } catch (Exception e) {
            Toast.makeText(this, "No account could be selected. Please try again after some time.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkLocationAndLogin() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Both branches make the same request, so whether a rationale would be shown does
                // not change behaviour.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION))
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            permissionRequestCode);
                else
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            permissionRequestCode);
                return false;
            } else {
                userAccount = new UserAccount(this);
                hasAccount = userAccount.isLocationAvailable();
                // With location off, the settings dialog is shown and flag "2" is passed on. The
                // flow does not wait for the dialog.
                if (!hasAccount) {
                    userAccount.showLocationSettingsDialog();
                    visibleFlag = "2";
                } else
                    visibleFlag = "1";
                // checkBlockedUser is the step that leaves this screen. When offline, only a toast
                // is shown and the splash stays open.
                if (connectivityChecker.isOnline(SplashScreen.this))
                    checkBlockedUser();
                else
                    Toast.makeText(SplashScreen.this, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                try {
                    ejabberUserName = email.replace("@", "_");
                    ejabberUserName = ejabberUserName.replace(".", "-");
                    prefs.edit().putString("ejabber_u_name", ejabberUserName).commit();
                } catch (Exception e) {
                }
            }
        } else {
            // Below API 23 the permission is granted at install, so the same steps run directly.
            // The default shared preferences are the same store held in prefs.
            userAccount = new UserAccount(this);
            hasAccount = userAccount.isLocationAvailable();
            if (!hasAccount) {
                userAccount.showLocationSettingsDialog();
                visibleFlag = "2";
            } else
                visibleFlag = "1";
            if (connectivityChecker.isOnline(SplashScreen.this))
                checkBlockedUser();
            else
                Toast.makeText(SplashScreen.this, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
            try {
                ejabberUserName = email.replace("@", "_");
                ejabberUserName = ejabberUserName.replace(".", "-");
                PreferenceManager.getDefaultSharedPreferences(SplashScreen.this).edit().putString("ejabber_u_name", ejabberUserName).commit();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Copies device and account descriptors from userAccount. It needs userAccount to exist
     * already, which happens only once a location check has run.
     */
    public void loadAccountInfo() {
        deviceId = userAccount.getAndroidId();
        deviceModel = userAccount.getDeviceModel();
        osVersion = userAccount.getOsVersion();
        manufacturer = userAccount.getManufacturer();
        appVersion = userAccount.getAppVersion();
        countryCode = userAccount.getCountryCode();
        networkType = userAccount.getNetworkType();
        simOperator = userAccount.getSimOperator();
    }

    /**
     * Does nothing unless fine or coarse location is granted. The operator string is the MCC
     * (first three digits) followed by the MNC, e.g. "310260" gives mcc "310" and mnc "260".
     * Exceptions, such as from a non-GSM cell location or an operator string shorter than three
     * characters, propagate to checkBlockedUser, which logs them and continues.
     */
    public void fetchCellLocation() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
            String networkOperator = tm.getNetworkOperator();

            String mcc = networkOperator.substring(0, 3);
            String mnc = networkOperator.substring(3);

            int cid = location.getCid();
            int lac = location.getLac();
            cellInfoFetcher = new CellInfoFetcher();
            cellInfoFetcher.setMcc(mcc);
            cellInfoFetcher.setMnc(mnc);
            cellInfoFetcher.setCellId(cid);
            cellInfoFetcher.setLac(lac);
            // The lookup reads the cellInfoFetcher field just filled in, on the task's background
            // thread.
            new CellLookupTask().execute();
        }
    }

    /**
     * Holds one cell's identifiers, builds the lookup request, fetches it and parses coordinates
     * into the outer static fields. MCC, MNC, cell id and LAC must be set before fetchCellInfo, or
     * the URL carries "null" for them.
     */
    public class CellInfoFetcher {
        String mcc;
        String mnc;
        String cellId;
        String lac;
        String requestUrl;
        String responseText;
        String operatorName;
        String cellDetails;
        /**
         * Null until parseResponse runs, so calling getHasError before a fetch and unboxing the
         * result throws.
         */
        Boolean hasError;

        public Boolean getHasError() {
            return hasError;
        }

        public void setCellId(int cellId) {
            this.cellId = cellId + "";
        }

        public void setMcc(String mcc) {
            this.mcc = mcc;
        }

        public String describeCell() {
            return operatorName + " : " + cellDetails;
        }

        public void setLac(int lac) {
            this.lac = lac + "";
        }

        public void setMnc(String mnc) {
            this.mnc = mnc;
        }

        public void buildRequestUrl() {
            requestUrl = "http://www.opencellid.org/cell/get?key=YOUR_OPENCELLID_API_KEY&mcc=" + mcc + "&mnc=" + mnc + "&cellid=" + cellId + "&lac=" + lac + "&fmt=xml";
        }

        /**
         * A blocking HTTP GET, so it must run off the main thread, which is why CellLookupTask
         * calls it. The connection manager is shut down in finally even when the request fails,
         * and parsing happens only after the body has been read.
         */
        public void fetchCellInfo() throws Exception {
            buildRequestUrl();
            HttpClient client = new DefaultHttpClient();
            try {
                HttpGet post = new HttpGet(requestUrl);
                HttpResponse httpResponse = client.execute(post);
                responseText = EntityUtils.toString(httpResponse.getEntity());
            } finally {
                client.getConnectionManager().shutdown();
            }
            parseResponse();
        }

        /**
         * A body of "err" sets hasError and leaves the coordinates unchanged. Otherwise it takes
         * the text after the first "<cell" and splits it on double quotes, so odd indexes hold
         * quoted values. For example, ' lat="1.5" lon="2.5"' splits into [" lat=", "1.5", " lon=",
         * "2.5", ...], giving latitude "1.5" and longitude "2.5".
         */
        private void parseResponse() {
            if (responseText.equalsIgnoreCase("err")) {
                hasError = true;
                return;
            } else {
                hasError = false;
            }
            // latitude and longitude are the 2nd and 4th quoted values after "<cell"
            String[] parts = responseText.split("<cell");
            String info = parts[1];
            parts = info.split("\"");
            latitude = parts[1].trim() + "";
            longitude = parts[3].trim() + "";
        }
    }

    /**
     * Runs the cell fetch in the background and logs any exception under "tagcellerror". No result
     * is returned to the UI thread.
     */
    class CellLookupTask extends AsyncTask<String, String, Void> {
        private Exception lastError;

        @Override
        protected Void doInBackground(String... urls) {
            try {
                cellInfoFetcher.fetchCellInfo();
                // A toast is shown only when the response was not "err".
                if (!cellInfoFetcher.getHasError()) {
                    Toast.makeText(getApplicationContext(), cellInfoFetcher.describeCell(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                try {
                    Log.i("tagcellerror", e.toString());
                } catch (Exception ex) {
                    lastError = ex;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
        }
    }

    /**
     * Starts the cell lookup, whose failures are only logged, then asynchronously requests the
     * block-status endpoint for the current email.
     */
    public void checkBlockedUser() {
        try {
            fetchCellLocation();
        } catch (Exception e) {
            Log.i("taglocation", e.toString());
        }
        // Uri.encode escapes characters such as "@" and "+" so the email survives as a single
        // query value.
        String d = "https://www.almelio.com/block_user_v39.php?email=" + android.net.Uri.encode(email);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.checkUser(d).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String resposne = response.body().string();
                    JSONObject obj = new JSONObject(resposne);
                    Intent intent = null;
                    // The server's "message" picks the next screen: "Blocked User" opens
                    // Blocked_User, "Deactivated User" opens Reactivate_Account, and anything else
                    // opens Main_new_listing with visibleFlag. Every path finishes the splash so
                    // Back does not return here. A null body or a missing "message" key throws
                    // into the catch, which shows a toast and leaves the splash open.
                    if (obj.get("message").equals("Blocked User")) {
                        intent = new Intent(SplashScreen.this, Blocked_User.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    } else if (obj.get("message").equals("Deactivated User")) {
                        intent = new Intent(SplashScreen.this, Reactivate_Account.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    } else {
                        intent = new Intent(SplashScreen.this, Main_new_listing.class);
                        intent.putExtra("Visible", visibleFlag);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SplashScreen.this, "Server is not responding. Please try again after some time.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("tagckerr_fail", t.toString());
                call.cancel();
                Toast.makeText(SplashScreen.this, "Server is not responding. Please try again after some time.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A POST with the email and check=chk, sent through the shared Volley queue. Status "1" stores
     * "done" as the buy-lead marker, while other statuses and parse errors are only logged. It
     * runs independently of the login check and may finish after the splash has closed.
     */
    public void sendBuyLeadCheck() {
        String url = "https://www.almelio.com/buylead.php?email=" + android.net.Uri.encode(email) + "&check=chk";
        StringRequest strRq = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject orderObject = new JSONObject(response);
                    String status = orderObject.getString("status");
                    if (status.equals("1"))
                        accountStore.setBuyLead("done");
                    com.almelio.logger.Log.i("tagerorr try", status + "");
                } catch (Exception e) {
                    com.almelio.logger.Log.i("tagerorr cach", e.toString());
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.almelio.logger.Log.i("tagerorr fail", error.toString());
            }
        });
        ApplicationSingleton.getInstance().addToRequestQueue(strRq, "tag_json_arry");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful chooser result continues the flow. A cancel, or any other request
        // code, finishes the activity, so startup stops without an email.
        if (requestCode == accountPickerRequestCode && resultCode == RESULT_OK) {
            email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
            accountStore.setEmail(email);
            // A null user id becomes "" so isEmpty cannot throw. Stored chat credentials are
            // cleared only when there is no user id.
            userId = chatCredentials.getUserId();
            if (userId == null)
                userId = "";
            if (userId.isEmpty())
                chatCredentials.clearCredentials();
            // The buy-lead check goes out before the location and login steps, and the two proceed
            // independently.
            sendBuyLeadCheck();
            checkLocationAndLogin();
            return;
        }
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // The helpers must exist before checkLocationAndLogin, which uses connectivityChecker,
        // prefs and accountStore.
        locationHelper = new AppUtils();
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        connectivityChecker = new ConnectivityChecker();
        accountStore = new PreferenceStore(SplashScreen.this);
        chatCredentials = new ChatCredentials(getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this);
        // Each review setting defaults to "disable" only when unset, so a value already stored is
        // kept.
        if (accountStore.getReviewAdPosted().equals(""))
            accountStore.setReviewAdPosted("disable");
        if (accountStore.getReviewAdSold().equals(""))
            accountStore.setReviewAdSold("disable");
        if (accountStore.getReviewChatBack().equals(""))
            accountStore.setReviewChatBack("disable");
        locationHelper.storeTimeZone(SplashScreen.this);

        // With no saved email, the chooser opens and the flow continues in onActivityResult.
        // Otherwise the same steps run here.
        if (accountStore.getEmail().equals("")) {
            pickAccount();
        } else {
            email = accountStore.getEmail();
            userId = chatCredentials.getUserId();
            if (userId == null)
                userId = "";
            // On this path credentials are cleared whatever the user id is, while the chooser path
            // clears them only for an empty id.
            chatCredentials.clearCredentials();
            sendBuyLeadCheck();
            checkLocationAndLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            boolean killSession = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    killSession = true;
                } else {
                    killSession = false;
                    break;
                }
            }
            if (killSession) {
                // When granted, this repeats the location check from checkLocationAndLogin before
                // the login check.
                userAccount = new UserAccount(this);
                hasAccount = userAccount.isLocationAvailable();
                if (!hasAccount) {
                    userAccount.showLocationSettingsDialog();
                    visibleFlag = "2";
                } else {
                    visibleFlag = "1";
                }
                if (connectivityChecker.isOnline(SplashScreen.this))
                    checkBlockedUser();
                else
                    Toast.makeText(SplashScreen.this, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                try {
                    ejabberUserName = email.replace("@", "_");
                    ejabberUserName = ejabberUserName.replace(".", "-");
                    PreferenceManager.getDefaultSharedPreferences(SplashScreen.this).edit().putString("ejabber_u_name", ejabberUserName).commit();
                } catch (Exception e) {
                }
            } else {
                // When denied, the location check is skipped, so visibleFlag keeps its earlier
                // value (empty on a first run). The login check and the user-name save still run.
                if (connectivityChecker.isOnline(SplashScreen.this))
                    checkBlockedUser();
                else
                    Toast.makeText(SplashScreen.this, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                try {
                    ejabberUserName = email.replace("@", "_");
                    ejabberUserName = ejabberUserName.replace(".", "-");
                    PreferenceManager.getDefaultSharedPreferences(SplashScreen.this).edit().putString("ejabber_u_name", ejabberUserName).commit();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
