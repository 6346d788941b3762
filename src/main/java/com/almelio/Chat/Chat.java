/*
 * Runs a one-to-one chat about one ad between the signed-in user and a peer, over XmppManager's
 * static connection and a bound MyService. onCreate reads intent extras, derives the peer's chat
 * name from the peer's e-mail, adds the peer to the roster, loads past messages into the static
 * adapter and starts a nearby-deals lookup. Typed text and uploaded photo URLs are appended
 * locally, sent over XMPP and reported to the server. While started, a one-second poll refreshes
 * the presence and typing labels, and back press may offer the collected deals in a dialog. Much
 * cross-method state lives in default SharedPreferences keys.
 */
package com.almelio.Chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.letter.avatar.LetterDrawable;
import com.letter.avatar.util.ColorPalette;
import com.almelio.AppUtils;
import com.almelio.ApplicationSingleton;
import com.almelio.ChatDealsAdapter;
import com.almelio.CircleTransform;
import com.almelio.ConnectivityChecker;
import com.almelio.Main_new_listing;
import com.almelio.POJO.Hads;
import com.almelio.POJO.Responses;
import com.almelio.ProgressMultipartEntity;
import com.almelio.R;
import com.almelio.Seller_Profile;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as its own click listener only for the profile and ad-info rows; onCreate attaches it for
 * buyer chats and clears it for seller chats.
 */
public class Chat extends Activity implements View.OnClickListener {
    /**
     * Request code passed with the camera intent and matched in onActivityResult; GALLERY_PICK
     * below plays the same role for the multi-picker.
     */
    private static final int CAMERA_PICTURE = 100;
    private static final int GALLERY_PICK = 200;
    /**
     * Holds the last batch parsed by loadChatHistory or loadNotifications; each response replaces
     * it.
     */
    private ArrayList<ChatMessage> fetchedMessages;
    String messageText;
    /**
     * Assigned late in onCreate, after the history request is enqueued; Retrofit on Android
     * delivers callbacks on the main thread by default, so they run after onCreate returns and
     * find it set. Its nextInt(1000) string is the fourth ChatMessage constructor argument.
     */
    private Random random;
    /**
     * Set true after a successful connect in connectXmpp and not reset anywhere in this class.
     */
    public static boolean xmppConnected;
    /**
     * Replaced in onCreate by the "adid" or "AdId" extra; the server requests for this chat send
     * it.
     */
    public String adId = "1";
    /**
     * Sent as IsOnline by updateLastActivity: "true" after each outgoing message, "false" on back
     * press and in onDestroy.
     */
    public String isOnline = "true";
    public String extraValue = null, extraLabel = null;
    String extraInfo = null;
    public String extraNote = null, extraData = null, displayName = null;
    /**
     * Ad ids from each loadDeals response, appended without clearing; a position here is passed to
     * fetchSellerEmail as the index into dealSellers.
     */
    public ArrayList<String> adIds = new ArrayList<>();
    /**
     * Latest docs from a get_ad_email reply, shared by fetchSellerEmail and fetchAdEmail, so
     * whichever reply arrives last is what it holds.
     */
    private List<Responses> adSellerResponses;
    private List<Responses> dealResponses;
    /**
     * Deals the back-press dialog offers; bindDealItem renders positions 0 to 3, so entries past
     * the fourth get no row.
     */
    private List<Responses> sellerOffers = new ArrayList<>();
    /**
     * Deals the user wants to contact; fetchSellerEmail adds each qualifying offer here too, and
     * the dialog checkboxes add or remove entries after that.
     */
    private List<Responses> selectedSellers = new ArrayList<>();
    /**
     * Nearby deals from the last loadDeals response, each tagged with the coordinates used for the
     * request.
     */
    private List<Responses> dealSellers = new ArrayList<>();
    private List<Responses> adSellers = new ArrayList<>();
    /**
     * Set from intent extras; when either is true, back press opens Main_new_listing instead of
     * returning to the previous screen.
     */
    private boolean fromNotification;
    private boolean fromDeepLink;
    /**
     * Peer's e-mail; static, so a later Chat instance overwrites it. userKey, jid and peerJid are
     * all derived from it.
     */
    static String userEmail;
    /**
     * Written by each fetchOnlineStatus reply; stays null until the first one arrives, and
     * sendMessageAndNotify compares it with "offline".
     */
    public static String onlineStatus;
    /**
     * Set by serviceConnection once binding completes; getService returns null before that.
     */
    private MyService chatService;
    private boolean serviceBound;
    private LinearLayoutManager layoutManager;
    /**
     * isConnecting is true only while a connectXmpp task is inside its connect attempt;
     * retryEnabled is not changed anywhere in this class.
     */
    public static boolean isConnecting;
    public static boolean retryEnabled = true;
    /**
     * Copied from the "UserTypingStatus" preference on each poll; "typing" turns the online label
     * into "typing...".
     */
    String typingStatus;
    /**
     * Result of chatUtils.getPresenceType for the peer; the poll shows the offline look for 0 and
     * the online look for any other value.
     */
    int presenceMode;
    Roster roster;
    /**
     * Peer chat user name without a server part: the e-mail with each '@' turned into '_' and each
     * '.' into '-'; peerJid appends "@" and the server string resource.
     */
    private String jid;
    String peerJid;
    /**
     * Static list, view and adapter are rebuilt in every onCreate, so only the most recent Chat
     * instance owns them.
     */
    public static ArrayList<ChatMessage> messages;
    public static RecyclerView messageList;
    public static ChatMessageAdapter chatAdapter;
    /**
     * Own chat user name from the "ejabber_u_name" preference, "0" when absent; used as message
     * sender and as the u_name request parameter.
     */
    private String myUserKey;
    /**
     * The BusinessNews passed under the "data" extra when the screen is not opened from a
     * notification.
     */
    BusinessNews selectedItem;


    /**
     * Views of the deal dialog, re-bound by showDealDialog each time it inflates its layout; the
     * four numbered sets match sellerOffers positions 0 to 3.
     */
    TextView sendDealButton;
    CheckBox dealCheck0, dealCheck1, dealCheck2, dealCheck3;
    TextView price0View, title0View, price1View, title1View, price2View, title2View, price3View, title3View;
    ImageView adImageView0, adImageView1, adImageView2, adImageView3;
    RelativeLayout dealRow0, dealRow1, dealRow2, dealRow3;
    ImageView profileImageView;
    private ArrayList<BusinessNews> onlineStatusList;

    TextView adTitleView;
    TextView adPriceView;
    TextView userNameView;
    /**
     * defaultPrefs is the app-wide default file; chatIdPrefs ("ChatId") keeps asked ad ids;
     * emailPrefs points at the same "EmailTable" file that other methods open by name.
     */
    SharedPreferences defaultPrefs, chatIdPrefs, emailPrefs;
    ImageView userPicView;

    LinearLayout lowerLayout, blockLayout, lower1Layout, myProfileLayout, adInfoLayout;
    TextView lastSeenView, onlineView, offlineView;
    RecyclerView suggestRecycler;
    ChatDealsAdapter suggestAdapter;
    LinearLayoutManager suggestLayoutManager;

    /**
     * Canned replies for the suggestion strip, filled in onCreate according to the buyer or seller
     * role.
     */
    ArrayList<String> quickReplies = new ArrayList<String>();
    String adTitle, adCurrency;
    Handler handler = new Handler();
    /**
     * Kept so removeCallbacks can cancel the poll; pollDelay below is the gap between poll runs in
     * milliseconds.
     */
    Runnable pollRunnable;
    int pollDelay = 1000;

    /**
     * Coordinates saved by other screens in "CatSharedValue"; loadDeals copies them, or "0.0"
     * fallbacks, into adLatitude and adLongitude.
     */
    private String savedLatitude;
    String savedLongitude;
    private String adLatitude;
    String adLongitude;
    /**
     * "buyer" or "seller"; chooses the quick replies and profile clicks, and is sent with every
     * notification.
     */
    private String buyerOrSeller;

    String userDisplayName = null, userImageUrl = null, adImageUrl = null,
            userKey = null, adPrice = "";
    public String userImage;
    /**
     * Ad ids already asked about through the deal dialog, restored from and saved to chatIdPrefs
     * under "DATE_LIST"; fetchSellerEmail skips them.
     */
    private ArrayList<String> askedAdIds = new ArrayList<>();
    public String cameraPath, userName;
    /**
     * Queue of local image paths to upload; uploadIndex points at the next entry and both only
     * grow, so positions continue across picks.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    int uploadIndex = 0;
    private Uri cameraUri;
    /**
     * File the camera is told to write to; onActivityResult reads its path after the capture.
     */
    private File cameraFile;

    ImageView backButton, sendMessageButton, pickImageButton;
    EditText messageEditText;

    AppUtils chatUtils;
    /**
     * The deal dialog currently shown; the click handlers and sendDealMessage's callback dismiss
     * it.
     */
    android.support.v7.app.AlertDialog dealDialog;
    ConnectivityChecker connectionHelper;
    Tracker analyticsTracker;
    private ProgressDialog loadingDialog;

