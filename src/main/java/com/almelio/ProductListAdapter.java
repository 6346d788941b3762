/*
 * Shows a list of ads (Sads), one row each, and connects each row to the network. getView fills a
 * newly inflated row from the ad at that position: the price with a currency symbol, the title,
 * the location, the view count, a thumbnail, the favourite state, and which of the visit,
 * call-and-chat or chat-only buttons appear. Taps go out in three ways: through Retrofit
 * (favourites, chat details, chat status), through AsyncTask posts built with Apache HttpClient
 * (response logging, chat notifications), and through the shared Smack connection in XmppManager,
 * which the constructor starts connecting. Shared preferences carry identity between steps:
 * EmailTable holds the user's email, MeriProfile the profile name and image, and the default
 * preferences hold the peer id user2 and the ad id that the call path writes before it sends.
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
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.almelio.POJO.Sads;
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

public class ProductListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read preferences and start activities. The row click casts it to
     * Activity, so it must be an Activity for that tap to work.
     */
    Context context;
    /**
     * The backing list. Favourite taps change its entries in place (is_favorite and
     * fav_ad_allemails), so a rebuilt row shows the toggled state.
     */
    private List<Sads> ads;
    private Random random;
    /**
     * Static, so every instance shares latitude and longitude. RecordResponseTask.onPreExecute
     * writes them and postResponse reads them on the background thread.
     */
    public static String latitude;
    public static String longitude;
    /**
     * Read only by connectXmpp. When false, the IOException and XMPPException branches skip their
     * main-thread posts. The SmackException branch posts no matter what.
     */
    public static boolean retryEnabled = true;
    /**
     * connected becomes true only after XmppManager.connection.connect() returns without throwing.
     * Nothing in this class sets it back to false.
     */
    public static boolean connected;
    /**
     * True while connectXmpp is trying to connect. It is reset at the end of every path except the
     * early return for an already connected session.
     */
    public static boolean connecting;
    private MyService chatService;
    /**
     * These view fields are reassigned on every getView call, so they always point at the row
     * built most recently. Listeners that must touch their own row look the view up again from
     * that row.
     */
    ImageView locationIcon, favoriteIcon, adViewIcon, adImage;
    AppUtils timeFormatter;

    Button callNowButton, chatNowButton, visitButton, chatButton;
    LinearLayout callChatLayout, buttonsLayout;
    /**
     * Private "EmailTable" preferences. Its "email" key is the signed-in user's address, which is
     * sent with favourite updates.
     */
    SharedPreferences emailPrefs;
    TextView priceView, locationView, titleView, adViewsLabel, imageCountView, adViewsText;
    SharedPreferences defaultPrefs;
    private Tracker tracker;
    /**
     * The constructor replaces "offline" with the stored IsSpecificUserAdOnline value (default
     * "0"). The call tap reads it again with default "offline". apiFlag is passed unchanged as the
     * last argument of updateChatStatus.
     */
    public String specificUserAdOnline = "offline" , apiFlag = "true";

    String[] buffer = new String[10];
    /**
     * Read once in the constructor, so rows never see a later change to the stored email.
     * Ownership checks and favourite matching compare against this copy.
     */
    String userEmail = null;
    ConnectivityChecker connectionChecker;

    public MyService getChatService() {
        return chatService;
    }

    /**
     * The adapter keeps the caller's list as is rather than copying it. Building the adapter also
     * starts an XMPP connection attempt and sends an analytics screen view.
     */
    public ProductListAdapter(Context context, List<Sads> ads) {
        this.context = context;
        this.ads = ads;
        emailPrefs = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE);
        connectionChecker =new ConnectivityChecker();
        random = new Random();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        specificUserAdOnline = defaultPrefs.getString("IsSpecificUserAdOnline", "0");
        timeFormatter=new AppUtils();
        // Runs on an AsyncTask thread, so the constructor returns before the connection attempt
        // ends.
        connectXmpp("onCreate");
        // Any exception in this block is swallowed and construction still completes. userEmail or
        // tracker may then be left unset.
        try {
            userEmail= context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE).getString("email", "");
            ApplicationSingleton application = (ApplicationSingleton) context.getApplicationContext();
            tracker = application.getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
            tracker.setScreenName("User Profile Page");
            tracker.send(new HitBuilders.AppViewBuilder().build());
            tracker.enableAdvertisingIdCollection(true);
        }catch (Exception e){

        }

    }

    @Override
    public int getCount() {
        // The row count follows the list's size. Changes to the list only appear after the usual
        // BaseAdapter notifyDataSetChanged call.
        return ads.size();
    }

    @Override
    public Object getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = infalInflater.inflate(R.layout.list_item_new, parent, false);
        favoriteIcon = (ImageView) rowView.findViewById(R.id.img_favorite);
        adViewIcon = (ImageView) rowView.findViewById(R.id.ad_view_img);
        locationIcon = (ImageView) rowView.findViewById(R.id.add_lay);
        adViewsText = (TextView) rowView.findViewById(R.id.ad_view);
        locationView = (TextView) rowView.findViewById(R.id.location);
        priceView = (TextView) rowView.findViewById(R.id.price);
        titleView = (TextView) rowView.findViewById(R.id.title);
        adImage = (ImageView) rowView.findViewById(R.id.ad_image);
        adViewsLabel = (TextView) rowView.findViewById(R.id.ad_view);
        imageCountView = (TextView) rowView.findViewById(R.id.txt_ad_images_count);
        visitButton =(Button) rowView.findViewById(R.id.only_visit);
        buttonsLayout =(LinearLayout) rowView.findViewById(R.id.layout_buttons);
        chatNowButton =(Button) rowView.findViewById(R.id.btn_chat_now);
        callNowButton =(Button) rowView.findViewById(R.id.btn_call_now);
        chatButton =(Button) rowView.findViewById(R.id.only_chat);
        callChatLayout =(LinearLayout) rowView.findViewById(R.id.res_call_chat);
        String views="";
        // An empty count hides the label. A non-numeric count makes parseInt throw
        // NumberFormatException out of getView. Example: "12" gives "Ad Views : 12", and "0" hides
        // the label.
        if(!ads.get(position).getAd_views().isEmpty() && Integer.parseInt(ads.get(position).getAd_views())>0){
            views="Ad Views : "+ads.get(position).getAd_views();
            adViewsLabel.setText(views);
        }else {
            adViewsLabel.setVisibility(View.GONE);
        }

        // Strips punctuation other than the decimal point before parsing, so "1,25,000.50"
        // becomes "125000.50".
        String price = ads.get(position).getAd_price().replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "");

        // Only the exact string "0" means negotiable. "0.00" does not match, because the regex
        // keeps the dot. A currency other than INR, USD or EUR leaves the layout's default text.
        // Example: INR "1,25,000.50" parses to 125000.5. DecimalFormat uses the last grouping
        // interval (3) and no fraction digits with half-even rounding, so the symbol is followed
        // by "125,000".
        if(price.equals("0")){
            priceView.setText("Negotiable");
        }else if(ads.get(position).getAd_currency().equalsIgnoreCase("INR")){
            priceView.setText(Html.fromHtml("&#8377;") + new DecimalFormat("#,##,###").format(Double.parseDouble(price)));
        }else if(ads.get(position).getAd_currency().equalsIgnoreCase("USD")){
            priceView.setText(Html.fromHtml("&#36;") + new DecimalFormat("#,##,###").format(Double.parseDouble(price)));
        }else if(ads.get(position).getAd_currency().equalsIgnoreCase("EUR")){
            priceView.setText(Html.fromHtml("&#128;") + new DecimalFormat("#,##,###").format(Double.parseDouble(price)));
        }
        // Choosing the action buttons: status "2" hides every action, and the user's own ad hides
        // them too. Otherwise the buttons follow the ad's data, and the favourite icon shows.
        if(ads.get(position).getAd_status().equals("2")){
            favoriteIcon.setVisibility(View.GONE);
            visitButton.setVisibility(View.GONE);
            callChatLayout.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);

        }else if(userEmail.equals(ads.get(position).getUser_email())){
            chatButton.setVisibility(View.GONE);
            callChatLayout.setVisibility(View.GONE);
            visitButton.setVisibility(View.GONE);
            favoriteIcon.setVisibility(View.GONE);
        }else{
            // A non-empty feed URL wins over a phone number and shows only the visit button.
            if (!ads.get(position).getFeed_url().equals("")) {
                chatButton.setVisibility(View.GONE);
                callChatLayout.setVisibility(View.GONE);
                visitButton.setVisibility(View.VISIBLE);
            }else if(!ads.get(position).getUser_mobile().equals("0") && ads.get(position).getShow_mobile().equals("0")){
                chatButton.setVisibility(View.GONE);
                callChatLayout.setVisibility(View.VISIBLE);
                visitButton.setVisibility(View.GONE);
            }else{
                chatButton.setVisibility(View.VISIBLE);
                callChatLayout.setVisibility(View.GONE);
                visitButton.setVisibility(View.GONE);
            }
            favoriteIcon.setVisibility(View.VISIBLE);
        }

        // The call tap: first the profile gate, then, for a complete profile, a call plus an
        // automatic chat message to the ad owner.
        callNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String u_name = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_name", "");
                String u_image = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", "");
                defaultPrefs.edit().putString("user2", ads.get(position).getUser_email().replace("@", "_").replace(".", "-")).commit();
                defaultPrefs.edit().putString("ChatAdId", ads.get(position).getAd_id()).commit();

                specificUserAdOnline = defaultPrefs.getString("IsSpecificUserAdOnline", "offline");

                // Only the literal stored value "not null" counts as a completed profile. Any
                // other value, including the default "0", sends the user to the profile editor
                // with the ad's details.
                if (!defaultPrefs.getString("u_name", "0").equals("not null")) {
                    Toast.makeText(context, "Please complete your profile first", Toast.LENGTH_SHORT).show();
                    String img_name = ads.get(position).getImg_name();
                    String[] images = img_name.split(",");
                    String imgSize = String.valueOf(images.length);
                    // replace changes every dot, not just the last one: "car.jpg" becomes
                    // "car_m.jpg", and "a.b.jpg" becomes "a_m.b_m.jpg".
                    String _image = images[0].replace(".", "_m.");
                    Intent i1 = new Intent(context, Profile_Edit_Page.class);
                    i1.putExtra("userName", "null");
                    i1.putExtra("user_Image", context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", ""));
                    i1.putExtra("chatuserName", ads.get(position).getUser_name());
                    i1.putExtra("userImage", ads.get(position).getUser_image());
                    i1.putExtra("userEmail", ads.get(position).getUser_email());
                    i1.putExtra("AdImage", _image);
                    i1.putExtra("AdId", ads.get(position).getAd_id());
                    i1.putExtra("secretid", "3");
                    context.startActivity(i1);
                } else {
                    // Sends as role "buyer". The ad image URL comes from the first comma-separated
                    // image name with the same "_m." rewrite.
                    sendChatMessage("I am interested in your ad and called you", ads.get(position).getUser_mobile(), ads.get(position).getAd_id(), ads.get(position).getUser_email(),
                            "https://www.listing-portal.example/images/" + ads.get(position).getImg_name().split(",")[0].replace(".", "_m."), u_image, u_name, defaultPrefs.getString("ejabber_u_name", "0"),
                            defaultPrefs.getString("user2", "0"), "buyer");

                }
            }
        });
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat-only button and the chat-now button run the same code. Both open the
                // chat for this ad between the user and the owner, using the "@"-to-"_" and
                // "."-to-"-" ids.
                if (connectionChecker.isOnline(context)) {
                    String myMail = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE).getString("email", "");
                    String toMail = ads.get(position).getUser_email();
                    openChat(ads.get(position).getAd_id(), myMail.replace("@", "_").replace(".", "-"), toMail.replace("@", "_").replace(".", "-"));
                }else{
                    Toast.makeText(context,"Please check your Internet Connection",Toast.LENGTH_SHORT).show();
                }

            }
        });
        chatNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionChecker.isOnline(context)) {
                    String myMail = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE).getString("email", "");
                    String toMail = ads.get(position).getUser_email();
                    openChat(ads.get(position).getAd_id(), myMail.replace("@", "_").replace(".", "-"), toMail.replace("@", "_").replace(".", "-"));
                }else{
                    Toast.makeText(context,"Please check your Internet Connection",Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Records a response of type "4" for this ad, then opens the ad's feed URL in Url_Webview
        // and logs a "Visit Site" event.
        visitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailvalue = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE).getString("email", "");
                new RecordResponseTask().execute(ads.get(position).getAd_id(), emailvalue, "4");
                Intent intent=new Intent(context,Url_Webview.class);
                intent.putExtra("feed_url",ads.get(position).getFeed_url());
                context.startActivity(intent);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Home Listing")
                        .setAction("Response")
                        .setLabel("Visit Site")
                        .build());
            }
        });
        // An empty title is shown as an empty string.
        if (ads.get(position).getAd_title().isEmpty()) {
            titleView.setText("");
        } else {
            titleView.setText(ads.get(position).getAd_title());
        }

        // Non-empty locality shows "locality, city". Otherwise a non-empty state shows "city,
        // state". With both empty, or on any exception such as a null field, the icon is hidden
        // and the text cleared.
        try {
            if (ads.get(position).getLocation_locality().isEmpty()) {
                if (ads.get(position).getLocation_state().isEmpty()) {
                    locationIcon.setVisibility(View.GONE);
                    locationView.setText("");
                } else {
                    locationIcon.setVisibility(View.VISIBLE);
                    locationView.setText(ads.get(position).getLocation_city() + ", " + ads.get(position).getLocation_state());
                }

            } else {
                locationIcon.setVisibility(View.VISIBLE);
                locationView.setText(ads.get(position).getLocation_locality() + ", " + ads.get(position).getLocation_city());
            }
        } catch (Exception e) {
            locationView.setText("");
            locationIcon.setVisibility(View.GONE);
        }

        // Looks for userEmail among the comma-separated emails; an empty userEmail never matches.
        // The tap below reads the same test back from is_favorite, and keeps the list in step.
        ads.get(position).setIs_favorite(AppUtils.hasEmail(ads.get(position).getFav_ad_allemails(), userEmail));
        if (ads.get(position).getIs_favorite()) {
            favoriteIcon.setImageResource(R.drawable.favorite);
        } else {
            favoriteIcon.setImageResource(R.drawable.non_favorite);
        }
        // The local state flips first and the server call follows. The icon is found again from
        // rowView, because by tap time favoriteIcon may point at a later row. Offline taps only
        // show a toast.
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connectionChecker.isOnline(context)) {
                    if (ads.get(position).getIs_favorite()) {
                        ads.get(position).setIs_favorite(false);
                        // Removal deletes every occurrence of userEmail as a substring and leaves
                        // the separators: "a@x,b@y" without "b@y" becomes "a@x,".
                        ads.get(position).setFav_ad_allemails(ads.get(position).getFav_ad_allemails().replace(userEmail, ""));
                        sendFavorite(ads.get(position).getAd_id(), emailPrefs.getString("email", ""), "delete");
                        ((ImageView) rowView.findViewById(R.id.img_favorite)).setImageResource(R.drawable.non_favorite);
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Detail Page")
                                .setAction("Favorite")
                                .setLabel("Remove from Favorite")
                                .build());
                    } else {
                        ads.get(position).setIs_favorite(true);
                        // Adding always puts a comma in front, so an empty list becomes ",b@y".
                        // hasEmail on the next getView then finds the address.
                        ads.get(position).setFav_ad_allemails(ads.get(position).getFav_ad_allemails() + "," + userEmail);
                        // The server gets the email read from preferences now, not the userEmail
                        // captured at construction.
                        sendFavorite(ads.get(position).getAd_id(), emailPrefs.getString("email", ""), "favorite");
                        ((ImageView) rowView.findViewById(R.id.img_favorite)).setImageResource(R.drawable.favorite);
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Detail Page")
                                .setAction("Favorite")
                                .setLabel("Add to Favorite")
                                .build());
                    }
                }else{
                    Toast.makeText(context,"Please check your Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // adViewsText and adViewsLabel are bound to the same R.id.ad_view, so this block replaces
        // the earlier text and makes the view visible again. "5" shows " 5 views ", while "1", "0"
        // or empty shows a blank and hides the eye icon.
        if (ads.get(position).getAd_views().isEmpty() || Integer.parseInt(ads.get(position).getAd_views()) <= 1) {
            adViewIcon.setVisibility(View.GONE);
            adViewsText.setText(" ");
            adViewsText.setVisibility(View.VISIBLE);
        } else {
            adViewsText.setText(" " + ads.get(position).getAd_views() + " views ");
            adViewIcon.setVisibility(View.VISIBLE);
        }
        // The count is the number of comma-separated names. An empty name still splits into one
        // element, so it shows 1.
        String img_name = ads.get(position).getImg_name();
        String[] images = img_name.split(",");
        String _image = images[0].replace(".", "_th.");
        imageCountView.setText("" + images.length);
        // Loads the thumbnail ("car.jpg" becomes "car_th.jpg") with Glide and shows the app
        // placeholder until it arrives or if it fails.
        Glide.with(context).load("https://www.listing-portal.example/images/" + _image).placeholder(R.drawable.nlogo).into(adImage);

        // Opens the detail page for this ad id with marker "A" and turns off the transition
        // animation.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailPage = new Intent(context, Detail_Page_new.class);
                detailPage.putExtra("secret", "A");
                detailPage.putExtra("ad_id", ads.get(position).getAd_id());
                // overridePendingTransition needs the Activity cast, which throws
                // ClassCastException if the adapter was built with a non-Activity context.
                context.startActivity(detailPage);
                ((Activity) context).overridePendingTransition(0, 0);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("User Profile Page")
                        .setAction("Go to detail")
                        .build());
            }
        });

        return rowView;
    }

    /**
     * Mark or unmark an ad as favorite
     *
     * @param ad_id   ad_id
     * @param user1   user email
     * @param setType "delete" or "favorite"
     */
    private void sendFavorite(String ad_id, String user1, String setType) {

        // Fire-and-forget: the caller has already changed the local favourite state, and nothing
        // here changes it back if the server fails.
        ApiService service = ApiClient.getClient().create(ApiService.class);

        Call<ApiResponse> call = service.updateFavorite(ad_id, user1, setType);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    ApiResponse resource = response.body();
                    // The server's message is shown as is. A null body throws here, and the catch
                    // shows the generic error toast.
                    Toast.makeText(context, resource.getMessage(), Toast.LENGTH_SHORT).show();

                    if (setType.equals("delete")) {

                    } else if (setType.equals("favorite")) {

                    }
                } catch (Exception e) {
                    Toast.makeText(context, "Server is not responding. Please try again after some time.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Network failures are cancelled silently, with no toast.
                try {
                    call.cancel();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sends the ad status update for the given ad and chat user
     *
     * @param ad_id AD id
     * @param id    user id
     */
    private void sendAdStatus(String ad_id, String id) {
        // Sends the ad id, the user's own chat id (ejabber_u_name, default "0"), the peer id and
        // apiFlag. The response is only read, so errors have no visible effect.
        String _id = defaultPrefs.getString("ejabber_u_name", "0");
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<Hads> callOnline = service.updateChatStatus(ad_id, _id, id ,apiFlag);
        callOnline.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
                try {
                    Hads resource = response.body();
                    resource.getResponse();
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
     * Gets the chat details for the ad and both users, then opens Chat with them. A
     * non-cancellable spinner blocks the screen until either callback runs.
     */
    private void openChat(String ad_id, String user_one, String user_two) {
        // The dialog is shown with a transparent background and a custom tinted ProgressBar as its
        // only content.
        final ProgressDialog pDialog = ProgressDialog.show(context, null, null);
        ProgressBar pBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        pBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"), android.graphics.PorterDuff.Mode.SRC_IN);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(pBar);
        pDialog.setCancelable(false);
        pDialog.show();
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<BusinessNews> call = service.getChatDetails(ad_id, user_one, user_two);
        call.enqueue(new Callback<BusinessNews>() {
            @Override
            public void onResponse(Call<BusinessNews> call, Response<BusinessNews> response) {
                // hide the progress dialog
                pDialog.dismiss();
                try {
                    BusinessNews businessNews;
                    businessNews = response.body();
                    Intent chat = new Intent(context, Chat.class);
                    chat.putExtra("userName", businessNews.getNick());
                    // The server sends the literal string "null" when there is no image, and that
                    // string is passed through unchanged. Otherwise "p.jpg" becomes
                    // ".../user/p_th.jpg".
                    if (businessNews.getU_image().equals("null")) {
                        chat.putExtra("userImage", "null");
                    } else {
                        chat.putExtra("userImage", "https://www.listing-portal.example/images/user/" + businessNews.getU_image().replace(".", "_th."));
                    }
                    chat.putExtra("userEmail", businessNews.getR_email());
                    // The large variant: "car.jpg" becomes "car_large.jpg".
                    chat.putExtra("AdImage", "https://www.listing-portal.example/images/" + businessNews.getImage_name().replace(".", "_large."));
                    chat.putExtra("AdId", businessNews.getAd_id());
                    chat.putExtra("from_Notification", false);
                    chat.putExtra("from_deeplinking", false);
                    Bundle arg = new Bundle();
                    // The whole response object is also passed as "data", which requires
                    // BusinessNews to be Serializable.
                    arg.putSerializable("data", businessNews);
                    chat.putExtras(arg);
                    chat.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(chat);
                } catch (Exception e) {
                    // Reached on a null body or a missing field such as a null image name, after
                    // the dialog has already been dismissed.
                    Toast.makeText(context, "Server is not responding. Please try again after some time.", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<BusinessNews> call, Throwable t) {
                // Dismissing in both callbacks makes sure the non-cancellable dialog never stays
                // on screen.
                pDialog.dismiss();
                try {
                    call.cancel();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Connects the shared XmppManager.connection on a background thread, turns on automatic
     * delivery receipts and updates the static connected and connecting flags. TAG only labels the
     * SmackException log line.
     */
    public void connectXmpp(final String TAG) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected synchronized Boolean doInBackground(Void... arg0) {

                try {
                    // Returns at once when a session is already connected. If the check throws,
                    // for example because the connection is null, the attempt goes on.
                    if (XmppManager.connection.isConnected()) {
                        return false;
                    }
                } catch (Exception e) {

                }

                connecting = true;

                if(retryEnabled) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                try {

                    // Only connect() is called here, with no login. sendChatMessage requires an
                    // authenticated connection.
                    XmppManager.connection.connect();
                    final DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(XmppManager.connection);
                    // In Smack's "always" mode, every incoming message that asks for a delivery
                    // receipt gets one automatically.
                    dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);

                    dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
                        @Override
                        public void onReceiptReceived(String fromJid, String toJid, String receiptId, Stanza receipt) {
                        }
                    });
                    connected = true;

                } catch (IOException e) {
                    if (retryEnabled) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                } catch (SmackException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    // The tag appears in parentheses, so the constructor's call logs as
                    // "(onCreate)".
                    Log.e("(" + TAG + ")", "SMACKException: " + e.getMessage());

                } catch (XMPPException e) {
                    if (retryEnabled) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                } catch (NullPointerException e) {
                } catch (Exception e) {
                }
                // Every path that reaches here returns false, so the Boolean result carries no
                // success signal.
                connecting = false;
                return false;
            }
        }.execute();
    }

    /**
     * Runs the call path for a complete profile: records a type "2" response, opens the dialer,
     * sends msg over XMPP, posts a push notification and updates the chat status, in that order.
     */
    public void sendChatMessage(String msg, String mobile, String adId, String ownerMail, String imgName, String userImg, String userName,
                                String user1Id, String user2Id, String tp) {
        try {
            // Without an authenticated connection this tap dials nothing and sends nothing. It
            // only starts a new connection attempt.
            if (XmppManager.connection.isAuthenticated()) {
                // An empty message skips every step, including the dialer.
                if (!msg.equalsIgnoreCase("")) {
                    String buyerEmail = context.getSharedPreferences(
                            "EmailTable", Context.MODE_PRIVATE).getString("email", "");
                    new RecordResponseTask().execute(adId, buyerEmail,
                            "2");
                    // Always adds the +91 prefix: "9876543210" becomes "tel:+919876543210".
                    String tel = "tel:+91" + mobile;
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse(tel));
                    context.startActivity(dialIntent);
                    // The last constructor argument is a random number from 0 to 999, turned into
                    // a string.
                    ChatMessage msgs = new ChatMessage(user1Id, user2Id, msg,
                            "" + random.nextInt(1000), true);
                    msgs.setMsgID();
                    msgs.body = msg;
                    msgs.Date = timeFormatter.getCurrentDate();
                    msgs.Time = timeFormatter.getCurrentTime();
                    // chatService is never set, but xmppConnection is static, so the send does not
                    // depend on it.
                    getChatService().xmppConnection.sendMessage(msgs);
                    // The argument order must match NotificationTask.doInBackground: ad id, owner
                    // email, image URL, user image, user name, message, own chat id, role.
                    new NotificationTask().execute(adId, ownerMail, imgName, userImg, userName,
                            msg, user1Id, tp);
                    // Reads user2 again from preferences, which the call tap committed just before
                    // calling this method.
                    sendAdStatus(adId, defaultPrefs.getString("user2", "0"));
                }
            } else {
                connectXmpp("onCreate");
            }
        } catch (Exception e) {
            // Steps already done stay done: if the XMPP send throws, the dialer is open and the
            // response is recorded, but no notification or status update goes out.
            e.printStackTrace();
        }

    }

    /**
     * Posts a chat notification for the ad owner as a multipart form on a background thread. Its
     * result string is not used.
     */
    private class NotificationTask extends AsyncTask<String, Void, String> {

        /**
         * Read from MeriProfile when the task is created. In postNotification, the parameters with
         * the same names hide these fields.
         */
        String userName = context.getSharedPreferences(
                "MeriProfile", Context.MODE_PRIVATE).getString("u_name", "");
        String userImage = context.getSharedPreferences(
                "MeriProfile", Context.MODE_PRIVATE).getString("u_image", "");

        /**
         * Returns the response body on HTTP 200, "Error occurred! Http Status Code: N" for any
         * other status, or the exception's toString() if the request fails.
         */
        private String postNotification(String adId, String adOwnerEmail, String adImage, String userImage,
                                        String userName, String message, String chatId, String type) {
            String url = "https://www.listing-portal.example/ejabberd_chat/send_notification_v35.php";
            String finalResult;
            HttpClient hclient = new DefaultHttpClient();
            HttpPost hpost = new HttpPost(url);
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long num) {
                            }
                        });
                try {
                    entity.addPart("AdId", new StringBody(adId));
                    entity.addPart("AdImage", new StringBody(adImage));
                    entity.addPart("user_email", new StringBody(
                            adOwnerEmail));
                    entity.addPart("user_Image", new StringBody(userImage));
                    // Only the display name is encoded as UTF-8. The other parts use StringBody's
                    // default charset.
                    entity.addPart("UserDisplayName", new StringBody(userName, Charset.forName("UTF-8")));
                    entity.addPart("message", new StringBody(StringEscapeUtils.escapeJava(message)));
                    entity.addPart("user1", new StringBody(chatId));
                    entity.addPart("type_buyer_seller", new StringBody(type));
                    // A log line only: it writes the fields as a query string, but the actual
                    // request is the multipart POST.
                    com.almelio.logger.Log.i("checkurl",  "https://www.listing-portal.example/ejabberd_chat/send_notification_v35.php?AdId=" + adId +
                                    "&AdImage=" + adImage + "&user_email=" + adOwnerEmail +
                                    "&user_Image=" + userImage + "&UserDisplayName=" + userName
                                    + "&message=" + message + "&user1="
                                    + chatId + "&type_buyer_seller=" +  type);
                } catch (Exception e) {
                    // If building a part fails, the error is logged and the POST still goes out
                    // with the parts added up to that point.
                    com.almelio.logger.Log.e("MYADID", e.toString());
                }
                hpost.setEntity(entity);

                // Making server call
                HttpResponse httpResponse = hclient.execute(hpost);
                HttpEntity r_entity = httpResponse.getEntity();
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    finalResult = EntityUtils.toString(r_entity);
                } else {
                    finalResult = "Error occurred! Http Status Code: "
                            + statusCode;
                }
            } catch (Exception e) {
                finalResult = e.toString();
            } finally {
                // Each call makes its own client and shuts it down here, whether the request
                // succeeded or failed.
                hclient.getConnectionManager().shutdown();
            }
            return finalResult;
        }

        @Override
        protected String doInBackground(String... params) {
            // Needs at least eight string parameters, in the order the caller passes them.
            return postNotification(params[0], params[1], params[2], params[3], params[4],
                    params[5], params[6], params[7]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Logs a user response for an ad on a background thread. The shown callers pass type "2" for a
     * call and "4" for a site visit.
     */
    private class RecordResponseTask extends AsyncTask<String, Void, String> {

        /**
         * Builds a multipart POST with the email, ad id, type and the last known coordinates. The
         * return values follow the same rules as postNotification.
         */
        private String postResponse(String ad_id, String email, String type) {
            HttpClient hclient = new DefaultHttpClient();
            String url = "https://www.listing-portal.example/response_live.php";
            HttpPost hpost = new HttpPost(url);
            String finalResult;

            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long num) {
                            }
                        });
                entity.addPart("email", new StringBody(email));
                entity.addPart("ad_id", new StringBody(ad_id));
                entity.addPart("type", new StringBody(type));
                // These fields were just set by onPreExecute and are empty strings when no
                // location is stored.
                entity.addPart("lat", new StringBody(latitude));
                entity.addPart("long", new StringBody(longitude));
                entity.addPart("sym", new StringBody("new"));
                hpost.setEntity(entity);

                // Making server call
                HttpResponse httpResponse = hclient.execute(hpost);
                HttpEntity r_entity = httpResponse.getEntity();
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    finalResult = EntityUtils.toString(r_entity);
                } else {
                    finalResult = "Error occurred! Http Status Code: "
                            + statusCode;
                }
            } catch (Exception e) {
                finalResult = e.toString();
            } finally {
                hclient.getConnectionManager().shutdown();
            }
            return finalResult;
        }

        @Override
        protected String doInBackground(String... params) {
            // Parameter order: ad id, email, response type.
            return postResponse(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so the static
            // coordinates are set before postResponse reads them. Missing keys give "".
            latitude = context.getSharedPreferences(
                    "CatSharedValue", Context.MODE_PRIVATE)
                    .getString("Latitude", "");
            longitude = context.getSharedPreferences(
                    "CatSharedValue", Context.MODE_PRIVATE)
                    .getString("Longitude", "");

            super.onPreExecute();
        }

    }

}
