/*
 * Binds a list of classified-ad responses into RecyclerView rows. Each row gets its price,
 * location, view count and thumbnail formatted, and the action buttons it shows are chosen from
 * the ad's status, its owner, its feed link and its phone settings. Row clicks open the detail
 * page, an external site, a chat screen or the phone dialer, and favorites are toggled through a
 * Retrofit call. Constructing the adapter starts an XMPP connection attempt; calling an owner
 * sends a chat message over that shared static connection, then posts a push-notification request
 * and a chat-status update. Background HTTP posts record each visit or call response together with
 * the device location kept in shared preferences.
 */
package com.almelio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almelio.Chat.BusinessNews;
import com.almelio.Chat.Chat;
import com.almelio.Chat.ChatMessage;
import com.almelio.Chat.MyService;
import com.almelio.Chat.XmppManager;
import com.almelio.POJO.Hads;
import com.almelio.POJO.Responses;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;
import com.almelio.model.ApiResponse;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NearbyAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set to the holder most recently passed to bindAdView; each bind overwrites it, so it does
     * not identify any particular row.
     */
    AdViewHolder boundHolder;
    private Context context;
    ConnectivityChecker connectivity;
    /**
     * The caller's list; bindAdView reads it by position and also writes into it when it fills in
     * a missing feed URL and when a favorite is toggled.
     */
    private List<Responses> responses;
    /**
     * Supplies the random number given to each ChatMessage built in sendChatMessage.
     */
    private Random random;
    SharedPreferences preferences;
    /**
     * Loaded from preferences in the constructor with default "0", and reloaded on each call click
     * with default "offline".
     */
    public String onlineStatus = "offline";
    /**
     * Static, so these connection flags are shared by every adapter instance; connectXmpp sets
     * xmppConnected after a successful connect and keeps connecting true only while an attempt
     * runs.
     */
    public static boolean xmppConnected;
    public static boolean connecting;
    /**
     * Read by connectXmpp to decide whether to post a main-thread callback when an attempt starts
     * and on IO or XMPP errors.
     */
    public static boolean showErrors = true;
    AppUtils dateTime;
    /**
     * Sent as the last argument of the chat-status update in notifyAdOwner.
     */
    public String mobileFlag = "true";

    /**
     * Static fields refreshed on the UI thread by ResponseRecordTask.onPreExecute and read by its
     * background post, so they hold the last coordinates saved under CatSharedValue.
     */
    public static String latitude;
    public static String longitude;
    //GA
    Tracker tracker;
    private MyService chatService;
    /**
     * Read once in the constructor, so this adapter does not see a later change to the stored
     * email; an empty value matches no ad owner, so every ad is treated as someone else's.
     */
    String userEmail = "";

    public NearbyAdsAdapter(Context context, List<Responses> responses) {
        this.context = context;
        this.responses = responses;
        this.connectivity = new ConnectivityChecker();
        this.random = new Random();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.onlineStatus = preferences.getString("IsSpecificUserAdOnline", "0");
        dateTime = new AppUtils();
        // Every new adapter starts a background connect attempt; connectXmpp stops early when the
        // shared connection already reports connected.
        connectXmpp("onCreate");
        userEmail = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE).getString("email","");
        // The cast requires the application object to be an ApplicationSingleton; the tracker it
        // returns receives every click event sent below.
        tracker = ((ApplicationSingleton) (context.getApplicationContext()))
                .getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
    }

    /**
     * Sends the favorite change for the ad at position with type "favorite" or "delete". The reply
     * message is shown as a toast; a missing body makes getMessage fail inside the try, so the
     * generic server error is shown instead.
     */
    private void sendResponse(int position, String type) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ApiResponse> call = apiService.updateFavorite(responses.get(position).getAd_id(),userEmail,type);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, retrofit2.Response<ApiResponse> response) {
                try {
                    ApiResponse mApiResponse = response.body();
                    Toast.makeText(context, mApiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(context, "Server is not responding. Please try again after some time.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // On a network failure the call is only cancelled and no message appears; the
                // local favorite flag set by the click stays as it is.
                try {
                    call.cancel();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Tells the server that a chat was started about adId, passing this user's ejabberd name, the
     * counterpart name and mobileFlag; neither the reply nor a failure is shown to the user.
     */
    private void notifyAdOwner(final String adId, String userName) {
        final ApiService mApiService = ApiClient.getClient().create(ApiService.class);
        Call<Hads> mCall = mApiService.updateChatStatus(adId, preferences.getString("ejabber_u_name", "0"), userName, mobileFlag);
        mCall.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, retrofit2.Response<Hads> response) {
                try {
                    Hads mHad = response.body();
                    Responses msg = mHad.getResponse();
                } catch (Exception e) {
                }
            }
            @Override
            public void onFailure(Call<Hads> call, Throwable t) {
                try{
                    call.cancel();
                }catch (Exception e) {

                }

            }
        });
    }

    /**
     * Shows a blocking spinner, fetches the chat details for adId between email and s (both
     * encoded addresses), then opens Chat with the result.
     */
    private void fetchNewsAndOpenChat(final String adId, final String email, String s) {
        // ProgressDialog.show already displays the dialog. Its content is then replaced by a
        // spinner tinted on a transparent window, and setCancelable(false) stops the user from
        // closing it, so both callbacks must dismiss it.
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, null);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(progressBar);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiService mApiService = ApiClient.getClient().create(ApiService.class);
        Call<BusinessNews> mCall = mApiService.getChatDetails(adId, email, s);
        mCall.enqueue(new Callback<BusinessNews>() {
            @Override
            public void onResponse(Call<BusinessNews> call, Response<BusinessNews> response) {
                // Dismissed before parsing, so an exception in the try block still leaves the
                // screen usable.
                progressDialog.dismiss();

                try {
                    BusinessNews mBusinessNews = response.body();
                    Intent intent = new Intent(context, Chat.class);
                    intent.putExtra("userName", mBusinessNews.getNick());
                    // A server image value of the literal "null" is passed through unchanged;
                    // otherwise "_th" goes before every dot, so "p12.jpg" becomes
                    // images/user/p12_th.jpg.
                    String image = mBusinessNews.getU_image().equals("null") ? "null" : "https://www.localmarket.example/images/user/" + mBusinessNews.getU_image().replace(".", "_th.");
                    intent.putExtra("userImage", image);
                    intent.putExtra("userEmail", mBusinessNews.getR_email());
                    // Same dot rewrite with "_large", e.g. "car.jpg" becomes images/car_large.jpg;
                    // String.replace changes every dot, so "a.b.jpg" becomes
                    // "a_large.b_large.jpg".
                    String AdImagePath = "https://www.localmarket.example/images/".concat(mBusinessNews.getImage_name().replace(".", "_large."));
                    intent.putExtra("AdImage", AdImagePath);
                    intent.putExtra("AdId", mBusinessNews.getAd_id());
                    intent.putExtra("from_Notification", false);
                    intent.putExtra("from_deeplinking", false);
                    // The whole BusinessNews object also travels as a serializable extra under
                    // "data", next to the individual string extras.
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("data", mBusinessNews);
                    intent.putExtras(mBundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "Server is not responding. Please try again after some time.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BusinessNews> call, Throwable t) {
                // On failure the spinner is dismissed and the call cancelled, with no message to
                // the user.
                progressDialog.dismiss();
                try{
                    call.cancel();
                }catch (Exception e) {

                }

            }
        });
    }

    public MyService getChatService() {
        return chatService;
    }

    /**
     * Every row inflates list_item_new, whatever the viewType.
     */
    public AdViewHolder createAdViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_new, parent, false);
        return new AdViewHolder(itemView);
    }

    /**
     * position is captured as final, so every listener set below acts on the list index the row
     * had when it was bound.
     */
    public void bindAdView(AdViewHolder holder, final int position) {
        this.boundHolder = holder;
        responses.get(position).getAd_price().replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "");
        // The character class strips punctuation but keeps digits, so "1,500" becomes "1500"; only
        // a price that reduces to exactly "0" is shown as Negotiable.
        if ((responses.get(position).getAd_price().replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "").equals("0"))) {
            String Price = "Negotiable";
            holder.priceText.setText(Price);
        } else {
            if (responses.get(position).getAd_currency().equalsIgnoreCase("INR")) {
                // This pattern keeps the decimal point, so "1,500.50" becomes "1500.50" for
                // parseDouble; a value that is still not numeric after stripping makes parseDouble
                // throw NumberFormatException during binding.
                String convertedPrice = responses.get(position).getAd_price().replaceAll("[!\"#$%&'()*+\\-/:;<=>?@\\^_{|}~`,\\[\\]]*", "");
                // Java's DecimalFormat uses only the last grouping interval, so this pattern
                // groups in threes and shows no fraction digits: 250000 becomes "250,000".
                DecimalFormat df = new DecimalFormat("#,##,###");
                String formate = df.format(Double.parseDouble(convertedPrice));
                // The currency symbol comes from an HTML character reference converted by
                // Html.fromHtml and is put in front of the formatted number.
                holder.priceText.setText(Html.fromHtml("&#8377;") + formate);
            } else if (responses.get(position).getAd_currency().equalsIgnoreCase("USD")) {

                String convertedPrice = responses.get(position).getAd_price().replaceAll("[!\"#$%&'()*+\\-/:;<=>?@\\^_{|}~`,\\[\\]]*", "");
                DecimalFormat df = new DecimalFormat("#,##,###");
                String formate = df.format(Double.parseDouble(convertedPrice));
                holder.priceText.setText(Html.fromHtml("&#36;") + formate);

            } else if (responses.get(position).getAd_currency().equalsIgnoreCase("EUR")) {

                String convertedPrice = responses.get(position).getAd_price().replaceAll("[!\"#$%&'()*+\\-/:;<=>?@\\^_{|}~`,\\[\\]]*", "");
                DecimalFormat df = new DecimalFormat("#,##,###");
                String formate = df.format(Double.parseDouble(convertedPrice));
                holder.priceText.setText(Html.fromHtml("&#128;") + formate);

            } else {
                // Any currency other than the three handled codes shows no price text at all.
                holder.priceText.setText("");
            }
        }

        // An empty title keeps its space (INVISIBLE rather than GONE), so the row layout does not
        // shift.
        if (responses.get(position).getAd_title().isEmpty()) {
            holder.titleText.setVisibility(View.INVISIBLE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(responses.get(position).getAd_title());
        }

        // Locality wins. With a locality the text is "locality, city"; with no locality but a
        // state it is "city, state"; with neither, the pin icon is hidden and the text cleared.
        // For example, an empty locality, city "Pune" and state "MH" shows "Pune, MH".
        if (responses.get(position).getLocation_locality().isEmpty()) {
            if (responses.get(position).getLocation_state().isEmpty()) {
                holder.addLayout.setVisibility(View.GONE);
                holder.locationText.setText("");
            } else {
                holder.addLayout.setVisibility(View.VISIBLE);
                holder.locationText.setText(responses.get(position).getLocation_city() + ", " + responses.get(position).getLocation_state());
            }
        } else {
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.locationText.setText(responses.get(position).getLocation_locality() + ", " + responses.get(position).getLocation_city());
        }

        // An empty view count hides both the count and its icon; a count above 1 shows e.g. " 25
        // views " with the icon; a count of 0 or 1 hides the icon and blanks the text. A
        // non-numeric count makes parseInt throw.
        if (responses.get(position).getAd_views().isEmpty()) {
            holder.adViewCountText.setVisibility(View.GONE);
            holder.adImageView.setVisibility(View.GONE);
        } else if (Integer.parseInt(responses.get(position).getAd_views()) > 1) {
            holder.adViewCountText.setText(" " + responses.get(position).getAd_views() + " views ");
            holder.adImageView.setVisibility(View.VISIBLE);
        } else {
            holder.adImageView.setVisibility(View.GONE);
            String val = " ";
            holder.adViewCountText.setText(val);
        }
        // img_name is a comma list; its first entry becomes the thumbnail and the number of
        // entries becomes the badge, so "a.jpg,b.jpg" shows a_th.jpg with "2". An empty string
        // still splits into one element, giving a count of 1.
        String[] img_ary = responses.get(position).getImg_name().split(",");
        String img = img_ary[0];
        String thum_img = img.replace(".", "_th.");
        String img_Count = String.valueOf(img_ary.length);
        holder.imageCountText.setText(img_Count);
        String imageUrl = "https://www.localmarket.example/images/" + thum_img;
        // Glide shows the app logo while loading and also when the URL fails to load.
        com.bumptech.glide.Glide
                .with(context)
                .load(imageUrl)
                .placeholder(R.drawable.nlogo)
                .error(R.drawable.nlogo)
                .into(holder.adImage);
        //Feed Url
        if (responses.get(position).getFeed_url() == null) {
            // Writes "" back into the list item, so the equals check below and the visit click
            // never see null.
            responses.get(position).setFeed_url("");
        }

        // The first matching case wins. Status "2" hides every action; the signed-in user's own ad
        // hides every action; an ad with a feed URL shows only Visit; otherwise a phone of "0" or
        // a show_mobile flag other than "0" shows Chat only, and the last case shows the Call and
        // Chat pair. Favorite is visible whenever neither of the first two cases applies.
        if(responses.get(position).getAd_status().equals("2")){
            holder.favoriteButton.setVisibility(View.GONE);
            holder.visitButton.setVisibility(View.GONE);
            holder.callChatLayout.setVisibility(View.GONE);
            holder.chatOnlyButton.setVisibility(View.GONE);
        }else if (userEmail.equals(responses.get(position).getUser_email())) {
            holder.chatOnlyButton.setVisibility(View.GONE);
            holder.callChatLayout.setVisibility(View.GONE);
            holder.visitButton.setVisibility(View.GONE);
            holder.favoriteButton.setVisibility(View.GONE);
        } else {
            if (!responses.get(position).getFeed_url().equals("")) {
                holder.chatOnlyButton.setVisibility(View.GONE);
                holder.callChatLayout.setVisibility(View.GONE);
                holder.visitButton.setVisibility(View.VISIBLE);
            } else {
                if (responses.get(position).getUser_mobile().equals("0") || !responses.get(position).getShow_mobile().equals("0")) {
                    holder.chatOnlyButton.setVisibility(View.VISIBLE);
                    holder.callChatLayout.setVisibility(View.GONE);
                } else {
                    holder.chatOnlyButton.setVisibility(View.GONE);
                    holder.callChatLayout.setVisibility(View.VISIBLE);
                }
                holder.visitButton.setVisibility(View.GONE);
            }
            holder.favoriteButton.setVisibility(View.VISIBLE);
        }

        // Records a response of type "4" with the signed-in email, then opens the feed URL in the
        // in-app web view and logs a Visit Site event.
        holder.visitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE).getString("email", "");
                new ResponseRecordTask().execute(responses.get(position).getAd_id(), email, "4");
                Intent i = new Intent(context, Url_Webview.class);
                i.putExtra("feed_url", responses.get(position).getFeed_url());
                context.startActivity(i);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Home Listing")
                        .setAction("Response")
                        .setLabel("Visit Site")
                        .build());
            }
        });

        // The icon follows the list item's flag at bind time; the click handler below flips that
        // same flag, so a recycled row redraws it correctly.
        boolean isFavorite = responses.get(position).getIs_favorite();
        if (isFavorite) {
            holder.favoriteButton.setImageResource(R.drawable.favorite);
        } else {
            holder.favoriteButton.setImageResource(R.drawable.non_favorite);
        }

        // Opens the detail page for this ad, and overridePendingTransition(0, 0) removes the
        // transition; the cast assumes the adapter's context is an Activity and throws
        // ClassCastException otherwise.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Detail_Page_new.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("secret", "A");
                intent.putExtra("ad_id", responses.get(position).getAd_id());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Home Listing")
                        .setAction("Detail Page")
                        .build());

            }
        });

        // Offline taps only show a toast. Online taps flip the stored flag, update the icon at
        // once and send the change; the server reply changes only the toast, not the icon.
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectivity.isOnline(context)) {
                    if (responses.get(position).getIs_favorite()) {
                        responses.get(position).setIs_favorite(false);
                        sendResponse(position, "delete");
                        holder.favoriteButton.setImageResource(R.drawable.non_favorite);
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Home Listing")
                                .setAction("Favorite")
                                .setLabel("Remove from Favorite")
                                .build());
                    } else {
                        responses.get(position).setIs_favorite(true);
                        sendResponse(position, "favorite");
                        holder.favoriteButton.setImageResource(R.drawable.favorite);
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Home Listing")
                                .setAction("Favorite")
                                .setLabel("Add to Favorite")
                                .build());
                    }
                } else {
                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.callNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile name and image come from the MeriProfile file, while the chat ids
                // and the u_name check below come from the default preferences.
                String userName = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_name", "");
                String userImage = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", "");
                onlineStatus = preferences.getString("IsSpecificUserAdOnline", "offline");
                preferences.edit().putString("user2", responses.get(position).getUser_email().replace("@", "_").replace(".", "-")).commit();
                preferences.edit().putString("ChatAdId", responses.get(position).getAd_id()).commit();
                // The call path goes on only when the stored u_name preference holds the literal
                // text "not null". Any other value, including the default "0", sends the user to
                // profile editing with the ad's owner, image and id.
                if (preferences.getString("u_name", "0").equals("not null")) {
                    // The ad image URL uses the first image with "_m" before each dot, e.g.
                    // "car.jpg" gives images/car_m.jpg; the role passed is "buyer".
                    sendChatMessage("I am interested in your ad and called you", responses.get(position).getUser_mobile(),
                            responses.get(position).getAd_id(), responses.get(position).getUser_email(),
                            "https://www.localmarket.example/images/" + responses.get(position).getImg_name().split(",")[0].replace(".", "_m."),
                            userImage, userName, preferences.getString("ejabber_u_name", "0"), preferences.getString("user2", "0"), "buyer");
                } else {
                    Toast.makeText(context, "Please complete your profile first", Toast.LENGTH_SHORT).show();
                    String userName3 = "null";
                    String[] img_ary = responses.get(position).getImg_name().split(",");
                    String img = img_ary[0];
                    String img_Count = String.valueOf(img_ary.length);
                    String thum_img = img.replace(".", "_m.");
                    Intent intent = new Intent(context, Profile_Edit_Page.class);
                    intent.putExtra("userName", userName3);
                    intent.putExtra("user_Image", context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", ""));
                    intent.putExtra("chatuserName", responses.get(position).getUser_name());
                    intent.putExtra("userImage", responses.get(position).getUser_image());
                    intent.putExtra("userEmail", responses.get(position).getUser_email());
                    intent.putExtra("AdImage", thum_img);
                    intent.putExtra("AdId", responses.get(position).getAd_id());
                    intent.putExtra("secretid", "3");
                    context.startActivity(intent);
                }
            }
        });
        holder.chatOnlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectivity.isOnline(context)) {
                    // Both sides' emails are encoded with the same "@" to "_" and "." to "-" rule
                    // used for chat ids before the chat details are requested.
                    String email = context.getSharedPreferences("EmailTable", 0).getString("email", "").replace("@", "_").replace(".", "-");
                    String r_email = responses.get(position).getUser_email().replace("@", "_").replace(".", "-");
                    fetchNewsAndOpenChat(responses.get(position).getAd_id(), email, r_email);
                } else Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        // Behaves the same as the Chat-only button; this one sits inside the Call and Chat layout.
        holder.chatNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectivity.isOnline(context)) {
                    String email = context.getSharedPreferences("EmailTable", 0).getString("email", "").replace("@", "_").replace(".", "-");
                    String r_email = responses.get(position).getUser_email().replace("@", "_").replace(".", "-");
                    fetchNewsAndOpenChat(responses.get(position).getAd_id(), email, r_email);
                } else Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs the connect attempt in an AsyncTask, so the network work stays off the main thread;
     * from only labels the Smack error log entry.
     */
    public void connectXmpp(String from) {
        AsyncTask<Void, Void, Boolean> connectionThread = new AsyncTask<Void, Void, Boolean>() {
            // synchronized locks the task object itself, and each call creates a new task, so it
            // does not make separate calls wait for each other.
            synchronized protected Boolean doInBackground(Void... arg0) {
                try {
                    // An already-connected shared connection ends the attempt without touching the
                    // flags; an exception from the check, such as a null connection, is ignored
                    // and the connect is tried anyway.
                    if (XmppManager.connection.isConnected())
                        return false;
                } catch (Exception e) {
                }
                // connecting stays true only while the attempt runs; it is reset at the end both
                // on success and after every caught failure.
                connecting = true;
                if (showErrors)
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                try {
                    XmppManager.connection.connect();
                    // After connecting, incoming receipt requests are answered automatically, and
                    // a receipt listener is registered on the same connection.
                    DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(XmppManager.connection);
                    dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                    dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
                        public void onReceiptReceived(final String fromid, final String toid, final String msgid, final Stanza packet) {
                        }
                    });
                    // Set only after both the connect and the receipt setup succeed; nothing in
                    // this class sets it back to false.
                    xmppConnected = true;
                } catch (NullPointerException e) {
                } catch (IOException e) {
                    if (showErrors)
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                } catch (SmackException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    // Only Smack failures are logged, tagged with the caller's label, e.g.
                    // "(onCreate)".
                    Log.e("(" + from + ")", "SMACKException: " + e.getMessage());
                } catch (XMPPException e) {
                    if (showErrors)
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                } catch (Exception e) {
                }
                connecting = false;
                // The result is always false, and nothing reads it.
                return false;
            }
        };
        connectionThread.execute();
    }

    /**
     * Needs an authenticated XMPP session. In order, it records a call response, opens the dialer,
     * and, if message is not empty, sends it over XMPP and then requests a push notification and a
     * chat-status update. Any exception is printed and stops the remaining steps, so a failed send
     * leaves the dialer open but skips both notifications.
     */
    public void sendChatMessage(String message, String user_mobile, String ad_id, String user_email, String adImage,
                                String userImage, String userName, String e_id, String r_id, String buyer) {
        try {
            if (XmppManager.connection.isAuthenticated()) {
                String email = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE).getString("email", "");
                // Type "2" marks a call response, as "4" marks a site visit.
                new ResponseRecordTask().execute(ad_id, email, "2");
                // The number always gets the +91 prefix, so "12345" dials "tel:+9112345";
                // ACTION_DIAL only fills in the dialer and does not place the call.
                String phone = "tel:" + "+91" + user_mobile;
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(phone));
                context.startActivity(intent);

                if (!message.equalsIgnoreCase("")) {
                    // The fourth argument is a random string from 0 to 999; setMsgID then assigns
                    // the message id, and the date and time come from AppUtils at send time.
                    ChatMessage chatMessage = new ChatMessage(e_id, r_id, message, random.nextInt(1000) + "", true);
                    chatMessage.setMsgID();
                    chatMessage.body = message;
                    chatMessage.Date = dateTime.getCurrentDate();
                    chatMessage.Time = dateTime.getCurrentTime();

                    // xmppConnection is static, so this works even without a bound service
                    getChatService().xmppConnection.sendMessage(chatMessage);

                    // The argument order must match the ChatNotificationTask javadoc; e_id goes in
                    // as the sender id.
                    new ChatNotificationTask().execute(ad_id, user_email, adImage,
                            userImage, userName, message, e_id, buyer);
                    // user2 was committed by the call click just before, so this passes the
                    // owner's encoded email.
                    notifyAdOwner(ad_id, preferences.getString("user2", "0"));
                }
            } else {
                // When not authenticated, nothing is dialed or sent; the user sees a retry toast
                // and a new connect attempt starts.
                Toast.makeText(context, "Something went wrong,Please try again...", Toast.LENGTH_SHORT).show();
                connectXmpp("onCreate");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Profile fields are read when the task is constructed, on the calling thread. Positional args
     * must follow the order passed by sendChatMessage: ad id, owner email, ad image, user image,
     * user name, message, sender id, role.
     */
    private class ChatNotificationTask extends AsyncTask<String, String, String> {
        /**
         * These fields are not used by the post, which takes the name and image from args.
         */
        String userName = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_name", "");
        String userImage = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", "");


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            // The index order differs from postNotification's parameter order: user_email comes in
            // second but is passed fifth.
            String AdId = args[0];
            String user_email = args[1];
            String AdImage = args[2];
            String user_Image = args[3];
            String UserDisplayName = args[4];
            String message = args[5];
            String rec_tagId = args[6];
            String type_buyer_seller = args[7];


            return postNotification(AdId, AdImage, user_Image, UserDisplayName, user_email, message, rec_tagId, type_buyer_seller);
        }

        /**
         * Posts one multipart form to the notification endpoint and returns the body on status
         * 200, an error string with the status otherwise, or the exception text if the request
         * fails.
         */
        private String postNotification(String AdId, String AdImage, String user_Image,
                                        String UserDisplayName, String user_email, String message, String rec_tagId, String type_buyer_seller) {
            String responseString = null;

            // A new client is made for each call; its connection manager is shut down in finally
            // whether or not the request succeeded.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://www.localmarket.example/ejabberd_chat/send_notification_v35.php");

            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {
                    }
                });

                try {
                    entity.addPart("AdId", new StringBody(AdId));
                    entity.addPart("AdImage", new StringBody(AdImage));
                    entity.addPart("user_email", new StringBody(user_email));
                    entity.addPart("user_Image", new StringBody(user_Image));
                    // Only the display name is explicitly encoded as UTF-8; the other string parts
                    // use StringBody's default charset.
                    entity.addPart("UserDisplayName", new StringBody(UserDisplayName, Charset.forName("UTF-8")));
                    // escapeJava turns quotes, control characters and non-ASCII characters into
                    // Java escape sequences, so a line break is sent as backslash-n.
                    entity.addPart("message", new StringBody(StringEscapeUtils.escapeJava(message)));
                    entity.addPart("user1", new StringBody(rec_tagId));
                    entity.addPart("type_buyer_seller", new StringBody(type_buyer_seller));
                    // Logs the same values as a query string for inspection; it is not the request
                    // that is sent.
                    com.almelio.logger.Log.i("checkurl", "https://www.localmarket.example/ejabberd_chat/send_notification_v35.php?AdId=" + AdId
                            + "&AdImage=" + AdImage
                            + "&user_email=" + user_email
                            + "&user_Image=" + user_Image
                            + "&UserDisplayName=" + UserDisplayName
                            + "&message=" + message
                            + "&user1=" + rec_tagId
                            + "&type_buyer_seller=" + type_buyer_seller
                    );


                } catch (Exception er) {
                    // A failure while adding parts is only logged; the request is still sent with
                    // whatever parts were added before it.
                    com.almelio.logger.Log.e("MYADID", er.toString());
                }
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 gives a readable error string rather than an
                // exception.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);

                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (Exception e) {
                responseString = e.toString();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // The result string is not acted on.
            super.onPostExecute(result);
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return responses.size();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createAdViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindAdView((AdViewHolder) viewHolder, i);
    }

    /**
     * Holds a row's views, looked up once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        ImageView adImageView;
        /**
         * This is the icon shown or hidden together with the location text.
         */
        ImageView addLayout;
        TextView adViewCountText;
        TextView locationText;
        LinearLayout contentLayout;
        TextView priceText;
        TextView titleText;
        ImageView adImage;
        ImageView favoriteButton;
        TextView imageCountText;
        Button chatNowButton;
        Button callNowButton;
        /**
         * Container for the Call and Chat pair; chatOnlyButton and visitButton are the
         * single-button choices shown instead of it.
         */
        LinearLayout callChatLayout;
        Button chatOnlyButton;
        Button visitButton;

        public AdViewHolder(View view) {
            super(view);
            adImageView = (ImageView) view.findViewById(R.id.ad_view_img);
            addLayout = (ImageView) view.findViewById(R.id.add_lay);
            adViewCountText = (TextView) view.findViewById(R.id.ad_view);
            locationText = (TextView) view.findViewById(R.id.location);
            contentLayout = (LinearLayout) view.findViewById(R.id.lt);
            priceText = (TextView) view.findViewById(R.id.price);
            titleText = (TextView) view.findViewById(R.id.title);
            adImage = (ImageView) view.findViewById(R.id.ad_image);
            favoriteButton = (ImageView) view.findViewById(R.id.img_favorite);
            imageCountText = (TextView) view.findViewById(R.id.txt_ad_images_count);
            chatNowButton = (Button) view.findViewById(R.id.btn_chat_now);
            callNowButton = (Button) view.findViewById(R.id.btn_call_now);
            chatOnlyButton = (Button) view.findViewById(R.id.only_chat);
            callChatLayout = (LinearLayout) view.findViewById(R.id.res_call_chat);
            visitButton = (Button) view.findViewById(R.id.only_visit);
        }

    }

    /**
     * Records a user response for an ad, a visit as "4" or a call as "2", together with the stored
     * location.
     */
    private class ResponseRecordTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background post, so the static coordinates are
            // current for this task; each defaults to empty when nothing is saved.
            latitude = context.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("Latitude", "");
            longitude = context.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("Longitude", "");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String AdId = "";
            String Email_id = "";
            String Type = "";

            // args must be ad id, email and type, in that order.
            AdId = args[0];
            Email_id = args[1];
            Type = args[2];
            return postResponseRecord(AdId, Email_id, Type);
        }

        private String postResponseRecord(String AdId, String email_Id, String Type) {
            String responseString = null;


            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://www.localmarket.example/response_live.php");

            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {

                    @Override
                    public void onProgress(long num) {
                    }
                });

                entity.addPart("email", new StringBody(email_Id));
                entity.addPart("ad_id", new StringBody(AdId));
                entity.addPart("type", new StringBody(Type));
                entity.addPart("lat", new StringBody(latitude));
                entity.addPart("long", new StringBody(longitude));
                // sym is always sent as "new".
                entity.addPart("sym", new StringBody("new"));
                httppost.setEntity(entity);
                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Handles the result the same way as postNotification: the body on 200, error text
                // for any other status, exception text on failure.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }

            } catch (Exception e) {
                responseString = e.toString();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // The recorded response result is not acted on.
            super.onPostExecute(result);
        }

    }
}
