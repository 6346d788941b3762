/*
 * Shows a RecyclerView of preset chat replies for one ad. Tapping a row sends that text as an XMPP
 * message through the connection held by a bound service, then fires HTTP requests that post a
 * notification and update the last activity. The constructor reads the stored location and starts
 * loadDeals, whose callback calls checkAdEmail once per fetched ad id; each deal that passes the
 * filter there is appended to dealAds and selectedAds. When a reply is sent from outside the chat
 * screen, sendChat may open showDealsDialog, which binds up to four of those deals through
 * showDealRow and posts the chosen ones through sendDealOffers. The dialog widget fields and the
 * deal lists are shared state: showDealsDialog must assign the widgets before showDealRow reads
 * them, and the deal lists fill only as network callbacks arrive.
 */
package com.almelio;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.almelio.Chat.Chat;
import com.almelio.Chat.ChatMessage;
import com.almelio.Chat.LocalBinder;
import com.almelio.Chat.MyService;
import com.almelio.Chat.XmppManager;
import com.almelio.POJO.Hads;
import com.almelio.POJO.Responses;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class ChatDealsAdapter extends RecyclerView.Adapter {
    /**
     * Static, so shared by every adapter instance. connectXmpp sets it true before attempting a
     * connection and false once the attempt ends, but leaves it untouched when the connection was
     * already up.
     */
    public static boolean connecting;
    /**
     * connectXmpp reads this before posting to the main thread after some connection failures;
     * nothing in this class changes it from true.
     */
    public static boolean showErrors = true;
    /**
     * Set true by connectXmpp after connect and receipt setup succeed; nothing in this class sets
     * it back to false.
     */
    public static boolean connected;
    /**
     * The callbacks only record or clear the service reference and the bound flag, so getService
     * returns null until onServiceConnected has run.
     */
    private final ServiceConnection serviceConnection;
    /**
     * Set by the constructor from the "IsSpecificUserAdOnline" preference (default "0") and
     * re-read into the field in sendChat, so the initializer value is replaced before any use
     * here.
     */
    public String adOnlineStatus = "offline";
    /**
     * "true" when the adapter was created with source "chat", else "false"; UpdateActivityTask
     * sends it as the IsOnline part.
     */
    public String chatMode = "true";
    /**
     * Created by a row tap just before sendChat. sendChat dismisses it on every path except an
     * empty message, so it expects this to be set.
     */
    public ProgressDialog progressDialog;
    /**
     * One row per entry: getItemCount returns its size, and the tapped entry is the text that gets
     * sent.
     */
    ArrayList<String> labels;
    Context context;
    AppUtils dateHelper;
    ConnectivityChecker connectivityChecker;
    String userImageUrl;
    String adImageUrl;
    String chatUserName;
    String chatUserImage;
    String userEmail;

    String longitude;
    String senderChatId;
    String peerChatId;
    String adId;
    String source;
    /**
     * Label of the dialog's send button; each checkbox click rewrites it from the current size of
     * selectedAds.
     */
    TextView sendDealButton;
    AlertDialog dealDialog;
    /**
     * Every showDealsDialog call reassigns these slot widgets, and the ones below, from its newly
     * inflated layout, so showDealRow always uses the dialog built last.
     */
    RelativeLayout prod01Layout, prod02Layout, prod03Layout, prod04Layout;
    ImageView adImage0, adImage1, adImage2, adImage3;
    TextView price0, price1, price2, price3;
    TextView title0, title1, title2, title3;
    CheckBox selectBox0, selectBox1, selectBox2, selectBox3;
    /**
     * Supplies a number from 0 to 999 that is passed as a string into each new ChatMessage.
     */
    private Random random;
    private MyService service;
    /**
     * The constructor replaces this with the caller's list itself, not a copy, so later changes
     * the caller makes to that list affect the filter in checkAdEmail.
     */
    private ArrayList<String> excludedAdIds = new ArrayList<>();
    /**
     * chatDeals holds the deals from the latest loadDeals response, dealAds the subset accepted by
     * checkAdEmail, and emailAds the documents of the latest email lookup. The two response fields
     * keep the raw lists last returned.
     */
    private List<Responses> dealAds = new ArrayList<>(), chatDeals = new ArrayList<>(), emailAds = new ArrayList<>(), dealResponses, emailResponses;
    /**
     * Each loadDeals response appends to this list and nothing here clears it; index i is passed
     * to checkAdEmail as the position into chatDeals.
     */
    public ArrayList<String> adIds = new ArrayList<>();
    /**
     * Deals the user currently has ticked in the deals dialog; the send button joins their emails,
     * ids and images.
     */
    private List<Responses> selectedAds = new ArrayList<>();
    SharedPreferences prefs;
    private String buyerSellerType;
    private String latitude;

    /**
     * Mirrors whether service is set; only the connection callbacks write it.
     */
    private boolean serviceBound;

    /**
     * Stores the chat context, builds the service connection, reads location and flags from
     * preferences, then starts the asynchronous deal lookup. The constructor returns before any
     * deal arrives, so dealAds is empty at first and sendChat offers the dialog only once it finds
     * deals. The ad title is written to "Ad_title" after the lookup is enqueued; sendChat later
     * compares it with "nothing".
     */
    public ChatDealsAdapter(Context context, ArrayList<String> labels,
                            String adImageUrl, String userImageUrl,
                            String chatUserName, String chatUserImage,
                            String userEmail, String adId,
                            String senderChatId, String peerChatId,
                            String source, String adTitle, ArrayList<String> adExcludedIds, String buyerSellerType) {
        this.labels = labels;
        this.context = context;
        this.userImageUrl = userImageUrl;
        this.adImageUrl = adImageUrl;
        this.chatUserName = chatUserName;
        this.chatUserImage = chatUserImage;
        this.userEmail = userEmail;
        this.senderChatId = senderChatId;
        this.peerChatId = peerChatId;
        this.adId = adId;
        this.source = source;
        this.buyerSellerType = buyerSellerType;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast requires the binder to be the LocalBinder the service returns in the
                // same process; any other binder type throws ClassCastException.
                LocalBinder myBinder = (LocalBinder) binder;
                service = (MyService) myBinder.getService();
                serviceBound = true;
                Log.d("tag", "onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                serviceBound = false;
                Log.d("tag", "onServiceDisconnected");
            }
        };

        connectivityChecker = new ConnectivityChecker();
        dateHelper = new AppUtils();
        // Both coordinates default to an empty string when not stored and go into the deals query
        // as they are.
        latitude = context.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("Latitude", "");
        longitude = context.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("Longitude", "");

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        random = new Random();
        adOnlineStatus = prefs.getString("IsSpecificUserAdOnline", "0");
        // source must be non-null here, since equals is called on it; only the exact value "chat"
        // gives chat mode.
        chatMode = (source.equals("chat")) ? "true" : "false";
        excludedAdIds = adExcludedIds;
        // Only enqueues the request; chatDeals, adIds and dealAds fill in later on Retrofit's
        // callback.
        loadDeals(adId);
        // commit writes synchronously on the calling thread, so the value is in place before any
        // later sendChat reads it.
        prefs.edit().putString("Ad_title", adTitle).commit();
    }

    /**
     * Looks up one deal's ad by id and, when a body comes back, decides whether
     * chatDeals[position] joins the offered deals. Callbacks for different ids can return in any
     * order, so dealAds ends up in arrival order rather than chatDeals order. For example, if the
     * lookup for position 2 answers before the one for position 0, the deal at 2 is listed first.
     */
    private void checkAdEmail(final String adId, final int position) {
        // One-element arrays give the anonymous callback somewhere to write, since it can only
        // capture final locals.
        final String[] emails = new String[1];
        final String[] titles = new String[1];

        ApiClient.getClient().create(ApiService.class)
                .getAds("get_ad_email.php?ad_id=" + adId)
                .enqueue(new Callback<Hads>() {
                    @Override
                    public void onResponse(Call<Hads> call, Response<Hads> response) {
                        Hads adDeltas = response.body();
                        // Retrofit yields a null body for an unsuccessful response; the deal is
                        // then neither kept nor rejected, only absent from dealAds.
                        if (adDeltas == null) return;
                        Responses responses = adDeltas.getResponse();

                        emailResponses = responses.getDocs();
                        // Cleared on every response, so it holds only the documents of the most
                        // recent lookup to arrive.
                        emailAds.clear();

                        Responses emailResInfo;
                        for (int i = 0; i < emailResponses.size(); i++) {
                            emailResInfo = emailResponses.get(i);
                            emailAds.add(emailResInfo);
                        }
                        // The email and title come from chatDeals[position], the deal looked up
                        // here. The email fetched into emailAds plays no part in the check below.
                        emails[0] = chatDeals.get(position).getUser_email();
                        titles[0] = chatDeals.get(position).getAd_title();

                        // A deal is kept only if all three hold: it is not the ad being chatted
                        // about, its email differs from the stored "EmailTable"
                        // email, and its id is not in excludedAdIds.
                        if ((!adId.equals(ChatDealsAdapter.this.adId)) && (!context.getSharedPreferences("EmailTable", 0).getString("email", "").equals(emails[0])) && (!excludedAdIds.contains(adId))) {
                            // Both lists receive the same element in the same order.
                            // showDealsDialog resets selectedAds from dealAds before rendering.
                            selectedAds.add(chatDeals.get(position));
                            dealAds.add(chatDeals.get(position));
                        }
                    }

                    @Override
                    public void onFailure(Call<Hads> call, Throwable t) {
                        // On a network or parse failure the deal stays out of dealAds, as with a
                        // null body.
                        call.cancel();
                    }
                });
    }


    /**
     * Posts the chosen offers with a GET whose query carries the sender, the message and the
     * comma-joined receivers, ids and images built in showDealsDialog. The values are joined into
     * the query string without encoding. When a body comes back, the dialog is dismissed.
     */
    private void sendDealOffers(String message, String myEmail, String emails, String adIds, String adImages) {
        ApiClient.getClient().create(ApiService.class)
                .getAds("ejabberd_chat/chat_deal_offers_v33.php?sender=" + myEmail + "&receiver=" + emails + "&id=" + adIds + "&message=" + message + "&ad_img=" + adImages)
                .enqueue(new Callback<Hads>() {
                    @Override
                    public void onResponse(Call<Hads> call, Response<Hads> response) {
                        Hads adDeltas = response.body();
                        // A null body skips the dismiss, but the send button has already dismissed
                        // the dialog itself.
                        if (adDeltas == null) return;
                        Responses responses = adDeltas.getResponse();
                        dealDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Hads> call, Throwable t) {
                        call.cancel();
                    }
                });
    }

    /**
     * Fetches deals near the stored coordinates for this ad and hands each one to checkAdEmail for
     * filtering. For three documents with ids "a", "b", "c" and an empty adIds, chatDeals becomes
     * [a, b, c], adIds becomes [a, b, c], and the calls are checkAdEmail("a", 0), ("b", 1) and
     * ("c", 2).
     */
    private void loadDeals(final String adId) {

        ApiClient.getClient().create(ApiService.class)
                .getAds("chat_deals.php?latitude=" + latitude + "&longitude=" + longitude + "&ad_id=" + adId)
                .enqueue(new Callback<Hads>() {

                    @Override
                    public void onResponse(Call<Hads> call, Response<Hads> response) {
                        Hads adDeltas = response.body();
                        // A null body leaves chatDeals, adIds and dealAds as they were.
                        if (adDeltas == null) return;
                        Responses responses = adDeltas.getResponse();

                        dealResponses = responses.getDocs();
                        // chatDeals is rebuilt from scratch on each response while adIds keeps
                        // growing, and checkAdEmail indexes chatDeals by the position it receives.
                        chatDeals.clear();
                        Responses dealResInfo;

                        for (int i = 0; i < dealResponses.size(); i++) {
                            dealResInfo = dealResponses.get(i);
                            chatDeals.add(dealResInfo);
                            if (chatDeals.size() > 0) {
                                adIds.add(chatDeals.get(i).getAd_id());
                            }
                        }
                        // One email lookup per id. Each runs asynchronously, so this loop finishes
                        // before any of them answers.
                        for (int i = 0; i < adIds.size(); i++) {
                            checkAdEmail(adIds.get(i), i);
                        }
                    }

                    @Override
                    public void onFailure(Call<Hads> call, Throwable t) {
                        // A failed request leaves the deal lists unchanged, and no dialog will be
                        // offered from it.
                        call.cancel();
                    }
                });
    }


    /**
     * sendChat dereferences the result without a check, so an unbound service ends as a
     * NullPointerException caught in its catch block.
     */
    public MyService getService() {
        return service;
    }

    public ChatViewHolder createRowHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent still
        // supplies layout parameters.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_list_row, parent, false);
        ChatViewHolder chatViewHolder = new ChatViewHolder(v);
        return chatViewHolder;
    }

    /**
     * Fills dialog slot position (0 to 3) from dealAds[position]; any other position does nothing.
     * Each slot shows its layout, strips punctuation from the price, picks a currency symbol and
     * format, shows the title and loads a thumbnail. It also attaches a checkbox listener that
     * keeps selectedAds and the send button label in step. The slot widgets must come from the
     * current showDealsDialog call, its only caller.
     */
    void showDealRow(final int position) {
        String numberOnly, formattedPrice;
        if (position == 0) {
            prod01Layout.setVisibility(View.VISIBLE);
            // Strips punctuation other than '.', including ',', before parsing. For example,
            // "1,250.50" becomes "1250.50". A price made only of punctuation leaves an empty
            // string, and parseDouble then throws.
            numberOnly = dealAds.get(position).getAd_price().replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "");

            // Hides a literal "0" price before the currency branches. A currency that matches none
            // of the four branches therefore still hides a zero price but leaves any other price
            // as the layout shows it.
            if (dealAds.get(position).getAd_price().equals("0"))
                price0.setVisibility(View.GONE);
            if (dealAds.get(position).getAd_currency().equals("INR")) {

                if (dealAds.get(position).getAd_price().equals("0"))
                    price0.setVisibility(View.GONE);
                else
                    price0.setVisibility(View.VISIBLE);

                // DecimalFormat uses a pattern's last grouping interval, so "#,##,###" groups by
                // three, and it keeps no fraction digits, rounding half-even. For example,
                // "1250.50" parses to 1250.5 and is shown as "1,250"; "1234567" is shown as
                // "1,234,567".
                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                // Html.fromHtml turns the numeric character entity into the single symbol that
                // prefixes the formatted price.
                price0.setText(String.valueOf(Html.fromHtml("&#8377;")) + formattedPrice);
            } else if (dealAds.get(position).getAd_currency().equals("USD")) {
                if (!dealAds.get(position).getAd_price().equals("0"))
                    price0.setVisibility(View.VISIBLE);
                else
                    price0.setVisibility(View.GONE);

                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                com.almelio.logger.Log.e("USD", formattedPrice);
                price0.setText(String.valueOf(Html.fromHtml("&#36;")) + formattedPrice);
            } else if (dealAds.get(position).getAd_currency().equals("usd")) {
                if (!dealAds.get(position).getAd_price().equals("0"))
                    price0.setVisibility(View.VISIBLE);
                else
                    price0.setVisibility(View.GONE);

                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                price0.setText(String.valueOf(Html.fromHtml("&#36;")) + formattedPrice);
            } else if (dealAds.get(position).getAd_currency().equals("EUR")) {
                if (dealAds.get(position).getAd_price().equals("0"))
                    price0.setVisibility(View.GONE);
                else
                    price0.setVisibility(View.VISIBLE);

                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                price0.setText(String.valueOf(Html.fromHtml("&#128;")) + formattedPrice);
            }
            // An empty title leaves the title view as the layout defines it; only a non-empty
            // title is shown.
            if (!dealAds.get(position).getAd_title().isEmpty()) {
                title0.setVisibility(View.VISIBLE);
                title0.setText(dealAds.get(position).getAd_title());
            }
            // Only the first comma-separated image name is used, and every dot is replaced, not
            // just the extension's. "a.jpg,b.jpg" gives "a_m.jpg", while "x.y.jpg" would give
            // "x_m.y_m.jpg".
            String imageForThumb = dealAds.get(position).getImg_name().split(",")[0];

            String thumb_url = imageForThumb.replace(".", "_m.");
            // The placeholder shows while loading, and the same drawable replaces the image if
            // loading fails.
            Glide.with(context)
                    .load("https://www.almelio.com/images/" + thumb_url)
                    .placeholder(R.drawable.nlogo)
                    .error(R.drawable.nlogo)
                    .into(adImage0);
            // The checkbox has already toggled when onClick runs, so isChecked reports the new
            // state. With three ticked deals the label reads "Contact 3 sellers"; unticking two
            // leaves one, and the label reads "Contact this seller".
            selectBox0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectBox0.isChecked()) {
                        selectedAds.add(dealAds.get(position));
                        if (selectedAds.size() == 1)
                            sendDealButton.setText("Contact this seller");
                        else if (selectedAds.size() == 0)
                            sendDealButton.setText("Ignore ");
                        else
                            sendDealButton.setText("Contact " + selectedAds.size() + " sellers");
                    } else {
                        // remove relies on Responses equality and drops only the first matching
                        // entry.
                        selectedAds.remove(dealAds.get(position));
                        if (selectedAds.size() == 1)
                            sendDealButton.setText("Contact this seller");
                        else if (selectedAds.size() == 0)
                            sendDealButton.setText("Ignore ");
                        else
                            sendDealButton.setText("Contact " + selectedAds.size() + " sellers");
                    }

                }
            });
        } else if (position == 1) {
            // Slot 1 repeats the slot 0 steps on the second set of widgets.
            prod02Layout.setVisibility(View.VISIBLE);
            numberOnly = dealAds.get(position).getAd_price().replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "");
            if (dealAds.get(position).getAd_price().equals("0"))
                price1.setVisibility(View.GONE);
            if (dealAds.get(position).getAd_currency().equals("INR")) {

                if (dealAds.get(position).getAd_price().equals("0"))
                    price1.setVisibility(View.GONE);
                else
                    price1.setVisibility(View.VISIBLE);

                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                price1.setText(String.valueOf(Html.fromHtml("&#8377;")) + formattedPrice);
            } else if (dealAds.get(position).getAd_currency().equals("USD")) {
                if (!dealAds.get(position).getAd_price().equals("0"))
                    price1.setVisibility(View.VISIBLE);
                else
                    price1.setVisibility(View.GONE);

                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                com.almelio.logger.Log.e("USD", formattedPrice);
                price1.setText(String.valueOf(Html.fromHtml("&#36;")) + formattedPrice);
            } else if (dealAds.get(position).getAd_currency().equals("usd")) {
                if (!dealAds.get(position).getAd_price().equals("0"))
                    price1.setVisibility(View.VISIBLE);
                else
                    price1.setVisibility(View.GONE);

                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                price1.setText(String.valueOf(Html.fromHtml("&#36;")) + formattedPrice);
            } else if (dealAds.get(position).getAd_currency().equals("EUR")) {
                if (dealAds.get(position).getAd_price().equals("0"))
                    price1.setVisibility(View.GONE);
                else
                    price1.setVisibility(View.VISIBLE);

                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                price1.setText(String.valueOf(Html.fromHtml("&#128;")) + formattedPrice);
            }
            if (!dealAds.get(position).getAd_title().isEmpty()) {
                title1.setVisibility(View.VISIBLE);
                title1.setText(dealAds.get(position).getAd_title());
            }
            String imageForThumb = dealAds.get(position).getImg_name().split(",")[0];

            String thumb_url = imageForThumb.replace(".", "_m.");
            Glide.with(context)
                    .load("https://www.almelio.com/images/" + thumb_url)
                    .placeholder(R.drawable.nlogo)
                    .error(R.drawable.nlogo)
                    .into(adImage1);
            selectBox1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectBox1.isChecked()) {
                        selectedAds.add(dealAds.get(position));
                        if (selectedAds.size() == 1)
                            sendDealButton.setText("Contact this seller");
                        else if (selectedAds.size() == 0)
                            sendDealButton.setText("Ignore ");
                        else
                            sendDealButton.setText("Contact " + selectedAds.size() + " sellers");
                    } else {
                        selectedAds.remove(dealAds.get(position));
                        if (selectedAds.size() == 1)
                            sendDealButton.setText("Contact this seller");
                        else if (selectedAds.size() == 0)
                            sendDealButton.setText("Ignore ");
                        else
                            sendDealButton.setText("Contact " + selectedAds.size() + " sellers");
                    }

                }
            });
        } else if (position == 2) {
            // Slot 2 repeats the slot 0 steps on the third set of widgets.
            prod03Layout.setVisibility(View.VISIBLE);
            numberOnly = dealAds.get(position).getAd_price().replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "");

            if (dealAds.get(position).getAd_price().equals("0"))
                price2.setVisibility(View.GONE);
            if (dealAds.get(position).getAd_currency().equals("INR")) {

                if (dealAds.get(position).getAd_price().equals("0"))
                    price2.setVisibility(View.GONE);
                else
                    price2.setVisibility(View.VISIBLE);

                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                price2.setText(String.valueOf(Html.fromHtml("&#8377;")) + formattedPrice);
            } else if (dealAds.get(position).getAd_currency().equals("USD")) {
                if (!dealAds.get(position).getAd_price().equals("0"))
                    price2.setVisibility(View.VISIBLE);
                else
                    price2.setVisibility(View.GONE);

                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                com.almelio.logger.Log.e("USD", formattedPrice);
                price2.setText(String.valueOf(Html.fromHtml("&#36;")) + formattedPrice);
            } else if (dealAds.get(position).getAd_currency().equals("usd")) {
                if (!dealAds.get(position).getAd_price().equals("0"))
                    price2.setVisibility(View.VISIBLE);
                else
                    price2.setVisibility(View.GONE);

                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                price2.setText(String.valueOf(Html.fromHtml("&#36;")) + formattedPrice);
            } else if (dealAds.get(position).getAd_currency().equals("EUR")) {
                if (dealAds.get(position).getAd_price().equals("0"))
                    price2.setVisibility(View.GONE);
                else
                    price2.setVisibility(View.VISIBLE);

                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                price2.setText(String.valueOf(Html.fromHtml("&#128;")) + formattedPrice);
            }
            if (!dealAds.get(position).getAd_title().isEmpty()) {
                title2.setVisibility(View.VISIBLE);
                title2.setText(dealAds.get(position).getAd_title());
            }
            String imageForThumb = dealAds.get(position).getImg_name().split(",")[0];

            String thumb_url = imageForThumb.replace(".", "_m.");
            Glide.with(context)
                    .load("https://www.almelio.com/images/" + thumb_url)
                    .placeholder(R.drawable.nlogo)
                    .error(R.drawable.nlogo)
                    .into(adImage2);
            selectBox2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectBox2.isChecked()) {
                        selectedAds.add(dealAds.get(position));
                        if (selectedAds.size() == 1)
                            sendDealButton.setText("Contact this seller");
                        else if (selectedAds.size() == 0)
                            sendDealButton.setText("Ignore ");
                        else
                            sendDealButton.setText("Contact " + selectedAds.size() + " sellers");
                    } else {
                        selectedAds.remove(dealAds.get(position));
                        if (selectedAds.size() == 1)
                            sendDealButton.setText("Contact this seller");
                        else if (selectedAds.size() == 0)
                            sendDealButton.setText("Ignore ");
                        else
                            sendDealButton.setText("Contact " + selectedAds.size() + " sellers");
                    }

                }
            });
        } else if (position == 3) {
            // Slot 3 repeats the slot 0 steps on the fourth set of widgets, except that its
            // thumbnail is loaded with Picasso.
            prod04Layout.setVisibility(View.VISIBLE);
            numberOnly = dealAds.get(position).getAd_price().replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "");

            if (dealAds.get(position).getAd_price().equals("0"))
                price3.setVisibility(View.GONE);
            if (dealAds.get(position).getAd_currency().equals("INR")) {

                if (dealAds.get(position).getAd_price().equals("0"))
                    price3.setVisibility(View.GONE);
                else
                    price3.setVisibility(View.VISIBLE);

                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                price3.setText(String.valueOf(Html.fromHtml("&#8377;")) + formattedPrice);
            } else if (dealAds.get(position).getAd_currency().equals("USD")) {
                if (!dealAds.get(position).getAd_price().equals("0"))
                    price3.setVisibility(View.VISIBLE);
                else
                    price3.setVisibility(View.GONE);

                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                com.almelio.logger.Log.e("USD", formattedPrice);
                price3.setText(String.valueOf(Html.fromHtml("&#36;")) + formattedPrice);
            } else if (dealAds.get(position).getAd_currency().equals("usd")) {
                if (!dealAds.get(position).getAd_price().equals("0"))
                    price3.setVisibility(View.VISIBLE);
                else
                    price3.setVisibility(View.GONE);

                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                price3.setText(String.valueOf(Html.fromHtml("&#36;")) + formattedPrice);
            } else if (dealAds.get(position).getAd_currency().equals("EUR")) {
                if (dealAds.get(position).getAd_price().equals("0"))
                    price3.setVisibility(View.GONE);
                else
                    price3.setVisibility(View.VISIBLE);

                formattedPrice = new DecimalFormat("#,##,###").format(Double.parseDouble(numberOnly));
                price3.setText(String.valueOf(Html.fromHtml("&#128;")) + formattedPrice);
            }
            if (!dealAds.get(position).getAd_title().isEmpty()) {
                title3.setVisibility(View.VISIBLE);
                title3.setText(dealAds.get(position).getAd_title());
            }
            String imageForThumb = dealAds.get(position).getImg_name().split(",")[0];
            String thumb_url = imageForThumb.replace(".", "_m.");

            // Picasso's shared instance loads the same form of thumbnail URL, with the same
            // placeholder and error drawable as the Glide slots.
            Picasso.get().load("https://www.almelio.com/images/" + thumb_url).placeholder(R.drawable.nlogo).error(R.drawable.nlogo).into(adImage3);
            selectBox3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectBox3.isChecked()) {
                        selectedAds.add(dealAds.get(position));
                        if (selectedAds.size() == 1)
                            sendDealButton.setText("Contact this seller");
                        else if (selectedAds.size() == 0)
                            sendDealButton.setText("Ignore ");
                        else
                            sendDealButton.setText("Contact " + selectedAds.size() + " sellers");
                    } else {
                        selectedAds.remove(dealAds.get(position));
                        if (selectedAds.size() == 1)
                            sendDealButton.setText("Contact this seller");
                        else if (selectedAds.size() == 0)
                            sendDealButton.setText("Ignore ");
                        else
                            sendDealButton.setText("Contact " + selectedAds.size() + " sellers");
                    }

                }
            });
        }

    }

    /**
     * Shows the label and wires the row tap. Offline users get a toast. Users whose stored
     * "u_name" flag is not exactly "not null" are sent to profile editing. Everyone else gets a
     * progress dialog followed by sendChat with this row's label.
     */
    public void bindRowHolder(ChatViewHolder chatViewHolder, final int position) {
        chatViewHolder.textChat.setText(labels.get(position));

        chatViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check runs at tap time, not when the row is bound.
                if (connectivityChecker.isOnline(context)) {
                    if (prefs.getString("u_name", "0").equals("not null")) {
                        // A new dialog is created per tap and stored in the field that sendChat
                        // later dismisses.
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("Please wait..");
                        progressDialog.show();
                        sendChat(labels.get(position));
                    } else {
                        Toast.makeText(context, "Please complete your profile first", Toast.LENGTH_SHORT).show();
                        // The extras carry the current chat's user, images and ad, so the profile
                        // screen gets the same context this adapter was given.
                        Intent profilePage = new Intent(context, Profile_Edit_Page.class);
                        profilePage.putExtra("userName", "null");
                        profilePage.putExtra("user_Image", userImageUrl);
                        profilePage.putExtra("chatuserName", chatUserName);
                        profilePage.putExtra("userImage", chatUserImage);
                        profilePage.putExtra("userEmail", userEmail);
                        profilePage.putExtra("AdImage", adImageUrl);
                        profilePage.putExtra("AdId", adId);
                        profilePage.putExtra("secretid", "3");
                        context.startActivity(profilePage);
                    }

                } else
                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Passes the text to SendNotificationTask as its parameter.
     * An empty message does nothing, and its progress dialog stays open.
     */
    public void sendChat(final String chatMessage) {
        // Requires an authenticated static XMPP connection; otherwise it reports the state, closes
        // the dialog, disconnects and starts connectXmpp in the background. With a connection, it
        // builds the message and sends it through the bound service. It then either updates the
        // open chat screen or offers the deals dialog, and in both cases starts the activity
        // update.
        try {
            if (XmppManager.connection.isAuthenticated()) {
                if (!chatMessage.equalsIgnoreCase("")) {
                    // The random number from 0 to 999 is the fourth constructor argument; setMsgID
                    // is called on the new message before its body and times are set.
                    final ChatMessage chat = new ChatMessage(senderChatId, peerChatId, chatMessage, "" + random.nextInt(1000), true);
                    chat.setMsgID();
                    chat.body = chatMessage;
                    // The stored time zone string must contain a space with the zone after it.
                    // Otherwise date_time[1] throws, and the catch below closes the progress
                    // dialog and tells the user.
                    String date_time[] = dateHelper.getStoredTimeZone(context).split(" ");
                    // The part after the first space names the zone, and the date, time and
                    // message time are all computed in it.
                    chat.Date = dateHelper.getDateInZone(date_time[1]);
                    chat.Time = dateHelper.getTimeInZone(date_time[1]);
                    chat.msg_datetime = dateHelper.getTimeInZone(date_time[1]);
                    // From the chat screen, the message is added to that screen's list before it
                    // is sent, so it appears even if the send then throws.
                    if (source.equals("chat")) {
                        progressDialog.dismiss();
                        // the open chat screen's list is reached through its static fields
                        Chat.chatAdapter.addMessage(chat);
                        Chat.chatAdapter.notifyDataSetChanged();
                        Chat.messageList.scrollToPosition(Chat.chatAdapter.getItemCount() - 1);

                        // A null service or a send failure throws into the catch below, after the
                        // message has already been shown on the chat screen.
                        getService().xmppConnection.sendMessage(chat);

                        // Re-read so the field reflects the current preference at send time.
                        adOnlineStatus = prefs.getString("IsSpecificUserAdOnline", "0");
                        new SendNotificationTask().execute(chatMessage);
                    } else {
                        // Outside the chat screen the message is sent first, so the progress
                        // dialog closes and the toast shows only if the send did not throw.
                        getService().xmppConnection.sendMessage(chat);
                        new SendNotificationTask().execute(chatMessage);
                        progressDialog.dismiss();
                        Toast.makeText(context, "Chat Sent Successfully", Toast.LENGTH_SHORT).show();

                        if(!prefs.getString("Ad_title", " ").equals("nothing")){
                            // Both halves must hold to suppress the dialog, and the deals dialog
                            // writes both together. AskAgain is shared by all ads, while the
                            // second key is per ad. After opting out on ad "42", "Ad_id_ask42"
                            // holds "42", but for ad "7" the key "Ad_id_ask7" falls back to " ",
                            // so the dialog can still show there.
                            if (!(prefs.getString("AskAgain", " ").equals("No") &&prefs.getString("Ad_id_ask" + adId, " ").equals(adId))) {
                                // Stays empty until at least one checkAdEmail callback has
                                // accepted a deal, so a reply sent soon after construction may
                                // find nothing to offer.
                                if (dealAds.size() != 0) {
                                    showDealsDialog();

                                }
                            }
                        }

                    }
                    // Runs for both sources after the message is sent, with this ad's id and the
                    // stored "user2" value as the peer.
                    new UpdateActivityTask().execute(adId, prefs.getString("user2", "0"));
                }
            } else {
                Toast.makeText(context, "Connection is not yet being established. Please wait.", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                // Disconnects first so connectXmpp does not take its early return on a connection
                // that is still up but not authenticated.
                XmppManager.connection.disconnect();
                connectXmpp("onCreate");
            }
        } catch (Exception ee) {
            // Any exception in the steps above, including a failed split, a null service or a send
            // error, ends here with the dialog closed and a generic toast.
            progressDialog.dismiss();
            Toast.makeText(context, "Something went wrong,Please try again...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the dialog with four fixed slots. It resets selectedAds to the first four entries of
     * dealAds and renders those rows, all preselected.
     */
    public void showDealsDialog() {
        // Inflated with a null root because the dialog builder hosts the view.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ll = inflater.inflate(R.layout.chat_deals, null);
        final ImageView close_Btn = (ImageView) ll.findViewById(R.id.close_btn);

        sendDealButton = (TextView) ll.findViewById(R.id.senddealmsg);
        TextView notAgain = (TextView) ll.findViewById(R.id.notagain);

        // Every widget field is reassigned from this inflation before showDealRow runs, so the
        // rows bind to this dialog.
        selectBox0 = (CheckBox) ll.findViewById(R.id.checkSelect0);
        price0 = (TextView) ll.findViewById(R.id.price0);
        title0 = (TextView) ll.findViewById(R.id.title0);
        adImage0 = (ImageView) ll.findViewById(R.id.ad_image);
        prod01Layout = (RelativeLayout) ll.findViewById(R.id.prod_01);

        selectBox1 = (CheckBox) ll.findViewById(R.id.checkSelect1);
        price1 = (TextView) ll.findViewById(R.id.price1);
        title1 = (TextView) ll.findViewById(R.id.title1);
        adImage1 = (ImageView) ll.findViewById(R.id.ad_image1);
        prod02Layout = (RelativeLayout) ll.findViewById(R.id.prod_02);

        selectBox2 = (CheckBox) ll.findViewById(R.id.checkSelect2);
        price2 = (TextView) ll.findViewById(R.id.price2);
        title2 = (TextView) ll.findViewById(R.id.title2);
        adImage2 = (ImageView) ll.findViewById(R.id.ad_image2);
        prod03Layout = (RelativeLayout) ll.findViewById(R.id.prod_03);

        selectBox3 = (CheckBox) ll.findViewById(R.id.checkSelect3);
        price3 = (TextView) ll.findViewById(R.id.price3);
        title3 = (TextView) ll.findViewById(R.id.title3);
        adImage3 = (ImageView) ll.findViewById(R.id.ad_image3);
        prod04Layout = (RelativeLayout) ll.findViewById(R.id.prod_04);

        selectedAds.clear();
        // addAll copies the subList view into selectedAds, so the selection does not change when
        // dealAds grows later. With six accepted deals, the first four are taken; with two, both
        // are.
        selectedAds.addAll(dealAds.subList(0, Math.min(4, dealAds.size())));
        sendDealButton.setText("Contact " + selectedAds.size() + " sellers");
        // Only as many slots as there are selected deals are filled; the remaining slots stay as
        // the layout defines them.
        for (int k = 0; k < selectedAds.size(); k++) {
            showDealRow(k);
        }

        // Joins the selected deals into three parallel comma-separated lists, sends them in one
        // request, then records the opt-out for this ad. With nothing selected, it only closes the
        // dialog.
        sendDealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedAds.size() > 0) {
                    String emails = "";
                    String adIds = "";
                    String adImages = "";
                    for (int k = 0; k < selectedAds.size(); k++) {
                        String input = selectedAds.get(k).getUser_email().replace("@", "_").replace(".", "-");

                        // The first item is added without a comma; for ids "5" and "9" the list
                        // becomes "5,9".
                        if (k == 0) {
                            emails += input;
                            adIds += selectedAds.get(k).getAd_id();
                            adImages += selectedAds.get(k).getImg_name().split(",")[0].replace(".", "_m.");
                        } else {
                            emails += "," + input;
                            adIds += "," + selectedAds.get(k).getAd_id();
                            adImages += "," + selectedAds.get(k).getImg_name().split(",")[0].replace(".", "_m.");
                        }
                    }
                    // The chat id is sent as the sender, and the fixed message goes into every
                    // selected offer.
                    sendDealOffers("Is it still available?", senderChatId, emails, adIds, adImages);
                    dealDialog.dismiss();
                    Toast.makeText(context, "Chat is sent successfully!", Toast.LENGTH_SHORT).show();
                    // Sending also writes both opt-out keys that sendChat checks, so this ad will
                    // not offer deals again.
                    prefs.edit().putString("AskAgain", "No").commit();
                    prefs.edit().putString("Ad_id_ask" + adId, adId).commit();
                } else if (selectedAds.size() == 0) {
                    dealDialog.dismiss();
                }


            }
        });

        builder.setView(ll);

        // The field must be set before any button can be tapped, since all three listeners dismiss
        // through it.
        dealDialog = builder.create();
        dealDialog.show();

        // Writes the same pair as a successful send, so this ad stops offering deals without any
        // offer being sent.
        notAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealDialog.dismiss();
                prefs.edit().putString("AskAgain", "No").commit();
                prefs.edit().putString("Ad_id_ask" + adId, adId).commit();
            }
        });

        // Closing writes no preferences, so the dialog can appear again on the next reply for this
        // ad.
        close_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealDialog.dismiss();
            }
        });

    }

    /**
     * Attempts the static XMPP connection on an AsyncTask and, on success, turns on automatic
     * delivery receipts. The result is false on every path and is not used; success is reported
     * only through the connected flag. methodName appears only in the log tag for a
     * SmackException.
     */
    public void connectXmpp(final String methodName) {
        AsyncTask<Void, Void, Boolean> connectionThread = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected synchronized Boolean doInBackground(Void... arg0) {
                try {
                    // An exception from this check is swallowed, and the method goes on to
                    // connect.
                    if (XmppManager.connection.isConnected()) {
                        return false;
                    }
                } catch (Exception e) {
                }
                connecting = true;
                if (showErrors) {
                    Handler mHandler1 = new Handler(Looper.getMainLooper());
                    mHandler1.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                try {
                    XmppManager.connection.connect();
                    // Get the delivery receipt manager
                    DeliveryReceiptManager dwm = DeliveryReceiptManager
                            .getInstanceFor(XmppManager.connection);
                    // Set to receive automatic receipts
                    dwm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                    // The listener is added on every successful connect and does nothing with
                    // receipts.
                    dwm.addReceiptReceivedListener(new ReceiptReceivedListener() {
                        @Override
                        public void onReceiptReceived(String fromJid, String toJid, String receiptId, Stanza packet) {

                        }
                    });
                    // Reached only when connect and receipt setup both return without throwing.
                    connected = true;
                } catch (NullPointerException e) {
                } catch (IOException e) {
                    if (showErrors) {
                        Handler mHandler1 = new Handler(Looper.getMainLooper());
                        mHandler1.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                } catch (SmackException e) {
                    // Posted regardless of showErrors, then logged with a tag built from
                    // methodName, for example "(onCreate)".
                    Handler mHandler2 = new Handler(Looper.getMainLooper());
                    mHandler2.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    Log.e("(" + methodName + ")", "SMACKException: " + e.getMessage());
                } catch (XMPPException e) {
                    if (showErrors) {
                        Handler mHandler1 = new Handler(Looper.getMainLooper());
                        mHandler1.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                } catch (Exception e) {

                }
                // Cleared on every path that got past the early return, including all caught
                // failures.
                connecting = false;
                return false;
            }
        };
        connectionThread.execute();
    }

    @Override
    public int getItemCount() {
        // One row per label; the deals never appear as rows.
        return labels.size();
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id.
        return i;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        // The cast holds because every holder comes from createRowHolder.
        bindRowHolder((ChatViewHolder) vh, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createRowHolder(viewGroup, type);
    }

    /**
     * Holds the label view and the tappable row layout, looked up once from the inflated row.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView textChat;
        RelativeLayout layout;


        public ChatViewHolder(View itemView) {
            super(itemView);
            this.textChat = (TextView) itemView.findViewById(R.id.text_chat);
            this.layout = (RelativeLayout) itemView.findViewById(R.id.layout);
        }

    }

    /**
     * Posts a multipart form with the ad id, the stored "ejabber_u_name", the peer and the chat
     * mode. params[0] is the ad id and params[1] the peer, as sendChat passes them. It returns the
     * body on status 200, an error text with the status otherwise, or the exception text;
     * onPostExecute ignores the result.
     */
    private class UpdateActivityTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... myemail) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.almelio.com/ejabberd_chat/update_last_activity.php");
            String response = null;
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long progress) {
                            }
                        });

                entity.addPart("AdId", new StringBody(myemail[0]));
                entity.addPart("u_name", new StringBody(prefs.getString("ejabber_u_name", "0")));
                entity.addPart("peer", new StringBody(myemail[1]));
                entity.addPart("IsOnline", new StringBody(chatMode));

                httpPost.setEntity(entity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity resEntity = httpResponse.getEntity();
                final int statusCode = httpResponse.getStatusLine()
                        .getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    response = EntityUtils.toString(resEntity);
                } else {
                    response = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (Exception e) {
                response = e.toString();
            } finally {
                // Shuts down the connection manager of this per-request client on every path.
                httpClient.getConnectionManager().shutdown();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Posts a multipart notification for the sent message. It carries the ad, the chat user's
     * email, the sender's name and image from the "MeriProfile" preferences, and the buyer or
     * seller type. Its result string is built the same way as UpdateActivityTask's and is likewise
     * ignored.
     */
    private class SendNotificationTask extends AsyncTask<String, String, String> {

        /**
         * Field initializers run when the task is created on the calling thread, so these
         * preferences are read there rather than in the background.
         */
        String u_name = context.getSharedPreferences("MeriProfile", 0).getString("u_name", "");
        String u_image = context.getSharedPreferences("MeriProfile", 0).getString("u_image", "");

        @Override
        protected String doInBackground(String... myemail) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www.almelio.com/ejabberd_chat/send_notification_v35.php");
            String response = null;
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long progress) {
                            }
                        });

                // If creating any part throws, the parts added before it are still posted, since
                // the request goes ahead after this catch.
                try {
                    entity.addPart("AdId", new StringBody(adId));
                    entity.addPart("AdImage", new StringBody(adImageUrl));
                    entity.addPart("user_email", new StringBody(userEmail));
                    entity.addPart("user_Image", new StringBody(u_image));
                    // Only the display name states a charset, UTF-8.
                    entity.addPart("UserDisplayName", new StringBody(u_name, Charset.forName("UTF-8")));
                    // escapeJava turns control and non-ASCII characters into Java escapes. A
                    // message of "Hi", a newline and "there" is sent as "Hi\nthere" with a literal
                    // backslash.
                    entity.addPart("message", new StringBody(StringEscapeUtils.escapeJava(myemail[0])));
                    entity.addPart("user1", new StringBody(senderChatId));
                    entity.addPart("type_buyer_seller", new StringBody(buyerSellerType));
                } catch (Exception e) {

                }

                httpPost.setEntity(entity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity resEntity = httpResponse.getEntity();
                final int statusCode = httpResponse.getStatusLine()
                        .getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    response = EntityUtils.toString(resEntity);
                } else {
                    response = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (Exception e) {
                response = e.toString();
            } finally {
                // Releases this request's connection manager whatever the outcome.
                httpClient.getConnectionManager().shutdown();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

}
