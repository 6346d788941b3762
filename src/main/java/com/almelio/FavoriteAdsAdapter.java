/*
 * Shows a user's favorited ads as cards in a RecyclerView and wires each card's buttons to remove
 * the favorite, open a chat, call the seller, visit the ad's feed link or open the detail page.
 * Building the adapter reads the stored email and starts a background XMPP connect. The call
 * button later needs that connection to be authenticated before it dials, sends a chat message,
 * posts a notification request and reports the chat status. JSON endpoints go through Retrofit
 * callbacks, and two AsyncTask subclasses post multipart forms with Apache HttpClient. Static
 * fields shared by every instance hold the connection flags and the coordinates that
 * SendResponseTask loads before each post.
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
import android.support.v7.widget.CardView;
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

import com.bumptech.glide.Glide;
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

/**
 * Every holder this adapter creates is an AdViewHolder, so the raw RecyclerView.Adapter type is
 * narrowed by casting in onBindViewHolder.
 */
class FavoriteAdsAdapter extends RecyclerView.Adapter {
    /**
     * These flags are static, so all adapter instances share them. isConnecting is true only while
     * connectXmpp's background connect attempt is running. receiptListenerActive becomes true
     * after the first successful connect and is never reset here.
     */
    public static boolean isConnecting = false;
    public static boolean receiptListenerActive = false;
    public static boolean notifyErrors = true;
    /**
     * These are written by SendResponseTask.onPreExecute on the UI thread and read by its
     * doInBackground, so each post carries the coordinates loaded just before it.
     */
    public static String longitude, latitude;
    private List<Responses> responses;
    Context context;
    String userEmail;
    private Random random;
    private MyService chatService;
    SharedPreferences prefs;
    public String adOnlineStatus = "offline";
    public String activeFlag = "true";
    AppUtils timeHelper;
    ConnectivityChecker networkHelper;
    /**
     * This is overwritten on every bind, so it points to the most recently bound card rather than
     * to any particular row.
     */
    FavoriteAdsAdapter.AdViewHolder currentHolder;
    /**
     * A shared scratch field that holds the price of the row currently being bound. It is only
     * meaningful during bindAdViewHolder.
     */
    String priceDigits;
    Tracker tracker;

