/*
 * Feeds a RecyclerView of marketplace ads from a list of Responses. Every fifth row is a banner
 * ad, and every other row is an ad card showing price, location, view count, a favorite toggle and
 * call, chat or visit-site actions. Construction reads the stored email and preferences and starts
 * an XMPP connect on a background task. Card taps run through the adapter's own helpers:
 * updateFavorite, sendChatMessage (dial, XMPP message, notification post, response post and
 * chat-status update), openChatFromAd, and ResponseTask with a web view. The context must be an
 * Activity whose application object is ApplicationSingleton.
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

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almelio.Chat.BusinessNews;
import com.almelio.Chat.Chat;
import com.almelio.Chat.ChatMessage;
import com.almelio.Chat.MyService;
import com.almelio.POJO.Hads;
import com.almelio.POJO.Responses;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;
import com.almelio.model.ApiResponse;

import java.io.IOException;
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
 * Both row types use AdViewHolder, so onBindViewHolder can cast every holder; the two types are
 * told apart only by position.
 */
class AdsAdapter extends RecyclerView.Adapter {
    Tracker analyticsTracker;
    private List<Responses> responses;
    private Context context;
    /**
     * View type codes returned by getItemViewType and compared in createAdViewHolder; only their
     * being different matters.
     */
    private int adViewType = 0;
    private int itemViewType = 1;
    /**
     * Set to the most recently bound card row on each bindAdViewHolder call for a non-ad position.
     */
    AdViewHolder boundHolder;
    /**
     * Shared by every instance; ResponseTask.onPreExecute loads them from the CatSharedValue
     * preferences on the UI thread before its background post sends them.
     */
    public static String latitude, longitude;
    AppUtils dateTimeHelper;
    /**
     * Process-wide flags for connectXmpp: showErrors gates its posts to the main looper,
     * receiptListenerAdded turns true once a connect reaches the receipt setup, and isConnecting
     * is true while a connect attempt is running.
     */
    public static boolean showErrors = true;
    public static boolean receiptListenerAdded = false;
    public static boolean isConnecting = false;
    private MyService chatService;
    private Random random;
    SharedPreferences defaultPrefs;
    ConnectivityChecker connectionChecker;
    SharedPreferences emailPrefs;
    String userEmail;
    /**
     * Loaded from IsSpecificUserAdOnline in the constructor and again on each call tap; onlineFlag
     * is passed unchanged as the status argument of updateChatStatus in sendAdRequest.
     */
    public String specificUserAdOnline = "offline";
    public String onlineFlag = "true";

    public AdsAdapter(Context c, List<Responses> r) {
        context = c;
        responses = r;
        // Any failure while reading the email is ignored here, so construction carries on;
        // bindAdViewHolder and the chat path later compare and send this value.
        try {
            SharedPreferences userEmailPref = c.getSharedPreferences("EmailTable", 0);
            this.userEmail = userEmailPref.getString("email", "");
        } catch (Exception e) {
        }

        // Same EmailTable file as above; the favorite listener reads the email from it at tap
        // time, while userEmail keeps the value read at construction.
        emailPrefs = c.getSharedPreferences("EmailTable", 0);
        connectionChecker = new ConnectivityChecker();
        // The cast requires the application object to be ApplicationSingleton; any other
        // application class makes construction throw ClassCastException.
        analyticsTracker = ((ApplicationSingleton) c.getApplicationContext()).getTracker(
                ApplicationSingleton.TrackerName.APP_TRACKER);
        random = new Random();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        specificUserAdOnline = defaultPrefs.getString("IsSpecificUserAdOnline", "0");
        dateTimeHelper = new AppUtils();
        // Opens the XMPP connection in the background as soon as the adapter exists, before any
        // call tap needs it; the tag only labels Smack errors in the log.
        connectXmpp("onCreate");
        analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public MyService getChatService() {
        return chatService;
    }

    @Override
    public int getItemViewType(int position) {
        // Every fifth row is a banner ad
        return (position % 5 == 0) ? adViewType : itemViewType;
    }


    public class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView adImageView, addLayout, adImage, favoriteIcon;
        TextView adViewsText, locationText, adTitleText, priceText;
        LinearLayout itemLayout, callChatLayout;
        Button callNowButton, chatNowButton, onlyChatButton;
        Button onlyVisitButton;

        public AdViewHolder(View v) {
            super(v);
            adImageView = (ImageView) v.findViewById(R.id.ad_view_img);
            addLayout = (ImageView) v.findViewById(R.id.add_lay);
            adViewsText = (TextView) v.findViewById(R.id.ad_view);
            locationText = (TextView) v.findViewById(R.id.location);
            adTitleText = (TextView) v.findViewById(R.id.ad_title);
            priceText = (TextView) v.findViewById(R.id.price);
            favoriteIcon = (ImageView) v.findViewById(R.id.img_favorite);
            adImage = (ImageView) v.findViewById(R.id.ad_image);
            onlyVisitButton = (Button) v.findViewById(R.id.only_visit);
            itemLayout = (LinearLayout) v.findViewById(R.id.lt);
            chatNowButton = (Button) v.findViewById(R.id.btn_chat_now);
            callNowButton = (Button) v.findViewById(R.id.btn_call_now);
            onlyChatButton = (Button) v.findViewById(R.id.only_chat);
            callChatLayout = (LinearLayout) v.findViewById(R.id.res_call_chat);
        }
    }

