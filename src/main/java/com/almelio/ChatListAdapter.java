/*
 * Shows a fixed list of short texts, one per row, and turns a row tap into a chat send to the ad
 * owner. A tap first checks connectivity and a profile flag in the default preferences; without a
 * complete profile it opens the profile editor, carrying the ad's details. A send goes over the
 * shared static XMPP connection, then starts a background multipart POST for a push notification
 * and an asynchronous Retrofit call that updates the chat status. The connection must be
 * authenticated before sending; when it is not, the user is asked to wait and connectChat starts a
 * background connect.
 */
package com.almelio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelio.Chat.ChatMessage;
import com.almelio.Chat.MyService;
import com.almelio.Chat.XmppManager;
import com.almelio.POJO.Hads;
import com.almelio.POJO.Responses;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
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

/**
 * Lists quick chat messages; tapping one sends it to the ad owner over XMPP.
 */
class ChatListAdapter
        extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder>
{
    private String latitude, longitude;
    private ArrayList<String> pendingMessages = new ArrayList<String>();
    /**
     * onlineFlag is passed unchanged as the status value in notifyServer; specificUserAdOnline is
     * reloaded from preferences on each tap.
     */
    public String specificUserAdOnline = "offline", onlineFlag = "true";
    public static boolean shouldRetry = true;
    /**
     * Static, so every adapter instance shares them; connectChat sets isConnecting for the length
     * of its background attempt and sets isConnected only after connect succeeds, never clearing
     * it.
     */
    public static boolean isConnected, isConnecting;
    /**
     * Row texts; getItemCount and each tap read this list directly, so changes to it need an
     * adapter notification before they show.
     */
    ArrayList<String> items;
     AppUtils dateTimeHelper;
     Responses adData;
    String ejabberUserName;
     SharedPreferences preferences;
     Context context;
    /**
     * Source of the 0 to 999 number given to each new ChatMessage.
     */
    private Random random;
     ConnectivityChecker connectivityHelper;





    /**
     * Keeps the caller's list and ad by reference and reads coordinates and the online flag from
     * preferences once; the online flag defaults to "0" here but to "offline" when reread on a
     * tap.
     */
    public ChatListAdapter( Context c,ArrayList<String> items,Responses adData ) {
        
        this.items = items;
        this.context = c;
        this.adData=adData;
        connectivityHelper = new ConnectivityChecker();
        latitude = c.getSharedPreferences("CatSharedValue", 0).getString("Latitude", "");
        longitude = c.getSharedPreferences("CatSharedValue", 0).getString("Longitude", "");

        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        random = new Random();
        specificUserAdOnline = preferences.getString("IsSpecificUserAdOnline", "0");//Check whether user is online or not


        dateTimeHelper = new AppUtils();

    }

    /**
     * Posts the buyer's XMPP user name, the given seller name and onlineFlag for this ad through
     * the Retrofit ApiService; the buyer name falls back to "0" when the preference is missing.
     */
    private void notifyServer(String adid, String sellerUserName) {

        ApiService requestInterface = ApiClient.getClient().create(ApiService.class);
        String buyerUserName = preferences.getString("ejabber_u_name", "0");

        Call<Hads> call = requestInterface.updateChatStatus(adid, buyerUserName, sellerUserName, onlineFlag);
        // enqueue returns at once and runs the request off the calling thread, so sendMessage does
        // not wait for this status update.
        call.enqueue(new Callback<Hads>() {
            @Override
            public void onResponse(Call<Hads> call, Response<Hads> response) {
                // The body is read and discarded; any exception, such as a null body on an
                // unsuccessful response, is swallowed.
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
     * Runs sendNotification off the main thread and hands its result text to onPostExecute.
     */
    private class NotificationTask extends AsyncTask<String, Void, String> {
        String userName = context.getSharedPreferences("MeriProfile", 0).getString("u_name", "");
        String userImage = context.getSharedPreferences("MeriProfile", 0).getString("u_image", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... paramArg) {
            // Expects exactly eight arguments in sendNotification's parameter order; fewer throws
            // ArrayIndexOutOfBoundsException on the worker thread.
            String responseText = sendNotification(paramArg[0], paramArg[1], paramArg[2], paramArg[3], paramArg[4], paramArg[5], paramArg[6], paramArg[7]);

            return responseText;

        }

        /**
         * Builds a multipart POST with eight named text parts. It returns the response body on
         * HTTP 200, an error line with the status code for any other status, or the exception text
         * if the request fails.
         */
        private String sendNotification(String ArgAdID, String ArgAdUserEmail,String AdImage,String sharedUserImage,String UserDisplayName,String Message,String user1, String type_buyer_seller) {
            HttpClient client = new DefaultHttpClient();
            String url="https://www.sample-site.example/ejabberd_chat/send_notification_v35.php";
            HttpPost post = new HttpPost(url);
            String response = null;

            try {
                // The progress callback ignores the reported count.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long num) {


                    }
                });
                // A failure while adding parts is only logged, so the POST still goes out with the
                // parts added before the failure.
                try{
                    entity.addPart("AdId", new StringBody(ArgAdID));
                    entity.addPart("AdImage", new StringBody(AdImage));
                    entity.addPart("user_email", new StringBody(ArgAdUserEmail));
                    entity.addPart("user_Image", new StringBody(sharedUserImage));
                    // Only the display name sets UTF-8 explicitly; the other parts use
                    // StringBody's default charset.
                    entity.addPart("UserDisplayName", new StringBody(UserDisplayName, Charset.forName("UTF-8")));
                    // escapeJava turns control characters, quotes and non-ASCII characters into
                    // backslash escapes, so a message with a line break is sent as the two
                    // characters backslash and n.
                    entity.addPart("message", new StringBody(StringEscapeUtils.escapeJava(Message)));
                    entity.addPart("user1", new StringBody(user1));
                    entity.addPart("type_buyer_seller", new StringBody(type_buyer_seller));
                    // This query-style string is built only for the log line below, and it holds
                    // the raw message rather than the escaped one sent in the entity.
                    String ulr_str="AdId="+ArgAdID;
                    ulr_str+="&AdImage="+AdImage;
                    ulr_str+="&user_email="+ArgAdUserEmail;
                    ulr_str+="&user_Image="+sharedUserImage;
                    ulr_str+="&UserDisplayName="+UserDisplayName;
                    ulr_str+="&message="+Message;
                    ulr_str+="&user1="+user1;
                    ulr_str+="&type_buyer_seller="+type_buyer_seller;
                    Log.i("checkurl",url+"?"+ulr_str);
                }catch (Exception e){
                    Log.e("MYADID",e.toString());
                }
                post.setEntity(entity);

                HttpResponse httpresponse = client.execute(post);

                HttpEntity httpEntity = httpresponse.getEntity();
                int statuscode = httpresponse.getStatusLine().getStatusCode();// first get status
                // line, then get code
                // from it

                if (statuscode == HttpStatus.SC_OK) {
                    /* Checking response */
                    response = EntityUtils.toString(httpEntity);
                } else {
                    // A non-200 reply yields this text instead of the body; for example, a 500
                    // gives "Error occurred! Http Status Code: 500".
                    response = "Error occurred! Http Status Code: "
                            + statuscode;
                }

            } catch (Exception e) {
                // Any exception, including one from execute, becomes the result text rather than
                // propagating.
                response = e.toString();
            } finally {
                // Runs on every path to release the connections of this client, which is created
                // anew on each call.
                client.getConnectionManager().shutdown();
            }
            return response;
        }

        /**
         * The result text is not shown or stored anywhere.
         */
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

        }

    }
    public MyService getChatService() {
        return chatService;
    }

    /**
     * Inflates one chat_list_row per holder without attaching it to the parent, as RecyclerView
     * requires.
     */
    public ChatViewHolder createRowHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_row, parent, false);

        ChatViewHolder vh = new ChatViewHolder(v);

        return vh;
    }

    /**
     * Sets the row text and installs a fresh click listener that captures this bind's position, so
     * a tap acts on the item most recently bound to that row.
     */
    public void bindRow(ChatViewHolder holder, final int position) {
        holder.messageText.setText(items.get(position));
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Without a connection nothing is read or sent; only a toast is shown.
                if (ConnectivityChecker.isOnline(context)) {


                    // Display name and image come from the "MeriProfile" file, while the profile
                    // gate below reads "u_name" from the default preferences.
                    String userName = context.getSharedPreferences("MeriProfile", 0).getString("u_name", "");

                    String userImage = context.getSharedPreferences("MeriProfile", 0).getString("u_image", "");

                    specificUserAdOnline = preferences.getString("IsSpecificUserAdOnline", "offline");//Check whether user is online or not

                    ejabberUserName = preferences.getString("ejabber_u_name", "0");

                    // The send proceeds only when the stored value is exactly the text "not null";
                    // a missing key reads as "0" and leads to the profile editor.
                    if (preferences.getString("u_name", "0").equals("not null")) {
                        // The image URL uses the first comma-separated image name with every dot
                        // replaced by "_m.": "a.jpg,b.jpg" gives "a_m.jpg", and "x.y.jpg" gives
                        // "x_m.y_m.jpg". usr1 is the ejabber_u_name preference and usr2 is the
                        // "user2" preference, each "0" when unset.
                        sendMessage(items.get(position), adData.getAd_id(), adData.getUser_email(), "https://www.sample-site.example/images/" + adData.getImg_name().split(",")[0].replace(".", "_m."), userImage, userName, ejabberUserName, preferences.getString("user2", "0"), "buyer");
                    } else {
                        Toast.makeText(context, "Please complete your profile first", Toast.LENGTH_SHORT).show();

                        String AdAllImages[] = null;


                        // Same image-name derivation as the send branch; a name list without
                        // commas gives a one-element array.
                        AdAllImages = adData.getImg_name().split(",");
                        String ctr = String.valueOf(AdAllImages.length);
                        String AdImage = AdAllImages[0];
                        AdImage = AdImage.replace(".", "_m.");


                        // Passes the ad owner's name, image and email, plus the derived image and
                        // the ad id, to the profile editor, with a fixed userName of "null" and
                        // secretid "3".
                        Intent editProfile = new Intent(context, Profile_Edit_Page.class);
                        editProfile.putExtra("userName", "null");
                        editProfile.putExtra("user_Image", context.getSharedPreferences("MeriProfile", 0).getString("u_image", ""));
                        editProfile.putExtra("chatuserName", adData.getUser_name());
                        editProfile.putExtra("userImage", adData.getUser_image());
                        editProfile.putExtra("userEmail", adData.getUser_email());
                        editProfile.putExtra("AdImage", AdImage);
                        editProfile.putExtra("AdId", adData.getAd_id());
                        editProfile.putExtra("secretid", "3");
                        context.startActivity(editProfile);
                    }
                } else {
                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Starts a one-off background task that opens the shared XmppManager connection; method serves
     * only as the log tag for a SmackException. Each call creates a new task, so repeated calls
     * can start overlapping attempts.
     */
    public void connectChat(String method) {
        // Connect to the XMPP server in the background and enable delivery receipts
        AsyncTask<Void,Void,Boolean> connect;

        connect = new AsyncTask<Void, Void, Boolean>() {

            // synchronized locks only this task object, which is new on every call, so it does not
            // serialize separate connectChat calls.
            @Override
            protected synchronized Boolean doInBackground(Void... arg0) {
                try {
                    // If already connected, the task stops without touching the flags. If this
                    // check throws, for example because the connection object is null, the code
                    // goes on to try connecting.
                    if (XmppManager.connection.isConnected()) // Check for connection
                        return false;
                } catch (Exception e) { // In case of an exception, we are not connected
                }
                isConnecting = true;
                if (shouldRetry) {
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                // Every failure is caught in the handlers below; only a SmackException is logged,
                // and the others end silently.
                try {
                    // connect opens the connection but does not log in, while sendMessage needs an
                    // authenticated connection.
                    XmppManager.connection.connect(); // connect to the servername
                    DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(XmppManager.connection);
                    // AutoReceiptMode.always makes the client answer every incoming receipt
                    // request; the listener for received receipts does nothing.
                    dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                    dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
                        @Override
                        public void onReceiptReceived(String fromJid, String toJid, final String receiptId, Stanza receipt) {
                        }
                    });
                    // Reached only if connect and the receipt setup did not throw.
                    isConnected = true;
                } catch (NullPointerException npe) {
                } catch (IOException ioe) {
                    if (shouldRetry) {
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                } catch (SmackException se) {
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    Log.e("(" + method + ")", "SMACKException: " + se.getMessage());
                } catch (XMPPException e) {
                    if (shouldRetry) {
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                } catch (Exception e) {
                }
                // Cleared on every path that reaches here, since all exceptions are caught above;
                // the early return for an existing connection leaves it unchanged.
                isConnecting = false;
                // The result is always false, and no onPostExecute reads it.
                return false;
            }

        };
        // From API 11 on, AsyncTask's default executor is serial, so this connect can wait behind
        // other AsyncTasks such as NotificationTask.
        connect.execute();

    }

    private MyService chatService;
    /**
     * Sends only when XmppManager.connection is authenticated and body is non-empty; an empty body
     * does nothing, with no toast. A null connection also ends in the catch below.
     */
    public void sendMessage(String body, String AdId, String adOwnerEmail, String AdImageName, String userImage, String usrDispName, String usr1, String usr2, String type_buyer_seller) {
        // Any exception during sending is printed and the user is told the chat was not sent.
        try{if (XmppManager.connection.isAuthenticated()) {

            if (!body.equalsIgnoreCase("")) {

                // The id string is a random number from 0 to 999, so it is not unique across
                // messages.
                ChatMessage chat = new ChatMessage(usr1, usr2, body,
                        "" + random.nextInt(1000), true);
                chat.setMsgID();
                chat.body = body;
                chat.Date = dateTimeHelper.getCurrentDate();
                chat.Time = dateTimeHelper.getCurrentTime();
                getChatService();
                // The send goes through the static MyService.xmppConnection, not through the
                // XmppManager.connection checked above.
                MyService.xmppConnection.sendMessage(chat);

                // Runs only after the XMPP send returned without throwing; a throw skips the
                // notification, the status update and the success toast.
                NotificationTask b = new NotificationTask();
                b.execute(AdId,adOwnerEmail,AdImageName,userImage,usrDispName,body,usr1,type_buyer_seller);
                // The "user2" preference is passed as the seller name, the same value that bindRow
                // passes as usr2.
                notifyServer(AdId,preferences.getString("user2","0"));


                Toast.makeText(context, "Chat Sent Successfully", Toast.LENGTH_SHORT).show();


            }


        } else {
            // When not authenticated, the tapped text is dropped, not queued, and a new background
            // connect starts with "onCreate" as its log tag.
            Toast.makeText(context, "Connection is not yet being established. Please wait.", Toast.LENGTH_SHORT).show();

            // Try to connect again
            connectChat("onCreate");
        }
     }catch (Exception e){
      e.printStackTrace();
      Toast.makeText(context, "Something went wrong,Please try again...", Toast.LENGTH_SHORT).show();
        }



    }


    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        bindRow(holder, position);
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    /**
     * Holds the row's text view and its clickable container, looked up once per inflated row.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {

        public TextView messageText;
        RelativeLayout rowLayout;

        public ChatViewHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.text_chat);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.layout);

        }
    }
}