    /**
     * Uploads one queued image per run: params[0] is an index into imagePaths as text and
     * params[1] the file name given to the multipart part. On success each returned image name
     * becomes a chat message URL, and onPostExecute starts the next run, so the queue uploads
     * strictly one image at a time.
     */
    private class UploadImageTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a title-less dialog whose content is swapped for a tinted spinner; it cannot
            // be cancelled, so the screen stays blocked until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(Chat.this, null, null);
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            ProgressBar progressBar = new ProgressBar(Chat.this, null,
                    android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    Color.parseColor("#ffc107"), PorterDuff.Mode.SRC_IN);
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            // A fresh client per upload; the finally block shuts its connection manager down
            // whether or not the post succeeded.
            HttpClient httpClient = new DefaultHttpClient();
            try {
                String image_url = "https://www.localdeals.example/ejabberd_chat/ejabberd_uplaod_img.php";
                int i = Integer.parseInt(params[0]);
                HttpPost httpPost = new HttpPost(image_url);
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The whole file is decoded into memory, then re-encoded as JPEG at quality 70
                // before upload.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(i));
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                ByteArrayBody bab = new ByteArrayBody(bos.toByteArray(), "image/jpeg", params[1]);
                entity.addPart("image", bab);
                httpPost.setEntity(entity);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();

                response = EntityUtils.toString(httpEntity);

            } catch (Exception ex) {
            } finally {
                // Runs after failures too. Any exception, including a path that does not decode,
                // leaves response null; onPostExecute then only dismisses the dialog and
                // uploadIndex stays put, so the next pick restarts the queue at the failed image.
                httpClient.getConnectionManager().shutdown();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed first, so the spinner goes away even if parsing below throws.
            progressDialog.dismiss();
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "error" or "all_image_name" key throws into the catch, which also
                    // skips advancing the queue.
                    boolean error = jsonObject.getBoolean("error");
                    // Split before the error flag is checked, so it runs for error replies too and
                    // a reply lacking the key ends without the toast.
                    String[] images = jsonObject.getString("all_image_name").split(",");
                    if (!error) {
                        for (int imeCount = 0; imeCount < images.length; imeCount++) {
                            // Each returned name gets "_m" inserted before every dot and is
                            // appended to the server's chat image path, so "p1.jpg" ends in
                            // "p1_m.jpg".
                            String img_url = "https://www.localdeals.example/ejabberd_img/" + images[imeCount].replace(".", "_m.");
                            Log.e("UPLOADED IMAGE", "----- " + img_url);
                            if (img_url != null && !img_url.isEmpty()) {
                                // connectXmpp returns at once when already connected; otherwise
                                // its connect runs in the background and the send below may still
                                // find the connection unauthenticated.
                                connectXmpp("onCreate");
                                // Sends the URL as the message text; a push notification follows
                                // only when the peer was last reported offline.
                                sendMessageAndNotify(img_url);
                            }
                        }
                    } else {
                        Toast.makeText(Chat.this, "Error while uploading your file. Please try again", Toast.LENGTH_LONG).show();
                    }
                    // Upload the remaining picked images one after another
                    uploadIndex++;
                    // Chains the next upload. With three queued paths and uploadIndex 0, runs 0, 1
                    // and 2 each start the next; the third raises uploadIndex to 3 and stops.
                    // Follow-up images are named "galleryN.jpg" even when the queue began with a
                    // camera shot.
                    if (uploadIndex < imagePaths.size())
                        new UploadImageTask().execute(uploadIndex + "", "gallery" + uploadIndex + ".jpg");
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Looks up the seller of one nearby deal and, if it qualifies, adds that deal to both
     * sellerOffers and selectedSellers. index is the position of adId in adIds, which on the first
     * deals load is also its position in dealSellers.
     */
    private void fetchSellerEmail(String adId, final int index) {
        // One-slot holder the callback writes into; pNos[0] is the first seller e-mail of the
        // reply.
        final String[] pNos = new String[]{null};
        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<Hads> call = api.get("get_ad_email.php?ad_id=" + adId);
        call.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
                try {
                    Hads hads = response.body();
                    Responses rp = hads.getResponse();
                    adSellerResponses = rp.getDocs();
                    adSellers.clear();
                    for (int i = 0; i < adSellerResponses.size(); i++) {
                        Responses _responses = adSellerResponses.get(i);
                        adSellers.add(_responses);
                        pNos[i] = adSellers.get(i).getUser_email();
                    }
                    // adId here is the parameter and Chat.this.adId the chat's own ad, so the ad
                    // being chatted about is not offered.
                    if (!adId.equals(Chat.this.adId)) {
                        // The signed-in user's e-mail; a deal whose first seller e-mail equals it
                        // is the user's own ad and is skipped.
                        SharedPreferences stringPrefs = getSharedPreferences("EmailTable", MODE_PRIVATE);
                        String storedEmail = stringPrefs.getString("email", "");
                        // Offer only other sellers' ads that were not asked about before
                        if (!storedEmail.equals(pNos[0]) && !askedAdIds.contains(adId)) {
                            selectedSellers.add(dealSellers.get(index));
                            sellerOffers.add(dealSellers.get(index));
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                try {
                    // A failed lookup adds nothing for this deal, so it is simply not offered.
                    call.cancel();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sends the deal question to every selected seller in one GET: receiver, id and ad_img are
     * parallel comma lists built in showDealDialog, and values go into the query exactly as
     * passed. The reply body is not inspected; a parsed reply only dismisses dealDialog.
     */
    private void sendDealMessage(String message, String sender, String receiver, String adId, String adImage) {
        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<Hads> call = api.get("ejabberd_chat/chat_deal_offers_v33.php?" +
                "sender=" + sender +
                "&receiver=" + receiver +
                "&id=" + adId +
                "&message=" + message +
                "&ad_img=" + adImage);
        call.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
                try {
                    Hads hads = response.body();
                    Responses rp = hads.getResponse();
                    // Runs after the click handler already dismissed the dialog; a null body
                    // throws before this line and the catch drops it.
                    dealDialog.dismiss();
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                try {
                    call.cancel();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Tells the server this user is, or just was, active in the chat for adId with peer user2,
     * using the current isOnline value. Called from onCreate, each send, back press and onDestroy;
     * the reply is ignored and failures are silent.
     */
    private void updateLastActivity(String adId, String user2) {
        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<Hads> call = api.get("ejabberd_chat/update_last_activity.php?" +
                "AdId=" + adId +
                "&u_name=" + defaultPrefs.getString("ejabber_u_name", "0") +
                "&peer=" + user2 +
                "&IsOnline=" + isOnline);
        call.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
                try {
                    Hads hads = response.body();
                    Responses rp = hads.getResponse();
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {

            }
        });
    }

    /**
     * Keeps chatService in step with the binding started by bindChatService; the binder must be
     * this app's LocalBinder or the cast throws.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            chatService = (MyService) ((LocalBinder) binder).getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            chatService = null;
            serviceBound = false;
        }
    };

    /**
     * Returns a new, not yet created file in a dot-named folder under public Pictures, or null
     * when the folder cannot be made or type is not 1. Names have second resolution, so two
     * captures within the same second get the same path.
     */
    private static File createImageFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), ".LocalDealsImages");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // Create a media file name
        File mediaFile = null;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        }
        return mediaFile;
    }

    /**
     * Requests nearby deals for adId, tags each with the coordinates used, then starts one
     * fetchSellerEmail per collected ad id plus a fetchAdEmail for the chat's own ad. Together
     * these fill sellerOffers and the "Ad_email"/"Ad_title" preferences that onBackPressed checks.
     */
    private void loadDeals(String adId) {
        // Because && binds tighter than ||, the fallback applies when both values are null, both
        // empty, or both "Unknown"; a mixed pair such as one empty and one set passes through
        // unchanged.
        if (savedLatitude == null && savedLongitude == null || "".equals(savedLatitude) && "".equals(savedLongitude) || "Unknown".equals(savedLatitude) && "Unknown".equals(savedLongitude)) {
            adLatitude = "0.0";
            adLongitude = "0.0";
        } else {
            adLatitude = savedLatitude;
            adLongitude = savedLongitude;
        }
        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<Hads> call = api.get("chat_deals.php?latitude=" + adLatitude + "&longitude=" + adLongitude + "&ad_id=" + adId);
        call.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
                try {
                    Hads hads = response.body();
                    Responses rp = hads.getResponse();
                    dealResponses = rp.getDocs();
                    dealSellers.clear();
                    for (int i = 0; i < dealResponses.size(); i++) {
                        Responses _responses = dealResponses.get(i);
                        _responses.setLatit(adLatitude);
                        _responses.setLongit(adLongitude);
                        dealSellers.add(_responses);
                        // The list was just added to, so this holds for every doc and each deal's
                        // id is appended.
                        if (dealSellers.size() > 0) {
                            adIds.add(dealSellers.get(i).getAd_id());
                        }
                    }
                    // Placeholders meaning the chat ad's seller is not known yet; while Ad_title
                    // stays "nothing", back press finishes without the deal dialog.
                    defaultPrefs.edit().putString("Ad_email", "refresh").commit();
                    defaultPrefs.edit().putString("Ad_title", "nothing").commit();
                    for (int i = 0; i < adIds.size(); i++) {
                        fetchSellerEmail(adIds.get(i), i);
                    }
                    // True right after the write above, so fetchAdEmail starts here whenever the
                    // deals reply parsed.
                    if (defaultPrefs.getString("Ad_email", " ").equals("refresh")) {
                        fetchAdEmail();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                try {
                    call.cancel();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Looks up the seller of the chat's own ad and stores the first result's e-mail and title in
     * "Ad_email" and "Ad_title", replacing the placeholders loadDeals wrote. An empty result makes
     * get(0) throw, so the placeholders stay and back press skips the dialog.
     */
    private void fetchAdEmail() {
        ApiService api = ApiClient.getClient().create(ApiService.class);
        Call<Hads> call = api.get("get_ad_email.php?ad_id=" + adId);
        call.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
                try {
                    Hads hads = response.body();
                    Responses rp = hads.getResponse();
                    adSellerResponses = rp.getDocs();
                    adSellers.clear();
                    for (int i = 0; i < adSellerResponses.size(); i++) {
                        Responses _responses = adSellerResponses.get(i);
                        adSellers.add(_responses);
                    }
                    defaultPrefs.edit().putString("Ad_email", adSellers.get(0).getUser_email()).commit();
                    defaultPrefs.edit().putString("Ad_title", adSellers.get(0).getAd_title()).commit();
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                try {
                    call.cancel();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shows the peer's picture in the header: the literal text "null" selects a letter avatar,
     * anything else is loaded by Glide with a circle crop and a default drawable while loading or
     * on error. Exceptions, such as an empty display name in the letter path, are only logged.
     */
    private void loadUserImage(String userimage) {
        try {
            ColorPalette generator = ColorPalette.DEFAULT;
            // A null argument throws here and is logged, leaving the view unchanged.
            if (userimage.equals("null")) {
                // No picture: show the first letter of the name on a random color
                int color = generator.randomColor(new Random());
                // First character only, upper-cased afterwards: "zed" gives "Z".
                String letter = userDisplayName.substring(0, 1);
                String upperString = letter.substring(0, 1).toUpperCase();
                LetterDrawable drawable = LetterDrawable.builder().build(upperString, color);
                userPicView.setImageDrawable(drawable);
            } else {
                Glide.with(getApplicationContext())
                        .load(userimage)
                        .placeholder(R.drawable.defult_user1)
                        .error(R.drawable.defult_user1)
                        .transform(new CircleTransform())
                        .into(userPicView);
            }
        } catch (Exception e) {
            Log.i("tagerr", e.toString());
        }
    }

    /**
     * Copies into a new HashSet, so duplicate ids collapse and a fresh set instance is stored, as
     * SharedPreferences expects; apply writes asynchronously.
     */
    private void saveAskedIds() {
        SharedPreferences.Editor editor = chatIdPrefs.edit();
        Set<String> set = new HashSet<>();
        set.addAll(askedAdIds);
        editor.putStringSet("DATE_LIST", set);
        editor.apply();
    }

    /**
     * Both helpers are guarded, so repeated calls, such as one hideProgress per history message,
     * show or dismiss only once.
     */
    private void showProgress() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideProgress() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Offers camera or gallery. The camera path prepares cameraFile and cameraUri before
     * launching; the gallery path starts a multi-pick intent whose result carries an "all_path"
     * string array read in onActivityResult.
     */
    private void showPhotoDialog() {
        final CharSequence[] options = {"Camera", "Gallery", "Cancel"};
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Chat.this);
        alertDialog.setTitle("Send Photo");
        alertDialog.setItems(options, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                if (options[which].equals("Camera")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT > 23){
                        cameraUri = getCameraUri(1);
                    }else {
                        cameraUri = getFileUri(1);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    // Lets the camera app use the Uri; the picture lands in cameraFile.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, CAMERA_PICTURE);
                } else if (options[which].equals("Gallery")) {
                    // Custom action; only an app answering it returns the "all_path" extra this
                    // screen expects.
                    Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
                    startActivityForResult(intent, GALLERY_PICK);
                } else if (options[which].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Asks the server for the peer's online flag for this ad, building a new Retrofit instance on
     * each call while the poll calls it every second. Each returned item overwrites both the
     * "IsSpecificUserAdOnline" preference and onlineStatus, so the last item wins; an empty list
     * leaves both unchanged.
     */
    private void fetchOnlineStatus() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.localdeals.example/")
                .client(new ApiClient().getClientBuilder().build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        JsonService jsonService = retrofit.create(JsonService.class);
        Call<JSONResponse1> call = jsonService.fetchUrl("/ejabberd_chat/fetch_online_status.php?" +
                "u_name=" + defaultPrefs.getString("ejabber_u_name", "0") +
                "&symbol=fetchOnline" +
                "&AdId=" + adId +
                "&peer=" + defaultPrefs.getString("user2", "0"));
        call.enqueue(new Callback<JSONResponse1>() {
            @Override
            public void onResponse(Call<JSONResponse1> call, Response<JSONResponse1> response) {
                try {
                    JSONResponse1 jsonResponse1 = response.body();
                    onlineStatusList = new ArrayList<>(Arrays.asList(jsonResponse1.getData()));
                    for (int m = 0; m < onlineStatusList.size(); m++) {
                        defaultPrefs.edit().putString("IsSpecificUserAdOnline", onlineStatusList.get(m).getIsonline()).commit();
                        onlineStatus = onlineStatusList.get(m).getIsonline();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<JSONResponse1> call, Throwable t) {
                try {
                    Log.d("Error", "no connection");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Fills row index (0 to 3) of the deal dialog from sellerOffers[index] and wires its checkbox;
     * any other index does nothing. Each row strips punctuation from the price, hides it for "0",
     * prefixes a currency sign for INR, USD, usd or EUR, shows the title, loads the first image's
     * thumbnail, and keeps selectedSellers and the send button label in step with the checkbox.
     */
    void bindDealItem(final int index) {
        if (index == 0) {
            dealRow0.setVisibility(View.VISIBLE);
            String price = sellerOffers.get(index).getAd_price();
            // Removes the listed punctuation but not the dot: "1,50,000" becomes "150000" and
            // "12,500.50" becomes "12500.50".
            String adPrice = price.replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "");
            // Hides the price for "0"; a currency outside the four branches keeps this visibility
            // and the layout's text.
            if (sellerOffers.get(index).getAd_price().equals("0")) {
                price0View.setVisibility(View.GONE);
            }
            if (sellerOffers.get(index).getAd_currency().equals("INR")) {
                if (sellerOffers.get(index).getAd_price().equals("0")) {
                    price0View.setVisibility(View.GONE);
                } else {
                    price0View.setVisibility(View.VISIBLE);
                }
                // With several grouping separators DecimalFormat uses only the last interval, so
                // this groups by three: 150000 shows as "150,000". No fraction digits are kept,
                // and 12500.50 rounds half-even to "12,500".
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                // Html.fromHtml turns the entity into a Spanned whose text is joined with the
                // formatted number.
                price0View.setText(Html.fromHtml("&#8377;") + adPriceNegotiable);
            } else if (sellerOffers.get(index).getAd_currency().equals("USD")) {
                if (!sellerOffers.get(index).getAd_price().equals("0")) {
                    price0View.setVisibility(View.VISIBLE);
                } else {
                    price0View.setVisibility(View.GONE);
                }
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                // Logs through the app's own logger class, not android.util.Log.
                com.almelio.logger.Log.e("USD", adPriceNegotiable);
                price0View.setText(Html.fromHtml("&#36;") + adPriceNegotiable);
            } else if (sellerOffers.get(index).getAd_currency().equals("usd")) {
                if (!sellerOffers.get(index).getAd_price().equals("0")) {
                    price0View.setVisibility(View.VISIBLE);
                } else {
                    price0View.setVisibility(View.GONE);
                }
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                price0View.setText(Html.fromHtml("&#36;") + adPriceNegotiable);
            } else if (sellerOffers.get(index).getAd_currency().equals("EUR")) {
                if (sellerOffers.get(index).getAd_price().equals("0")) {
                    price0View.setVisibility(View.GONE);
                } else {
                    price0View.setVisibility(View.VISIBLE);
                }
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                price0View.setText(Html.fromHtml("&#128;") + adPriceNegotiable);
            }
            // An empty title leaves the view at its layout visibility and text.
            if (!sellerOffers.get(index).getAd_title().isEmpty()) {
                title0View.setVisibility(View.VISIBLE);
                title0View.setText(sellerOffers.get(index).getAd_title());
            }

            // img_name is a comma list; only the first file is shown, with "_th" inserted before
            // every dot, so "a.jpg,b.jpg" gives "a_th.jpg".
            String imgMedium = sellerOffers.get(index).getImg_name();
            String img_name = imgMedium.split(",")[0];

            img_name = img_name.replace(".", "_th.");
            String finalImg_name = img_name;
            Glide.with(getApplicationContext())
                    .load("https://www.localdeals.example/images/" + finalImg_name).placeholder(R.drawable.nlogo)
                    .error(R.drawable.nlogo)
                    .into(adImageView0);

            // The listener captures index, so each checkbox toggles its own sellerOffers entry.
            // Labels: one selected reads "Contact this seller", none reads "Ignore ", and three
            // read "Contact 3 sellers".
            dealCheck0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dealCheck0.isChecked()) {
                        selectedSellers.add(sellerOffers.get(index));
                        // After an add the size is at least 1, so the "Ignore " branch here cannot
                        // run; it matters only when unchecking.
                        if (selectedSellers.size() == 1) {
                            sendDealButton.setText("Contact this seller");
                        } else if (selectedSellers.size() == 0) {
                            sendDealButton.setText("Ignore ");
                        } else {
                            sendDealButton.setText("Contact " + selectedSellers.size() + " sellers");
                        }
                    } else {
                        // remove drops the first element equal to this entry.
                        selectedSellers.remove(sellerOffers.get(index));
                        if (selectedSellers.size() == 1) {
                            sendDealButton.setText("Contact this seller");
                        } else if (selectedSellers.size() == 0) {
                            sendDealButton.setText("Ignore ");
                        } else {
                            sendDealButton.setText("Contact " + selectedSellers.size() + " sellers");
                        }
                    }
                }
            });
        } else if (index == 1) {
            // Row 1 repeats the row-0 steps with the second set of views.
            dealRow1.setVisibility(View.VISIBLE);
            String price = sellerOffers.get(index).getAd_price();
            String adPrice = price.replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "");
            if (sellerOffers.get(index).getAd_price().equals("0")) {
                price1View.setVisibility(View.GONE);
            }
            if (sellerOffers.get(index).getAd_currency().equals("INR")) {
                if (sellerOffers.get(index).getAd_price().equals("0")) {
                    price1View.setVisibility(View.GONE);
                } else {
                    price1View.setVisibility(View.VISIBLE);
                }
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                price1View.setText(Html.fromHtml("&#8377;") + adPriceNegotiable);
            } else if (sellerOffers.get(index).getAd_currency().equals("USD")) {
                if (!sellerOffers.get(index).getAd_price().equals("0")) {
                    price1View.setVisibility(View.VISIBLE);
                } else {
                    price1View.setVisibility(View.GONE);
                }
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                com.almelio.logger.Log.e("USD", adPriceNegotiable);
                price1View.setText(Html.fromHtml("&#36;") + adPriceNegotiable);
            } else if (sellerOffers.get(index).getAd_currency().equals("usd")) {
                if (!sellerOffers.get(index).getAd_price().equals("0")) {
                    price1View.setVisibility(View.VISIBLE);
                } else {
                    price1View.setVisibility(View.GONE);
                }
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                price1View.setText(Html.fromHtml("&#36;") + adPriceNegotiable);
            } else if (sellerOffers.get(index).getAd_currency().equals("EUR")) {
                if (sellerOffers.get(index).getAd_price().equals("0")) {
                    price1View.setVisibility(View.GONE);
                } else {
                    price1View.setVisibility(View.VISIBLE);
                }
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                price1View.setText(Html.fromHtml("&#128;") + adPriceNegotiable);
            }
            if (!sellerOffers.get(index).getAd_title().isEmpty()) {
                title1View.setVisibility(View.VISIBLE);
                title1View.setText(sellerOffers.get(index).getAd_title());
            }

            String imgMedium = sellerOffers.get(index).getImg_name();
            String img_name = imgMedium.split(",")[0];

            img_name = img_name.replace(".", "_th.");
            String finalImg_name = img_name;
            Glide.with(getApplicationContext())
                    .load("https://www.localdeals.example/images/" + finalImg_name)
                    .placeholder(R.drawable.nlogo)
                    .error(R.drawable.nlogo)
                    .into(adImageView1);

            // Same selection rules as row 0, for sellerOffers[1].
            dealCheck1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dealCheck1.isChecked()) {
                        selectedSellers.add(sellerOffers.get(index));
                        if (selectedSellers.size() == 1) {
                            sendDealButton.setText("Contact this seller");
                        } else if (selectedSellers.size() == 0) {
                            sendDealButton.setText("Ignore ");
                        } else {
                            sendDealButton.setText("Contact " + selectedSellers.size() + " sellers");
                        }
                    } else {
                        selectedSellers.remove(sellerOffers.get(index));
                        if (selectedSellers.size() == 1) {
                            sendDealButton.setText("Contact this seller");
                        } else if (selectedSellers.size() == 0) {
                            sendDealButton.setText("Ignore ");
                        } else {
                            sendDealButton.setText("Contact " + selectedSellers.size() + " sellers");
                        }
                    }
                }
            });
        } else if (index == 2) {
            // Row 2 repeats the row-0 steps with the third set of views.
            dealRow2.setVisibility(View.VISIBLE);
            String price = sellerOffers.get(index).getAd_price();
            String adPrice = price.replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "");
            if (sellerOffers.get(index).getAd_price().equals("0")) {
                price2View.setVisibility(View.GONE);
            }
            if (sellerOffers.get(index).getAd_currency().equals("INR")) {
                if (sellerOffers.get(index).getAd_price().equals("0")) {
                    price2View.setVisibility(View.GONE);
                } else {
                    price2View.setVisibility(View.VISIBLE);
                }
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                price2View.setText(Html.fromHtml("&#8377;") + adPriceNegotiable);
            } else if (sellerOffers.get(index).getAd_currency().equals("USD")) {
                if (!sellerOffers.get(index).getAd_price().equals("0")) {
                    price2View.setVisibility(View.VISIBLE);
                } else {
                    price2View.setVisibility(View.GONE);
                }
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                com.almelio.logger.Log.e("USD", adPriceNegotiable);
                price2View.setText(Html.fromHtml("&#36;") + adPriceNegotiable);
            } else if (sellerOffers.get(index).getAd_currency().equals("usd")) {
                if (!sellerOffers.get(index).getAd_price().equals("0")) {
                    price2View.setVisibility(View.VISIBLE);
                } else {
                    price2View.setVisibility(View.GONE);
                }
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                price2View.setText(Html.fromHtml("&#36;") + adPriceNegotiable);
            } else if (sellerOffers.get(index).getAd_currency().equals("EUR")) {
                if (sellerOffers.get(index).getAd_price().equals("0")) {
                    price2View.setVisibility(View.GONE);
                } else {
                    price2View.setVisibility(View.VISIBLE);
                }
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                price2View.setText(Html.fromHtml("&#128;") + adPriceNegotiable);
            }
            if (!sellerOffers.get(index).getAd_title().isEmpty()) {
                title2View.setVisibility(View.VISIBLE);
                title2View.setText(sellerOffers.get(index).getAd_title());
            }

            String imgMedium = sellerOffers.get(index).getImg_name();
            String img_name = imgMedium.split(",")[0];

            img_name = img_name.replace(".", "_th.");
            String finalImg_name = img_name;
            Glide.with(getApplicationContext())
                    .load("https://www.localdeals.example/images/" + finalImg_name)
                    .placeholder(R.drawable.nlogo)
                    .error(R.drawable.nlogo)
                    .into(adImageView2);

            // Same selection rules as row 0, for sellerOffers[2].
            dealCheck2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dealCheck2.isChecked()) {
                        selectedSellers.add(sellerOffers.get(index));
                        if (selectedSellers.size() == 1) {
                            sendDealButton.setText("Contact this seller");
                        } else if (selectedSellers.size() == 0) {
                            sendDealButton.setText("Ignore ");
                        } else {
                            sendDealButton.setText("Contact " + selectedSellers.size() + " sellers");
                        }
                    } else {
                        selectedSellers.remove(sellerOffers.get(index));
                        if (selectedSellers.size() == 1) {
                            sendDealButton.setText("Contact this seller");
                        } else if (selectedSellers.size() == 0) {
                            sendDealButton.setText("Ignore ");
                        } else {
                            sendDealButton.setText("Contact " + selectedSellers.size() + " sellers");
                        }
                    }
                }
            });
        } else if (index == 3) {
            // Row 3 is the last row the dialog has; offers beyond it are not rendered.
            dealRow3.setVisibility(View.VISIBLE);
            String price = sellerOffers.get(index).getAd_price();
            String adPrice = price.replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "");
            if (sellerOffers.get(index).getAd_price().equals("0")) {
                price3View.setVisibility(View.GONE);
            }
            if (sellerOffers.get(index).getAd_currency().equals("INR")) {
                if (sellerOffers.get(index).getAd_price().equals("0")) {
                    price3View.setVisibility(View.GONE);
                } else {
                    price3View.setVisibility(View.VISIBLE);
                }
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                price3View.setText(Html.fromHtml("&#8377;") + adPriceNegotiable);
            } else if (sellerOffers.get(index).getAd_currency().equals("USD")) {
                if (!sellerOffers.get(index).getAd_price().equals("0")) {
                    price3View.setVisibility(View.VISIBLE);
                } else {
                    price3View.setVisibility(View.GONE);
                }
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                com.almelio.logger.Log.e("USD", adPriceNegotiable);
                price3View.setText(Html.fromHtml("&#36;") + adPriceNegotiable);
            } else if (sellerOffers.get(index).getAd_currency().equals("usd")) {
                if (!sellerOffers.get(index).getAd_price().equals("0")) {
                    price3View.setVisibility(View.VISIBLE);
                } else {
                    price3View.setVisibility(View.GONE);
                }
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                price3View.setText(Html.fromHtml("&#36;") + adPriceNegotiable);
            } else if (sellerOffers.get(index).getAd_currency().equals("EUR")) {
                if (sellerOffers.get(index).getAd_price().equals("0")) {
                    price3View.setVisibility(View.GONE);
                } else {
                    price3View.setVisibility(View.VISIBLE);
                }
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                price3View.setText(Html.fromHtml("&#128;") + adPriceNegotiable);
            }
            if (!sellerOffers.get(index).getAd_title().isEmpty()) {
                title3View.setVisibility(View.VISIBLE);
                title3View.setText(sellerOffers.get(index).getAd_title());
            }

            String imgMedium = sellerOffers.get(index).getImg_name();
            String img_name = imgMedium.split(",")[0];

            img_name = img_name.replace(".", "_th.");
            String finalImg_name = img_name;
            Glide.with(getApplicationContext())
                    .load("https://www.localdeals.example/images/" + finalImg_name)
                    .placeholder(R.drawable.nlogo)
                    .error(R.drawable.nlogo)
                    .into(adImageView3);

            // Same selection rules as row 0, for sellerOffers[3].
            dealCheck3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dealCheck3.isChecked()) {
                        selectedSellers.add(sellerOffers.get(index));
                        if (selectedSellers.size() == 1) {
                            sendDealButton.setText("Contact this seller");
                        } else if (selectedSellers.size() == 0) {
                            sendDealButton.setText("Ignore ");
                        } else {
                            sendDealButton.setText("Contact " + selectedSellers.size() + " sellers");
                        }
                    } else {
                        selectedSellers.remove(sellerOffers.get(index));
                        if (selectedSellers.size() == 1) {
                            sendDealButton.setText("Contact this seller");
                        } else if (selectedSellers.size() == 0) {
                            sendDealButton.setText("Ignore ");
                        } else {
                            sendDealButton.setText("Contact " + selectedSellers.size() + " sellers");
                        }
                    }
                }
            });
        }
    }