    /**
     * Both view types go to createAdViewHolder, which builds an AdViewHolder in either case.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAdViewHolder(parent, viewType);
    }

    /**
     * The cast holds because createAdViewHolder builds only AdViewHolder instances; ad positions
     * are filtered out inside bindAdViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindAdViewHolder((AdViewHolder) holder, pos);
    }

    /**
     * An ad row gets a fresh AdView that requests its ad here, once per created holder, so a
     * recycled ad row keeps the ad it first loaded.
     */
    public AdViewHolder createAdViewHolder(ViewGroup parent, int viewType) {

        if (viewType == adViewType) {
            AdView mAdView = new AdView(context);
            mAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 160));
            mAdView.setAdUnitId(context.getString(R.string.detail_native_id));
            final float scale = context.getResources().getDisplayMetrics().density;
            // Converts the 160 dp ad height to pixels for the layout params: density 2.0 gives 320
            // px, and density 1.5 gives 240 px.
            int pixels = Math.round(scale * 160.0F);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, pixels);
            mAdView.setLayoutParams(layoutParam);
            AdRequest request = new AdRequest.Builder().build();
            mAdView.loadAd(request);
            // The AdView itself is the holder's root view, so the card-field lookups in
            // AdViewHolder find none of their ids for ad rows.
            RecyclerView.ViewHolder holder = new AdViewHolder(mAdView);
            return (AdViewHolder) holder;
        } else {
            Context newcontext = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(newcontext);
            View v = null;
            // attachToRoot is false because RecyclerView adds the row itself; parent is still
            // passed so the item layout's own layout params are applied.
            v = inflater.inflate(R.layout.related_ad_item, parent, false);
            AdViewHolder viewHolder = new AdViewHolder(v);
            return viewHolder;
        }

    }


    /**
     * Positions divisible by five are the banner rows and are skipped here; every other position
     * reads responses at that same index.
     */
    public void bindAdViewHolder(final AdViewHolder holder, final int position) {

        if (position % 5 != 0) {
            boundHolder = holder;

            String string = responses.get(position).getAd_price();
            string = string.replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "");
            // img_name is a comma-separated list; the first name becomes the thumbnail by putting
            // _th before each dot, e.g. car.jpg becomes car_th.jpg.
            String imgName[] = responses.get(position).getImg_name().split(",");
            String thumburl = "https://www.marketplace.example/images/" + imgName[0].replace(".", "_th.");
            holder.adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The same drawable stands in while the image loads and when it fails.
            Glide.with(context).load(thumburl).placeholder(R.drawable.nlogo).error(R.drawable.nlogo).into(holder.adImage);

            if (responses.get(position).getAd_title().isEmpty()) {
                holder.adTitleText.setVisibility(View.GONE);
            } else {
                holder.adTitleText.setText(responses.get(position).getAd_title());
            }

            // Location prefers locality with city; with no locality it falls back to city with
            // state, and with neither locality nor state it hides the pin image and clears the
            // text. City is never checked, so it can print empty before the comma.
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


            // An empty count hides both view widgets; a count above 1, such as 15, shows " 15
            // views " with the icon, while 0 or 1 hides the icon and shows a blank. A non-numeric
            // count makes parseInt throw.
            if (responses.get(position).getAd_views().isEmpty()) {
                holder.adViewsText.setVisibility(View.GONE);
                holder.adImageView.setVisibility(View.GONE);
            } else {
                if (Integer.parseInt(responses.get(position).getAd_views()) > 1) {
                    holder.adViewsText.setText(" " + responses.get(position).getAd_views() + " views ");
                    holder.adImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.adImageView.setVisibility(View.GONE);
                    holder.adViewsText.setText(" ");
                }
            }

            // position is captured as a final, so a tap opens the ad that was bound at this
            // position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent detailpage = new Intent(context, Detail_Page_new.class);
                    detailpage.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    detailpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    detailpage.putExtra("secret", "A");
                    detailpage.putExtra("ad_id", responses.get(position).getAd_id());
                    // The next statement casts context to Activity to cancel the transition
                    // animation, so the adapter must be built with an Activity context.
                    context.startActivity(detailpage);
                    ((Activity)context).overridePendingTransition(0, 0);

                    analyticsTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Main Page")
                            .setAction("Detail Page")
                            .build());

                }
            });


            // The character class (its +-. span is a range that also covers the comma) strips
            // punctuation before the test: "0" reads Negotiable, "1,500" becomes "1500", and
            // "0.00" becomes "000", which does not match.
            if (responses.get(position).getAd_price().replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "").equals("0")) {
                holder.priceText.setText("Negotiable");

            } else {
                // Only INR, USD and EUR show a price; any other currency clears the text.
                if (responses.get(position).getAd_currency().equalsIgnoreCase("INR")) {

                    // This second pattern keeps the dot, so decimals survive parseDouble; the
                    // format has no fraction digits, so 1500.75 prints as 1,501. An HTML entity
                    // chosen per currency and decoded by Html.fromHtml is placed in front of the
                    // number.
                    DecimalFormat formatter = new DecimalFormat("#,##,###");
                    String moneyString = formatter.format(Double.parseDouble(responses.get(position).getAd_price().replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "")));
                    holder.priceText.setText(Html.fromHtml("&#8377;") + moneyString);
                } else if (responses.get(position).getAd_currency().equalsIgnoreCase("USD")) {
                    DecimalFormat formatter = new DecimalFormat("#,##,###");
                    String moneyString = formatter.format(Double.parseDouble(responses.get(position).getAd_price().replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "")));
                    holder.priceText.setText(Html.fromHtml("&#36;") + moneyString);
                } else if (responses.get(position).getAd_currency().equalsIgnoreCase("EUR")) {
                    DecimalFormat formatter = new DecimalFormat("#,##,###");
                    String moneyString = formatter.format(Double.parseDouble(responses.get(position).getAd_price().replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "")));
                    holder.priceText.setText(Html.fromHtml("&#128;") + moneyString);
                } else {
                    holder.priceText.setText("");
                }
            }

            // The icon is set in both branches because holders are recycled and would otherwise
            // keep the previous card's state.
            if (AppUtils.hasEmail(responses.get(position).getFav_ad_allemails(), userEmail)) {
                holder.favoriteIcon.setImageResource(R.drawable.favorite);
            } else {
                holder.favoriteIcon.setImageResource(R.drawable.non_favorite);
            }

            // The listener tests the list from responses again on each tap. The icon and the list
            // are switched straight away, before the server replies.
            holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (connectionChecker.isOnline(context)) {

                        if (AppUtils.hasEmail(responses.get(position).getFav_ad_allemails(), userEmail)) {
                            // Removal deletes the email text from the list and leaves its
                            // separator, so "a@x,b@y" without b@y becomes "a@x,". Addition appends
                            // a comma and the email. The server call uses the email from
                            // emailPrefs.
                            updateFavorite(responses.get(position).getAd_id(), emailPrefs.getString("email", ""), "delete");
                            responses.get(position).setFav_ad_allemails(responses.get(position).getFav_ad_allemails().replace(userEmail, ""));
                            holder.favoriteIcon.setImageResource(R.drawable.non_favorite);
                            analyticsTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Detail Page")
                                    .setAction("Favorite")
                                    .setLabel("Remove from Favorite")
                                    .build());
                        } else {
                            updateFavorite(responses.get(position).getAd_id(), emailPrefs.getString("email", ""), "favorite");
                            responses.get(position).setFav_ad_allemails(responses.get(position).getFav_ad_allemails() + "," + userEmail);
                            holder.favoriteIcon.setImageResource(R.drawable.favorite);
                            analyticsTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Detail Page")
                                    .setAction("Favorite")
                                    .setLabel("Add to Favorite")
                                    .build());
                        }

                    } else {
                        Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // Status 2 hides every action, and so does the viewer's own ad; ads with a feed URL
            // get only Visit, and the rest get call-and-chat when a mobile exists and show_mobile
            // is 0, else chat only. Each branch sets all four widgets because holders are
            // recycled.
            if (responses.get(position).getAd_status().equals("2")) {
                holder.favoriteIcon.setVisibility(View.GONE);
                holder.onlyVisitButton.setVisibility(View.GONE);
                holder.callChatLayout.setVisibility(View.GONE);
                holder.onlyChatButton.setVisibility(View.GONE);
            } else if (userEmail.equals(responses.get(position).getUser_email())) {
                holder.onlyChatButton.setVisibility(View.GONE);
                holder.callChatLayout.setVisibility(View.GONE);
                holder.onlyVisitButton.setVisibility(View.GONE);
                holder.favoriteIcon.setVisibility(View.GONE);
            } else {
                if (!responses.get(position).getFeed_url().equals("")) {
                    holder.onlyChatButton.setVisibility(View.GONE);
                    holder.callChatLayout.setVisibility(View.GONE);
                    holder.onlyVisitButton.setVisibility(View.VISIBLE);
                } else {
                    if (!responses.get(position).getUser_mobile().equals("0") && responses.get(position).getShow_mobile().equals("0")) {
                        holder.onlyChatButton.setVisibility(View.GONE);
                        holder.callChatLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.onlyChatButton.setVisibility(View.VISIBLE);
                        holder.callChatLayout.setVisibility(View.GONE);
                    }
                    holder.onlyVisitButton.setVisibility(View.GONE);
                }
                holder.favoriteIcon.setVisibility(View.VISIBLE);
            }


            holder.callNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Name and image come from the MeriProfile file and identify the sender in the
                    // notification sent by sendChatMessage.
                    String userName = context.getSharedPreferences("MeriProfile", 0).getString("u_name", "");
                    String userImage = context.getSharedPreferences("MeriProfile", 0).getString("u_image", "");
                    defaultPrefs.edit().putString("user2", responses.get(position).getUser_email().replace("@", "_").replace(".", "-")).commit();
                    defaultPrefs.edit().putString("ChatAdId", responses.get(position).getAd_id()).commit();
                    specificUserAdOnline = defaultPrefs.getString("IsSpecificUserAdOnline", "offline");
                    // The profile counts as complete only when u_name in the default preferences
                    // holds the literal text "not null"; otherwise the user is sent to
                    // Profile_Edit_Page with the seller and ad details as extras.
                    if (defaultPrefs.getString("u_name", "0").equals("not null")) {
                        // The ad image is the medium variant, built by putting _m before each dot
                        // of the first image name.
                        sendChatMessage("I am interested in your ad and called you", responses.get(position).getUser_mobile(), responses.get(position).getAd_id(),
                                responses.get(position).getUser_email(), "https://www.marketplace.example/images/" + responses.get(position).getImg_name().split(",")[0].replace(".", "_m."), userImage, userName, defaultPrefs.getString("ejabber_u_name", "0"), defaultPrefs.getString("user2", "0"), "buyer");

                    } else {
                        Toast.makeText(context, "Please complete your profile first", Toast.LENGTH_SHORT).show();
                        String[] img = responses.get(position).getImg_name().split(",");
                        String l = String.valueOf(img.length);
                        String img_name = img[0].replace(".", "_m.");
                        Intent e = new Intent(context, Profile_Edit_Page.class);
                        e.putExtra("userName", "null");
                        String user_Image = context.getSharedPreferences("MeriProfile", 0).getString("u_image", "");
                        e.putExtra("user_Image", user_Image);
                        e.putExtra("chatuserName", responses.get(position).getUser_name());
                        e.putExtra("userImage", responses.get(position).getUser_image());
                        e.putExtra("userEmail", responses.get(position).getUser_email());
                        e.putExtra("AdImage", img_name);
                        e.putExtra("AdId", responses.get(position).getAd_id());
                        e.putExtra("secretid", "3");
                        context.startActivity(e);
                    }
                }
            });

            holder.onlyChatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (connectionChecker.isOnline(context)) {
                        // Both ends of the chat are turned into ids with the same @ and dot
                        // replacement used for user2, then the chat details are fetched by
                        // openChatFromAd.
                        String user_one = context.getSharedPreferences("EmailTable", 0).getString("email", "").replace("@", "_").replace(".", "-");
                        String user_two = responses.get(position).getUser_email().replace("@", "_").replace(".", "-");
                        openChatFromAd(responses.get(position).getAd_id(), user_one, user_two);
                    } else {
                        Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            holder.onlyVisitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String email = context.getSharedPreferences("EmailTable", 0).getString("email", "");
                    // Records a response of type 4 for this ad before opening the ad's feed URL in
                    // Url_Webview.
                    new ResponseTask().execute(responses.get(position).getAd_id(), email, "4");
                    Intent i = new Intent(context, Url_Webview.class);
                    i.putExtra("feed_url", responses.get(position).getFeed_url());
                    context.startActivity(i);
                    analyticsTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Search_Listing")
                            .setAction("Response")
                            .setLabel("Visit Site")
                            .build());

                }
            });

        }
    }

    /**
     * Each call runs one connect attempt on a new AsyncTask; the caller string is used only as the
     * log tag for Smack errors.
     */
    public void connectXmpp(final String caller) {

        AsyncTask<Void, Void, Boolean> connectionThread = new AsyncTask<Void, Void, Boolean>() {
            @SuppressWarnings("unchecked")
            protected synchronized Boolean doInBackground(Void... arg0) {
                try {
                    // An open connection ends the task at once; an exception thrown by this check
                    // is ignored and the connect is attempted anyway.
                    if (com.almelio.Chat.XmppManager.connection.isConnected())
                        return false;
                } catch (Exception e) {
                }
                isConnecting = true;
                if (showErrors) {
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        public void run() {
                            ;
                        }
                    });
                }
                try {

                    com.almelio.Chat.XmppManager.connection.connect();
                    // Receipt setup runs only after connect returns without throwing, so
                    // receiptListenerAdded is set only by an attempt that got this far. Auto mode
                    // always answers receipt requests, and received receipts go to a listener that
                    // does nothing.
                    DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(com.almelio.Chat.XmppManager.connection);
                    dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                    dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
                        public void onReceiptReceived(String fromid, String toid, String msgid, Stanza packet) {
                        }
                    });
                    receiptListenerAdded = true;
                } catch (NullPointerException e) {


                } catch (IOException e) {
                    if (showErrors)
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                ;
                            }
                        });
                } catch (SmackException e) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            ;
                        }
                    });
                    // The tag wraps the caller in brackets, e.g. "(onCreate)".
                    Log.e("(" + caller + ")",
                            "SMACKException: " + e.getMessage());
                } catch (XMPPException e) {
                    if (showErrors)
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                ;
                            }
                        });
                } catch (Exception e) {
                }
                // Every path through the attempt resets isConnecting and returns false, as does
                // the early exit, so the task's result carries no success signal.
                isConnecting = false;
                return false;
            }
        };
        connectionThread.execute();
    }


    public void sendChatMessage(String message, final String mobileNumber, String adId, String userEmail, String AdImage, String userImage, String user_name, String ejabber_user, String r_email, String type) {
        try {
            String from;
            String to;
            // Works only on an authenticated connection; otherwise it shows a retry toast and
            // starts another connect. An empty message does nothing.
            if (com.almelio.Chat.XmppManager.connection.isAuthenticated()) {
                if (!message.equalsIgnoreCase("")) {
                    from = ejabber_user;
                    to = r_email;
                    String email = context.getSharedPreferences("EmailTable", 0).getString("email", "");
                    // Steps run in order: a response of type 2 is posted, the dialer opens with
                    // +91 before the number (12345 gives tel:+9112345), then the chat message is
                    // sent.
                    new ResponseTask().execute(adId, email, "2");
                    String uri = "tel:+91" + mobileNumber;
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);
                    // random.nextInt(1000) yields 0 to 999, passed as text to the ChatMessage
                    // constructor.
                    ChatMessage m = new ChatMessage(from, to, message, random.nextInt(1000) + "", true);
                    m.setMsgID();
                    m.body = message;
                    m.Date = dateTimeHelper.getCurrentDate();
                    m.Time = dateTimeHelper.getCurrentTime();
                    getChatService();
                    // The message goes through the static MyService.xmppConnection.
                    MyService.xmppConnection.sendMessage(m);
                    // The eight strings are passed by position, so ejabber_user lands in
                    // postNotification's r_email slot and is sent as user1.
                    new NotificationTask().execute(adId, userEmail, AdImage, userImage, user_name, message, ejabber_user, type);
                    // Reads user2 from preferences again; the call listener committed it just
                    // before calling this method.
                    sendAdRequest(adId, defaultPrefs.getString("user2", "0"));
                }
            } else {
                Toast.makeText(context, "Something went wrong,Please try again...", Toast.LENGTH_SHORT).show();
                connectXmpp("onCreate");
            }
        } catch (Exception e) {
            // Any exception is only printed; steps already done, such as the dialer being opened,
            // are not undone.
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int i) {
        // Returns the position as the id, so ids follow positions rather than ads when the list
        // changes.
        return i;
    }

    @Override
    public int getItemCount() {
        return responses.size();
    }

    /**
     * Posts the chat notification off the UI thread; its eight arguments map by position onto
     * postNotification, so callers must keep that order. The result string is not used.
     */
    private class NotificationTask extends AsyncTask<String, String, String> {
        String userName = context.getSharedPreferences("MeriProfile", 0).getString("u_name", "");
        String userImage = context.getSharedPreferences("MeriProfile", 0).getString("u_image", "");


        @Override

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            String result;
            result = postNotification(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        /**
         * Returns the body on HTTP 200, the text "Error occurred! Http Status Code: " plus the
         * code otherwise, and the exception text if the request fails; the finally block shuts the
         * client down on every path.
         */
        private String postNotification(String ad_id, String user_email, String adImage, String senderImage, String senderName, String message, String r_email, String type) {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://www.marketplace.example/ejabberd_chat/send_notification_v35.php");


            try {
                final ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long progress) {
                            }
                        });

                try {

                    entity.addPart("AdId", new StringBody(ad_id));
                    entity.addPart("AdImage", new StringBody(adImage));
                    entity.addPart("user_email", new StringBody(user_email));
                    entity.addPart("user_Image", new StringBody(senderImage));
                    entity.addPart("UserDisplayName", new StringBody(senderName));
                    // escapeJava turns a line break into a backslash and n, and a double quote
                    // into a backslash and quote, before the message is sent.
                    entity.addPart("message", new StringBody(StringEscapeUtils.escapeJava(message)));
                    entity.addPart("user1", new StringBody(r_email));
                    entity.addPart("type_buyer_seller", new StringBody(type));

                    com.almelio.logger.Log.i("checkurl", "https://www.marketplace.example/ejabberd_chat/send_notification_v35.php?" + "AdId=" + ad_id + "&AdImage=" + adImage + "&user_email=" + user_email + "&user_Image=" + senderImage + "&UserDisplayName=" + senderName + "&message=" + message + "&user1=" + r_email + "&type_buyer_seller=" + type);
                } catch (Exception e) {
                    // A failure while adding parts is only logged; the request still goes out with
                    // whatever parts were added before it.
                    com.almelio.logger.Log.e("MYADID", e.toString());
                }


                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();


                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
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


    }


    /**
     * Posts an ad response record; the arguments are ad id, email and a type code, which is 2 from
     * the call path and 4 from the visit path.
     */
    private class ResponseTask extends AsyncTask<String, String, String> {
        @Override

        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground starts, so the static
            // coordinates are set before postResponse reads them; a missing value is sent as an
            // empty string.
            latitude = context.getSharedPreferences("CatSharedValue", 0).getString("Latitude", "");
            longitude = context.getSharedPreferences("CatSharedValue", 0).getString("Longitude", "");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String result;
            result = postResponse(args[0], args[1], args[2]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        private String postResponse(String ad_id, String user_email, String type) {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://www.marketplace.example/response_live.php");

            try {
                final ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long progress) {
                            }
                        });

                entity.addPart("email", new StringBody(user_email));
                entity.addPart("ad_id", new StringBody(ad_id));
                entity.addPart("lat", new StringBody(latitude));
                entity.addPart("long", new StringBody(longitude));
                entity.addPart("type", new StringBody(type));
                // The sym part is always the constant "new".
                entity.addPart("sym", new StringBody("new"));
                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();

                // Same result rules as postNotification: body on 200, status text otherwise, and
                // the exception text on failure.
                if (statusCode == 200) {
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
    }

    /**
     * Reports chat status for the ad with the stored ejabber_u_name, the receiver id and
     * onlineFlag. The reply body is read and discarded, and errors and failures stay silent.
     */
    private void sendAdRequest(String adId, String r_email) {
        String ejabber_u_name = defaultPrefs.getString("ejabber_u_name", "0");
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<Hads> call = service.updateChatStatus(adId, ejabber_u_name, r_email, onlineFlag);
        call.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
                try {
                    Hads hads = response.body();
                    Responses resp = hads.getResponse();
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

    private void openChatFromAd(String adId, String user_one, String user_two) {
        final ProgressDialog pd = ProgressDialog.show(context, null, null);
        final ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        // The dialog's content is swapped for a spinner tinted #e3901a on a transparent window; it
        // is not cancelable, so only the callbacks below close it.
        pb.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setContentView(pb);
        pd.setCancelable(false);
        pd.show();
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<BusinessNews> call = service.getChatDetails(adId, user_one, user_two);
        call.enqueue(new Callback<BusinessNews>() {
            @Override
            public void onResponse(Call<BusinessNews> call, Response<BusinessNews> response) {
                // Dismissed before the body is read, so the dialog closes even when building the
                // Intent throws.
                pd.dismiss();
                try {
                    // A null body, such as on a non-2xx reply, makes the next getter throw, which
                    // lands in the catch and shows the server toast.
                    BusinessNews b = response.body();
                    Intent i = new Intent(context, Chat.class);
                    i.putExtra("userName", b.getNick());
                    // A user image of the literal text "null" passes through as "null"; any other
                    // name becomes a thumbnail URL by the same _th rule, while the ad image uses
                    // the _large variant.
                    String url = b.getU_image().equals("null") ? "null" : "https://www.marketplace.example/images/user/" + b.getU_image().replace(".", "_th.");
                    i.putExtra("userImage", url);
                    i.putExtra("userEmail", b.getR_email());
                    String image = "https://www.marketplace.example/images/" + b.getImage_name().replace(".", "_large.");
                    i.putExtra("AdImage", image);
                    String adid = b.getAd_id();
                    i.putExtra("AdId", adid);
                    i.putExtra("from_Notification", false);
                    i.putExtra("from_deeplinking", false);
                    Bundle bundle = new Bundle();
                    // The whole BusinessNews object also travels in the Intent under "data",
                    // alongside the separate extras.
                    bundle.putSerializable("data", b);
                    i.putExtras(bundle);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(context, "Server is not responding. Please try again after some time.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BusinessNews> call, Throwable t) {
                pd.dismiss();
                try {
                    call.cancel();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sends the add or remove to the server. On reply it shows the server's message, and a null
     * body falls into the catch with a fallback toast; a network failure is silent. Neither path
     * changes the icon or the responses list, which the click listener already switched.
     */
    private void updateFavorite(String adId, String email, final String action) {
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<ApiResponse> call = service.updateFavorite(adId, email, action);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    ApiResponse res = response.body();
                    Toast.makeText(context, res.getMessage(), Toast.LENGTH_SHORT).show();
                    if (action.equals("delete")) {
                    } else if (action.equals("favorite")) {
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "Server is not responding. Please try again after some time.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                try {
                    call.cancel();
                } catch (Exception e) {
                }
            }
        });
    }
}
