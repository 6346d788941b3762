/*
 * Binds a list of classified-ad records to RecyclerView rows: it formats price, location, view
 * count and thumbnail, and shows one set of action buttons chosen from the ad's status, owner and
 * contact fields. Row clicks start network work: Retrofit calls for favorites, chat details and
 * chat-status updates; AsyncTask multipart POSTs for response logging and push notifications; and
 * an XMPP message sent over the static connection in XmppManager. The constructor starts
 * connecting that connection, and sendChatMessage needs it authenticated before it sends anything.
 * Shared preferences pass data between steps: the call button writes "user2", which
 * sendChatMessage and notifyAdOwner then read back.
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
 * Holds the ad list by reference, so the item count and every click handler read the caller's list
 * as it is at that moment, not a copy taken at construction.
 */
public class AdListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Responses> ads;
    ConnectivityChecker connectionChecker;
    SharedPreferences prefs;
    /**
     * Static, so every adapter instance shares them; ResponseTask.onPreExecute overwrites both
     * from preferences just before each POST reads them.
     */
    public static String latitude;
    public static String longitude;
    String userEmail = null;
    ViewHolder currentHolder;
    private Random random;
    /**
     * Static XMPP state flags: connected turns true only after a connect succeeds, and connecting
     * is true only while a connect attempt runs in connectXmpp.
     */
    public static boolean connected = false;
    public static boolean connecting = false;
    private MyService chatService;

    public static boolean retryOnFailure = true;
    public String onlineStatus = "offline";
    /**
     * Sent unchanged as the last argument of the chat-status update in notifyAdOwner.
     */
    public String activeFlag = "true";
    AppUtils timeFormatter;
    Tracker tracker;

    /**
     * Construction has side effects: it reads preferences, starts a background XMPP connect, and
     * casts the application context, so the app's Application class must be ApplicationSingleton
     * or the cast throws.
     */
    public AdListAdapter(Context context, List<Responses> ads) {
        this.context = context;
        this.ads = ads;
        connectionChecker = new ConnectivityChecker();
        random = new Random();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        onlineStatus=prefs.getString("IsSpecificUserAdOnline","0");
        timeFormatter=new AppUtils();
        // The connect runs on a background task, so the constructor returns before the connection
        // is ready; the connection may still be down when the first row is bound.
        connectXmpp("onCreate");

        // Defaults to an empty string rather than null, so the owner check in bindHolder can call
        // userEmail.equals on it without a null check.
        SharedPreferences getEmailCat = context.getSharedPreferences("EmailTable", 0);
        userEmail = getEmailCat.getString("email", "");

        ApplicationSingleton application = (ApplicationSingleton) context.getApplicationContext();
        tracker=application.getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);

    }

    /**
     * Asks the server to add or remove a favorite for the ad at this position; the caller has
     * already flipped the local flag and icon, so a failed request leaves the row showing the new
     * state.
     */
    private void updateFavorite(final int ad_position, final String updateType) {

        ApiClient.getClient()
                .create(ApiService.class)
                .updateFavorite(ads.get(ad_position).getAd_id(), userEmail, updateType)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        try {
                            ApiResponse apiResponse = response.body();
                            // If the body is null, getMessage throws; the catch turns that into
                            // the generic server-not-responding toast.
                            Toast.makeText(context, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(context, "Server is not responding. Please try again after some time.", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // Network failure is silent: the call is only cancelled and no toast
                        // appears.
                        try {
                            call.cancel();
                        } catch (Exception e) {

                        }
                    }
                });

    }

    /**
     * Reports the chat to the server using the stored ejabberd user name (default "0") and the
     * given second id; the response is read and discarded, and any error is swallowed.
     */
    private void notifyAdOwner(String adId, String senderEmail) {

        ApiClient.getClient()
                .create(ApiService.class)
                .updateChatStatus(adId, prefs.getString("ejabber_u_name","0"), senderEmail, activeFlag)
                .enqueue(new Callback<Hads>() {
                    @Override
                    public void onResponse(Call<Hads> call, Response<Hads> response) {
                        try {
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
     * Fetches chat details for the ad and opens the Chat screen with them; a blocking progress
     * dialog covers the screen until the request ends either way.
     */
    private void openChat(final String ad_id, final String user_mobile, final String user_email) {

        // show() creates the dialog, and the next lines replace its content with an orange-tinted
        // spinner on a transparent window before it is shown again.
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, null);
        final ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), PorterDuff.Mode.SRC_IN);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(progressBar);
        // Non-cancelable, so the user cannot dismiss the spinner; only the dismiss calls in
        // onResponse and onFailure close it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiClient.getClient()
                .create(ApiService.class)
                .getChatDetails(ad_id, user_mobile, user_email)
                .enqueue(new Callback<BusinessNews>() {
                    @Override
                    public void onResponse(Call<BusinessNews> call, Response<BusinessNews> response) {
                        // Dismissed before parsing so that a bad response cannot leave the dialog
                        // stuck on screen.
                        progressDialog.dismiss();
                        try {
                            BusinessNews detailedAd = response.body();
                            Intent chatIntent = new Intent(context, Chat.class);
                            chatIntent.putExtra("userName", detailedAd.getNick());
                            // A literal "null" string from the server passes through as "null";
                            // otherwise every dot in the file name becomes "_th.", e.g. "u.jpg"
                            // becomes "u_th.jpg", and the result is appended to the images path.
                            chatIntent.putExtra("userImage", detailedAd.getU_image().equals("null") ? "null" : "https://www.classifieds.example/images/user/" + detailedAd.getU_image().replace(".", "_th."));
                            chatIntent.putExtra("userEmail", detailedAd.getR_email());
                            // Same renaming with "_large.", e.g. "p.png" becomes "p_large.png"; a
                            // null body or null field throws here and falls to the catch.
                            chatIntent.putExtra("AdImage", "https://www.classifieds.example/images/" + detailedAd.getImage_name().replace(".", "_large."));
                            chatIntent.putExtra("AdId", detailedAd.getAd_id());
                            chatIntent.putExtra("from_Notification", false);
                            chatIntent.putExtra("from_deeplinking", false);

                            Bundle mBundle = new Bundle();
                            // The whole response object also travels as a Serializable extra under
                            // "data", alongside the individual string extras.
                            mBundle.putSerializable("data", detailedAd);
                            chatIntent.putExtras(mBundle);

                            chatIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            context.startActivity(chatIntent);
                        } catch (Exception e) {
                            Toast.makeText(context, "Server is not responding. Please try again after some time.", Toast.LENGTH_SHORT).show();
                        }


                    }

                    @Override
                    public void onFailure(Call<BusinessNews> call, Throwable t) {
                        // Failure gives no toast; the dialog is still dismissed so the screen
                        // unlocks.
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
     * Caches the views of one list_item_new row so that binding does not call findViewById again;
     * every id must exist in that layout, or the field stays null and binding throws.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView adViewIcon;
        ImageView addIcon;
        TextView viewCountText;
        TextView locationText;
        LinearLayout detailLayout;
        TextView priceText;
        TextView titleText;
        ImageView adImage;
        ImageView favoriteButton;
        TextView imageCountText;
        Button visitButton;
        Button chatNowButton;
        Button callNowButton;
        Button chatOnlyButton;
        LinearLayout callChatLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            adViewIcon = (ImageView) itemView.findViewById(R.id.ad_view_img);
            addIcon = (ImageView) itemView.findViewById(R.id.add_lay);
            viewCountText = (TextView) itemView.findViewById(R.id.ad_view);
            locationText = (TextView) itemView.findViewById(R.id.location);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.lt);
            priceText = (TextView) itemView.findViewById(R.id.price);
            titleText = (TextView) itemView.findViewById(R.id.title);
            adImage = (ImageView) itemView.findViewById(R.id.ad_image);
            favoriteButton = (ImageView) itemView.findViewById(R.id.img_favorite);
            imageCountText = (TextView) itemView.findViewById(R.id.txt_ad_images_count);
            visitButton = (Button) itemView.findViewById(R.id.only_visit);
            chatNowButton = (Button) itemView.findViewById(R.id.btn_chat_now);
            callNowButton = (Button) itemView.findViewById(R.id.btn_call_now);
            chatOnlyButton = (Button) itemView.findViewById(R.id.only_chat);
            callChatLayout = (LinearLayout) itemView.findViewById(R.id.res_call_chat);
        }
    }

    /**
     * RecyclerView hands over the base holder type, and the cast holds because onCreateViewHolder
     * only ever creates this adapter's ViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    /**
     * Every visibility branch below sets its views explicitly, because holders are recycled and
     * would otherwise keep the previous ad's state; the click listeners capture ad_position and
     * read ads at click time.
     */
    public void bindHolder(final ViewHolder holder, final int ad_position) {
        currentHolder = holder;
        // Strips punctuation, including dots and commas, only to test for a zero price: "0" or
        // "$0" becomes "0" and shows "Negotiable", while "0.00" becomes "000" and falls through to
        // the currency branches.
        String removeSymbol = ads.get(ad_position).getAd_price().replaceAll("[!\"#$%&'()*+-./:;<=>?@\\^_{|}~`,.\\[\\]]*", "");
        if (removeSymbol.equals("0")) {
            holder.priceText.setText("Negotiable");
        } else {
            // Currency matching ignores case; the price is formatted the same way for the three
            // known codes, and each code gets its own HTML currency entity prefix.
            if (ads.get(ad_position).getAd_currency().equalsIgnoreCase("INR")) {
                // This second pattern keeps the dot, so decimals survive for parseDouble:
                // "1,50,000" becomes 150000 and formats as "150,000", and "1234.56" rounds to
                // "1,235". Text that still fails to parse throws out of bindHolder.
                String ad_price_format = new DecimalFormat("#,##,###").format(Double.parseDouble(ads.get(ad_position).getAd_price().replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "")));
                holder.priceText.setText(Html.fromHtml("&#8377;") + ad_price_format);
            } else if (ads.get(ad_position).getAd_currency().equalsIgnoreCase("USD")) {
                String ad_price_format = new DecimalFormat("#,##,###").format(Double.parseDouble(ads.get(ad_position).getAd_price().replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "")));
                holder.priceText.setText(Html.fromHtml("&#36;") + ad_price_format);
            } else if (ads.get(ad_position).getAd_currency().equalsIgnoreCase("EUR")) {
                String ad_price_format = new DecimalFormat("#,##,###").format(Double.parseDouble(ads.get(ad_position).getAd_price().replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "")));
                holder.priceText.setText(Html.fromHtml("&#128;") + ad_price_format);
            } else {
                // Any other currency code leaves the price blank rather than showing a number with
                // no symbol.
                holder.priceText.setText("");
            }
        }

        // INVISIBLE rather than GONE keeps the title's space in the row, so an empty title does
        // not shift the layout.
        if (ads.get(ad_position).getAd_title().isEmpty()) {
            holder.titleText.setVisibility(View.INVISIBLE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(ads.get(ad_position).getAd_title());
        }
        // Locality is preferred and paired with the city; without it, a non-empty state gives
        // "city, state"; with neither, the pin icon is removed and the text cleared.
        if (!ads.get(ad_position).getLocation_locality().isEmpty()) {
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.locationText.setText(ads.get(ad_position).getLocation_locality() + ", " + ads.get(ad_position).getLocation_city());
        } else if (!ads.get(ad_position).getLocation_state().isEmpty()) {
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.locationText.setText(ads.get(ad_position).getLocation_city() + ", " + ads.get(ad_position).getLocation_state());
        } else {
            holder.addIcon.setVisibility(View.GONE);
            holder.locationText.setText("");
        }


        // An empty view count hides both the count and its icon.
        if (ads.get(ad_position).getAd_views().isEmpty()) {
            holder.viewCountText.setVisibility(View.GONE);
            holder.adViewIcon.setVisibility(View.GONE);
        } else {
            // Only counts of 2 or more are shown, e.g. "5" gives " 5 views "; "0" or "1" blank the
            // text and hide the icon. Non-numeric text throws NumberFormatException.
            if (Integer.parseInt(ads.get(ad_position).getAd_views()) > 1) {
                holder.viewCountText.setText(" " + ads.get(ad_position).getAd_views() + " views ");
                holder.adViewIcon.setVisibility(View.VISIBLE);
            } else {
                holder.adViewIcon.setVisibility(View.GONE);
                holder.viewCountText.setText(" ");
            }
        }

        // Image names come as one comma-separated string; the count badge shows how many entries
        // it has, and an empty string still splits into one entry.
        String imageArr[] = ads.get(ad_position).getImg_name().split(",");
        // Only the first image is shown, with every dot renamed to "_th.", e.g. "car.jpg" becomes
        // "car_th.jpg".
        String imageUrl = imageArr[0].replace(".", "_th.");
        holder.imageCountText.setText("" + imageArr.length);
        Glide.with(context).load("https://www.classifieds.example/images/" + imageUrl).placeholder(R.drawable.nlogo).error(R.drawable.nlogo).into(holder.adImage);

        // Normalizes a null feed URL to an empty string so the equals check in the button
        // selection below cannot throw.
        if (ads.get(ad_position).getFeed_url() == null) {
            ads.get(ad_position).setFeed_url("");
        }
        // Button selection takes the first match in this order: status "2", the viewer's own ad, a
        // feed URL, a mobile number with show_mobile "0", and otherwise chat only. The first two
        // hide every action.
        if (ads.get(ad_position).getAd_status().equals("2")) {
            holder.favoriteButton.setVisibility(View.GONE);
            holder.visitButton.setVisibility(View.GONE);
            holder.callChatLayout.setVisibility(View.GONE);
            holder.chatOnlyButton.setVisibility(View.GONE);
        } else if (userEmail.equals(ads.get(ad_position).getUser_email())) {
            holder.chatOnlyButton.setVisibility(View.GONE);
            holder.callChatLayout.setVisibility(View.GONE);
            holder.visitButton.setVisibility(View.GONE);
            holder.favoriteButton.setVisibility(View.GONE);

        } else if (!ads.get(ad_position).getFeed_url().equals("")) {
            // Ads with a feed URL get only the external visit button and favorite, with no call or
            // chat.
            holder.chatOnlyButton.setVisibility(View.GONE);
            holder.callChatLayout.setVisibility(View.GONE);
            holder.visitButton.setVisibility(View.VISIBLE);
            holder.favoriteButton.setVisibility(View.VISIBLE);
        } else if (!ads.get(ad_position).getUser_mobile().equals("0") && ads.get(ad_position).getShow_mobile().equals("0")) {
            // A real mobile number (not "0") combined with show_mobile "0" shows the call-and-chat
            // pair.
            holder.chatOnlyButton.setVisibility(View.GONE);
            holder.callChatLayout.setVisibility(View.VISIBLE);
            holder.visitButton.setVisibility(View.GONE);
            holder.favoriteButton.setVisibility(View.VISIBLE);

        } else {
            // Fallback for ads with no usable number and no feed URL: chat only.
            holder.chatOnlyButton.setVisibility(View.VISIBLE);
            holder.callChatLayout.setVisibility(View.GONE);
            holder.visitButton.setVisibility(View.GONE);
            holder.favoriteButton.setVisibility(View.VISIBLE);

        }

        // Call button: stores the chat peer, then either sends the automatic chat message and
        // opens the dialer, or, for an incomplete profile, redirects to profile editing.
        holder.callNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userName = context.getSharedPreferences("MeriProfile", 0).getString("u_name", "");
                String userImage = context.getSharedPreferences("MeriProfile", 0).getString("u_image", "");
                prefs.edit().putString("user2", ads.get(ad_position).getUser_email().replace("@", "_").replace(".", "-")).commit();
                prefs.edit().putString("ChatAdId", ads.get(ad_position).getAd_id()).commit();
                onlineStatus=prefs.getString("IsSpecificUserAdOnline","offline");


                // The profile counts as complete only when the default-preferences "u_name" holds
                // the exact text "not null"; a missing key reads "0" and takes the edit-profile
                // branch.
                if(prefs.getString("u_name","0").equals("not null")) {

                    // The message image is the first ad image with dots renamed to "_m."; the
                    // sender is the stored ejabberd name, the peer is the "user2" just written,
                    // and the role is "buyer".
                    sendChatMessage("I am interested in your ad and called you", ads.get(ad_position).getUser_mobile(),
                            ads.get(ad_position).getAd_id(), ads.get(ad_position).getUser_email(), "https://www.classifieds.example/images/" + ads.get(ad_position).getImg_name().split(",")[0].replace(".", "_m."), userImage, userName,prefs.getString("ejabber_u_name","0"),prefs.getString("user2","0"),"buyer");

                }else{

                    Toast.makeText(context,"Please complete your profile first",Toast.LENGTH_SHORT).show();

                    // Same first-image split as the call path, using the "_m." variant; totalImg
                    // is computed here but not put into the intent.
                    String imgArray[] = ads.get(ad_position).getImg_name().split(",");
                    String totalImg = String.valueOf(imgArray.length);
                    String mImage = imgArray[0].replace(".", "_m.");

                    // Hands the ad and owner details to profile editing with "secretid" "3", so
                    // that screen gets the chat context along with the profile request.
                    Intent i = new Intent(context, Profile_Edit_Page.class);
                    i.putExtra("userName", "null");
                    i.putExtra("user_Image", context.getSharedPreferences("MeriProfile", 0).getString("u_image", ""));
                    i.putExtra("chatuserName", ads.get(ad_position).getUser_name());
                    i.putExtra("userImage",ads.get(ad_position).getUser_image());
                    i.putExtra("userEmail", ads.get(ad_position).getUser_email());
                    i.putExtra("AdImage", mImage);
                    i.putExtra("AdId", ads.get(ad_position).getAd_id());
                    i.putExtra("secretid", "3");
                    context.startActivity(i);

                }

            }
        });

        // Chat-only button: on a live connection, opens the chat for this ad with the viewer's and
        // the owner's emails converted to ids ("@" to "_", "." to "-").
        holder.chatOnlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (connectionChecker.isOnline(context)) {
                    String userEmailId=context.getSharedPreferences("EmailTable",0).getString("email","").replace("@","_").replace(".","-");
                    String senderEmailId=ads.get(ad_position).getUser_email().replace("@","_").replace(".","-");

                    // The second argument lands in openChat's user_mobile parameter, so
                    // getChatDetails receives the viewer's converted email in that slot and the
                    // owner's in the third.
                    openChat(ads.get(ad_position).getAd_id(),userEmailId,senderEmailId);
                } else {
                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Visit button: logs a type "4" response in the background, opens the feed URL in the
        // in-app web view, and sends an analytics event. The POST does not wait for the screen
        // change.
        holder.visitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the email again from preferences; this local userEmail shadows the field
                // of the same name.
                SharedPreferences sharedPreferences = context.getSharedPreferences("EmailTable", 0);
                String userEmail = sharedPreferences.getString("email", "");
                new ResponseTask().execute(ads.get(ad_position).getAd_id(), userEmail, "4");
                Intent intent = new Intent(context, Url_Webview.class);
                intent.putExtra("feed_url", ads.get(ad_position).getFeed_url());
                context.startActivity(intent);

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Search_Listing")
                        .setAction("Response")
                        .setLabel("Visit Site")
                        .build());

            }
        });

        // Sets the heart icon from the model on every bind, since a recycled holder may still show
        // the previous ad's state.
        if (ads.get(ad_position).getIs_favorite()) {
            holder.favoriteButton.setImageResource(R.drawable.favorite);
        } else {
            holder.favoriteButton.setImageResource(R.drawable.non_favorite);
        }

        // Normalizes a null description to an empty string in the shared model object; nothing in
        // this adapter reads it afterwards.
        if (ads.get(ad_position).getAd_desc() == null) {
            ads.get(ad_position).setAd_desc("");
        }

        // Tapping the row body opens the detail page for this ad; the transition override casts
        // the context, so the adapter must have been built with an Activity.
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(context, Detail_Page_new.class);
                intent.putExtra("secret", "S");
                intent.putExtra("ad_id", ads.get(ad_position).getAd_id());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Search_Listing")
                        .setAction("Detail Page")
                        .build());

            }
        });
        // Favorite toggle: flips the model flag and icon at once and then asks the server to
        // match, using "delete" to remove and "favorite" to add. Offline, nothing changes and a
        // toast appears.
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The online check is made before the local flag changes, so an offline tap leaves
                // both the model and the icon untouched.
                if (connectionChecker.isOnline(context)) {
                    if (ads.get(ad_position).getIs_favorite()) {
                        ads.get(ad_position).setIs_favorite(false);
                        updateFavorite(ad_position, "delete");
                        holder.favoriteButton.setImageResource(R.drawable.non_favorite);

                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Search_Listing")
                                .setAction("Favorite")
                                .setLabel("Remove from Favorite")
                                .build());
                    } else {
                        ads.get(ad_position).setIs_favorite(true);
                        updateFavorite(ad_position, "favorite");
                        holder.favoriteButton.setImageResource(R.drawable.favorite);

                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Search_Listing")
                                .setAction("Favorite")
                                .setLabel("Add to Favorite")
                                .build());

                    }

                } else {
                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }


            }
        });


        // Behaves the same as the chat-only button: it shows inside the call-and-chat pair and
        // opens the same chat screen.
        holder.chatNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (connectionChecker.isOnline(context)) {
                    String userEmailId=context.getSharedPreferences("EmailTable",0).getString("email","").replace("@","_").replace(".","-");
                    String senderEmailId=ads.get(ad_position).getUser_email().replace("@","_").replace(".","-");

                    openChat(ads.get(ad_position).getAd_id(),userEmailId,senderEmailId);

                } else {
                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Inflates the same row layout for every view type; the parent is passed only for layout
     * params, with attachToRoot false as RecyclerView requires.
     */
    public ViewHolder createHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_new, parent, false);
        ViewHolder mViewHolder = new ViewHolder(view);
        return mViewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The id equals the position, so an item's id changes whenever items before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads the list size on every call, so changes to the shared list show only after the adapter
     * is notified.
     */
    @Override
    public int getItemCount() {
        return ads.size();
    }

    /**
     * Fire-and-forget POST that records a user response for an ad; params are ad id, email and
     * type ("2" after a call, "4" for a site visit), and the result is ignored.
     */
    private class ResponseTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on the UI thread before doInBackground, loading the static latitude and longitude
         * that postResponse then sends; both default to empty strings.
         */
        @Override
        protected void onPreExecute() {

            SharedPreferences getCat = context.getSharedPreferences("CatSharedValue", 0);
            latitude = getCat.getString("Latitude", "");
            longitude = getCat.getString("Longitude", "");
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Expects exactly three params in order; fewer throws ArrayIndexOutOfBoundsException
            // in the background.
            String response = postResponse(params[0], params[1], params[2]);
            return response;
        }

        /**
         * The response string, error text included, is discarded; no feedback reaches the user.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

        /**
         * Sends a multipart form and returns the body on HTTP 200, an "Error occurred!" text with
         * the status otherwise, or the exception's text; it never throws.
         */
        private String postResponse(String ad_id, String user_email, String update_type) {
            HttpClient httpClient = new DefaultHttpClient();
            String url = "https://www.classifieds.example/response_live.php";
            HttpPost post = new HttpPost(url);

            try {
                ProgressMultipartEntity multiPartContent = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long bytes) {
                    }
                });

                // Part names are the server's field names; "sym" is always "new", and lat and long
                // come from the static fields set in onPreExecute.
                multiPartContent.addPart("email", new StringBody(user_email));
                multiPartContent.addPart("ad_id", new StringBody(ad_id));
                multiPartContent.addPart("type", new StringBody(update_type));
                multiPartContent.addPart("lat", new StringBody(latitude));
                multiPartContent.addPart("long", new StringBody(longitude));
                multiPartContent.addPart("sym", new StringBody("new"));
                post.setEntity(multiPartContent);

                HttpResponse response = httpClient.execute(post);
                HttpEntity postResponseEntity = response.getEntity();
                String responseCode = "";
                int httpStatusCode = response.getStatusLine().getStatusCode();
                if (httpStatusCode == 200) {
                    responseCode = EntityUtils.toString(postResponseEntity);

                } else {
                    responseCode = "Error occurred! Http Status Code: " + httpStatusCode;
                }
                return responseCode;
            } catch (Exception e) {
                return e.toString();
            } finally {
                // Runs on every path, including early returns, so the client created for this
                // single request always releases its connections.
                httpClient.getConnectionManager().shutdown();
            }
        }

    }


    // Connects the shared XMPP connection in the background and enables automatic delivery receipts.
    public void connectXmpp(final String event) {

        // The connect runs off the UI thread because Smack's connect blocks on network I/O; the
        // task's Boolean result is always false.
        AsyncTask<Void, Void, Boolean> connectionThread = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected synchronized Boolean doInBackground(Void... arg0) {
                // Returns early if already connected; if the check itself throws, for example on a
                // null connection, the exception is dropped and a connect is attempted anyway.
                try {
                    if (XmppManager.connection.isConnected())
                        return false;
                } catch (Exception e) {

                }
                // Marks an attempt in progress; it is reset near the end, after every caught
                // failure, but not on the early already-connected return.
                connecting = true;

                if (retryOnFailure) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                        }
                    });

                }
                try {

                    // After connecting, the receipt manager is set to send delivery receipts
                    // automatically for any message that requests one.
                    XmppManager.connection.connect();
                    DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(XmppManager.connection);
                    dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);

                    dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
                        @Override
                        public void onReceiptReceived(String fromJid, String toJid, String receiptId, Stanza receipt) {
                        }
                    });
                    // Set only when connect and receipt setup both finish without throwing; no
                    // path here sets it back to false.
                    connected = true;

                } catch (NullPointerException e) {

                } catch (IOException e) {
                    if (retryOnFailure) {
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
                    // Only Smack errors are logged, tagged with the caller's event label such as
                    // "onCreate"; the other failures are dropped.
                    Log.e("(" + event + ")", "SMACKException: " + e.getMessage());
                } catch (XMPPException e) {
                    if (retryOnFailure) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                            }
                        });
                    }
                } catch (Exception e) {
                }
                connecting = false;
                return false;
            }
        };

        // execute() queues the task on AsyncTask's shared serial executor, so it may wait behind
        // ResponseTask or NotificationTask work.
        connectionThread.execute();


    }


    /**
     * Does the call-button flow: log the response, open the dialer, send the chat message over
     * XMPP, post a push notification, then report the chat status. It needs an authenticated
     * connection and a non-empty message.
     */
    public void sendChatMessage(String message, String user_mobile, String ad_id, String user_email, String ad_image, String user_image, String user_name,String user1,String user2,String typeSubtype) {

        try {

            // Without authentication, nothing is sent; the user sees a toast and a new connect
            // starts in the background, so a later tap may succeed.
            if (XmppManager.connection.isAuthenticated()) {
                // An empty message does nothing at all: no dialer, no logging and no notification.
                if (!message.equalsIgnoreCase("")) {
                    SharedPreferences getEmailCat = context.getSharedPreferences("EmailTable", 0);
                    String userEmailId = getEmailCat.getString("email", "");
                    // Logs a type "2" response using the email from preferences, not the
                    // user_email argument, which belongs to the ad owner.
                    new ResponseTask().execute(ad_id, userEmailId, "2");

                    // ACTION_DIAL only fills in the dialer; the user still has to press call. The
                    // mobile number is appended to a fixed country prefix.
                    String call_num = "tel:+91" + user_mobile;
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse(call_num));
                    context.startActivity(callIntent);


                    // The constructor receives a random number from 0 to 999 as text; setMsgID is
                    // then called on the object, and date and time are filled from AppUtils.
                    final ChatMessage chatMessageObj = new ChatMessage(user1, user2,
                            message, (random.nextInt(1000)) + "", true);

                    chatMessageObj.setMsgID();
                    chatMessageObj.body = message;
                    chatMessageObj.Date = timeFormatter.getCurrentDate();
                    chatMessageObj.Time = timeFormatter.getCurrentTime();

                    // chatService is never set, but xmppConnection is static, so the send does not
                    // depend on it.
                    getChatService().xmppConnection.sendMessage(chatMessageObj);
                    // The argument order must match postNotification: ad id, owner email, ad
                    // image, own image, own name, message, sender id and role.
                    new NotificationTask().execute(ad_id, user_email, ad_image, user_image, user_name, message,user1,typeSubtype);
                    // Passes the "user2" id that the call button committed just before calling
                    // this method.
                    notifyAdOwner(ad_id,prefs.getString("user2","0"));


                }
            } else {

                // No message is queued on this path; the user has to tap again once the connection
                // is up.
                Toast.makeText(context, "Something went wrong,Please try again...", Toast.LENGTH_SHORT).show();
                connectXmpp("onCreate");
            }
        } catch (Exception xe) {
            // Any failure, including a throw from the send, stops the remaining steps; the dialer
            // may already be open by then.
            xe.printStackTrace();

        }


    }




    /**
     * Fire-and-forget POST that asks the server to push a chat notification to the ad owner; it
     * takes eight string params, and its result is ignored.
     */
    private class NotificationTask extends AsyncTask<String, Void, String> {


        String userName = context.getSharedPreferences("MeriProfile", 0).getString("u_name", "");
        String userImage = context.getSharedPreferences("MeriProfile", 0).getString("u_image", "");


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads params 0 to 7 in order; a call with fewer than eight throws in the background.
            String response = postNotification(params[0], params[1], params[2], params[3], params[4], params[5],params[6],params[7]);
            return response;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

        /**
         * Builds the same kind of multipart POST as ResponseTask, with the same result rules: body
         * on 200, error text otherwise, exception text on failure.
         */
        private String postNotification(String ADId, String user_email, String AdImage, String user_Image, String UserDisplayName, String msg,String buyerid,String messTypeBuyerSeller) {
            HttpClient httpClient = new DefaultHttpClient();
            String url = "https://www.classifieds.example/ejabberd_chat/send_notification_v35.php";
            HttpPost post = new HttpPost(url);

            try {
                ProgressMultipartEntity multiPartContent = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long bytes) {
                    }
                });


                try {
                    multiPartContent.addPart("AdId", new StringBody(ADId));
                    multiPartContent.addPart("AdImage", new StringBody(AdImage));
                    multiPartContent.addPart("user_email", new StringBody(user_email));
                    multiPartContent.addPart("user_Image", new StringBody(user_Image));
                    // Only the display name is encoded as UTF-8; the other parts use StringBody's
                    // default charset.
                    multiPartContent.addPart("UserDisplayName", new StringBody(UserDisplayName, Charset.forName("UTF-8")));
                    // The message is Java-escaped before sending, so a newline goes out as a
                    // backslash followed by "n", and quotes are escaped too.
                    multiPartContent.addPart("message", new StringBody(StringEscapeUtils.escapeJava(msg)));
                    multiPartContent.addPart("user1", new StringBody(buyerid));
                    multiPartContent.addPart("type_buyer_seller",new StringBody(messTypeBuyerSeller));



                    com.almelio.logger.Log.i("checkurl","https://www.classifieds.example/ejabberd_chat/send_notification_v35.php?AdId="+ ADId + "&AdImage="+ AdImage + "&user_email="+ user_email + "&user_Image="+ user_Image + "&UserDisplayName="+ UserDisplayName + "&message="+ msg+"&user1="+buyerid+"&type_buyer_seller="+messTypeBuyerSeller);


                } catch (Exception e) {
                    // A failure while adding parts is only logged, and the POST is still sent with
                    // whatever parts were added before it.
                    com.almelio.logger.Log.e("MYADID", e.toString());
                }
                // Sent even when some parts are missing, so the server may get an incomplete form.
                post.setEntity(multiPartContent);
                HttpResponse response = httpClient.execute(post);
                HttpEntity postResponseEntity = response.getEntity();
                String responseCode = "";
                int httpStatusCode = response.getStatusLine().getStatusCode();
                // Only status 200 yields the body; any other code yields the "Error occurred!"
                // text.
                if (httpStatusCode == 200) {
                    responseCode = EntityUtils.toString(postResponseEntity);
                } else {
                    responseCode = "Error occurred! Http Status Code: " + httpStatusCode;
                }
                return responseCode;
            } catch (Exception e) {
                // Network or protocol exceptions come back as text, so execute never fails the
                // task.
                return e.toString();
            } finally {
                // Always shuts down this request's client, whatever the outcome.
                httpClient.getConnectionManager().shutdown();
            }
        }

    }




}