    /**
     * Signals typing or pause by sending an ordinary chat message whose body is "UserTypingStatus
     * - " plus status; it is not added to the local list. Sent only when authenticated; any
     * failure, including a null service or a stored time zone without a second space-separated
     * token, is dropped silently.
     */
    public void sendTypingStatus(String status) {
        try {
            if (XmppManager.connection.isAuthenticated()) {
                String typingText = "UserTypingStatus - " + status;
                // The prefix makes the text non-empty, so this check always passes.
                if (!typingText.equalsIgnoreCase("")) {
                    String[] split;
                    ChatMessage chatMessage = new ChatMessage(myUserKey, jid, typingText, random.nextInt(1000) + "", true);
                    //Set unique message ID for message.
                    chatMessage.setMsgID();
                    //Set the latest text message
                    chatMessage.body = typingText;
                    //Set the latest current time as message time.
                    split = chatUtils.getStoredTimeZone(Chat.this).split(" ");
                    // The second token of the stored time zone string is the zone id handed to the
                    // date and time helpers; storeTimeZone runs in the history callbacks.
                    chatMessage.Date = chatUtils.getDateInZone(split[1]);
                    chatMessage.Time = chatUtils.getTimeInZone(split[1]);
                    chatMessage.msg_datetime = chatUtils.getTimeInZone(split[1]);
                    //Send the message to remote server
                    getService().xmppConnection.sendMessage(chatMessage);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the stored conversation with chatPartner for this ad and appends each message to the
     * static adapter, with a display time derived from its timestamp. The progress dialog stays up
     * until the reply is handled; a failure or parse error hides it and keeps whatever messages
     * were already added.
     */
    public void loadChatHistory(String userId, String chatPartner) {
        showProgress();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.localdeals.example/")
                .client(new ApiClient().getClientBuilder().build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ChatUrlApi jsonService = retrofit.create(ChatUrlApi.class);
        Call<JsonResponse> call = jsonService.fetchChats("ejabberd_chat/ejabberd_retrieve_chat_history_v32.php?u_name=" + userId + "&peer=" + chatPartner + "&adid=" + adId);
        call.enqueue(new Callback<JsonResponse>() {
            @Override
            public void onResponse(Call<JsonResponse> call, Response<JsonResponse> response) {
                String[] split;
                ChatMessage chatMessage;
                // Stores the device time zone before reading it back, so split[1] is the zone id
                // used by sdf1.
                chatUtils.storeTimeZone(Chat.this);
                split = chatUtils.getStoredTimeZone(Chat.this).split(" ");
                final SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US);
                sdf1.setTimeZone(TimeZone.getTimeZone(split[1]));
                final SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy", Locale.US);
                Calendar cal = Calendar.getInstance();
                // Today's date in the device's default zone, compared below with each message's
                // date text.
                String currentDate = sdf2.format(cal.getTime());
                try {
                    JsonResponse jsonResponse = response.body();
                    fetchedMessages = new ArrayList<>(Arrays.asList(jsonResponse.getData()));
                    if (fetchedMessages.size() == 0) {
                        hideProgress();
                    } else {
                        for (int m = 0; m < fetchedMessages.size(); m++) {
                            // Fields from the server then overwrite the constructor values,
                            // including msgid and isMine.
                            chatMessage = new ChatMessage(myUserKey, jid, null, random.nextInt(1000) + "", true);
                            //Set unique message ID for message.
                            chatMessage.setMsgID();
                            chatMessage.body = fetchedMessages.get(m).getBody();
                            chatMessage.sender = fetchedMessages.get(m).getSenderName();
                            chatMessage.Date = fetchedMessages.get(m).getDate();
                            chatMessage.Time = fetchedMessages.get(m).getTime();
                            chatMessage.receiver = fetchedMessages.get(m).getReceiver();
                            chatMessage.msgid = fetchedMessages.get(m).getMsgid();
                            chatMessage.isMine = fetchedMessages.get(m).isMine();

                            // The server value is divided by 1000 and then used as milliseconds,
                            // so it is treated as microseconds: 5,000,000 becomes 5,000 ms. A
                            // non-numeric value throws and ends the loop through the catch.
                            long unixtime = Long.parseLong(fetchedMessages.get(m).getMsg_timestamp());
                            unixtime = unixtime / 1000;
                            Timestamp timestamp = new Timestamp(Long.parseLong(unixtime + ""));
                            Date date = new Date(timestamp.getTime());
                            String timeStamp = sdf1.format(date);
                            // sdf1 output splits on spaces into day, month, "year," and time; the
                            // first three, with the comma removed, form the date compared with
                            // today.
                            String[] split1 = timeStamp.split(" ");
                            // Today's messages show only the time, older ones the date
                            if (currentDate.equals(split1[0] + " " + split1[1] + " " + split1[2].replace(",", ""))) {
                                String[] split2 = timeStamp.split(",");
                                // Text after the comma, so a message from today shows " HH:mm"
                                // with its leading space.
                                chatMessage.msg_datetime = split2[1];
                            } else {
                                // Older messages show day, month and time but not the year.
                                chatMessage.msg_datetime = split1[0] + " " + split1[1] + " " + split1[3];
                            }

                            chatAdapter.addMessage(chatMessage);
                            // Notifies and scrolls once per message; hideProgress is guarded, so
                            // calling it each pass dismisses only once.
                            chatAdapter.notifyDataSetChanged();
                            messageList.scrollToPosition(chatAdapter.getItemCount() - 1);
                            hideProgress();
                        }
                    }
                } catch (Exception ex) {
                    hideProgress();
                }
            }

            @Override
            public void onFailure(Call<JsonResponse> call, Throwable t) {
                hideProgress();
            }
        });
    }

    /**
     * Ensures camera permission before the photo dialog. From API 23 only CAMERA is checked; when
     * missing, CAMERA and both storage permissions are requested under code 1, handled by
     * onRequestPermissionsResult, and false is returned. When granted, or below API 23, the method
     * returns true after trying to open the dialog.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Chat.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Both branches send the same request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Chat.this, android.Manifest.permission.CAMERA)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    ActivityCompat.requestPermissions(Chat.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    ActivityCompat.requestPermissions(Chat.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
                return false;
            } else {
                try {
                    showPhotoDialog();
                } catch (Exception ex) {

                }
                return true;
            }
        } else {
            try {
                // Below API 23 the connection must be authenticated first, otherwise the user is
                // told to wait and a fresh connect starts; the granted branch above skips this
                // check.
                if (XmppManager.connection.isAuthenticated()) {
                    showPhotoDialog();
                } else {
                    Toast.makeText(Chat.this, "Connection is not yet being established. Please wait.", Toast.LENGTH_SHORT).show();
                    XmppManager.connection.disconnect();
                    connectXmpp("onCreate");
                }
            } catch (Exception ex) {

            }
            return true;
        }
    }

    public Uri getCameraUri(int type) {
        cameraFile = createImageFile(type);
        return FileProvider.getUriForFile(getApplicationContext(),
                "com.almelio",
                cameraFile);
    }

    /**
     * Builds and shows the deal dialog listing sellerOffers with checkboxes. Sending asks every
     * selected seller "Is it still available?" via sendDealMessage, records their ad ids and marks
     * this ad so later back presses skip the dialog; with nothing selected the button just leaves
     * the chat. "Don't ask again" sets the same marks and leaves; close leaves without them.
     */
    public void showDealDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Chat.this);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.chat_deals, null);
        ImageView close = (ImageView) alertLayout.findViewById(R.id.close_btn);
        sendDealButton = (TextView) alertLayout.findViewById(R.id.senddealmsg);
        TextView notAgain = (TextView) alertLayout.findViewById(R.id.notagain);

        dealCheck0 = (CheckBox) alertLayout.findViewById(R.id.checkSelect0);
        price0View = (TextView) alertLayout.findViewById(R.id.price0);
        title0View = (TextView) alertLayout.findViewById(R.id.title0);
        adImageView0 = (ImageView) alertLayout.findViewById(R.id.ad_image);
        dealRow0 = (RelativeLayout) alertLayout.findViewById(R.id.prod_01);

        dealCheck1 = (CheckBox) alertLayout.findViewById(R.id.checkSelect1);
        price1View = (TextView) alertLayout.findViewById(R.id.price1);
        title1View = (TextView) alertLayout.findViewById(R.id.title1);
        adImageView1 = (ImageView) alertLayout.findViewById(R.id.ad_image1);
        dealRow1 = (RelativeLayout) alertLayout.findViewById(R.id.prod_02);

        dealCheck2 = (CheckBox) alertLayout.findViewById(R.id.checkSelect2);
        price2View = (TextView) alertLayout.findViewById(R.id.price2);
        title2View = (TextView) alertLayout.findViewById(R.id.title2);
        adImageView2 = (ImageView) alertLayout.findViewById(R.id.ad_image2);
        dealRow2 = (RelativeLayout) alertLayout.findViewById(R.id.prod_03);

        dealCheck3 = (CheckBox) alertLayout.findViewById(R.id.checkSelect3);
        price3View = (TextView) alertLayout.findViewById(R.id.price3);
        title3View = (TextView) alertLayout.findViewById(R.id.title3);
        adImageView3 = (ImageView) alertLayout.findViewById(R.id.ad_image3);
        dealRow3 = (RelativeLayout) alertLayout.findViewById(R.id.prod_04);

        // No selections read "Contact 0 sellers" here, unlike the checkbox handlers.
        if (selectedSellers.size() == 1) {
            sendDealButton.setText("Contact this seller");
        } else {
            sendDealButton.setText("Contact " + selectedSellers.size() + " sellers");
        }
        // onBackPressed finishes directly when Ask_deal is not "no", so the dialog appears at most
        // once per onCreate, which resets the key to "no".
        defaultPrefs.edit().putString("Ask_deal", "yes").commit();
        // Every offer is passed, but only positions 0 to 3 render.
        for (int i = 0; i < sellerOffers.size(); i++) {
            bindDealItem(i);
        }

        sendDealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedSellers.size() > 0) {
                    String emails = "", adIds = "", imageNames = "";

                    for (int i = 0; i < selectedSellers.size(); i++) {
                        // Seller e-mail turned into a chat user name by the same rule as jid: '@'
                        // becomes '_' and '.' becomes '-'.
                        String _email = selectedSellers.get(i).getUser_email().replace("@", "_").replace(".", "-");
                        if (i == 0) {
                            emails += _email;
                            askedAdIds.add(selectedSellers.get(i).getAd_id());
                            adIds += selectedSellers.get(i).getAd_id();
                            // First image of each ad as a thumbnail name, the same rule the dialog
                            // rows use.
                            imageNames += selectedSellers.get(i).getImg_name().split(",")[0].replace(".", "_th.");
                        } else {
                            emails += "," + _email;
                            askedAdIds.add(selectedSellers.get(i).getAd_id());
                            adIds += "," + selectedSellers.get(i).getAd_id();
                            imageNames += "," + selectedSellers.get(i).getImg_name().split(",")[0].replace(".", "_th.");
                        }
                    }
                    // Persisted before sending, so fetchSellerEmail in later chats excludes these
                    // ads even if the request fails.
                    saveAskedIds();
                    sendDealMessage("Is it still available?", myUserKey, emails, adIds, imageNames);
                    dealDialog.dismiss();
                    Toast.makeText(Chat.this, "Chat is sent successfully!", Toast.LENGTH_SHORT).show();
                    // Together these make a later back press for this adId finish without offering
                    // deals.
                    defaultPrefs.edit().putString("AskAgain", "No").commit();
                    defaultPrefs.edit().putString("Ad_id_ask" + adId, adId).commit();
                } else if (selectedSellers.size() == 0) {
                    // Nothing selected makes the button act as "Ignore ": the chat closes.
                    Chat.this.finish();
                    dealDialog.dismiss();
                }
            }
        });
        builder.setView(alertLayout);
        // Assigned before show, and clicks can only come after that, so the listeners above find
        // this dialog in dealDialog.
        dealDialog = builder.create();
        dealDialog.show();

        notAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealDialog.dismiss();
                Chat.this.finish();
                defaultPrefs.edit().putString("AskAgain", "No").commit();
                defaultPrefs.edit().putString("Ad_id_ask" + adId, adId).commit();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealDialog.dismiss();
                // Leaves without the AskAgain marks, so a later chat about this ad may offer the
                // deals again.
                Chat.this.finish();
            }
        });
    }

    /**
     * Sends typed text when the XMPP connection is authenticated: clears the input, appends the
     * message to the static adapter and scrolls, sends it through the bound service, then posts a
     * push notification and reports activity. Unlike sendMessageAndNotify, the notification goes
     * out every time. Without authentication, or on any exception, the user is told to wait and
     * the connection is dropped and restarted.
     */
    public void sendMessage(String text) {
        try {
            if (XmppManager.connection.isAuthenticated()) {
                messageText = text;
                if (!messageText.equalsIgnoreCase("")) {
                    String[] split;
                    final ChatMessage chatMessage = new ChatMessage(myUserKey, jid, messageText, random.nextInt(1000) + "", true);
                    //Set unique message ID for message.
                    chatMessage.setMsgID();
                    //Set the latest text message
                    chatMessage.body = messageText;
                    //Set the latest current time as message time.
                    split = chatUtils.getStoredTimeZone(Chat.this).split(" ");
                    chatMessage.Date = chatUtils.getDateInZone(split[1]);
                    chatMessage.Time = chatUtils.getTimeInZone(split[1]);
                    chatMessage.msg_datetime = chatUtils.getTimeInZone(split[1]);
                    // The input is cleared and the message listed before the network send, so a
                    // send that throws leaves it shown locally while the catch only reconnects.
                    messageEditText.setText("");
                    chatAdapter.addMessage(chatMessage);
                    chatAdapter.notifyDataSetChanged();
                    messageList.scrollToPosition(chatAdapter.getItemCount() - 1);
                    // getService() is null until the binding completes; the resulting exception
                    // takes the catch path.
                    getService().xmppConnection.sendMessage(chatMessage);
                    isOnline = "true";
                    // execute() uses AsyncTask's shared serial executor, so this waits behind any
                    // connect or upload task already running.
                    new SendNotificationTask().execute(messageText);
                    updateLastActivity(adId, defaultPrefs.getString("user2", "0"));
                }
            } else {
                Toast.makeText(Chat.this, "Connection is not yet being established. Please wait.", Toast.LENGTH_SHORT).show();
                XmppManager.connection.disconnect();
                connectXmpp("onCreate");
            }
        } catch (Exception e) {
            Toast.makeText(Chat.this, "Please wait.", Toast.LENGTH_SHORT).show();
            XmppManager.connection.disconnect();
            connectXmpp("onCreate");
        }
    }

    /**
     * Same request shape and parsing as loadChatHistory, against the notification endpoint;
     * onCreate picks it when displayName is non-empty.
     */
    public void loadNotifications(String userId, String chatPartner) {
        showProgress();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.localdeals.example/")
                .client(new ApiClient().getClientBuilder().build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ChatUrlApi jsonService = retrofit.create(ChatUrlApi.class);
        Call<JsonResponse> call = jsonService.fetchChats("ejabberd_chat/ejabberd_retrieve_chat_notification_v32.php?u_name=" + userId + "&peer=" + chatPartner + "&adid=" + adId);
        call.enqueue(new Callback<JsonResponse>() {
            @Override
            public void onResponse(Call<JsonResponse> call, Response<JsonResponse> response) {
                String[] split;
                ChatMessage chatMessage;
                chatUtils.storeTimeZone(Chat.this);
                split = chatUtils.getStoredTimeZone(Chat.this).split(" ");
                final SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US);
                sdf1.setTimeZone(TimeZone.getTimeZone(split[1]));
                final SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy", Locale.US);
                Calendar cal = Calendar.getInstance();
                String currentDate = sdf2.format(cal.getTime());
                try {
                    JsonResponse jsonResponse = response.body();
                    fetchedMessages = new ArrayList<>(Arrays.asList(jsonResponse.getData()));
                    if (fetchedMessages.size() == 0) {
                        hideProgress();
                    } else {
                        for (int m = 0; m < fetchedMessages.size(); m++) {
                            chatMessage = new ChatMessage(myUserKey, jid, null, random.nextInt(1000) + "", true);
                            //Set unique message ID for message.
                            chatMessage.setMsgID();
                            chatMessage.body = fetchedMessages.get(m).getBody();
                            chatMessage.sender = fetchedMessages.get(m).getSenderName();
                            chatMessage.Date = fetchedMessages.get(m).getDate();
                            chatMessage.Time = fetchedMessages.get(m).getTime();
                            chatMessage.receiver = fetchedMessages.get(m).getReceiver();
                            chatMessage.msgid = fetchedMessages.get(m).getMsgid();
                            chatMessage.isMine = fetchedMessages.get(m).isMine();

                            long unixtime = Long.parseLong(fetchedMessages.get(m).getMsg_timestamp());
                            unixtime = unixtime / 1000;
                            Timestamp timestamp = new Timestamp(Long.parseLong(unixtime + ""));
                            Date date = new Date(timestamp.getTime());
                            String timeStamp = sdf1.format(date);
                            String[] split1 = timeStamp.split(" ");
                            // Today's messages show only the time, older ones the date
                            if (currentDate.equals(split1[0] + " " + split1[1] + " " + split1[2].replace(",", ""))) {
                                String[] split2 = timeStamp.split(",");
                                chatMessage.msg_datetime = split2[1];
                            } else {
                                chatMessage.msg_datetime = split1[0] + " " + split1[1] + " " + split1[3];
                            }

                            chatAdapter.addMessage(chatMessage);
                            chatAdapter.notifyDataSetChanged();
                            messageList.scrollToPosition(chatAdapter.getItemCount() - 1);
                            hideProgress();
                        }
                    }
                } catch (Exception ex) {
                    hideProgress();
                }
            }

            @Override
            public void onFailure(Call<JsonResponse> call, Throwable t) {
                hideProgress();
            }
        });
    }

    public Uri getFileUri(int type) {
        cameraFile = createImageFile(type);
        return Uri.fromFile(cameraFile);
    }

    /**
     * Null until onServiceConnected runs, and again after onServiceDisconnected.
     */
    public MyService getService() {
        return chatService;
    }

    /**
     * Variant of sendMessage used for uploaded image URLs: the push notification is posted only
     * when onlineStatus is "offline", and exceptions are swallowed without a toast or reconnect.
     */
    public void sendMessageAndNotify(String text) {
        try {
            if (XmppManager.connection.isAuthenticated()) {
                messageText = text;
                if (!messageText.equalsIgnoreCase("")) {
                    String[] split;
                    final ChatMessage chatMessage = new ChatMessage(myUserKey, jid, messageText, random.nextInt(1000) + "", true);
                    //Set unique message ID for message.
                    chatMessage.setMsgID();
                    //Set the latest text message
                    chatMessage.body = messageText;
                    //Set the latest current time as message time.
                    split = chatUtils.getStoredTimeZone(Chat.this).split(" ");
                    chatMessage.Date = chatUtils.getDateInZone(split[1]);
                    chatMessage.Time = chatUtils.getTimeInZone(split[1]);
                    chatMessage.msg_datetime = chatUtils.getTimeInZone(split[1]);
                    messageEditText.setText("");
                    chatAdapter.addMessage(chatMessage);
                    chatAdapter.notifyDataSetChanged();
                    messageList.scrollToPosition(chatAdapter.getItemCount() - 1);
                    getService().xmppConnection.sendMessage(chatMessage);
                    isOnline = "true";
                    // onlineStatus is null until the first status reply; then this throws after
                    // the XMPP send, and updateLastActivity below is skipped.
                    if (onlineStatus.equals("offline")) {
                        new SendNotificationTask().execute(messageText);
                    }
                    updateLastActivity(adId, defaultPrefs.getString("user2", "0"));
                }
            } else {
                Toast.makeText(Chat.this, "Connection is not yet being established. Please wait.", Toast.LENGTH_SHORT).show();
                XmppManager.connection.disconnect();
                connectXmpp("onCreate");
            }
        } catch (Exception e) {

        }
    }

    /**
     * BIND_AUTO_CREATE starts MyService if it is not running; the result arrives later through
     * serviceConnection.
     */
    void bindChatService() {
        bindService(new Intent(this, MyService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Opens the shared XMPP connection in the background when it is not already connected, and
     * turns on automatic delivery receipts for it. message only labels the Smack error log entry.
     * Every handled failure is swallowed and the task returns false in all cases.
     */
    public void connectXmpp(final String message) {
        AsyncTask<Void, String, Boolean> connectionThread = new AsyncTask<Void, String, Boolean>() {

            // The lock is this task object and each call creates a new task, so it does not order
            // separate calls; AsyncTask's serial executor runs them one at a time.
            synchronized protected Boolean doInBackground(Void... arg0) {
                try {
                    // A null connection throws here; the catch falls through, and connect below
                    // fails the same way into the NullPointerException handler.
                    if (XmppManager.connection.isConnected()) {
                        return false;
                    }
                } catch (Exception e) {
                }
                isConnecting = true;
                if (retryEnabled) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                        }
                    });
                }
                try {
                    XmppManager.connection.connect();
                    DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(XmppManager.connection);
                    // Replies to every incoming message that requests a receipt; the listener for
                    // receipts from the peer does nothing.
                    dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                    dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
                        public void onReceiptReceived(String fromid, String toid, String msgid, Stanza packet) {
                        }
                    });
                    // Only reached when connect did not throw.
                    xmppConnected = true;
                } catch (IOException e) {
                    if (retryEnabled) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                            }
                        });
                    }
                } catch (SmackException e) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                        }
                    });
                    Log.e("(" + message + ")", "SMACKException: " + e.getMessage());
                } catch (XMPPException e) {
                    if (retryEnabled) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                            }
                        });
                    }
                } catch (NullPointerException e) {
                }
                // Reached after success and after every caught failure.
                isConnecting = false;
                return false;
            }
        };
        connectionThread.execute();
    }

    /**
     * serviceConnection is a final field, so this check always passes; unbindService is called
     * whether or not onServiceConnected has run.
     */
    void unbindChatService() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Queues the captured or picked images and starts the upload chain at uploadIndex. Example: a
     * first gallery pick of two paths fills positions 0 and 1 and ends the chain with uploadIndex
     * 2; a later pick of three appends positions 2 to 4 and starts again at 2.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_PICTURE) {
            if (resultCode == RESULT_OK) {
                // cameraFile was set in showPhotoDialog before the camera launched.
                cameraPath = cameraFile.getPath();
                ArrayList<String> cameraImage = new ArrayList<>();
                cameraImage.add(cameraPath);
                for (int i = 0; i < cameraImage.size(); i++) {
                    imagePaths.add(cameraImage.get(i).toString());
                }
                // When earlier uploads have all finished, uploadIndex is the new photo's position,
                // so the chain starts with it.
                new UploadImageTask().execute(uploadIndex + "", "camera" + uploadIndex + ".jpg");
            } else {
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "Cancelled image capture", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == GALLERY_PICK) {
            if (resultCode == RESULT_OK) {
                // The multi-picker returns file paths in this extra.
                String[] all_path = data.getStringArrayExtra("all_path");
                ArrayList<String> galleryImages = new ArrayList<>(Arrays.asList(all_path));
                for (int i = 0; i < galleryImages.size(); i++) {
                    imagePaths.add(galleryImages.get(i).toString());
                }
                // The part name carries the queue position, e.g. "gallery2.jpg".
                new UploadImageTask().execute(uploadIndex + "", "gallery" + uploadIndex + ".jpg");
            }
        }
    }

    /**
     * Decides how the chat ends, then, whatever was chosen, reports offline, stops polling and
     * disconnects XMPP, even while the deal dialog stays on screen. Notification and deep-link
     * launches go to Main_new_listing. Otherwise the dialog appears only when the chat ad's seller
     * is known and is not the user, the dialog has not been shown since onCreate, this ad was not
     * marked by it, and sellerOffers is not empty.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences meriEdit = getSharedPreferences("MeriProfile", MODE_PRIVATE);
        String reviewChatBack = meriEdit.getString("review_chat_back_once", "");
        SharedPreferences.Editor rateNow = meriEdit.edit();
        // A "disable" review flag is turned back to "enable" on each exit from a chat.
        if (reviewChatBack.equals("disable")) {
            rateNow.putString("review_chat_back_once", "enable");
            rateNow.commit();
        }

        if (fromNotification || fromDeepLink) {
            Intent intent = new Intent(this, Main_new_listing.class);
            startActivity(intent);
            finish();
        } else {
            SharedPreferences stringPrefs = getSharedPreferences("EmailTable", MODE_PRIVATE);
            String adEmail = stringPrefs.getString("email", "");
            // Finishes when the ad is the user's own, its seller lookup has stored no title, or
            // Ask_deal is no longer "no".
            if (adEmail.equals(defaultPrefs.getString("Ad_email", " ")) || defaultPrefs.getString("Ad_title", " ").isEmpty() ||
                    defaultPrefs.getString("Ad_title", " ").equals("nothing") || !defaultPrefs.getString("Ask_deal", " ").equals("no")) {
                finish();
            } else {
                // AskAgain is one global key, but the per-ad key limits the skip to ads the dialog
                // has already handled.
                if (defaultPrefs.getString("AskAgain", " ").equals("No") && defaultPrefs.getString("Ad_id_ask" + adId, " ").equals(adId)) {
                    finish();
                } else {
                    if (sellerOffers.size() == 0) {
                        finish();
                    } else {
                        showDealDialog();
                    }
                }
            }
        }

        // Runs after whichever exit path was taken above.
        isOnline = "false";
        updateLastActivity(adId, defaultPrefs.getString("user2", "0"));

        // pollRunnable is null before the first poll run; removeCallbacks then removes nothing.
        handler.removeCallbacks(pollRunnable);
        try {
            XmppManager.connection.disconnect();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both rows open the peer's profile with the same three extras; onCreate sets this
            // listener only for buyer chats.
            case R.id.layout_MyProfile:
            case R.id.layout_ad_info:
                Intent intent = new Intent(Chat.this, Seller_Profile.class);
                intent.putExtra("userName", userDisplayName);
                intent.putExtra("userEmail", userEmail);
                intent.putExtra("userImage", userImageUrl);
                startActivity(intent);
                analyticsTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Chat Detail Page")
                        .setAction("Go to user profile")
                        .build());
                break;
            default:
                break;
        }
    }

    /**
     * Builds the screen: reads preferences and intent extras to learn the ad, the role and the
     * peer, derives the peer's chat names, prepares the XMPP account and roster entry, sets the
     * header, starts the message load and the deals lookup, and wires input, sending and quick
     * replies. Most steps sit in try blocks, so a missing extra in them leaves that part unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearme_chatdetail_new);

        emailPrefs = getSharedPreferences("EmailTable", MODE_PRIVATE);

        connectionHelper = new ConnectivityChecker();
        chatUtils = new AppUtils();

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Please wait.");
        // Cancelable, so the user can dismiss the loading dialog while messages load.
        loadingDialog.setCancelable(true);
        // Records a screen view and enables advertising id collection on the app's tracker.
        analyticsTracker = ((ApplicationSingleton) getApplication()).getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
        analyticsTracker.setScreenName("Chat Detail Page");
        analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
        analyticsTracker.enableAdvertisingIdCollection(true);
        myProfileLayout = (LinearLayout) findViewById(R.id.layout_MyProfile);
        adInfoLayout = (LinearLayout) findViewById(R.id.layout_ad_info);
        adTitleView = (TextView) findViewById(R.id.txt_ad_title);
        adPriceView = (TextView) findViewById(R.id.txt_ad_price);
        suggestRecycler = (RecyclerView) findViewById(R.id.my_suggest);
        messageEditText = (EditText) findViewById(R.id.messageEditText);

        suggestLayoutManager = new LinearLayoutManager(Chat.this, LinearLayoutManager.HORIZONTAL, false);
        // Runs in the background before defaultPrefs and the views are set; it touches only
        // XmppManager's connection.
        connectXmpp("onCreate");
        suggestRecycler.setLayoutManager(suggestLayoutManager);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(Chat.this);

        chatIdPrefs = getSharedPreferences("ChatId", MODE_PRIVATE);

        // Read after defaultPrefs is assigned; "0" is sent as the user name when no account name
        // is stored.
        myUserKey = defaultPrefs.getString("ejabber_u_name", "0");
        userName = getSharedPreferences("MeriProfile", MODE_PRIVATE)
                .getString("u_name", "");
        userImage = getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_image", "");
        // Own picture as a thumbnail: "me.png" becomes "me_th.png" under the server's user image
        // path; an empty name still yields the bare path.
        userImage = "https://www.localdeals.example/images/user/" + userImage.replace(".", "_th.");
        // Resets the stored typing state, which the poll then reads as not typing.
        defaultPrefs.edit().putString("UserTypingStatus", "paused").commit();
        // Binding completes asynchronously, so getService() is still null during the rest of
        // onCreate.
        bindChatService();
        Intent i = null;
        try {
            i = getIntent();
            fromDeepLink = i.getBooleanExtra("from_deeplinking", false);
            fromNotification = i.getBooleanExtra("from_Notification", false);
            try {
                // Notification launches carry the ad fields as separate extras; a missing title or
                // price falls back to "" or "0", and a missing role throws into the catch with no
                // quick replies added.
                if (fromNotification) {
                    adTitle = i.getStringExtra("ad_title");
                    if (adTitle == null) {
                        adTitle = "";
                    }
                    adPrice = i.getStringExtra("ad_price");
                    if (adPrice == null) {
                        adPrice = "0";
                    }
                    adCurrency = i.getStringExtra("ad_currency");
                    buyerOrSeller = i.getStringExtra("type_buyer_seller");
                    // Buyer chats get six questions and a clickable profile; seller chats get
                    // three answers and no profile click.
                    if (buyerOrSeller.equals("buyer")) {
                        quickReplies.add("Is it available?");
                        quickReplies.add("Price negotiable?");
                        quickReplies.add("Item condition? ");
                        quickReplies.add("I like to buy it");
                        quickReplies.add("Where should we meet up?");
                        quickReplies.add("I'm not interested");
                        myProfileLayout.setOnClickListener(this);
                        adInfoLayout.setOnClickListener(this);
                    } else if (buyerOrSeller.equals("seller")) {
                        quickReplies.add("Yes");
                        quickReplies.add("No");
                        quickReplies.add("What's your offer ?");
                        myProfileLayout.setOnClickListener(null);
                        adInfoLayout.setOnClickListener(null);
                    }
                } else {
                    // Other launches pass a serialized BusinessNews under "data" holding the role
                    // and the ad fields.
                    Bundle extras = i.getExtras();
                    selectedItem = (BusinessNews) extras.getSerializable("data");
                    buyerOrSeller = selectedItem.getType();
                    if (selectedItem.getType().equals("buyer")) {
                        quickReplies.add("Is it available?");
                        quickReplies.add("Price negotiable?");
                        quickReplies.add("Item condition? ");
                        quickReplies.add("I like to buy it");
                        quickReplies.add("Where should we meet up?");
                        quickReplies.add("I'm not interested");
                        myProfileLayout.setOnClickListener(this);
                        adInfoLayout.setOnClickListener(this);
                    } else if (selectedItem.getType().equals("seller")) {
                        quickReplies.add("Yes");
                        quickReplies.add("No");
                        quickReplies.add("What's your offer ?");
                        myProfileLayout.setOnClickListener(null);
                        adInfoLayout.setOnClickListener(null);
                    }
                    adTitle = selectedItem.getAdTitle();
                    if (adTitle == null) {
                        adTitle = "";
                    }
                    adCurrency = selectedItem.getAdCurrency();
                    adPrice = selectedItem.getAdPrice();
                    if (adPrice == null) {
                        adPrice = "0";
                    }
                }
            } catch (Exception ex) {
            }
            try {
                // Peer details; a missing UserDisplayName leaves displayName null, which selects
                // loadChatHistory later.
                userDisplayName = i.getStringExtra("UserDisplayName");
                displayName = i.getStringExtra("UserDisplayName");
                userImageUrl = i.getStringExtra("user_Image");
                userEmail = i.getStringExtra("user_email");
                adImageUrl = i.getStringExtra("AdImage");
                adId = i.getStringExtra("adid");
            } catch (Exception ex) {
            }
            // Holds for every non-null name; a null name throws into the outer catch, skipping the
            // progress dialog and the notification cancel.
            if (!userDisplayName.equals("") || !userDisplayName.equals(null)) {
                showProgress();
                NotificationManager manager;
                // Clears the notification whose id came as "nid", 0 when absent.
                int notifyId = i.getIntExtra("nid", 0);
                String aservice = android.content.Context.NOTIFICATION_SERVICE;
                manager = (NotificationManager) getSystemService(aservice);
                manager.cancel(notifyId);
            }
        } catch (Exception ex) {

        }
        savedLatitude = getSharedPreferences("CatSharedValue", MODE_PRIVATE)
                .getString("Latitude", "");
        savedLongitude = getSharedPreferences("CatSharedValue", MODE_PRIVATE)
                .getString("Longitude", "");


        // Launches without "user_email" use a second key set; displayName is forced empty so the
        // full history is loaded.
        if (userEmail == null || userEmail.equals("null") || userEmail.equals("")) {
            Bundle extras = getIntent().getExtras();
            userDisplayName = extras.getString("userName");
            userImageUrl = extras.getString("userImage");
            userEmail = extras.getString("userEmail");
            adImageUrl = extras.getString("AdImage");
            adId = extras.getString("AdId");
            displayName = "";
        }
        try {
            // Records the current chat's ad for other screens that read "ChatAdId".
            defaultPrefs.edit().putString("ChatAdId", adId).commit();
            // Chat user names are the e-mail with '@' and '.' replaced
            userKey = userEmail.replace("@", "_");
            userKey = userKey.replace(".", "-");
            jid = userKey;
            // "user2" is the peer name that updateLastActivity and fetchOnlineStatus send as peer.
            defaultPrefs.edit().putString("user2", jid).commit();
            profileImageView = (ImageView) findViewById(R.id.pr6);
            // The literal "null" hides the ad picture; otherwise "_large" in the URL is switched
            // to "_th" for the thumbnail.
            if (!adImageUrl.equals("null")) {
                adImageUrl = adImageUrl.replace("_large", "_th");
                Glide.with(getApplicationContext())
                        .load(adImageUrl)
                        .placeholder(R.drawable.camera_icon)
                        .error(R.drawable.camera_icon)
                        .into(profileImageView);
            } else {
                profileImageView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
        if (connectionHelper.isOnline(Chat.this)) {
            updateLastActivity(adId, defaultPrefs.getString("user2", "0"));
        } else {
            Toast.makeText(Chat.this, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
        }
        try {
            // Full peer address for roster and presence lookups: userKey plus "@" and the server
            // string resource. A null userKey throws and leaves peerJid null.
            peerJid = userKey.concat("@" + getString(R.string.server));
        } catch (Exception ex) {
        }
        lowerLayout = (LinearLayout) findViewById(R.id.lower);
        blockLayout = (LinearLayout) findViewById(R.id.block);
        lower1Layout = (LinearLayout) findViewById(R.id.lower1);
        lastSeenView = (TextView) findViewById(R.id.lastSeen);
        onlineView = (TextView) findViewById(R.id.online);
        offlineView = (TextView) findViewById(R.id.offline);

        // Re-arms the back-press deal dialog for this chat; showDealDialog sets it to "yes".
        defaultPrefs.edit().putString("Ask_deal", "no").commit();

        if (XmppManager.connection != null) {
            // Tries to register the peer's chat user name with the shared XmppManager password,
            // allowing it over an unencrypted link when the server supports account creation; any
            // failure is ignored.
            AccountManager create = AccountManager.getInstance(XmppManager.connection);
            try {
                if (create.supportsAccountCreation()) {
                    create.sensitiveOperationOverInsecureConnection(true);
                }
                create.createAccount(userKey, XmppManager.password);
            } catch (Exception e) {

            }
        }

        if (XmppManager.connection != null) {
            // Loads the roster if needed, accepts all subscription requests and adds the peer
            // under the display name, so roster.getPresence in the poll can report it.
            roster = Roster.getInstanceFor(XmppManager.connection);
            roster.setRosterLoadedAtLogin(true);
            if (!roster.isLoaded()) {
                try {
                    roster.reloadAndWait();
                } catch (Exception e) {
                }
            }
            try {
                roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
                roster.createEntry(peerJid, userDisplayName, null);
            } catch (Exception e) {
            }
        }

        try {
            // getStringSet returns null when nothing was saved; addAll then throws and the catch
            // leaves askedAdIds empty.
            Set<String> set = chatIdPrefs.getStringSet("DATE_LIST", null);
            askedAdIds.addAll(set);
        } catch (Exception ex) {

        }

        userNameView = (TextView) findViewById(R.id.user_name);
        userPicView = (ImageView) findViewById(R.id.user_pic);

        userNameView.setText(userDisplayName);
        adTitleView.setText(adTitle);
        // The header price is parsed as given, without the punctuation stripping the deal rows do;
        // INR and usd match ignoring case, EUR only in upper case, and an empty or "0" price hides
        // the view.
        if (!adPrice.isEmpty() && !adPrice.equals("0")) {
            if (adCurrency.equalsIgnoreCase("INR")) {
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                adPriceView.setText(Html.fromHtml("&#8377;") + adPriceNegotiable);
            } else if (adCurrency.equalsIgnoreCase("usd")) {
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                adPriceView.setText(Html.fromHtml("&#36;") + adPriceNegotiable);
            } else if (adCurrency.equals("EUR")) {
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                Double adPriceDouble = Double.parseDouble(adPrice);
                String adPriceNegotiable = formatter.format(adPriceDouble);
                adPriceView.setText(Html.fromHtml("&#128;") + adPriceNegotiable);
            }
        } else {
            adPriceView.setVisibility(View.GONE);
        }
        loadUserImage(userImageUrl);
        // A non-empty displayName selects the notification endpoint, otherwise the full history.
        if (displayName == null || displayName.isEmpty()) {
            loadChatHistory(myUserKey, peerJid);
        } else {
            loadNotifications(myUserKey, peerJid);
        }
        // Starts the chain that fills sellerOffers and the "Ad_email"/"Ad_title" preferences used
        // on back press.
        loadDeals(adId);

        backButton = (ImageView) findViewById(R.id.back_01);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back arrow follows the same exit logic as the system back key.
                Chat.this.onBackPressed();
            }
        });

        pickImageButton = (ImageView) findViewById(R.id.PickImage);
        pickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermission();
            }
        });

        // Created after the message request above was enqueued; its callback runs later on the
        // main thread, after these are set.
        random = new Random();
        messages = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        // Stacks items from the bottom so the latest messages sit next to the input.
        layoutManager.setStackFromEnd(true);
        messageList = (RecyclerView) findViewById(R.id.msgListView);
        messageList.setLayoutManager(layoutManager);
        chatAdapter = new ChatMessageAdapter(this, messages);
        messageList.setAdapter(chatAdapter);
        messageList.scrollToPosition(chatAdapter.getItemCount());
        sendMessageButton = (ImageView) findViewById(R.id.sendMessageButton);

        messageEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Sends a typing message on every edit, and "paused" once the field is empty.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    sendTypingStatus("paused");
                } else {
                    sendTypingStatus("typing");
                }
            }

            public void afterTextChanged(Editable s) {
                Log.e("testchat", "afterTextChanged");
            }
        });

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks connectivity first; trimmed empty input shows a toast instead of sending.
                if (connectionHelper.isOnline(Chat.this)) {
                    messageText = messageEditText.getText().toString().trim();
                    if (!messageText.equals("")) {
                        sendMessage(messageText);
                    } else {
                        Toast.makeText(Chat.this, "Please enter text to send", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Chat.this, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Ad_title is read now, before the loadDeals callbacks replace it, so the adapter gets
        // whatever an earlier chat stored or the blank default.
        suggestAdapter = new ChatDealsAdapter(Chat.this, quickReplies, adImageUrl, getSharedPreferences("MeriProfile", MODE_PRIVATE).getString("u_image", ""),
                userName, userImage, userEmail, adId, myUserKey,
                jid, "chat", defaultPrefs.getString("Ad_title", " "), askedAdIds, buyerOrSeller);
        suggestRecycler.setAdapter(suggestAdapter);
        suggestAdapter.notifyDataSetChanged();
    }

    /**
     * Reports offline and stops polling; unbinding comes after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        isOnline = "false";
        updateLastActivity(adId, defaultPrefs.getString("user2", "0"));
        handler.removeCallbacks(pollRunnable);
        super.onDestroy();
        unbindChatService();
    }

    /**
     * Each scheduled run starts a thread that waits another second before working, then reposts
     * itself, so a new thread starts every second even when earlier ones are still blocked. The
     * first run comes pollDelay after onStart; onStop clears the schedule and the next onStart
     * arms it again.
     */
    @Override
    protected void onStart() {
        // Polls the peer's presence and typing status every second
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(1000);
                        } catch (Exception e) {
                        } finally {
                            // Read on the worker thread; within this class only onCreate's
                            // "paused" write sets this key.
                            typingStatus = defaultPrefs.getString("UserTypingStatus", "0");
                            // Only enqueues the status request; its reply updates onlineStatus
                            // asynchronously.
                            fetchOnlineStatus();
                            // When not connected, only a reconnect is started and the labels keep
                            // their last state.
                            if (XmppManager.connected) {
                                roster = Roster.getInstanceFor(XmppManager.connection);
                                roster.setRosterLoadedAtLogin(true);
                                if (!roster.isLoaded()) {
                                    try {
                                        roster.reloadAndWait();
                                    } catch (Exception e) {
                                    }
                                }
                                try {
                                    roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
                                    roster.createEntry(peerJid, userDisplayName, null);
                                } catch (Exception e) {
                                }
                                // reloadAndWait above blocks this worker thread, not the UI
                                // thread; the presence is mapped by chatUtils and applied on the
                                // UI thread.
                                Presence presence = roster.getPresence(peerJid);
                                presence.getMode();
                                presenceMode = chatUtils.getPresenceType(presence.getMode(), presence.isAvailable());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 0 shows grey "Offline"; any other value shows green
                                        // "Online", or "typing..." when the preference says
                                        // typing.
                                        if (presenceMode == 0) {
                                            lastSeenView.setText("Offline");
                                            lastSeenView.setTextColor(Color.parseColor("#666666"));
                                            onlineView.setVisibility(View.GONE);
                                            offlineView.setVisibility(View.VISIBLE);
                                        } else {
                                            if (typingStatus.equals("typing")) {
                                                lastSeenView.setText("typing...");
                                            } else {
                                                lastSeenView.setText("Online");
                                            }
                                            lastSeenView.setTextColor(Color.parseColor("#4ece4e"));
                                            onlineView.setVisibility(View.VISIBLE);
                                            offlineView.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            } else {
                                connectXmpp("onCreate");
                            }
                        }
                    }
                }.start();
                // Keeps this runnable so removeCallbacks in onBackPressed and onDestroy can cancel
                // the next run.
                Chat.this.pollRunnable = this;
                handler.postDelayed(Chat.this.pollRunnable, Chat.this.pollDelay);
            }
        }, pollDelay);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Clears every pending post on handler, including the next poll.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /**
     * Handles request code 1 from checkCameraPermission. All three permissions must be granted,
     * and an empty result counts as denied. On denial, a dialog either offers to ask again or,
     * when the system will no longer show the prompt, links to the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // Starts false for an empty array, so the loop cannot turn it true.
                boolean mSendPermission = grantResults.length > 0;
                for (int permission : grantResults) {
                    mSendPermission = mSendPermission && (permission == PackageManager.PERMISSION_GRANTED);
                }
                if (mSendPermission) {
                    try {
                        if (XmppManager.connection.isAuthenticated()) {
                            showPhotoDialog();
                        } else {
                            Toast.makeText(Chat.this, "Connection is not yet being established. Please wait.", Toast.LENGTH_SHORT).show();
                            XmppManager.connection.disconnect();
                            connectXmpp("onCreate");
                        }
                    } catch (Exception ex) {

                    }
                } else {
                    // True for any permission the user declined without choosing not to be asked
                    // again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Chat.this, android.Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(Chat.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(Chat.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Chat.this);
                        builder.setMessage("LocalDeals need to access your Camera & Storage to continue");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                checkCameraPermission();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else {
                        // The system no longer shows the prompt, so only the settings screen can
                        // grant the permissions.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Chat.this);
                        builder.setMessage("LocalDeals need to access your Camera & Storage to continue");
                        builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Targets this app's details page through its package name.
                                Uri uri = Uri.fromParts("package", Chat.this.getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                }
            }
            break;
        }
    }

    /**
     * Posts a push notification request for the sent message, with the ad, peer and sender details
     * as multipart form fields. The result string goes to onPostExecute, which ignores it.
     */
    private class SendNotificationTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        private String sendNotification(String messageText) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://www.localdeals.example/ejabberd_chat/send_notification_v35.php");

            String serverResponse = null;

            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long progress) {

                            }
                        }
                );

                try {
                    // Logs the field values in query form; the request itself is a multipart POST.
                    Log.i("checkurl", "https://www.localdeals.example/ejabberd_chat/send_notification_v35.php?AdId=" + adId + "&AdImage=" + adImageUrl + "&user_email=" + userEmail + "&user_Image=" + userImage + "&UserDisplayName=" + userName + "&message=" + messageText + "&user1=" + myUserKey + "&type_buyer_seller=" + buyerOrSeller);
                    entity.addPart("AdId", new StringBody(adId));
                    entity.addPart("AdImage", new StringBody(adImageUrl));
                    entity.addPart("user_email", new StringBody(userEmail));
                    entity.addPart("user_Image", new StringBody(userImage));
                    // The display name gets an explicit UTF-8 charset; the other fields use
                    // StringBody's default charset.
                    entity.addPart("UserDisplayName", new StringBody(userName, Charset.forName("UTF-8")));

                    entity.addPart("message", new StringBody(StringEscapeUtils.escapeJava(messageText)));
                    entity.addPart("user1", new StringBody(myUserKey));
                    entity.addPart("type_buyer_seller", new StringBody(buyerOrSeller));
                } catch (Exception e) {
                    // If building a part throws, the parts added before it are still posted.
                    e.printStackTrace();
                }

                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);

                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Non-200 replies become an error text and exceptions their toString, so failures
                // come back as text instead of being thrown.
                if (statusCode == 200) {
                    serverResponse = EntityUtils.toString(r_entity);
                } else {
                    serverResponse = "Error occurred! Http Status Code: "
                            + statusCode;
                }
            } catch (Exception e) {
                serverResponse = e.toString();
            } finally {
                // The connection manager is shut down after every attempt.
                httpclient.getConnectionManager().shutdown();
            }

            return serverResponse;
        }

        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is the message text passed to execute.
            String response = sendNotification(strings[0]);

            return response;

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }

    }

}
