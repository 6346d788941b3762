/*
 * Shows a pager of ad detail pages, one fragment per ad record, and each page builds its whole
 * screen from an ad passed in its arguments. The adapter creates all fragments up front. Each
 * fragment's onCreateView looks up the views, fills in title, price, images, seller, location,
 * distance, description and hashtags, and wires the buttons; it then starts two asynchronous
 * loads, one for related ads and one for the seller's ad count. Visitors can chat, call, report
 * and favorite, while the ad's owner gets mark-sold, edit and delete, which post forms on
 * background tasks and then return to the owner's ad list. Chat messages go out over a shared
 * static XMPP connection and are followed by a notification post and a chat-status update.
 */
package com.almelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.almelio.Chat.ChatMessage;
import com.almelio.Chat.MyService;
import com.almelio.Chat.XmppManager;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;
import com.almelio.model.ApiResponse;
import com.almelio.POJO.Hads;
import com.almelio.POJO.Responses;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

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
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds a fixed list of prebuilt fragments; the constructor fills it once and nothing changes it
 * afterwards, so getItem and getCount only read it.
 */
public class DetailPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    List<android.support.v4.app.Fragment> fragments = new ArrayList<>();
    List<Responses> responses;
    int count;
    android.support.v4.app.FragmentManager fragmentManager;

    /**
     * Builds one DetailFragment for each of the first count records, in order. count must not
     * exceed responses.size() or get throws IndexOutOfBoundsException; a count of zero gives an
     * empty pager. Example: three records with count 2 give pages for records 0 and 1, and the
     * third record is not shown.
     */
    public DetailPagerAdapter(android.support.v4.app.FragmentManager fm, List<Responses> responses, int count) {
        super(fm);
        this.responses = responses;
        this.count = count;
        this.fragmentManager = fm;

        responses.size();
        for (int i = 0; i < count; i++) {
            fragments.add(DetailFragment.newInstance(responses.get(i)));
        }
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // Returns the instance built in the constructor rather than a new fragment, so position
        // must lie in 0..count-1.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Always equals the count passed to the constructor, since the list is filled only there.
        return fragments.size();
    }

    /**
     * One ad page. Its content comes from the "data" argument read in onCreateView; the other
     * fields hold views looked up there, chat state, and values that the click listeners read
     * later.
     */
    public static class DetailFragment extends android.support.v4.app.Fragment {
        /**
         * Whole-number distance from the user to the ad, set in onCreateView. Being static, it is
         * shared by every page, and the page built last overwrites it.
         */
        static int distanceKm;
        /**
         * Static list that every page resets to empty when it builds its view, so all pages share
         * one list.
         */
        public static ArrayList<String> adImageNames;
        /**
         * Header image name stored when a call or chat is redirected to profile editing; static,
         * so it holds the value from whichever page the user acted on last.
         */
        public static String pendingAdImage;
        /**
         * Device location strings read from the "CatSharedValue" preferences in onCreateView and
         * loadRelatedAds and posted by ResponseTask; static and shared by every page.
         */
        public static String latitude, longitude;

        /**
         * Puts the ad into the fragment's argument bundle under "data", where onCreateView reads
         * it back; the framework keeps arguments when it recreates the fragment.
         */
        public static final DetailFragment newInstance(Responses responses) {

            DetailFragment fragment = new DetailFragment();

            Bundle bundle = new Bundle();
            bundle.putSerializable("data", responses);
            fragment.setArguments(bundle);

            return fragment;

        }
        GoogleMap map = null;
        private AppUtils locationHelper;
        private View rootView;
        private Context context;
        private RecyclerView relatedRecycler;
        private AdsAdapter relatedAdapter;
        private LinearLayoutManager linearLayoutManager;
        private MyService chatService;
        private String ejabberdUser;
        private String chatMessage;
        /**
         * Created anew on every sendChatMessage call and dismissed on every exit path of that
         * method.
         */
        public ProgressDialog loadingDialog;
        /**
         * Supplies the random id given to each ChatMessage. It is created near the end of
         * onCreateView, so sendChatMessage depends on the view having been built.
         */
        private Random random;

        private ImageView favImage, favOutlineImage;
        private CardView descCard;
        private LinearLayout shareLayout, adLayout, adLayout2;
        private LinearLayout locationLayout, callLayout;
        private RelativeLayout mapLayout;
        private ImageView mapIcon, callIcon, galleryImage;
        public String adTitle = null, adPrice = null, adCurrency = null,
                photoUrl = null, mobileNumber = null, adCount;
        private LinearLayout dotsLayout, relatedLayout, visitOnlyLayout,
                suggestLayout, favLayout, soldLayout, backLayout, addressLayout;
        private TextView descView, verifyView, numberView;
        private WebView desc;
        ConnectivityChecker connectivity;
        private LinearLayout footerChatLayout;
        private Button soldButton, editButton, visitButton, deleteButton;
        String[] hashtags;
        private SharedPreferences prefs, emailPrefs;
        ArrayList<String> suggestions;
        String hashtagsText, userEmail, shareLabel;
        private TextView hashtagView, timeAgoView, nameView,
                priceView, moreLink, reportView;
        public String spanBase = "";
        String action;
        private LinearLayout mobileLayout2;
        private RecyclerView suggestRecycler;
        Tracker tracker;
        public String onlineStatus;
        private ImageView sendButton;
        private TextView soldMessage, titleView;
        private LinearLayout sendingLayout, buttonsLayout;
        private TextView distanceView, addressView;
        android.support.v7.app.AlertDialog dialog;

        /**
         * Chat connection flags. connectChat sets connecting while an attempt runs and connected
         * after a successful connect. retryOnFail decides whether an I/O failure shows a toast.
         */
        private boolean connecting = false, retryOnFail = true, connected = false;
        private Handler handler = new Handler();
        int requestTimeout = 10000;
        /**
         * Sent as a string flag with every chat-status update in postAdResponse.
         */
        public String sendNotify = "true";
        private List<Responses> suggestionItems = new ArrayList<Responses>();
        private List<Responses> chatSuggestions = new ArrayList<Responses>();
        LinearLayoutManager horizontalLayout;
        ImageView galleryImage2;
        ChatListAdapter suggestAdapter;
        TextView moreImagesView;
        AdView topAdView, bottomAdView;
        /**
         * Whether the current user has favorited this ad. onCreateView sets it from the ad's list
         * of favoriting emails, and postFavorite updates it once a server response is read.
         */
        Boolean favorited = false;
        String[] tagBuffer = new String[10];
        public List<Responses> relatedAds = new ArrayList<Responses>();
        private double latitudeValue, longitudeValue;
        /**
         * Role sent with chat notifications; onCreateView sets it to "buyer" on every page.
         */
        String userType, pendingLabel = null;

        /**
         * Turns each "#tag " run of str into a clickable span that opens the hashtag listing. str
         * must end with a space, because each tag ends at the next space; without that space the
         * last indexOf returns -1 and substring throws. The n-th span reads arrayOfTags[n],
         * counting from 1, because splitting on "#" puts the text before the first "#" at index 0.
         * Example: "#red #car" gives str "#red #car " and tags ["", "red ", "car"]; the spans
         * cover 0–5 and 5–10 and open listings for "red" and "car".
         */
        private SpannableStringBuilder linkifyHashtags(String str, final String[] arrayOfTags) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
            final int[] i = {1};
            int nextStart = str.indexOf("#");
            while (nextStart != -1) {

                final int end = str.indexOf(" ", nextStart);
                final String tag = str.substring(nextStart, end + 1);
                // Copied on each pass so that each span's click handler keeps its own index, not
                // the counter's value after the loop ends.
                final int finalI = i[0];
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(final View widget) {
                        // Logs the tag with "#" and surrounding spaces removed, then opens the
                        // listing for the trimmed tag from arrayOfTags.
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Detail Page")
                                .setAction("Hashtag")
                                .setLabel(tag.replace("#", "").trim())
                                .build());
                        Intent intent = new Intent(context, Hash_Listing.class);
                        intent.putExtra("hash_data", arrayOfTags[finalI].trim());
                        context.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(final TextPaint textPaint) {
                        // Replaces ClickableSpan's default styling without calling super, so
                        // neither the underline nor the link color is applied and the tag keeps
                        // the view's normal text style.
                        textPaint.setUnderlineText(false);
                    }
                }, nextStart, end + 1, 0);

                // Searches from just past this span's trailing space, so the next match is the
                // following tag.
                nextStart = str.indexOf("#", end + 1);
                i[0] = i[0] + 1;
            }
            return ssb;
        }

        @Override
        public View getView() {
            return rootView;
        }

        /**
         * sendChatMessage reaches the XMPP connection through this getter.
         */
        public MyService getChatService() {
            return chatService;
        }

        /**
         * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into relative text. It splits the elapsed time
         * into whole days, leftover hours and leftover minutes, then picks the wording. Under a
         * day with at least one hour gives hours; under an hour gives minutes; under a minute
         * gives "now". A day or more always gives days, and more than 31 days gives the calendar
         * date from formatDate.
         */
        public String getTimeAgo(String date) {
            String time = "";

            try {
                long diffInDays=0, diffInHours=0, diffInMins=0;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date dateFuture = format.parse(date);
                Date dateNow = new Date();
                Log.i("tagdatechk", dateNow + "***" + dateFuture);
                long diff = dateNow.getTime() - dateFuture.getTime();
                diffInDays = (int) TimeUnit.MILLISECONDS.toDays(diff);
                // Hours left after removing whole days: 26 h 5 min elapsed gives 1 day and 2
                // hours.
                diffInHours = (int) ((TimeUnit.MILLISECONDS.toHours(diff)) - TimeUnit.DAYS.toHours(diffInDays));
                // Minutes left after removing whole hours, so 26 h 5 min gives 5.
                diffInMins = (int) ((TimeUnit.MILLISECONDS.toMinutes(diff)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff)));
                Log.i("tagdateval", diffInDays+"***"+diffInHours+"***"+diffInMins+"***"+(diffInDays == 0 && diffInHours != 0));
                // Reached only when less than a day has passed but at least an hour: 3 h 20 min
                // gives "3 hours ago".
                if(diffInDays == 0 && diffInHours != 0) {
                    if(diffInHours == 1) {
                        time = diffInHours+" hour ago";
                    } else {
                        time = diffInHours+" hours ago";
                    }
                } else if(diffInHours == 0 && diffInMins != 0) {
                    // Zero leftover hours with some minutes: 0 h 5 min gives "5 mins ago", and 2
                    // days 0 h 5 min gives "2 days ago".
                    if(diffInDays != 0) {
                        if(diffInDays == 1) {
                            time = diffInDays+" day ago";
                        } else if(diffInDays > 31) {
                            // Only the date part, up to the first space, goes to formatDate.
                            String formateddate = formatDate(date.substring(0, date.indexOf(" ")));
                            time = formateddate;
                        } else {
                            time = diffInDays+" days ago";
                        }
                    } else {
                        if(diffInMins == 1) {
                            time = diffInMins+" min ago";
                        } else {
                            time = diffInMins+" mins ago";
                        }
                    }
                } else if(diffInMins == 0) {
                    // Zero leftover minutes. With days present the text is in days; when days and
                    // hours are also zero, less than a minute has passed and the text is "now".
                    if(diffInDays != 0) {
                        if(diffInDays == 1) {
                            time = diffInDays+" day ago";
                        } else if(diffInDays > 31) {
                            String formateddate = formatDate(date.substring(0, date.indexOf(" ")));
                            time = formateddate;
                        } else {
                            time = diffInDays+" days ago";
                        }
                    } else if(diffInHours != 0) {
                        if(diffInHours == 1) {
                            time = diffInHours+" hour ago";
                        } else {
                            time = diffInHours+" hours ago";
                        }
                    } else {
                        time = "now";
                    }
                } else {
                    // Here days, hours and minutes are all nonzero: 2 days 3 h 10 min gives "2
                    // days ago", and 40 days gives the formatted date.
                    if(diffInDays == 1) {
                        time = diffInDays+" day ago";
                    } else if(diffInDays > 31) {
                        String formateddate = formatDate(date.substring(0, date.indexOf(" ")));
                        time = formateddate;
                    } else {
                        time = diffInDays+" days ago";
                    }
                }
            } catch (ParseException e) {
                // Only parse failures land here, and they give this text with its leading space;
                // runtime exceptions pass through to the caller.
                time = " sometime ago";
            }

            return time;
        }

        /**
         * Rearranges "yyyy-MM-dd" into "dd Mon, yyyy", with the month name from getMonthName.
         * Input without two dashes throws ArrayIndexOutOfBoundsException, and a non-numeric month
         * throws NumberFormatException.
         */
        public String formatDate(String date) {
            String date_ = "";
            String[] arr = date.split("-");
            date_ = arr[2]+" "+getMonthName(Integer.valueOf(arr[1]))+", "+arr[0];

            return date_;
        }

        /**
         * Maps a month number from 1 to 12 to its English name; any other number gives an empty
         * string.
         */
        public String getMonthName(int m) {
            String mn = "";
            switch(m) {
                case 1:
                    mn = "Jan";
                    break;
                case 2:
                    mn = "Feb";
                    break;
                case 3:
                    mn = "Mar";
                    break;
                case 4:
                    mn = "Apr";
                    break;
                case 5:
                    mn = "May";
                    break;
                case 6:
                    mn = "Jun";
                    break;
                case 7:
                    mn = "July";
                    break;
                case 8:
                    mn = "Aug";
                    break;
                case 9:
                    mn = "Sep";
                    break;
                case 10:
                    mn = "Oct";
                    break;
                case 11:
                    mn = "Nov";
                    break;
                case 12:
                    mn = "Dec";
                    break;
            }
            return mn;
        }

        /**
         * Sends str as an XMPP chat message from value2 to peer, then posts a push notification
         * and a chat-status update for ad value3. Callers pass ad id, seller email, ad image URL,
         * own image, own name, own chat user, peer and role, in that order; the notification task
         * gets them in the order postNotification declares. An empty str sends nothing. If the
         * message contains "called", every toast is suppressed, so the automatic call message goes
         * out silently.
         */
        public void sendChatMessage(final View view, final String str, final String value3, final String value7, final String value5, final String value6, final String value1, final String value2, final String peer, final String userType) {

            try {
                // Created before the connection check so that every branch, including the catch,
                // can dismiss it.
                loadingDialog = new ProgressDialog(context);
                loadingDialog.setMessage("Please wait..");
                // Reads the shared static connection. When it is not authenticated, no message is
                // sent and a reconnect is started instead.
                if (XmppManager.connection.isAuthenticated()) {
                    if(!str.equalsIgnoreCase("")) {
                        loadingDialog.show();
                        final String body2 = str;
                        // The message id passed here is a random number below 1000; setMsgID is
                        // then called on the message.
                        ChatMessage chatMessage = new ChatMessage(value2, peer, body2, "" + random.nextInt(1000), true);
                        chatMessage.setMsgID();

                        chatMessage.body = str;
                        chatMessage.Date = locationHelper.getCurrentDate();
                        chatMessage.Time = locationHelper.getCurrentTime();

                        // Clears the input box inside the given view, so view must contain
                        // R.id.messageEditText.
                        final EditText messageET = (EditText) view.findViewById(R.id.messageEditText);
                        messageET.setText("");
                        MyService service = getChatService();
                        // If this send throws, control jumps to the catch, and neither the
                        // notification nor the status update is posted.
                        service.xmppConnection.sendMessage(chatMessage);
                        new SendNotificationTask().execute(value3, value7, value5, value6, value1, str, value2, userType);
                        // Reports chat activity for the ad, using the peer id stored in
                        // preferences (default "0").
                        postAdResponse(value3, prefs.getString("user2", "0"));
                        loadingDialog.dismiss();
                        if(!str.contains("called")) {
                            Toast.makeText(context, "Chat Sent Successfully", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if(!str.contains("called")) {
                        Toast.makeText(context, "Connection is not yet being established. Please wait.", Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.dismiss();
                    // Starts a background connect. This message is not queued, so the user has to
                    // send again once the connection is up.
                    connectChat("onCreate");
                }
            } catch (Exception ex) {
                // Any failure in the steps above shows a generic error, unless the text is the
                // call notice.
                loadingDialog.dismiss();
                if(!str.contains("called")) {
                    Toast.makeText(context, "Something went wrong,Please try again...", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Enqueues a chat-status update through Retrofit with the ad id, this user's chat name
         * from preferences, the peer and sendNotify. The response is read only to reach the dialog
         * dismissal, and errors in both callbacks are swallowed.
         */
        private void postAdResponse(String ad_id, String response_user) {
            ApiService service = ApiClient.getClient().create(ApiService.class);
            Call<Hads> call = service.updateChatStatus(ad_id, prefs.getString("ejabber_u_name", "0"), response_user, sendNotify);
            call.enqueue(new Callback<Hads>() {
                @Override
                public void onResponse(Call<Hads> call, Response<Hads> response) {
                    try {
                        Hads hads = response.body();
                        hads.getResponse();
                        dialog.dismiss();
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
         * Connects the shared static XMPP connection on a new AsyncTask; from is used only as the
         * log tag for Smack errors. If the connection is already up, nothing happens. After a
         * successful connect, delivery receipts are set to automatic. The task's result is always
         * false.
         */
        public void connectChat(final String from) {
            new AsyncTask<Void, Void, Boolean>() {

                // Synchronized on this task instance; each connectChat call creates a new
                // instance.
                protected synchronized Boolean connectInBackground(Void... arg0) {
                    try {
                        // If the connected check throws, the exception is ignored and the connect
                        // attempt goes ahead.
                        if (XmppManager.connection.isConnected()) {
                            return false;
                        }
                    } catch (Exception e) {
                    }
                    connecting = true;
                    if (retryOnFail) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                    try {
                        XmppManager.connection.connect();
                        DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(XmppManager.connection);
                        // In always mode Smack answers every receipt request automatically; the
                        // listener added next does nothing with receipts it receives.
                        dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                        dm.addReceiptReceivedListener(new ReceiptReceivedListener() {

                            @Override
                            public void onReceiptReceived(String arg0, String arg1, String arg2, Stanza receipt) {

                            }
                        });
                        connected = true;
                    } catch (IOException e) {
                        if (retryOnFail) {
                            // A toast has to be shown from the main thread, so the message is
                            // posted to a main-looper Handler rather than shown from the
                            // background thread.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "Unable to connect to chat. Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                            };
                            mainHandler.post(myRunnable);

                        }
                    } catch (SmackException e) {

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                            }
                        };
                        mainHandler.post(myRunnable);

                        // Smack errors are only logged, under the caller's from value as the tag.
                        Log.e("(" + from + ")", "SMACKException: " + e.getMessage());
                    } catch (XMPPException e) {
                        if (retryOnFail) {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    } catch (Exception e) {
                    }
                    // The assignment clears connecting on every path, success or failure, and its
                    // value, false, is the task result.
                    return connecting = false;
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    return connectInBackground();
                }

            }.execute();
        }

        /**
         * Sends an action string for an ad and user through Retrofit and toasts the server's
         * message. The report dialog uses it with the user's typed reason as the action. A body
         * that cannot be read shows a server-not-responding toast; a network failure only cancels
         * the call, with no message.
         */
        private void postDetailAction(String ad_id, String user_email, String action) {

            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            Call<ApiResponse> call = apiService.submitAction(ad_id, user_email, action);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    try {
                        ApiResponse apiResponse = response.body();
                        Toast.makeText(context, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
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

        /**
         * Adds the ad to the user's favorites (action "favorite") or removes it (action "delete").
         * The click handlers switch the heart icons before this runs; favorited changes only here,
         * after the response body is read, so the flag follows the icons only once the server has
         * answered.
         */
        private void postFavorite(String ad_id, String user_email, final String action) {

            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            Call<ApiResponse> call = apiService.updateFavorite(ad_id, user_email, action);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    try {
                        ApiResponse apiResponse = response.body();
                        Toast.makeText(context, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        if(action.equals("delete")) {
                            favorited = false;
                        } else if(action.equals("favorite")) {
                            favorited = true;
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

        /**
         * Fetches ads related to this one from a query URL built from the stored location, the
         * country and the URL-encoded user email, then fills the related list. It also refreshes
         * the static latitude and longitude from preferences. An empty or failed result hides the
         * related section.
         */
        private void loadRelatedAds(String ad_id) {
            SharedPreferences prefs = context.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE);
            latitude = prefs.getString("Latitude", "");
            longitude = prefs.getString("Longitude", "");
            String country = prefs.getString("country", "");

            String url = "adlisting_detail_ads_list.php?ad_id=" + ad_id + "&latitude=" + latitude + "&longitude=" + longitude + "&country=" + country + "&email=" + Uri.encode(userEmail);

            ApiService service = ApiClient.getClient().create(ApiService.class);
            Call<List<Responses>> call = service.fetchRelatedAds(url);
            call.enqueue(new Callback<List<Responses>>() {
                @Override
                public void onResponse(Call<List<Responses>> call, Response<List<Responses>> response) {

                    try {
                        List<Responses> responsesList = response.body();
                        relatedAds.clear();
                        Responses responses;
                        // Copy rule: index 0 is skipped, and the entries at indices 1 and 10 are
                        // each added twice. Example: 12 results give 13 items, namely 1, 1, 2…9,
                        // 10, 10, 11. Zero or one result gives no items, which hides the section.
                        for (int i = 1; i < responsesList.size(); i++) {
                            if (i == 1) {
                                responses = responsesList.get(i);
                                relatedAds.add(responses);
                                relatedAds.add(responses);
                            } else {
                                if (i % 5 == 0 && i == 10) {
                                    responses = responsesList.get(i);
                                    relatedAds.add(responses);
                                    relatedAds.add(responses);
                                } else {
                                    responses = responsesList.get(i);
                                    relatedAds.add(responses);
                                }
                            }
                        }
                        if (relatedAds.size() < 1) {
                            relatedLayout.setVisibility(View.GONE);
                        } else {
                            // A new adapter is built on each response. Nested scrolling is turned
                            // off so the list moves with its scrolling parent, and descendant
                            // focus is blocked for the recycler's children.
                            relatedAdapter = new AdsAdapter(context, relatedAds);
                            relatedRecycler.setAdapter(relatedAdapter);
                            relatedRecycler.setNestedScrollingEnabled(false);
                            relatedRecycler.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        }
                    } catch (Exception e) {
                        // A null body, or any error while filling the list, hides the section.
                        relatedLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<List<Responses>> call, Throwable t) {
                    call.cancel();
                    relatedLayout.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Asks the server how many ads the seller has, with a Volley POST that carries the email
         * in the query string. The seller-profile link is shown only when the count is above one:
         * "1" hides it, "3" shows it. A missing or non-numeric count shows an error toast; network
         * errors are only logged.
         */
        private void loadAdCount(String user_email) {

            String postingURl = ApiUrls.checkAdsUrl + "?email=" + Uri.encode(user_email);
            JsonObjectRequest gform = new JsonObjectRequest(Request.Method.POST, postingURl, null,
                    new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                adCount = response.getString("ad_count");
                                if(Integer.parseInt(adCount) > 1) {
                                    moreLink.setVisibility(View.VISIBLE);
                                } else {
                                    moreLink.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                                Toast.makeText(context, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("Detail Page", "Error: " + error.getMessage());
                }
            });
            // Creates the request-queue holder with this context when getInstance returns null,
            // before the request is queued.
            if (VolleySingleton2.getInstance() == null) {
                new VolleySingleton2(context);
            }
            VolleySingleton2.getInstance().addToRequestQueue(gform);
        }

        /**
         * Asks for confirmation, then runs DeleteAdTask for the ad only if the device is online;
         * offline, a toast is shown and nothing is deleted.
         */
        private void confirmDelete(final String ads_id) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Do you want to permanently delete this ad?");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (connectivity.isOnline(context)) {
                        new DeleteAdTask().execute(ads_id);
                    } else {
                        Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

        /**
         * Builds the whole page from the "data" argument on the main thread: it looks up views,
         * sets up banners and tracking, chooses what owners, visitors and feed ads see, fills in
         * text and attaches every click listener. Later blocks override visibility set by earlier
         * ones, so their order matters. The spinner shown at the start is dismissed at the end,
         * before the related-ads and ad-count requests return.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.swap_detail_activity, container, false);
            context = getContext();

            // Shows a non-cancelable, transparent dialog holding only a spinner tinted with the
            // primary color while the page is built.
            ProgressDialog progressDialog = ProgressDialog.show(context, null, null);
            ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(progressBar);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Initializes the mobile ads SDK before the two banner views below request ads.
            MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");

            // The ad record stored by newInstance. Every later step reads it, so a fragment
            // without arguments fails here.
            Responses responses = (Responses) getArguments().getSerializable("data");

            emailPrefs = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE);

            // Sends a screen view for the detail page and turns on advertising-id collection for
            // this tracker.
            tracker = ((ApplicationSingleton)context.getApplicationContext()).getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
            tracker.setScreenName("Detail_Page");
            tracker.send(new HitBuilders.AppViewBuilder().build());
            tracker.enableAdvertisingIdCollection(true);

            callIcon = (ImageView) rootView.findViewById(R.id.call_btn_num);

            callLayout = (LinearLayout) rootView.findViewById(R.id.call_response);

            locationLayout = (LinearLayout) rootView.findViewById(R.id.location_add);

            relatedLayout = (LinearLayout) rootView.findViewById(R.id.RelatedAdDiv);

            footerChatLayout = (LinearLayout) rootView.findViewById(R.id.footer_chat);

            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            sendButton = (ImageView) rootView.findViewById(R.id.sendMessageButton);

            desc = (WebView) rootView.findViewById(R.id.disc);

            descView = (TextView) rootView.findViewById(R.id.disc1);

            hashtagView = (TextView) rootView.findViewById(R.id.hashtag);

            mapIcon = (ImageView) rootView.findViewById(R.id.map);

            galleryImage = (ImageView) rootView.findViewById(R.id.pager);

            moreImagesView = (TextView) rootView.findViewById(R.id.more_img);

            dotsLayout = (LinearLayout) rootView.findViewById(R.id.CountDots);

            visitOnlyLayout = (LinearLayout) rootView.findViewById(R.id.VisitOnly);

            favLayout = (LinearLayout) rootView.findViewById(R.id.fav_lay);

            verifyView = (TextView) rootView.findViewById(R.id.user_verify);

            numberView = (TextView) rootView.findViewById(R.id.user_num);

            titleView = (TextView) rootView.findViewById(R.id.txt_title);

            priceView = (TextView) rootView.findViewById(R.id.p_price);

            nameView = (TextView) rootView.findViewById(R.id.user_name);

            galleryImage2 = (ImageView) rootView.findViewById(R.id.user_image);

            relatedRecycler = (RecyclerView) rootView.findViewById(R.id.grid_view);
            // Related ads are listed vertically.
            linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            relatedRecycler.setLayoutManager(linearLayoutManager);

            suggestLayout = (LinearLayout) rootView.findViewById(R.id.layout_suggest);

            suggestRecycler = (RecyclerView) rootView.findViewById(R.id.my_suggest);

            addressView = (TextView) rootView.findViewById(R.id.u_addr);

            backLayout = (LinearLayout) rootView.findViewById(R.id.back_01);

            mobileLayout2 = (LinearLayout) rootView.findViewById(R.id.mobile_part);

            shareLayout = (LinearLayout) rootView.findViewById(R.id.share_n_report);

            reportView = (TextView) rootView.findViewById(R.id.img_report);

            timeAgoView = (TextView) rootView.findViewById(R.id.time_ago);

            favOutlineImage = (ImageView) rootView.findViewById(R.id.img_fav_no);

            favImage = (ImageView) rootView.findViewById(R.id.img_fav);

            distanceView = (TextView) rootView.findViewById(R.id.dista);

            descCard = (CardView) rootView.findViewById(R.id.card_desc);

            addressLayout = (LinearLayout) rootView.findViewById(R.id.add_lay);

            sendingLayout = (LinearLayout) rootView.findViewById(R.id.layout_msg_sending);

            buttonsLayout = (LinearLayout) rootView.findViewById(R.id.layout_buttons);

            soldButton = (Button) rootView.findViewById(R.id.btn_ads_mark_sold);

            editButton = (Button) rootView.findViewById(R.id.btn_ads_edit);

            deleteButton = (Button) rootView.findViewById(R.id.btn_ads_delete);

            soldLayout = (LinearLayout) rootView.findViewById(R.id.layout_already_sold_deleted);

            soldMessage = (TextView) rootView.findViewById(R.id.txt_already_sold_deleted);

            visitButton = (Button) rootView.findViewById(R.id.only_visit);

            moreLink = (TextView) rootView.findViewById(R.id.user_more);

            mapLayout = (RelativeLayout) rootView.findViewById(R.id.mapfrag);

            // Horizontal layout for the row of quick-reply suggestions.
            horizontalLayout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

            userType = "buyer";
            // Fixed quick-reply texts that ChatListAdapter shows in the suggestion row.
            suggestions = new ArrayList<String>();
            suggestions.add("Is it available?");
            suggestions.add("Hi! I like to buy it");
            suggestions.add("Price negotiable?");
            suggestions.add("Item condition? ");
            suggestRecycler.setLayoutManager(horizontalLayout);

            // Reads the stored location; the same values are read again a few steps below and in
            // loadRelatedAds.
            SharedPreferences sharedPreferences = context.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE);
            latitude = sharedPreferences.getString("Latitude", "");
            longitude = sharedPreferences.getString("Longitude", "");

            // Two banner views with the same unit id, full width and 300 dp tall, are added to the
            // top and bottom ad containers and loaded right away.
            adLayout = (LinearLayout) rootView.findViewById(R.id.mobad);
            adLayout2 = (LinearLayout) rootView.findViewById(R.id.mobad1);
            topAdView = new AdView(context);
            topAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 300));
            topAdView.setAdUnitId(context.getString(R.string.detail_native_id));
            topAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            adLayout.addView(topAdView);
            AdRequest topAdRequest = new AdRequest.Builder().build();
            topAdView.loadAd(topAdRequest);
            bottomAdView = new AdView(context);
            bottomAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 300));
            bottomAdView.setAdUnitId(context.getString(R.string.detail_native_id));
            bottomAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            adLayout2.addView(bottomAdView);
            AdRequest bottomAdRequest = new AdRequest.Builder().build();
            bottomAdView.loadAd(bottomAdRequest);

            // The current user's email, compared below with the ad owner's email to choose the
            // owner or visitor layout.
            userEmail = context.getSharedPreferences("EmailTable", Context.MODE_PRIVATE).getString("email", "");
            latitude = context.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("Latitude", "");
            longitude = context.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("Longitude", "");

            // The map and location rows are shown only when user_location is "1"; both other
            // branches hide them.
            if (responses.getUser_location().equals("1")) {
                mapLayout.setVisibility(View.VISIBLE);
                locationLayout.setVisibility(View.VISIBLE);
            } else if (!responses.getFeed_url().isEmpty() && !responses.getFeed_url().equals("") && responses.getUser_location().equals("0") && responses.getUser_location().equals("2")) {
                mapLayout.setVisibility(View.GONE);
                locationLayout.setVisibility(View.GONE);
            } else {
                locationLayout.setVisibility(View.GONE);
                mapLayout.setVisibility(View.GONE);
            }

            // The favorite state depends on whether the user's email appears in the ad's list of
            // favoriting emails; exactly one of the two heart icons is visible.
            if(AppUtils.hasEmail(responses.getFav_ad_allemails(), userEmail)) {
                favorited = true;
                favOutlineImage.setVisibility(View.GONE);
                favImage.setVisibility(View.VISIBLE);
            } else {
                favorited = false;
                favOutlineImage.setVisibility(View.VISIBLE);
                favImage.setVisibility(View.GONE);
            }

            // Passes the ad's full location to the map page; user_location is sent under two keys.
            mapIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, Detail_Map_Page.class);
                    intent.putExtra("user_location", responses.getUser_location());
                    intent.putExtra("lat", responses.getLocation_lat());
                    intent.putExtra("long", responses.getLocation_long());
                    intent.putExtra("city", responses.getLocation_city());
                    intent.putExtra("country", responses.getLocation_country());
                    intent.putExtra("add1", responses.getLocation_address());
                    intent.putExtra("locality", responses.getLocation_locality());
                    intent.putExtra("userlocation", responses.getUser_location());
                    context.startActivity(intent);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Detail Page")
                            .setAction("Map")
                            .build());
                }
            });

            // Opens the seller profile with the seller's number, country code, name, email and
            // image.
            moreLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, Seller_Profile.class);
                    intent.putExtra("contact_no", responses.getUser_mobile());
                    intent.putExtra("c_code", responses.getUser_ccode());
                    intent.putExtra("userName", responses.getUser_name());
                    intent.putExtra("userEmail", responses.getUser_email());
                    intent.putExtra("userImage", responses.getUser_image());
                    context.startActivity(intent);
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Detail Page").setAction("Go to user profile").build());
                }
            });

            // Shares the ad title through the system chooser and logs shareLabel as the event
            // label.
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, responses.getAd_title());
                    String appname = "check what i just found on adlisting- " + responses.getAd_title() + ". Download app to check https://adlisting.example/app";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi, "+appname);
                    context.startActivity(Intent.createChooser(sendIntent, "Share via"));
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Detail Page")
                            .setAction("Share")
                            .setLabel(shareLabel)
                            .build());
                }
            });

            // Switches the icons at once, then calls postFavorite, which updates favorited when
            // the server answers.
            favOutlineImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (connectivity.isOnline(context)) {
                        rootView.findViewById(R.id.img_fav_no).setVisibility(View.GONE);
                        rootView.findViewById(R.id.img_fav).setVisibility(View.VISIBLE);
                        postFavorite(responses.getAd_id(), emailPrefs.getString("email", ""), "favorite");
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Detail Page")
                                .setAction("Favorite")
                                .setLabel("Add to Favorite")
                                .build());
                    } else {
                        Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Removal follows the same pattern: the request is sent, the icons are switched back
            // straight away, and the flag changes when the response is read.
            favImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (connectivity.isOnline(context)) {
                        postFavorite(responses.getAd_id(), emailPrefs.getString("email", ""), "delete");
                        rootView.findViewById(R.id.img_fav_no).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.img_fav).setVisibility(View.GONE);
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Detail Page")
                                .setAction("Favorite")
                                .setLabel("Remove from Favorite")
                                .build());
                    } else {
                        Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Disconnects the shared chat connection, ignoring any error, then finishes the host
            // activity; context must be an Activity.
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Detail Page")
                            .setAction("Back")
                            .build());
                    try {
                        XmppManager.connection.disconnect();
                    } catch (Exception e) {
                    }
                    ((Activity) context).finish();
                }
            });

            // The distance is shown only when the stored location is not both "0.0", not both
            // "Unknown", and the ad has a latitude. If parsing fails, the coordinate fields keep
            // their earlier values.
            if ((!latitude.equals("0.0") || !longitude.equals("0.0")) && (!latitude.equals("Unknown") || !longitude.equals("Unknown")) && !responses.getLocation_lat().equals("")) {
                try {
                    latitudeValue = Double.parseDouble(latitude);
                    longitudeValue = Double.parseDouble(longitude);
                } catch (Exception e) {

                }
                String country = context.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("country", "");
                // Distance is computed with unit "K" and the user's country. The int cast
                // truncates, so 12.8 becomes 12 and anything under 1 becomes 0.
                double d = locationHelper.distanceBetween(country, latitudeValue, longitudeValue, Double.parseDouble(responses.getLocation_lat()), Double.parseDouble(responses.getLocation_long()), "K");
                distanceKm = (int) d;
                // When the stored country is "India" the text uses meters and km; otherwise the
                // same number is labeled in miles. Above 100 the text is blank in both cases.
                // Example: 1 gives "1 km from you", and 7 with a stored place gives "7 kms from"
                // followed by that place.
                if (country.equals("India")) {
                    if (distanceKm == 0) {
                        String yourPlace = context.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("yourPlace", "");
                        if (yourPlace.equals("")) {
                            distanceView.setText("few meters from you");
                        } else {
                            distanceView.setText("few meters from " + yourPlace);
                        }
                    } else if (distanceKm > 100) {
                        distanceView.setText("");
                    } else {
                        String yourPlace = context.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("yourPlace", "");
                        if (!yourPlace.equals("")) {
                            if (distanceKm == 1) {
                                distanceView.setText(distanceKm + " km from " + yourPlace);
                            } else {
                                distanceView.setText(distanceKm + " kms from " + yourPlace);
                            }
                        } else {
                            if (distanceKm == 1) {
                                distanceView.setText(distanceKm + " km from you");
                            } else {
                                distanceView.setText(distanceKm + " kms from you");
                            }
                        }
                    }
                } else {
                    if (distanceKm == 0) {
                        String yourPlace = context.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("yourPlace", "");
                        if (yourPlace.equals("")) {
                            distanceView.setText("few miles from you");
                        } else {
                            distanceView.setText("few miles from " + yourPlace);
                        }
                    } else if (distanceKm > 100) {
                        distanceView.setText("");
                    } else {
                        String yourPlace = context.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).getString("yourPlace", "");
                        if (!yourPlace.equals("")) {
                            distanceView.setText(distanceKm + " miles from " + yourPlace);
                        } else {
                            distanceView.setText(distanceKm + " miles from you");
                        }
                    }
                }
            } else {
                distanceView.setText("");
            }

            // Elapsed time since the ad's update date, as text from getTimeAgo.
            timeAgoView.setText(getTimeAgo(responses.getAd_update_date()));
            // Report flow: yes reveals the reason field; submit sends the trimmed reason through
            // postDetailAction and closes; an empty reason keeps the dialog open and shows a
            // toast. Every button press is logged, including a submit with an empty reason.
            reportView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.dialog_report);
                    TextView messageTextView = (TextView) dialog.findViewById(R.id.txt_report);
                    Button yes = (Button) dialog.findViewById(R.id.btn_yes);
                    Button no = (Button) dialog.findViewById(R.id.btn_no);
                    final LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.layout_yes_no);
                    final EditText reason = (EditText) dialog.findViewById(R.id.edt_report_reason);
                    Button submit = (Button) dialog.findViewById(R.id.btn_submit);
                    Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                    final LinearLayout sAndC = (LinearLayout) dialog.findViewById(R.id.layout_report_reason);
                    final LinearLayout aCartLayout = (LinearLayout) dialog.findViewById(R.id.layout_submit_cancel);
                    // The reason section stays hidden until the user answers yes.
                    sAndC.setVisibility(View.GONE);

                    yes.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            messageTextView.setText("Please enter the reason");
                            buttons.setVisibility(View.GONE);
                            sAndC.setVisibility(View.VISIBLE);

                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Detail Page")
                                    .setAction("Ad Report")
                                    .setLabel("Yes")
                                    .build());
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Detail Page")
                                    .setAction("Ad Report")
                                    .setLabel("No")
                                    .build());
                        }
                    });
                    submit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            String reasonString = reason.getText().toString().trim();
                            if (!reasonString.equals("")) {
                                postDetailAction(responses.getAd_id(), userEmail, reasonString);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(context, "Please enter the reason", Toast.LENGTH_SHORT).show();
                            }
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Detail Page")
                                    .setAction("Ad Report")
                                    .setLabel("Submit")
                                    .build());
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Detail Page")
                                    .setAction("Ad Report")
                                    .setLabel("Cancel")
                                    .build());
                        }
                    });

                    dialog.show();

                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Detail Page")
                            .setAction("Ad Report")
                            .setLabel("Image")
                            .build());
                }
            });

            // Image names come as a comma-separated list. The first one, with every "." replaced
            // by "_m.", is loaded into the header. Example: "car.jpg,seat.jpg" loads "car_m.jpg"
            // and shows "+1". An empty string still counts as one image.
            adImageNames = new ArrayList<String>();
            final String ads_img_name[] = responses.getImg_name().split(",");
            final String imageCount = String.valueOf(ads_img_name.length);
            String img_name = ads_img_name[0].replace(".", "_m.");
            galleryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            com.bumptech.glide.Glide.with(context).load("https://www.adlisting.example/images/"+img_name)
                    .placeholder(R.drawable.nlogo)
                    .error(R.drawable.nlogo)
                    .into(galleryImage);
            // "+N" counts the images after the first; with a single image the label keeps its
            // layout text.
            if ((Integer.parseInt(imageCount) - 1) > 0) {
                moreImagesView.setText("+" + (Integer.parseInt(imageCount) - 1));
            }

            // The owner view applies when the ad's owner email equals the stored email. Banner,
            // chat input, suggestions, report and favorite are hidden, and the sold, edit and
            // delete buttons are shown. Status "2" reads Sold, "1" hides the status text, and any
            // other value reads Deleted. Visitors get the reverse layout.
            if (responses.getUser_email().equals(emailPrefs.getString("email", ""))) {
                adLayout.setVisibility(View.GONE);
                footerChatLayout.setVisibility(View.VISIBLE);
                relatedLayout.setVisibility(View.VISIBLE);
                soldLayout.setVisibility(View.VISIBLE);
                if(responses.getAd_status().equals("2")) {
                    soldMessage.setText(" Sold ");
                } else if(responses.getAd_status().equals("1")) {
                    soldMessage.setVisibility(View.GONE);
                } else {
                    soldMessage.setText(" Deleted ");
                }
                sendingLayout.setVisibility(View.GONE);
                suggestLayout.setVisibility(View.GONE);
                suggestRecycler.setVisibility(View.GONE);
                reportView.setVisibility(View.INVISIBLE);
                favLayout.setVisibility(View.INVISIBLE);
                buttonsLayout.setVisibility(View.VISIBLE);
                distanceView.setVisibility(View.GONE);
            } else {
                footerChatLayout.setVisibility(View.VISIBLE);
                relatedLayout.setVisibility(View.VISIBLE);
                sendingLayout.setVisibility(View.VISIBLE);
                suggestLayout.setVisibility(View.VISIBLE);
                suggestRecycler.setVisibility(View.VISIBLE);
                reportView.setVisibility(View.VISIBLE);
                favLayout.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.VISIBLE);
                buttonsLayout.setVisibility(View.GONE);
                soldLayout.setVisibility(View.GONE);
                distanceView.setVisibility(View.VISIBLE);
            }

            // Stores the title in default preferences under "Ad_title", using "nothing" when the
            // title is empty.
            if (responses.getAd_title().isEmpty()) {
                prefs.edit().putString("Ad_title", "nothing").commit();
            } else {
                prefs.edit().putString("Ad_title", responses.getAd_title()).commit();
            }
            if (!responses.getAd_title().equals("")) {
                titleView.setText(responses.getAd_title());
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            // The phone row is shown only to visitors, and only when the ad has a number (not "0")
            // and show_mobile is "0".
            if (!responses.getUser_mobile().equals("0") && responses.getShow_mobile().equals("0")) {

                if(!responses.getUser_email().equals(emailPrefs.getString("email", ""))) {
                    callLayout.setVisibility(View.VISIBLE);
                    mobileLayout2.setVisibility(View.VISIBLE);
                    verifyView.setVisibility(View.VISIBLE);
                    // Drops the first five characters and the last one: "0123456789" shows
                    // "XXXXXX5678". A number shorter than six characters makes substring throw.
                    numberView.setText("XXXXXX" + responses.getUser_mobile().substring(5, responses.getUser_mobile().length() - 1));
                } else {
                    mobileLayout2.setVisibility(View.GONE);
                    callLayout.setVisibility(View.GONE);
                    verifyView.setVisibility(View.GONE);
                }
            } else {
                mobileLayout2.setVisibility(View.GONE);
                verifyView.setVisibility(View.GONE);
                callLayout.setVisibility(View.GONE);
            }

            // Call icon: logs a response of type "2", then either sends the fixed "called you"
            // chat message silently or, when the profile is incomplete, opens profile editing. In
            // both cases it then opens the dialer.
            callIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    new ResponseTask().execute(responses.getAd_id(), "2");

                    String valueu_name = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_name", "");
                    String valueu_image = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", "");
                    chatMessage = "I am interested in your ad and called you";

                    if (!chatMessage.equals("")) {
                        onlineStatus = prefs.getString("IsSpecificUserAdOnline", "offline");
                        ejabberdUser = prefs.getString("ejabber_u_name", "0");
                        String u_name = prefs.getString("u_name", "0");
                        // The profile counts as complete only when the stored u_name is the
                        // literal "not null"; any other value, including the default "0",
                        // redirects to profile editing.
                        if(!u_name.equals("not null")) {
                            Toast.makeText(context, "Please complete your profile first", Toast.LENGTH_SHORT).show();
                            action = "refresh";
                            // Keeps the header image name computed earlier so the profile page can
                            // show it.
                            pendingAdImage = img_name;
                            Intent intent = new Intent(context, Profile_Edit_Page.class);
                            intent.putExtra("userName", "null");
                            intent.putExtra("user_Image", context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", ""));
                            intent.putExtra("chatuserName", responses.getUser_name());
                            intent.putExtra("userImage", responses.getUser_image());
                            intent.putExtra("userEmail", responses.getUser_email());
                            intent.putExtra("AdImage", pendingAdImage);
                            intent.putExtra("AdId", responses.getAd_id());
                            intent.putExtra("secretid", "3");
                            context.startActivity(intent);
                        } else {
                            String imgName = responses.getImg_name().split(",")[0];
                            String img_namea = imgName.replace(".", "_m.");
                            // Arguments go in the order sendChatMessage expects: ad id, owner
                            // email, ad image URL, own image, own name, own chat user, peer and
                            // role.
                            sendChatMessage(rootView, chatMessage, responses.getAd_id(), responses.getUser_email(), "https://www.adlisting.example/images/" + img_namea, valueu_image, valueu_name, ejabberdUser, prefs.getString("user2", "0"), userType);
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Detail Page")
                                    .setAction("Response")
                                    .setLabel("Call")
                                    .build());
                        }
                    }
                    String ccode = responses.getUser_ccode();
                    // The dial URI is "tel:+" plus the country code with "+" removed, then the
                    // number; a null or empty code uses a fixed default. Example: code "+44" and
                    // number "0123456789" give "tel:+440123456789". ACTION_DIAL only opens the
                    // dialer and does not place the call.
                    String url = "tel:+" + (ccode == null || ccode.isEmpty() ? "91" : ccode.replace("+", "")) + responses.getUser_mobile();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                }
            });

            // Tapping the whole call row runs the same flow as the call icon.
            callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ResponseTask().execute(responses.getAd_id(), "2");

                    String valueu_name = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_name", "");
                    String valueu_image = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", "");
                    chatMessage = "I am interested in your ad and called you";

                    if (!chatMessage.equals("")) {
                        onlineStatus = prefs.getString("IsSpecificUserAdOnline", "offline");
                        ejabberdUser = prefs.getString("ejabber_u_name", "0");
                        String u_name = prefs.getString("u_name", "0");
                        if(!u_name.equals("not null")) {
                            Toast.makeText(context, "Please complete your profile first", Toast.LENGTH_SHORT).show();
                            action = "refresh";
                            pendingAdImage = img_name;
                            Intent intent = new Intent(context, Profile_Edit_Page.class);
                            intent.putExtra("userName", "null");
                            intent.putExtra("user_Image", context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", ""));
                            intent.putExtra("chatuserName", responses.getUser_name());
                            intent.putExtra("userImage", responses.getUser_image());
                            intent.putExtra("userEmail", responses.getUser_email());
                            intent.putExtra("AdImage", pendingAdImage);
                            intent.putExtra("AdId", responses.getAd_id());
                            intent.putExtra("secretid", "3");
                            context.startActivity(intent);
                        } else {
                            String imgName = responses.getImg_name().split(",")[0];
                            String img_namea = imgName.replace(".", "_m.");
                            sendChatMessage(rootView, chatMessage, responses.getAd_id(), responses.getUser_email(), "https://www.adlisting.example/images/" + img_namea, valueu_image, valueu_name, ejabberdUser, prefs.getString("user2", "0"), userType);
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Detail Page")
                                    .setAction("Response")
                                    .setLabel("Call")
                                    .build());
                        }
                    }
                    String ccode = responses.getUser_ccode();
                    String url = "tel:+" + (ccode == null || ccode.isEmpty() ? "91" : ccode.replace("+", "")) + responses.getUser_mobile();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                }
            });

            // Opens the gallery with every image name and the ad details; "clickon" tells it that
            // the header image was tapped.
            galleryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, Detail_Gallery_Page.class);
                    intent.putExtra("itemname", "Gallery");
                    intent.putExtra("clickon", "img");
                    intent.putExtra("images", responses.getImg_name());
                    intent.putExtra("img_count", imageCount);
                    intent.putExtra("ids", responses.getAd_id());
                    intent.putExtra("userName", responses.getUser_name());
                    intent.putExtra("title", responses.getAd_title());
                    intent.putExtra("mobile", responses.getUser_mobile());
                    intent.putExtra("ccode", responses.getUser_ccode());
                    intent.putExtra("userEmail", responses.getUser_email());
                    intent.putExtra("feed_url", responses.getFeed_url());
                    intent.putExtra("ad_status", responses.getAd_status());
                    context.startActivity(intent);
                }
            });

            // With a single image the dots row is hidden; otherwise tapping it opens the gallery
            // with "clickon" set to "num".
            if(imageCount.equals("1")) {
                dotsLayout.setVisibility(View.GONE);
            } else {
                dotsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, Detail_Gallery_Page.class);
                        intent.putExtra("itemname", "Gallery");
                        intent.putExtra("clickon", "num");
                        intent.putExtra("images", responses.getImg_name());
                        intent.putExtra("img_count", imageCount);
                        intent.putExtra("ids", responses.getAd_id());
                        intent.putExtra("userName", responses.getUser_name());
                        intent.putExtra("title", responses.getAd_title());
                        intent.putExtra("mobile", responses.getUser_mobile());
                        intent.putExtra("ccode", responses.getUser_ccode());
                        intent.putExtra("userEmail", responses.getUser_email());
                        intent.putExtra("feed_url", responses.getFeed_url());
                        intent.putExtra("ad_status", responses.getAd_status());
                        context.startActivity(intent);
                    }
                });
            }

            // Feed ads only offer a visit-site button instead of chat
            if (responses.getFeed_url().isEmpty() && responses.getFeed_url().equals("")) {
                // This block runs after the location and owner blocks, so its settings win: a
                // non-feed ad always ends up with the chat footer and the map container visible.
                footerChatLayout.setVisibility(View.VISIBLE);
                mapLayout.setVisibility(View.VISIBLE);
                visitOnlyLayout.setVisibility(View.GONE);
            } else {
                // Feed ads hide chat, related ads and map. Visiting the site opens the feed URL in
                // an in-app web view and logs a response of type "4".
                footerChatLayout.setVisibility(View.GONE);
                relatedLayout.setVisibility(View.GONE);
                mapLayout.setVisibility(View.GONE);
                visitOnlyLayout.setVisibility(View.VISIBLE);
                visitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, Url_Webview.class);
                        intent.putExtra("feed_url", responses.getFeed_url());
                        context.startActivity(intent);
                        new ResponseTask().execute(responses.getAd_id(), "4");
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Detail Page")
                                .setAction("Response")
                                .setLabel("Visit Site")
                                .build());
                    }
                });
            }

            // The suggestion adapter receives the fixed texts together with the ad record.
            suggestAdapter = new ChatListAdapter(context, suggestions, responses);
            suggestRecycler.setAdapter(suggestAdapter);
            suggestAdapter.notifyDataSetChanged();

            // Posts the owner's user id and the ad id to mark the ad sold when online; the event
            // is logged either way.
            soldButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (connectivity.isOnline(context)) {
                        new MarkSoldTask().execute(responses.getUser_id(), responses.getAd_id());
                    } else {
                        Toast.makeText(context,
                                "Please check your Internet Connection",
                                Toast.LENGTH_LONG).show();
                    }
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Detail Page")
                            .setAction("Sold")
                            .build());
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, Ad_Edit_Page.class);
                    intent.putExtra("ad_id", responses.getAd_id());
                    context.startActivity(intent);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Detail Page")
                            .setAction("Edit")
                            .build());
                }
            });

            // Delete goes through the confirmation dialog in confirmDelete before any request is
            // made.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(responses.getAd_id());
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Detail Page")
                            .setAction("Delete")
                            .build());
                }
            });

            // Has to be set before any message is sent, because sendChatMessage draws message ids
            // from it.
            random = new Random();

            // Send button: needs connectivity and non-empty trimmed text, then applies the same
            // profile check as the call flow. Typed messages get the success toast unless the text
            // contains "called".
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (connectivity.isOnline(context)) {

                        String valueu_name = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_name", "");
                        String valueu_image = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", "");

                        chatMessage = ((EditText) rootView.findViewById(R.id.messageEditText)).getText().toString().trim();

                        if (!chatMessage.equals("")) {
                            onlineStatus = prefs.getString("IsSpecificUserAdOnline", "offline");
                            ejabberdUser = prefs.getString("ejabber_u_name", "0");
                            if(!prefs.getString("u_name", "0").equals("not null")) {
                                Toast.makeText(context, "Please complete your profile first", Toast.LENGTH_SHORT).show();
                                action = "refresh";
                                pendingAdImage = img_name;
                                Intent intent = new Intent(context, Profile_Edit_Page.class);
                                intent.putExtra("userName", "null");
                                intent.putExtra("user_Image", context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", ""));
                                intent.putExtra("chatuserName", responses.getUser_name());
                                intent.putExtra("userImage", responses.getUser_image());
                                intent.putExtra("userEmail", responses.getUser_email());
                                intent.putExtra("AdImage", pendingAdImage);
                                intent.putExtra("AdId", responses.getAd_id());
                                intent.putExtra("secretid", "3");
                                context.startActivity(intent);
                            } else {
                                String imgName = responses.getImg_name().split(",")[0];
                                String img_namea = imgName.replace(".", "_m.");
                                sendChatMessage(rootView, chatMessage, responses.getAd_id(), responses.getUser_email(), "https://www.adlisting.example/images/" + img_namea, valueu_image, valueu_name, ejabberdUser, prefs.getString("user2", "0"), userType);
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Detail Page")
                                        .setAction("Response")
                                        .setLabel("Chat")
                                        .build());
                            }
                        } else {
                            Toast.makeText(context, "Please enter text to send", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Seller avatar: with no image, a letter avatar built from the first letter of the
            // name in a random palette color; otherwise the "_th." thumbnail cropped to a circle.
            // An empty name throws inside the try and is only logged.
            try {
                com.letter.avatar.util.ColorPalette colorGenerator = com.letter.avatar.util.ColorPalette.DEFAULT;
                if (responses.getUser_image().equals("")) {
                    int color = colorGenerator.randomColor(new Random());
                    String name = responses.getUser_name().substring(0, 1).toUpperCase();
                    com.letter.avatar.LetterDrawable drawable2 = com.letter.avatar.LetterDrawable.builder().build(name, color);

                    galleryImage2.setImageDrawable(drawable2);
                } else {
                    String loadImgUrl1 = "https://www.adlisting.example/images/user/"+responses.getUser_image().replace(".", "_th.");
                    com.bumptech.glide.Glide.with(context).load(loadImgUrl1)
                            .placeholder(R.drawable.nlogo)
                            .error(R.drawable.nlogo)
                            .transform(new CircleTransform())
                            .into(galleryImage2);
                }

            } catch (Exception e) {
                Log.i("tagerr", e.toString());
            }

            nameView.setText(responses.getUser_name());

            // Address lines appear only when user_location is "1"; otherwise the text is cleared
            // and the row hidden.
            if (responses.getUser_location().equals("1")) {
                addressLayout.setVisibility(View.VISIBLE);
                // The full address is used when all five parts are present.
                if (!responses.getLocation_address().equals("") && !responses.getLocation_locality().equals("") && !responses.getLocation_city().equals("") && !responses.getLocation_state().equals("") && !responses.getLocation_country().equals("")) {
                    addressView.setText(responses.getLocation_address() + ", " + responses.getLocation_locality() + ", " + responses.getLocation_city() + ", " + responses.getLocation_state() + ", " + responses.getLocation_country());
                } else if (responses.getLocation_locality().equals("") || responses.getLocation_city().equals("") || responses.getLocation_state().equals("") || responses.getLocation_country().equals("")) {
                    // Reached when any of locality, city, state or country is empty. The text
                    // falls back to city, state and country, then to state and country, then to
                    // the country alone.
                    if (!responses.getLocation_city().equals("") && !responses.getLocation_state().equals("") && !responses.getLocation_country().equals("")) {
                        addressView.setText(responses.getLocation_city() + ", " + responses.getLocation_state() + ", " + responses.getLocation_country());
                    } else if (!responses.getLocation_state().equals("") && !responses.getLocation_country().equals("")) {
                        addressView.setText(responses.getLocation_state() + ", " + responses.getLocation_country());
                    } else {
                        addressView.setText(responses.getLocation_country());
                    }
                } else {
                    // Only the street address is missing here, so the text starts at the locality.
                    addressView.setText(responses.getLocation_locality() + ", " + responses.getLocation_city() + ", " + responses.getLocation_state() + ", " + responses.getLocation_country());
                }
            } else {
                addressView.setText("");
                addressLayout.setVisibility(View.GONE);
            }

            // The description is shown in a web view after a few capitalized entity forms are
            // handled: "&Amp;" becomes "&" and the others listed are removed. The text is wrapped
            // in a justified grey paragraph and loaded with no base URL.
            if (!responses.getAd_desc().equals("")) {

                descCard.setVisibility(View.VISIBLE);
                String description = responses.getAd_desc();
                String desc2 = description.replace("&Nbsp;", "");
                desc2 = desc2.replace("&Amp;", "&");
                desc2 = desc2.replace("&Ndash;", "");
                desc2 = desc2.replace("&Rdquo;", "");
                desc2 = desc2.replace("&Rsquo;", "");
                desc2 = desc2.replace("&Uml;", "");
                desc2 = desc2.replace("&Ldquo;", "");
                desc2 = desc2.replace("&Hellip;", "");
                desc2 = desc2.replace("&Bull;", "");
                desc2 = desc2.replace("&Middot;", "");
                String data = "<html><body><font color='#666'><p align=\"justify\">" + desc2 + "</p> </body></html>";
                String mimeType = "text/html";
                String encoding = "utf-8";
                desc.loadDataWithBaseURL(null, data, mimeType, encoding, null);
                descView.setVisibility(View.VISIBLE);
                desc.setVisibility(View.VISIBLE);
                String visitUsers;
                // The view count must be numeric or parseInt throws. "1" reads "1 user", "5" reads
                // "5 users", and 0 hides the line.
                if (Integer.parseInt(responses.getAd_views()) == 1) {
                    visitUsers = "  " + responses.getAd_views() + " user";
                } else {
                    visitUsers = "  " + responses.getAd_views() + " users";
                }

                SpannableString spanfacil = new SpannableString(responses.getAd_desc());
                SpannableString spanfacil1 = new SpannableString(visitUsers);
                spanfacil.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, spanBase.length(), 33);
                spanfacil1.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, visitUsers.length(), 33);
                spanfacil1.setSpan(new StyleSpan(1), 0, visitUsers.length(), 33);
                descView.setText("");
                if (Integer.parseInt(responses.getAd_views()) > 0) {
                    descView.append(spanfacil1);
                    descView.append(" visited this ad so far on Adlisting");
                } else {
                    descView.setVisibility(View.GONE);
                }
            } else {
                descCard.setVisibility(View.GONE);
            }

            // LinkMovementMethod lets the ClickableSpans in the hashtag text receive taps.
            hashtagView.setMovementMethod(LinkMovementMethod.getInstance());
            if (!responses.getHashtag().equals("")) {
                // The display text is built by removing spaces, putting a space before each "#",
                // dropping the leading space and adding a trailing one, so "#red #car" becomes
                // "#red #car ". linkifyHashtags needs that trailing space.
                hashtags = responses.getHashtag().split("#");
                hashtagsText = responses.getHashtag().replace(" ", "");
                hashtagsText = hashtagsText.replace("#", " #");
                hashtagsText = hashtagsText.substring(1, hashtagsText.length());
                hashtagsText = hashtagsText + " ";
                SpannableStringBuilder text = linkifyHashtags(hashtagsText, responses.getHashtag().split("#"));
                hashtagView.setText(text, TextView.BufferType.SPANNABLE);
            } else {
                // With no hashtags the row is hidden, and hashtags becomes an array of ten null
                // entries.
                hashtags = new String[10];
                hashtagsText = "";
                hashtagView.setVisibility(View.GONE);
            }

            // An empty price or "0" reads "Negotiable". INR and USD in any case, and "EUR"
            // exactly, get a currency-sign prefix and digit grouping. DecimalFormat uses the last
            // grouping size, so "#,##,###" groups by threes: 1234567 gives "1,234,567". Any other
            // currency leaves the price view unchanged.
            if (!responses.getAd_price().isEmpty() && !responses.getAd_price().equals("0")) {
                if (responses.getAd_currency().equalsIgnoreCase("INR")) {
                    DecimalFormat ds2 = new DecimalFormat("#,##,###");
                    priceView.setText(Html.fromHtml("&#8377;") + ds2.format(Double.parseDouble(responses.getAd_price())));
                } else if (responses.getAd_currency().equalsIgnoreCase("usd")) {
                    DecimalFormat ds2 = new DecimalFormat("#,##,###");
                    priceView.setText(Html.fromHtml("&#36;") + ds2.format(Double.parseDouble(responses.getAd_price())));
                } else if (responses.getAd_currency().equals("EUR")) {
                    DecimalFormat ds2 = new DecimalFormat("#,##,###");
                    priceView.setText(Html.fromHtml("&#128;") + ds2.format(Double.parseDouble(responses.getAd_price())));
                }
            } else {
                priceView.setText("Negotiable");
            }

            // Both loads are asynchronous, and the spinner is dismissed without waiting for them.
            loadRelatedAds(responses.getAd_id());
            loadAdCount(responses.getUser_email());
            progressDialog.dismiss();
            return rootView;
        }

        /**
         * Posts a chat notification as a multipart form on a background thread. The eight
         * parameters must be strings in the order postNotification declares, and onPostExecute
         * does nothing with the result.
         */
        private class SendNotificationTask extends AsyncTask {

            /**
             * Read from preferences when the task object is constructed, on the calling thread.
             */
            String valueu_name = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_name", "");
            String valueu_image = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).getString("u_image", "");

            @Override
            protected String doInBackground(Object[] params) {
                String result = postNotification((String)params[0], (String)params[1], (String)params[2], (String)params[3], (String)params[4], (String)params[5], (String)params[6], (String)params[7]);
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * Sends the ad, sender and message fields as a multipart form. It returns the body for
             * status 200, an error text with the status for any other status, or the exception
             * text. If adding a field throws, the error is logged and the form is posted with the
             * parts added so far. The client's connection manager is shut down after every call.
             */
            private String postNotification(String ads_id, String user_email, String ad_image_url, String user_img_url, String userName, String str, String user1, String userType) {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://www.adlisting.example/ejabberd_chat/send_notification_v35.php");

                try {
                    ProgressMultipartEntity params = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                        @Override
                        public void onProgress(long num) {
                        }
                    });
                    try {
                        params.addPart("AdId", new StringBody(ads_id));
                        params.addPart("AdImage", new StringBody(ad_image_url));
                        params.addPart("user_email", new StringBody(user_email));
                        params.addPart("user_Image", new StringBody(user_img_url));
                        params.addPart("UserDisplayName", new StringBody(userName));
                        // escapeJava turns control characters and quotes into backslash escapes,
                        // so a newline is sent as backslash-n.
                        params.addPart("message", new StringBody(StringEscapeUtils.escapeJava(str)));
                        params.addPart("user1", new StringBody(user1));
                        params.addPart("type_buyer_seller", new StringBody(userType));

                        // Logs every field as a single query-style line; the request itself is a
                        // multipart POST.
                        Log.i("checkurl", "https://www.adlisting.example/ejabberd_chat/send_notification_v35.php?AdId="+ads_id+"&AdImage="+ad_image_url+"&user_email="+user_email+"&user_Image="+user_img_url+"&UserDisplayName="+userName+"&message="+str+"&user1="+user1+"&type_buyer_seller="+userType);

                    } catch (Exception e) {
                        Log.e("MYADID", e.toString());
                    }

                    httpPost.setEntity(params);

                    HttpResponse response = httpClient.execute(httpPost);

                    HttpEntity resEntity = response.getEntity();
                    int responseCode = response.getStatusLine().getStatusCode();

                    if (responseCode == 200) {
                        String result1 = EntityUtils.toString(resEntity);

                        return result1;

                    } else {
                        return "Error occurred! Http Status Code: " + responseCode;
                    }
                } catch (Exception ex) {
                    return ex.toString();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }

        /**
         * Records a user response (call or site visit) on an ad.
         */
        private class ResponseTask extends AsyncTask {

            /**
             * Takes two string parameters: the ad id, then the response type, which this page sets
             * to "2" for calls and "4" for site visits.
             */
            @Override
            protected String doInBackground(Object[] params) {
                String result = postResponse((String)params[0], (String)params[1]);
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * Posts the current user's email, the ad id, the type, the static latitude and
             * longitude, and a fixed "sym" value. It returns the body for status 200 and error
             * text otherwise; nothing reads the result.
             */
            private String postResponse(String adID, String type) {

                HttpClient client = new DefaultHttpClient();

                HttpPost post = new HttpPost("https://www.adlisting.example/response_live.php");
                try {
                    ProgressMultipartEntity params = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                        @Override
                        public void onProgress(long num) {
                        }
                    });
                    params.addPart("email", new StringBody(userEmail));
                    params.addPart("ad_id", new StringBody(adID));
                    params.addPart("type", new StringBody(type));
                    params.addPart("lat", new StringBody(latitude));
                    params.addPart("long", new StringBody(longitude));
                    params.addPart("sym", new StringBody("new"));

                    post.setEntity(params);

                    HttpResponse response = client.execute(post);

                    HttpEntity resEntity = response.getEntity();
                    int responseCode = response.getStatusLine().getStatusCode();

                    if (responseCode == 200) {
                        String result = EntityUtils.toString(resEntity);

                        return result;

                    } else {
                        return "Error occurred! Http Status Code: " + responseCode;
                    }
                } catch (Exception ex) {
                    return ex.toString();
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        }

        /**
         * Marks an ad sold on a background thread behind a blocking spinner; the parameters are
         * user id, then ad id. Success means status 200 with a readable body; any other outcome
         * makes postMarkSold return null.
         */
        private class MarkSoldTask extends AsyncTask {
            ProgressDialog progressDialog;

            @Override
            protected String doInBackground(Object[] params) {
                String result = postMarkSold((String)params[0], (String)params[1]);
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                // The spinner from onPreExecute is dismissed on both outcomes.
                progressDialog.dismiss();
                if (result != null) {
                    Toast.makeText(context, "Marked sold successfully!", Toast.LENGTH_SHORT).show();

                    SharedPreferences sharedPreferences = context.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE);
                    // Review-prompt flag: "disable" becomes "enable"; "completed", "enable" and
                    // any other value are left unchanged.
                    String value1 = sharedPreferences.getString("review_ad_sold_once", "");
                    if(value1.equals("disable")) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("review_ad_sold_once", "enable");
                        editor.commit();
                    } else if(value1.equals("completed")) {

                    } else if(value1.equals("enable")) {

                    }
                    // Opens the owner's ad list and finishes the host activity; context must be an
                    // Activity.
                    Intent intent = new Intent(context, My_Ads.class);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                } else {
                    Toast.makeText(context, "Unable to mark as sold. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(context, null, null);
                ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), PorterDuff.Mode.SRC_IN);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(progressBar);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            protected void onProgressUpdate(Integer... progress) {
            }

            /**
             * Posts the user id and ad id as a multipart form. A status other than 200, or any
             * exception, gives null, which onPostExecute treats as failure.
             */
            private String postMarkSold(String user_id, String ads_id) {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://www.adlisting.example/adlisting_edit_mark.php");

                try {
                    ProgressMultipartEntity params = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                        @Override
                        public void onProgress(long num) {
                        }
                    });
                    params.addPart("user_id", new StringBody(user_id));
                    params.addPart("ad", new StringBody(ads_id));

                    httpPost.setEntity(params);

                    HttpResponse response = httpClient.execute(httpPost);

                    HttpEntity resEntity = response.getEntity();
                    int responseCode = response.getStatusLine().getStatusCode();

                    if (responseCode == 200) {
                        String result = EntityUtils.toString(resEntity);

                        return result;

                    } else {
                        return null;
                    }
                } catch (Exception ex) {
                    return null;
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }

        /**
         * Deletes an ad on a background thread behind a blocking spinner; the single parameter is
         * the ad id. It uses the same endpoint as MarkSoldTask but sends a "delete" field instead
         * of the user id.
         */
        private class DeleteAdTask extends AsyncTask {
            ProgressDialog progressDialog;

            @Override
            protected String doInBackground(Object[] params) {
                String result = postDelete((String)params[0]);
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                progressDialog.dismiss();
                if (result != null) {
                    // Shows a centered toast, then returns to the ad list and finishes the host
                    // activity.
                    Toast toast = Toast.makeText(context, "Your Ad will be removed in few minutes", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();

                    Intent intent = new Intent(context, My_Ads.class);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                } else {
                    Toast.makeText(context, "Unable to delete the ad. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(context, null, null);
                ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffc107"), PorterDuff.Mode.SRC_IN);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(progressBar);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            /**
             * Returns the body for status 200, and null for any other status or any exception.
             */
            private String postDelete(String ads_id) {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://www.adlisting.example/adlisting_edit_mark.php");

                try {
                    ProgressMultipartEntity params = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                        @Override
                        public void onProgress(long num) {
                        }
                    });
                    params.addPart("delete", new StringBody("delete"));
                    params.addPart("ad", new StringBody(ads_id));

                    httpPost.setEntity(params);

                    HttpResponse response = httpClient.execute(httpPost);

                    HttpEntity resEntity = response.getEntity();
                    int responseCode = response.getStatusLine().getStatusCode();

                    if (responseCode == 200) {
                        String result = EntityUtils.toString(resEntity);

                        return result;

                    } else {
                        return null;
                    }
                } catch (Exception ex) {
                    return null;
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
    }
}