    /**
     * Asks the server to change the favorite state of the ad at position for the stored email,
     * with send_option "delete" from the favorite button. On success the whole favorites screen is
     * rebuilt rather than removing one row.
     */
    private void deleteFavorite(final int position, String send_option) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ApiResponse> call = apiService.updateFavorite(responses.get(position).getAd_id(), userEmail, send_option);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    // If body() is null or the message is missing, the exception is caught below
                    // and the generic server toast is shown instead.
                    ApiResponse customResponse = response.body();
                    Toast.makeText(context, customResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    // Starts a fresh My_Favorites and finishes the current one, so the list
                    // reloads from the server. The cast means context must be an Activity.
                    Intent intent_response = new Intent(context, My_Favorites.class);
                    context.startActivity(intent_response);
                    ((Activity) context).finish();

                } catch (final Exception e) {
                    Toast.makeText(context, "Server is not responding. Please try again after some time.", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // On network failure the user is told and the call is cancelled.
                Toast.makeText(context, "Server is not responding. Please try again after some time.", Toast.LENGTH_SHORT).show();
                // Retrofit runs these callbacks on the main thread, so the toasts above can be
                // shown directly.
                try {
                    call.cancel();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Stores the list by reference, so getItemCount and every bind read the caller's list
     * directly. An email missing from "EmailTable" becomes "", which matches no ad owner in the
     * own-ad check during binding.
     */
    public FavoriteAdsAdapter(Context c, List<Responses> responses) {
        this.context = c;
        this.responses = responses;
        networkHelper = new ConnectivityChecker();
        SharedPreferences myPrefs = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
        this.userEmail = myPrefs.getString("email", "");
        this.random = new Random();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default shared preferences read here are the same store that the call button later
        // writes "user2" and "ChatAdId" into.
        adOnlineStatus = this.prefs.getString("IsSpecificUserAdOnline", "0");
        timeHelper = new AppUtils();
        // Starts the XMPP connect as soon as the adapter exists, so the connection is more likely
        // to be authenticated by the time a call button is tapped. The tag "onCreate" only labels
        // the log line on a SmackException.
        connectXmpp("onCreate");
        // Precondition: the application object must be an ApplicationSingleton, or this cast
        // throws while the adapter is being constructed.
        ApplicationSingleton application = (ApplicationSingleton) context.getApplicationContext();
        tracker = application.getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
    }

    /**
     * Reports the chat status on ad adId between this user's XMPP name and
     * user2; the result is read and discarded.
     */
    private void sendMessageAck(String adId, String user2) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Sends the ad id, this user's XMPP name (or "0" if none is stored), the other party's
        // name and activeFlag ("true" unless changed).
        Call<Hads> call = apiService.updateChatStatus(adId, prefs.getString("ejabber_u_name", "0"), user2, activeFlag);
        call.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
                try {
                    // The result is read only to touch the body. A null body throws and is
                    // swallowed, so a failed status update has no visible effect.
                    response.body().getResponse();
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
     * Fetches the chat details for an ad between two XMPP-style names (email with "@" replaced by
     * "_" and "." replaced by "-"), then opens the Chat screen. A modal spinner blocks the UI
     * until the callback arrives.
     */
    private void openChatWithNews(final String ADID, final String userEmailId, final String r_Email) {
        // The dialog is non-cancellable and uses a bare tinted ProgressBar on a transparent
        // window. Both callbacks must dismiss it, or the screen stays blocked.
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, null);
        final ProgressBar progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyle);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(progressBar);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<BusinessNews> call = apiService.getChatDetails(ADID, userEmailId, r_Email);
        call.enqueue(new Callback<BusinessNews>() {
            @Override
            public void onResponse(Call<BusinessNews> call, Response<BusinessNews> response) {
                // The dialog is dismissed before parsing, so even a bad body leaves the UI usable.
                progressDialog.dismiss();
                try {
                    BusinessNews posts = response.body();
                    Intent activity2Intent = new Intent(context, Chat.class);
                    activity2Intent.putExtra("userName", posts.getNick());
                    // String.replace changes every dot, so "pic.jpg" becomes "pic_th.jpg" for the
                    // thumbnail. The literal text "null" is passed through as "null" so the chat
                    // screen can tell that there is no image.
                    activity2Intent.putExtra("userImage", (posts.getU_image().equals("null")) ? "null" : "https://www.adsite.example/images/user/" + posts.getU_image().replace(".", "_th."));
                    activity2Intent.putExtra("userEmail", posts.getR_email());
                    // Same rewrite with "_large.", so "ad.png" becomes "ad_large.png".
                    activity2Intent.putExtra("AdImage", "https://www.adsite.example/images/" + posts.getImage_name().replace(".", "_large."));
                    activity2Intent.putExtra("AdId", posts.getAd_id());
                    activity2Intent.putExtra("from_Notification", false);
                    activity2Intent.putExtra("from_deeplinking", false);
                    Bundle bundle = new Bundle();
                    // The whole BusinessNews object is also passed as a Serializable extra under
                    // "data", alongside the individual fields.
                    bundle.putSerializable("data", posts);
                    activity2Intent.putExtras(bundle);
                    activity2Intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(activity2Intent);
                } catch (Exception e) {
                    Toast.makeText(context, "Server is not responding. Please try again after some time.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BusinessNews> call, Throwable t) {
                // On failure the dialog closes with no message shown, so the tap simply appears to
                // do nothing.
                progressDialog.dismiss();
                try {
                    call.cancel();
                } catch (Exception e) {
                }
            }
        });
    }


    public MyService getChatService() {
        return chatService;
    }

    /**
     * attachToRoot is false because RecyclerView attaches the item view itself. viewType is
     * ignored because there is only one card layout.
     */
    public FavoriteAdsAdapter.AdViewHolder createAdViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_new, parent, false);
        return new AdViewHolder(view);
    }

    /**
     * Resets the card for the row at position, because holders are recycled. Each branch sets the
     * visibility of every action view it is responsible for, so no state carries over from a
     * previous row. The click listeners capture position and read responses.get(position) when
     * tapped.
     */
    public void bindAdViewHolder(final AdViewHolder holder, final int position) {
        // The favorite icon is reset on every bind, because a recycled holder may have shown
        // another row.
        currentHolder = holder;
        holder.favoriteButton.setImageResource(R.drawable.favorite);
        // An ad with status "2" shows no actions at all. This check comes first, so it wins even
        // for the user's own ads.
        if (responses.get(position).getAd_status().equals("2")) {
            holder.favoriteButton.setVisibility(View.GONE);
            holder.visitSiteButton.setVisibility(View.GONE);
            holder.callChatLayout.setVisibility(View.GONE);
            holder.onlyChatButton.setVisibility(View.GONE);
        } else if (userEmail.equals(responses.get(position).getUser_email())) {
            holder.onlyChatButton.setVisibility(View.GONE);
            holder.callChatLayout.setVisibility(View.GONE);
            holder.visitSiteButton.setVisibility(View.GONE);
            holder.favoriteButton.setVisibility(View.GONE);
        } else {
            // An ad with a non-empty feed URL offers only "visit site" instead of chat or call.
            if (!responses.get(position).getFeed_url().equals("")) {
                holder.onlyChatButton.setVisibility(View.GONE);
                holder.callChatLayout.setVisibility(View.GONE);
                holder.visitSiteButton.setVisibility(View.VISIBLE);
            } else {
                // Without a usable number (mobile "0") or when show_mobile is anything other than
                // "0", only chat is offered. For example, mobile "98xxxx" with show_mobile "0"
                // shows the call-and-chat layout instead.
                if (responses.get(position).getUser_mobile().equals("0") || !responses.get(position).getShow_mobile().equals("0")) {
                    holder.onlyChatButton.setVisibility(View.VISIBLE);
                    holder.callChatLayout.setVisibility(View.GONE);
                } else {
                    holder.onlyChatButton.setVisibility(View.GONE);
                    holder.callChatLayout.setVisibility(View.VISIBLE);
                }
                holder.visitSiteButton.setVisibility(View.GONE);
            }
            holder.favoriteButton.setVisibility(View.VISIBLE);
        }

        // Calling needs a completed profile, which is detected by the default preference "u_name"
        // holding the literal "not null". Otherwise the user is sent to profile editing with the
        // seller's details, so the flow can continue afterwards.
        holder.callNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences myPrefs = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
                String username = myPrefs.getString("u_name", "");
                String userimage = myPrefs.getString("u_image", "");
                prefs.edit().putString("user2", responses.get(position).getUser_email().replace("@", "_").replace(".", "-")).commit();
                prefs.edit().putString("ChatAdId", responses.get(position).getAd_id()).commit();
                adOnlineStatus = prefs.getString("IsSpecificUserAdOnline", "offline");
                // The ad image URL uses only the first comma-separated image name, with "_m."
                // inserted before the extension.
                if (prefs.getString("u_name", "0").equals("not null")) {
                    sendNewMessage("I am interested in your ad and called you", responses.get(position).getUser_mobile(), responses.get(position).getAd_id(),
                            responses.get(position).getUser_email(), "https://www.adsite.example/images/" + responses.get(position).getImg_name().split(",")[0].replace(".", "_m."),
                            userimage, username, prefs.getString("ejabber_u_name", "0"), prefs.getString("user2", "0"), "buyer");
                } else {
                    Toast.makeText(context, "Please complete your profile first", Toast.LENGTH_SHORT).show();
                    // The same first image, rewritten with "_m.", is passed as AdImage. img_count
                    // is computed but not put into the intent.
                    String img_name[] = responses.get(position).getImg_name().split(",");
                    String img_count = String.valueOf(img_name.length);
                    String s = img_name[0];
                    s = s.replace(".", "_m.");
                    Intent activity2Intent = new Intent(context, Profile_Edit_Page.class);
                    activity2Intent.putExtra("userName", "null");
                    activity2Intent.putExtra("user_Image", context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", ""));
                    activity2Intent.putExtra("chatuserName", responses.get(position).getUser_name());
                    activity2Intent.putExtra("userImage", responses.get(position).getUser_image());
                    activity2Intent.putExtra("userEmail", responses.get(position).getUser_email());
                    activity2Intent.putExtra("AdImage", s);
                    activity2Intent.putExtra("AdId", responses.get(position).getAd_id());
                    activity2Intent.putExtra("secretid", "3");
                    context.startActivity(activity2Intent);

                }
            }
        });
        // onlyChatButton and chatNowButton run the same flow. Both convert the viewer's and the
        // seller's emails to XMPP form and fetch chat details only when online.
        holder.onlyChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectivityChecker.isOnline(context)) {
                    String email = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE).getString("email", "");
                    String userEmail = email.replace("@", "_").replace(".", "-");
                    String receiverEmail = responses.get(position).getUser_email().replace("@", "_").replace(".", "-");
                    openChatWithNews(responses.get(position).getAd_id(), userEmail, receiverEmail);
                } else {
                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same behavior as onlyChatButton. This button sits inside callChatLayout next to the call
        // button.
        holder.chatNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ConnectivityChecker.isOnline(context)) {
                    String email = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE).getString("email", "");
                    String userEmail = email.replace("@", "_").replace(".", "-");
                    String receiverEmail = responses.get(position).getUser_email().replace("@", "_").replace(".", "-");
                    openChatWithNews(responses.get(position).getAd_id(), userEmail, receiverEmail);
                } else {
                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Records a response of type "4" for this ad, opens the feed URL in the in-app web view
        // and logs an analytics event. The record is fire-and-forget, so the web view opens
        // without waiting for it.
        holder.visitSiteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String email = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE).getString("email", "");
                // Arguments are ad id, email and type, in the order
                // SendResponseTask.doInBackground passes them to postResponse.
                new SendResponseTask().execute(responses.get(position).getAd_id(), email, "4");
                Intent intent = new Intent(context, Url_Webview.class);
                intent.putExtra("feed_url", responses.get(position).getFeed_url());
                context.startActivity(intent);
                tracker.send(new HitBuilders.EventBuilder().setCategory("Home Listing").setAction("Response").setLabel("Visit Site").build());
            }
        });
        // Strips punctuation other than the decimal point, so a price like "1,20,000.00" becomes
        // "120000.00". Only the exact result "0" is shown as "Negotiable".
        priceDigits = responses.get(position).getAd_price().replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "");
        if (priceDigits.equals("0")) {
            holder.priceText.setText("Negotiable");
        } else {
            holder.priceText.setText("");
            if (responses.get(position).getAd_currency().equalsIgnoreCase("INR")) {
                // Java DecimalFormat uses only the last grouping interval, so this pattern groups
                // by three. 1234567 shows as "1,234,567". With no fraction digits in the pattern,
                // 1999.75 rounds to "2,000".
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                String yourFormattedString = formatter.format(Double.parseDouble(priceDigits));
                // Html.fromHtml turns the character reference into a symbol, and concatenating its
                // result with a String uses its text.
                holder.priceText.setText(Html.fromHtml("&#8377;") + yourFormattedString);
            }
            // USD and EUR are checked inside the non-zero branch, so a zero price keeps
            // "Negotiable". Any other currency shows no price.
            if (responses.get(position).getAd_currency().equalsIgnoreCase("USD")) {
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                String yourFormattedString = formatter.format(Double.parseDouble(priceDigits));
                holder.priceText.setText(Html.fromHtml("&#36;") + yourFormattedString);
            }
            if (responses.get(position).getAd_currency().equalsIgnoreCase("EUR")) {
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                String yourFormattedString = formatter.format(Double.parseDouble(priceDigits));
                holder.priceText.setText(Html.fromHtml("&#128;") + yourFormattedString);
            }
        }

        if (responses.get(position).getAd_title().isEmpty()) {
            holder.titleText.setText("");
        } else {
            holder.titleText.setText(responses.get(position).getAd_title());
        }
        // Splitting an empty name list still gives one element, [""], so index 0 below is always
        // present and the count shows at least 1.
        final String oriImgname[] = responses.get(position).getImg_name().split(",");
        // Prefers "locality, city". If the locality is empty it falls back to "city, state". If
        // the state is also empty, the location icon is hidden and the text cleared.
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

        // An empty views value hides both the count and its icon. A value that is not numeric
        // makes Integer.parseInt throw during binding.
        if (responses.get(position).getAd_views().isEmpty()) {
            holder.adViewsText.setVisibility(View.GONE);
            holder.adViewImage.setVisibility(View.GONE);
        } else {
            // Only counts above 1 are shown, for example "7" gives " 7 views ". A count of 0 or 1
            // leaves a single space and hides the icon.
            if (Integer.parseInt(responses.get(position).getAd_views()) > 1) {
                holder.adViewsText.setText(" " + responses.get(position).getAd_views() + " views ");
                holder.adViewImage.setVisibility(View.VISIBLE);
            } else {
                holder.adViewImage.setVisibility(View.GONE);
                holder.adViewsText.setText(" ");

            }
        }
        // The thumbnail of the first image is loaded, for example "a.jpg,b.jpg" loads "a_th.jpg"
        // and shows a count of 2.
        String oriNeww = oriImgname[0].replace(".", "_th.");
        holder.imagesCountText.setText("" + oriImgname.length);
        Glide
                .with(context)
                .load("https://www.adsite.example/images/" + oriNeww)
                .into(holder.adImage);


        // Tapping the card opens the detail page for this ad id with the "secret" marker "A".
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent activity2Intent = new Intent(context, Detail_Page_new.class);
                activity2Intent.putExtra("secret", "A");
                activity2Intent.putExtra("ad_id", responses.get(position).getAd_id());
                context.startActivity(activity2Intent);
                ((Activity) context).overridePendingTransition(0, 0);
                tracker.send(new HitBuilders.EventBuilder().setCategory("My_Favorites_Page").setAction("Listing Item").setLabel("Detail Page").build());
            }
        });
        // Removes the favorite only when online. The analytics event below is sent either way.
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConnectivityChecker.isOnline(context)) {
                    deleteFavorite(position, "delete");
                } else {
                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }
                tracker.send(new HitBuilders.EventBuilder().setCategory("My_Favorites_Page").setAction("Favorite Image").setLabel("Remove from Favorite").build());
            }
        });
    }

    /**
     * Connects the shared XmppManager.connection in the background unless it is already connected.
     * On success it turns on automatic delivery receipts. Every failure is swallowed, and a
     * SmackException is logged under "(TAG)", for example "(onCreate)".
     */
    public void connectXmpp(final String TAG) {
        new AsyncTask<Void, Void, Boolean>() {
            // synchronized locks this anonymous task object, and each call creates a new one, so
            // the lock does not order separate calls. AsyncTask.execute's default serial executor
            // runs them one after another.
            protected synchronized Boolean doInBackground(Void... arg0) {
                boolean previouslyAcked;
                // A null connection or any error while asking is treated as not connected, so a
                // connect is attempted.
                try {
                    previouslyAcked = XmppManager.connection.isConnected();
                } catch (Exception e) {
                    previouslyAcked = false;
                }

                // An already-connected connection returns at once without touching isConnecting.
                if (previouslyAcked)
                    return false;

                // Else, carry on
                isConnecting = true;
                if (notifyErrors)
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {

                        }
                    });

                try {
                    // This blocks the background thread until the socket connects or fails.
                    XmppManager.connection.connect();
                    DeliveryReceiptManager dm = DeliveryReceiptManager
                            .getInstanceFor(XmppManager.connection);
                    // "always" makes Smack answer every message that requests a delivery receipt.
                    dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                    // A new listener is added on each successful connect. Its body is empty, so
                    // receipts are received but nothing acts on them.
                    dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
                        @Override
                        public void onReceiptReceived(String fromJid, String toJid, String receiptId, Stanza receipt) {

                        }
                    });

                    // This is reached only when connect() and the receipt setup did not throw.
                    receiptListenerActive = true;

                } catch (NullPointerException ex) {
                } catch (IOException e) {

                    if (notifyErrors)
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                            }
                        });
                } catch (SmackException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                        }
                    });
                    // The tag is wrapped in parentheses, so a call with "onCreate" logs under
                    // "(onCreate)".
                    Log.e("(" + TAG + ")", "SMACKException: " + e.getMessage());
                } catch (XMPPException e) {
                    if (notifyErrors)
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                            }
                        });
                } catch (Exception e) {
                }
                // Every path that attempts a connect clears the flag here, and the result is
                // always false, whether or not the connect succeeded.
                isConnecting = false;
                return false;
            }
        }.execute();
    }

    /**
     * Runs the call flow for a buyer. It records a response of type "2", opens the dialer, sends a
     * chat message over XMPP, requests a push notification and reports the chat status, in that
     * order. It does all of this only if the connection is authenticated and message is non-empty.
     */
    public void sendNewMessage(String message, String number, String adId, String user1, String adImage, String rUserImage, String rUserName, String user1_msg, String thread, String type) {
        try {
            // A null connection throws here and is caught at the end, so nothing is sent and no
            // reconnect starts.
            if (XmppManager.connection.isAuthenticated()) {
                // An empty message does nothing at all, not even the dial.
                if (!message.equalsIgnoreCase("")) {
                    SharedPreferences mySharedPrefs = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
                    String userEmail = mySharedPrefs.getString("email", "");
                    // The email comes from "EmailTable" at call time, so a changed login is picked
                    // up without rebuilding the adapter.
                    new SendResponseTask().execute(adId, userEmail, "2");
                    // The fixed "+91" is prepended as is, so a stored number "9876543210" dials
                    // "tel:+919876543210". ACTION_DIAL only opens the dialer and the user still
                    // has to press call.
                    String uri = "tel:+91" + number;
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);
                    // The random part is a string from "0" to "999"; setMsgID then assigns the
                    // message's id.
                    ChatMessage chat = new ChatMessage(user1_msg, thread, message, "" + random.nextInt(1000), true);
                    chat.setMsgID();
                    chat.body = message;

                    chat.Date = AppUtils.getCurrentDate();
                    chat.Time = AppUtils.getCurrentTime();
                    getChatService();
                    // getChatService's result is discarded; the message goes through the static
                    // MyService.xmppConnection.
                    MyService.xmppConnection.sendMessage(chat);
                    // The eight arguments line up with postNotification's parameters: ad id,
                    // seller email, ad image, sender image, sender name, message, sender XMPP name
                    // and role.
                    new SendNotificationTask().execute(adId, user1, adImage, rUserImage, rUserName, message, user1_msg, type);
                    // Reads the "user2" that the call button committed just before, so the status
                    // is reported for this seller.
                    sendMessageAck(adId, prefs.getString("user2", "0"));
                }
            } else {
                // When not authenticated, the message is dropped rather than queued. A reconnect
                // starts so that a later tap can succeed.
                Toast.makeText(context, "Something went wrong,Please try again...", Toast.LENGTH_SHORT).show();
                connectXmpp("onCreate");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return responses.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is safe only because onCreateViewHolder always returns an AdViewHolder.
        AdViewHolder viewholder = (AdViewHolder) holder;
        bindAdViewHolder(viewholder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createAdViewHolder(viewGroup, i);
    }


    /**
     * Holds the views of one card. The fields with initializers use itemView, which is already set
     * because field initializers run after super(v).
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public ImageView adImage;
        public TextView priceText;
        public TextView imagesCountText;
        public TextView titleText;
        public CardView cardView;
        public ImageView favoriteButton;
        /**
         * Note that addLayout is the location icon, which bindAdViewHolder hides when there is no
         * location.
         */
        public ImageView adViewImage = (ImageView) itemView.findViewById(R.id.ad_view_img);
        public ImageView addLayout = (ImageView) itemView.findViewById(R.id.add_lay);
        public TextView adViewsText = (TextView) itemView.findViewById(R.id.ad_view);
        public TextView locationText = (TextView) itemView.findViewById(R.id.location);
        Button callNowButton, chatNowButton, onlyChatButton;
        Button visitSiteButton = (Button) itemView.findViewById(R.id.only_visit);
        LinearLayout callChatLayout;

        public AdViewHolder(View v) {
            super(v);
            adImage = (ImageView) v.findViewById(R.id.ad_image);
            priceText = (TextView) v.findViewById(R.id.price);
            imagesCountText = (TextView) v.findViewById(R.id.txt_ad_images_count);
            titleText = (TextView) v.findViewById(R.id.title);
            cardView = (CardView) v.findViewById(R.id.card);
            favoriteButton = (ImageView) v.findViewById(R.id.img_favorite);
            chatNowButton = (Button) v.findViewById(R.id.btn_chat_now);
            callNowButton = (Button) v.findViewById(R.id.btn_call_now);
            onlyChatButton = (Button) v.findViewById(R.id.only_chat);
            callChatLayout = (LinearLayout) v.findViewById(R.id.res_call_chat);
        }


    }

    /**
     * Records a response for an ad by posting ad id, email, type and the stored coordinates as a
     * multipart form. The result string is not used by onPostExecute.
     */
    private class SendResponseTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the static coordinates are fresh for
            // this post. A missing value is sent as "".
            SharedPreferences myPrefs = context.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE);
            latitude = myPrefs.getString("Latitude", "");
            longitude = myPrefs.getString("Longitude", "");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Callers must pass exactly three strings, ad id then email then type, or the array
            // access throws.
            return postResponse(args[0], args[1], args[2]);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        /**
         * str1 is the ad id, str2 the email and str3 the response type, as the part names below
         * show.
         */
        private String postResponse(String str1, String str2, String str3) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.adsite.example/response_live.php");
            String responseString;
            try {
                // The progress callback is empty; the entity is used only to build the multipart
                // body.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {
                    }
                });
                entity.addPart("email",
                        new StringBody(str2));
                entity.addPart("ad_id",
                        new StringBody(str1));
                entity.addPart("type",
                        new StringBody(str3));
                entity.addPart("lat",
                        new StringBody(latitude));
                entity.addPart("long",
                        new StringBody(longitude));
                // Each post carries the fixed "sym" value "new".
                entity.addPart("sym",
                        new StringBody("new"));

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                // Only HTTP 200 returns the response body. Any other status returns a message that
                // includes the code, for example "Error occurred! Http Status Code: 500".
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }
            } catch (Exception e) {
                // Exceptions become their toString, so the task never throws and callers cannot
                // tell an error from a body.
                responseString = e.toString();
            } finally {
                // Shutting down the connection manager releases this client's connections, because
                // a new client is created for each post.
                httpClient.getConnectionManager().shutdown();
            }
            return responseString;
        }
    }

    /**
     * Posts the data for a chat push notification as a multipart form. It is started from
     * sendNewMessage after the XMPP message is sent.
     */
    private class SendNotificationTask extends AsyncTask<String, Void, String> {

        String userName = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_name", "");
        String userImage = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Requires exactly eight arguments, in the order sendNewMessage passes them.
            return postNotification(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7]);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        /**
         * str1 is the ad id, str2 the recipient's email and str3 the ad image URL. userimage and
         * username describe the sender.
         */
        private String postNotification(String str1, String str2, String str3, String userimage, String username, String message, String user1_msg, String buyerseller) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.adsite.example/ejabberd_chat/send_notification_v35.php");
            String responseString;
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {
                    }
                });
                try {
                    entity.addPart("AdId",
                            new StringBody(str1));
                    entity.addPart("AdImage",
                            new StringBody(str3));
                    entity.addPart("user_email",
                            new StringBody(str2));
                    entity.addPart("user_Image",
                            new StringBody(userimage));
                    // Only the display name is encoded explicitly as UTF-8; the other parts use
                    // StringBody's default charset.
                    entity.addPart("UserDisplayName",
                            new StringBody(username, Charset.forName("UTF-8")));
                    // escapeJava turns quotes, backslashes, newlines and non-ASCII characters into
                    // Java escape sequences, so "hi\n" is sent as "hi\\n".
                    entity.addPart("message",
                            new StringBody(StringEscapeUtils.escapeJava(message)));
                    entity.addPart("user1",
                            new StringBody(user1_msg));
                    entity.addPart("type_buyer_seller",
                            new StringBody(buyerseller));
                    // This logs the same values in query-string form only for reading in logcat;
                    // the request itself is sent as a multipart POST.
                    Log.i("checkurl", "https://www.adsite.example/ejabberd_chat/send_notification_v35.php?AdId=" + str1 +
                            "&AdImage=" + str3 + "&user_email=" + str2 + "&user_Image=" + userimage + "&UserDisplayName=" + username + "&message=" +
                            message + "&user1=" + user1_msg + "&type_buyer_seller=" + buyerseller);
                } catch (Exception e) {
                    Log.e("MYADID", e.toString());
                }
                // If building a part failed above, the entity is still sent with the parts added
                // before the failure.
                httpPost.setEntity(entity);
                HttpResponse serverresponse = httpClient.execute(httpPost);
                HttpEntity r_entity = serverresponse.getEntity();
                int statusCode = serverresponse.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }
            } catch (Exception e) {
                responseString = e.toString();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return responseString;
        }
    }
}
