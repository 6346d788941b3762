/*
 * Acts as the launch screen for incoming links. It settles which Google account the user has and
 * asks for fine location where needed. It then asks the server whether that account is blocked or
 * deactivated before routing on. Control runs from onCreate through pickAccount and
 * onActivityResult to checkPermissionAndConnect (or onRequestPermissionsResult), then
 * checkUserStatus, whose callback parses the launch URI and starts the listing, chat or profile
 * screen. accountEmail and visibleFlag are set before the server call and read inside its
 * callback. With no network or a server failure it shows a toast and ends the whole process after
 * a delay.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.almelio.Chat.BusinessNews;
import com.almelio.Chat.Chat;
import com.almelio.Chat.MainActivity;
import com.almelio.POJO.Responses;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeeplinkSplashScreen extends Activity {
    ProgressBar progressBar;

    AppUtils appInitializer;
    public String ejabberUserName;
    String accountEmail;
    boolean isResumed = false;

    /**
     * Sent as the "Visible" extra to Main_new_listing: "1" when location was already on and "2"
     * when enableLocation was asked for. It stays empty on the path where the runtime permission
     * was already granted, since that branch never sets it.
     */
    String visibleFlag = "";
    boolean locationEnabled;
    private UserAccount locationHelper;

    /**
     * Request codes that route results back to onRequestPermissionsResult and onActivityResult.
     */
    public int permissionRequestCode = 112;
    public int accountPickerRequestCode = 234;
    Uri deeplinkUri;
    /**
     * Filled from the three positional values of a "?chat" link.
     */
    String chatUser1, chatUserEmail, chatAdId;
    ConnectivityChecker connectivityChecker;
    SessionStore sessionStore;
    Context appContext;
    // account Store
    PreferenceStore accountStore;

    /**
     * Fetches chat details for the link's participants and ad asynchronously, then opens Chat and
     * closes this screen. When the call fails a toast is shown and the process ends after a delay.
     */
    private void openChat(final String user_1, final String user_email, final String adId) {

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<BusinessNews> call = apiService.getChatDetails(adId, user_1, user_email);
        call.enqueue(new Callback<BusinessNews>() {
            @Override
            public void onResponse(Call<BusinessNews> call, Response<BusinessNews> response) {
                BusinessNews chatData = response.body();
                if (chatData == null) {
                    Toast.makeText(DeeplinkSplashScreen.this, "Server is not responding. Please try again after some time.", Toast.LENGTH_LONG).show();
                    exitAfterDelay();
                    return;
                }

                Intent intent = new Intent(DeeplinkSplashScreen.this, Chat.class);
                intent.putExtra("adid", adId);
                intent.putExtra("user_email", user_email);
                intent.putExtra("user1", user_1);
                intent.putExtra("UserDisplayName", chatData.getNick());
                String url_main = "https://www.localdeals.example/images/";
                String imageName = chatData.getImage_name();
                // Every dot gets the size suffix, so "abc.jpg" becomes "abc_large.jpg" and
                // "a.b.jpg" becomes "a_large.b_large.jpg".
                imageName = imageName.replace(".", "_large.");
                url_main = url_main + imageName;
                intent.putExtra("AdImage", url_main);

                String userImage = chatData.getU_image();
                // The server sends the literal text "null" when there is no user picture, and that
                // text is passed on as is. Any other name becomes a thumbnail URL with "_th." in
                // place of each dot.
                if (userImage.equals("null"))
                    userImage = "null";
                else
                    userImage = "https://www.localdeals.example/images/user/" + userImage.replace(".", "_th.");

                intent.putExtra("user_Image", userImage);
                Bundle bundle = new Bundle();
                // The whole response object also travels as a Serializable under "data".
                bundle.putSerializable("data", chatData);
                intent.putExtras(bundle);
                intent.putExtra("from_Notification", false);
                // These flags tell Chat it was opened from a link rather than from a notification.
                intent.putExtra("from_deeplinking", true);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Call<BusinessNews> call, Throwable t) {
                call.cancel();
                Toast.makeText(DeeplinkSplashScreen.this, "Server is not responding. Please try again after some time.", Toast.LENGTH_LONG).show();
                exitAfterDelay();
            }
        });

    }

    /**
     * Shows the account chooser limited to "com.google" accounts. The chosen account comes back in
     * onActivityResult under accountPickerRequestCode.
     */
    private void pickAccount() {
        String[] accountTypes = new String[]{"com.google"};
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
        try {
            startActivityForResult(intent, accountPickerRequestCode);
        } catch (Exception e) {
            Toast.makeText(this, "No account could be selected. Please try again after some time.", Toast.LENGTH_LONG).show();
            exitAfterDelay();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for any other request code are ignored.
        if (requestCode == permissionRequestCode) {

            boolean canAccessLocation = false;

            // Access counts as granted only when every entry is PERMISSION_GRANTED, and the first
            // denial stops the loop. An empty array, as from a cancelled request, leaves it false.
            for (int permissionIndex = 0; permissionIndex < grantResults.length; permissionIndex++) {
                if (grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED) {
                    canAccessLocation = true;
                } else {
                    canAccessLocation = false;
                    break;
                }
            }

            // Only the granted path reads the location setting and sets visibleFlag. The denied
            // path below still checks the user's status, so the app goes on without location.
            if (canAccessLocation) {
                locationHelper = new UserAccount(this);
                locationEnabled = locationHelper.isLocationAvailable();
                if (!locationEnabled) {
                    locationHelper.showLocationSettingsDialog();
                    visibleFlag = "2";
                } else
                    visibleFlag = "1";

                if (ConnectivityChecker.isOnline(this)) {
                    checkUserStatus();
                } else {
                    Toast.makeText(this, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                    exitAfterDelay();
                }

                try {
                    ejabberUserName = accountEmail.replace("@", "_");
                    ejabberUserName = ejabberUserName.replace(".", "-");

                    // commit() writes at once. enqueue only queues the status call, whose callback
                    // runs later on the main thread, so this value is already stored when
                    // openHomeOrProfile reads it.
                    PreferenceManager
                            .getDefaultSharedPreferences(this)
                            .edit()
                            .putString("ejabber_u_name", ejabberUserName)
                            .commit();
                } catch (Exception e) {
                }
            } else {

                if (ConnectivityChecker.isOnline(this)) {
                    checkUserStatus();
                } else {
                    Toast.makeText(this, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                    exitAfterDelay();
                }

                try {
                    ejabberUserName = accountEmail.replace("@", "_");
                    ejabberUserName = ejabberUserName.replace(".", "-");

                    PreferenceManager
                            .getDefaultSharedPreferences(this)
                            .edit()
                            .putString("ejabber_u_name", ejabberUserName)
                            .commit();

                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Asks the server about accountEmail and branches on the reply's message. "Blocked User" and
     * "Deactivated User" open their own screens, and any other message opens the link's target. A
     * null body, a network failure or an exception while building the call all show the same toast
     * and end the process after the delay.
     */
    private void checkUserStatus() {
        try {
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            Call<Responses> call = apiService.getResponses("block_user_v39.php?email=" + Uri.encode(accountEmail));
            call.enqueue(new Callback<Responses>() {
                @Override
                public void onResponse(Call<Responses> call, Response<Responses> response) {
                    Responses post_react = response.body();

                    // The spinner is hidden as soon as any reply arrives, before the branching.
                    progressBar.setVisibility(View.GONE);

                    if (post_react != null) {
                        Intent i;
                        if (post_react.getMessage().equals("Blocked User")) {

                            i = new Intent(DeeplinkSplashScreen.this, Blocked_User.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(i);
                            finish();


                        } else if (post_react.getMessage().equals("Deactivated User")) {
                            i = new Intent(DeeplinkSplashScreen.this, Reactivate_Account.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(i);
                            finish();

                        } else {
                            try {
                                // Sets deeplinkUri only for an http launch URI. Otherwise it stays
                                // null and the user lands on Main_new_listing.
                                captureDeeplinkUri();
                                if (deeplinkUri == null) {

                                    Intent intent = new Intent(DeeplinkSplashScreen.this, Main_new_listing.class);
                                    intent.putExtra("Visible", visibleFlag);
                                    startActivity(intent);

                                } else {
                                    List<String> deepLinkPrams = deeplinkUri.getPathSegments();
                                    String pageType = "Default";
                                    if (deepLinkPrams.size() > 0)
                                        pageType = deepLinkPrams.get(0);

                                    // split takes a regex, so "." matches any character and the
                                    // trailing "p?" makes the last "p" optional. The greedy match
                                    // takes the "p", so the text after it starts with "?". For
                                    // ".../deeplink.php?chat/x=a&y=b&z=c", details[0] is "?chat"
                                    // and details[1] is "x=a&y=b&z=c".
                                    String urlDetails[] = deeplinkUri.toString().split("deeplink.php?");
                                    String details[] = urlDetails[1].split("/");
                                    // Shows the link's target keyword, such as "?chat", as a short
                                    // toast.
                                    Toast.makeText(DeeplinkSplashScreen.this, details[0], Toast.LENGTH_SHORT).show();

                                    if (details[0].equals("?playstore")) {
                                        Intent intent = new Intent(DeeplinkSplashScreen.this, Main_new_listing.class);
                                        intent.putExtra("Visible", visibleFlag);
                                        startActivity(intent);
                                    } else if (details[0].equals("?chat")) {
                                        // Values are read by position: chat user, other email, ad
                                        // id. The names before "=" are ignored. Fewer than three
                                        // pairs throw an index exception, and the enclosing
                                        // catch then opens the listing screen.
                                        String deepLinkParams[] = details[1].split("&");
                                        String paramOne[] = deepLinkParams[0].split("=");
                                        String paramTwo[] = deepLinkParams[1].split("=");
                                        String paramThree[] = deepLinkParams[2].split("=");
                                        chatUser1 = paramOne[1];
                                        chatUserEmail = paramTwo[1];
                                        chatAdId = paramThree[1];

                                        // The chat opens only when the link's first user equals
                                        // the signed-in email. Any other link falls back to the
                                        // listing screen.
                                        if (chatUser1.equals(accountEmail)) {
                                            openChat(chatUser1, chatUserEmail, chatAdId);
                                            // The return skips finish() below, because openChat
                                            // finishes this screen itself once its reply arrives.
                                            return;
                                        } else {

                                            Intent intent = new Intent(DeeplinkSplashScreen.this, Main_new_listing.class);
                                            intent.putExtra("Visible", visibleFlag);
                                            startActivity(intent);

                                        }
                                    } else if (details[0].equals("?ads"))
                                    {
                                        return;
                                    }else if (details[0].equals("?feedback")) {

                                        // The return skips the finish() below, so this screen
                                        // stays underneath the one openHomeOrProfile starts.
                                        openHomeOrProfile();
                                        return;
                                    } else {

                                        Intent intent = new Intent(DeeplinkSplashScreen.this, Main_new_listing.class);
                                        intent.putExtra("Visible", visibleFlag);
                                        startActivity(intent);

                                    }
                                }
                                // Reached after each branch that started Main_new_listing, so the
                                // splash does not stay on the back stack.
                                finish();

                            } catch (Exception e) {
                                Intent intent = new Intent(DeeplinkSplashScreen.this, Main_new_listing.class);
                                intent.putExtra("Visible", visibleFlag);
                                startActivity(intent);
                                finish();
                            }

                        }
                    } else {
                        Toast.makeText(DeeplinkSplashScreen.this, "Server is not responding. Please try again after some time.", Toast.LENGTH_LONG).show();
                        exitAfterDelay();
                    }


                }

                @Override
                public void onFailure(Call<Responses> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(DeeplinkSplashScreen.this, "Server is not responding. Please try again after some time.", Toast.LENGTH_LONG).show();
                    exitAfterDelay();
                }
            });

        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(DeeplinkSplashScreen.this, "Server is not responding. Please try again after some time.", Toast.LENGTH_LONG).show();
            exitAfterDelay();
        }


    }

    /**
     * Keeps the launch data only when its scheme is exactly "http"; any other scheme leaves
     * deeplinkUri unchanged. It returns false only when reading the intent throws, and the caller
     * ignores the result.
     */
    private boolean captureDeeplinkUri() {
        try {
            final Intent launchIntent = getIntent();
            final String action = launchIntent.getAction();

            if (launchIntent != null && launchIntent.getData() != null && (launchIntent.getData().getScheme().equals("http") || launchIntent.getData().getScheme().equals("https"))) {
                deeplinkUri = launchIntent.getData();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Sleeps three seconds on a background thread, which gives the toast shown just before time to
     * appear. System.exit then ends the whole process, not just this activity.
     */
    private void exitAfterDelay() {
        new Thread(new Runnable() {

            public void run() {

                try {
                    Thread.sleep(3000);
                    System.exit(0);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }

        }).start();
    }

    /**
     * Returns false when a runtime permission request has just been started; the flow then resumes
     * in onRequestPermissionsResult. Otherwise it checks connectivity, starts checkUserStatus,
     * stores the chat user name and returns true. Below M, permissions are granted at install, so
     * it goes straight to the location-setting check.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkPermissionAndConnect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int accessFineLocation = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);

            if (accessFineLocation != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                String[] perms = new String[1];

                // Both outcomes request the same single permission; no rationale is shown.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION))
                    perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                else
                    perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

                ActivityCompat.requestPermissions(this,
                        perms,
                        permissionRequestCode);

                return false;
            } else {
                if (ConnectivityChecker.isOnline(this)) {
                    checkUserStatus();
                } else {
                    Toast.makeText(this, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                    exitAfterDelay();
                }
                try {
                    ejabberUserName = accountEmail.replace("@", "_");
                    ejabberUserName = ejabberUserName.replace(".", "-");

                    PreferenceManager
                            .getDefaultSharedPreferences(this)
                            .edit()
                            .putString("ejabber_u_name", ejabberUserName)
                            .commit();
                } catch (Exception e) {
                }

                return true;
            }


        } else {
            // Same steps as the granted branch of onRequestPermissionsResult.
            locationHelper = new UserAccount(this);
            locationEnabled = locationHelper.isLocationAvailable();
            if (!locationEnabled) {
                locationHelper.showLocationSettingsDialog();
                visibleFlag = "2";
            } else
                visibleFlag = "1";

            if (ConnectivityChecker.isOnline(this)) {
                checkUserStatus();
            } else {
                Toast.makeText(this, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                exitAfterDelay();
            }
            try {
                ejabberUserName = accountEmail.replace("@", "_");
                ejabberUserName = ejabberUserName.replace(".", "-");
                PreferenceManager
                        .getDefaultSharedPreferences(this)
                        .edit()
                        .putString("ejabber_u_name", ejabberUserName)
                        .commit();
            } catch (Exception e) {

            }

            return true;
        }

    }

    /**
     * Picks the screen for a feedback link. When the "u_name" preference holds the literal "not
     * null", MainActivity opens with the stored chat user name, or "0" if none was stored.
     * Otherwise Profile_Edit_Page opens with the saved picture from "MeriProfile" and "4" as
     * secretid.
     */
    public void openHomeOrProfile(){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DeeplinkSplashScreen.this);
        // Shows the stored chat user name and picture name joined by "***".
        Toast.makeText(DeeplinkSplashScreen.this,sharedPreferences.getString("ejabber_u_name", "0")+ "***"+getSharedPreferences("MeriProfile", 0).getString("u_image", ""),Toast.LENGTH_SHORT).show();

        if (sharedPreferences
                .getString("u_name", "0")
                .equals("not null")) {

            Intent in = new Intent(DeeplinkSplashScreen.this, MainActivity.class);
            in.putExtra(
                    "userName",
                    sharedPreferences.
                            getString("ejabber_u_name",
                                    "0"));
            startActivity(in);

        } else {

            Intent in = new Intent(DeeplinkSplashScreen.this, Profile_Edit_Page.class);
            in.putExtra("userName", "null");
            in.putExtra("user_Image", getSharedPreferences("MeriProfile", 0).getString("u_image", ""));
            in.putExtra("secretid", "4");
            startActivity(in);
        }

    }

    /**
     * Only a successful pick is handled here. The account name is the email, and it is saved so
     * later launches skip the picker; then the permission step runs. A cancelled picker goes to
     * super, and the flow goes no further.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == accountPickerRequestCode && resultCode == RESULT_OK) {
            accountEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            String accountType = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
            accountStore.setEmail(accountEmail);
            checkPermissionAndConnect();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        appInitializer = new AppUtils();
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        connectivityChecker = new ConnectivityChecker();
        accountStore = new PreferenceStore(this);
        appContext = this;
        sessionStore = new SessionStore(getApplicationContext());
        // Registers only when no registration id has been stored yet.
        if (TextUtils.isEmpty(sessionStore.getRegistrationId())) {
            sessionStore.register();
        }
        appInitializer.storeTimeZone(this);

        // An empty stored email means the picker is shown and the flow resumes in
        // onActivityResult. Otherwise the saved email is used at once.
        if (accountStore.getEmail().equals("")) {
            pickAccount();
        } else {
            accountEmail = accountStore.getEmail();
            checkPermissionAndConnect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
