/*
 * Runs one process-wide XMPP client over Smack: a TCP connection that requires TLS on port 5222,
 * plus sending and receiving JSON-encoded chat messages. getInstance builds the singleton, whose
 * constructor calls init to create the listeners and configure the connection without opening it.
 * connect then opens the connection on an AsyncTask, and ConnectionStateListener logs in once
 * connected and registers the chat listener after authentication. Incoming bodies are decoded into
 * ChatMessage and either stored as a typing status in default SharedPreferences or timestamped and
 * appended to Chat's static list on the main thread. The connection, credentials and
 * connected/connecting flags are static and shared with other classes.
 */
package com.almelio.Chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.almelio.AppUtils;
import com.almelio.R;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

public class XmppManager {
    IncomingMessageListener messageListener;
    ChatCreatedListener chatManagerListener;
    /**
     * Set by the first getInstance call and then reused.
     */
    public static XmppManager instance;
    public org.jivesoftware.smack.chat.Chat chat;
    MyService service;
    public static String username;
    private String host;
    public static boolean instanceCreated=false;
    /**
     * Built in configureConnection; other classes reach it statically, as DisconnectRunnable does
     * to disconnect.
     */
    public static XMPPTCPConnection connection;
    public static boolean autoReconnect = true;
    /**
     * Set true after connect and reconnection, false when the connection closes.
     */
    public static boolean connected;
    /**
     * True only while a connect task is attempting connection.connect().
     */
    public static boolean connecting;
    public static String password;
    public boolean authenticated = false;
    /**
     * Whether chat can be reused by sendMessage; every state callback except connected and
     * reconnectingIn clears it.
     */
    private boolean chatInitialized = false;
    Gson gson;
    AppUtils utils;

    /**
     * Stores host and credentials, then init builds the listeners and the connection object;
     * nothing goes over the network here.
     */
    private XmppManager(MyService service, String host, String username, String password) {
        this.host = host;
        XmppManager.username = username;
        XmppManager.password = password;
        this.service=service;
        init();
    }

    static {
        // Class.forName initializes Smack's ReconnectionManager class so its static setup runs;
        // any failure is ignored.
        try {
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception ex) {
            // problem loading reconnection manager
        }
    }

    /**
     * Only the first call constructs the instance; later calls ignore their arguments and return
     * the existing one, so host and credentials are fixed by the first caller.
     */
    public static XmppManager getInstance(MyService service,String host, String username, String password) {
        if (instance == null) {
            instance = new XmppManager(service ,host, username, password);
            instanceCreated = true;
        }
        return instance;
    }

    /**
     * Attached to chats created locally in sendMessage and, through ChatCreatedListener, to chats
     * opened by the peer.
     */
    private class IncomingMessageListener implements ChatMessageListener, ChatStateListener {
        public IncomingMessageListener(Context context) {
        }

        @Override
        public void processMessage(org.jivesoftware.smack.chat.Chat chat, Message message) {
            // Only chat-type stanzas with a body are handled, and that body must be JSON matching
            // ChatMessage.
            if (message.getType() == Message.Type.chat && message.getBody() != null) {
                ChatMessage chatMessage = gson.fromJson(message.getBody(), ChatMessage.class);

                    // Bodies mentioning UserTypingStatus are typing notices and only update that
                    // preference; a real message also resets the status to paused.
                    if (!chatMessage.getBody().contains("UserTypingStatus")){
                        handleIncoming(chatMessage);

                        PreferenceManager.getDefaultSharedPreferences(service).edit().putString("UserTypingStatus","paused").commit();

                    } else {
                        SharedPreferences recentAdPref =PreferenceManager.getDefaultSharedPreferences(service);


                        // Any notice containing typing maps to typing; everything else maps to
                        // paused.
                        if(chatMessage.getBody().contains("typing")) {
                            recentAdPref.edit().putString("UserTypingStatus","typing").commit();
                        }else{
                            recentAdPref.edit().putString("UserTypingStatus","paused").commit();
                        }
                    }

                    }
            }


        @Override
        public void stateChanged(org.jivesoftware.smack.chat.Chat chat, ChatState state) {
            if (ChatState.composing.equals(state)) {
            } else if (ChatState.gone.equals(state)) {
            }
        }

        /**
         * Round-trips the current time through its default toString and parses it back in the
         * Asia/Calcutta zone; if parsing fails the current time is used unchanged.
         */
        private Long currentIstTime(){
            SimpleDateFormat dateFormat = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));

            Date date2 = null;
            try {
                Calendar cal = Calendar.getInstance();
                date2 = dateFormat.parse(cal.getTime().toString());
            }catch (Exception e){
                date2 = new Date();

            }
            SimpleDateFormat _newFormat = new SimpleDateFormat("MMM d, yyyy HH:mm:ss");
            _newFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
            return date2.getTime();
        }

        /**
         * Only messages whose sender matches the user2 preference are handled; others are dropped.
         * A matching message is marked as not mine, given a time-of-day string, and shown only
         * when the IsSpecificUserAdOnline preference is online.
         */
        private void handleIncoming(final ChatMessage message) {
            SharedPreferences PullChat =PreferenceManager.getDefaultSharedPreferences(service);
            if (message.getSender().toString().equals(PullChat.getString("user2","0"))){
                message.isMine=false;

                Long IST_time = currentIstTime();
                utils = new AppUtils();

                // The stored zone string is split on spaces and its second token is used as the
                // zone ID, so it needs at least two tokens or parts[1] throws; an unknown ID makes
                // TimeZone fall back to GMT.
                String currentZoneTime = utils.getStoredTimeZone(service);
                String[] parts = currentZoneTime.split(" ");
                DateFormat formatter = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone(parts[1]));
                DateFormat dateFormat1 = new SimpleDateFormat("dd MMM yyyy", Locale.US);
                String finalStrtedAt = dateFormat1.format(Calendar.getInstance().getTime());
                Long myLong = Long.parseLong("" + IST_time);
                Timestamp timestamp = new Timestamp(Long.parseLong("" + myLong));
                // The formatter yields "dd MMM yyyy, HH:mm"; keeping the part after the comma
                // leaves only the time with a leading space, e.g. " 14:05".
                message.msg_datetime = formatter.format(new Date(timestamp.getTime())).split(",")[1] ;

                String onlineFlag = PullChat.getString("IsSpecificUserAdOnline", "0");
                // Messages that arrive while the flag holds any other value are not added to the
                // list here.
                if (onlineFlag.equals("online")) {
                    // the list's views belong to the main thread, not this listener's
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                    Chat.messages.add(message);
                    Chat.chatAdapter.notifyDataSetChanged();
                    // Scrolls to the last index so the newly added message is visible.
                    Chat.messageList.scrollToPosition(Chat.chatAdapter.getItemCount() - 1);
                        }
                    });
                }
            }
        }
    }



    /**
     * Configures the service name from the server string resource, the given host, port 5222, a
     * 12-second connect timeout and required TLS. Stream management and its resumption are
     * switched off as defaults before the connection is constructed.
     */
    private void configureConnection() {
        XMPPTCPConnectionConfiguration.Builder builder=XMPPTCPConnectionConfiguration.builder();
        builder.setDebuggerEnabled(false);
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        builder.setServiceName(service.getString(R.string.server));
        builder.setHost(host);
        builder.setPort(5222);
        builder.setDebuggerEnabled(false);
        builder.setConnectTimeout(12000);

        XMPPTCPConnection.setUseStreamManagementResumptiodDefault(false);
        XMPPTCPConnection.setUseStreamManagementDefault(false);

        // Replaces the static connection; the listener added next keeps the flags in step with it.
        connection=new XMPPTCPConnection(builder.build());

        ConnectionStateListener connectionListener =new ConnectionStateListener();
        connection.addConnectionListener(connectionListener);
    }

    /**
     * Called once from the constructor; creates the Gson used for encoding and decoding, the two
     * chat listeners, and an unopened connection.
     */
    public void init()  {
        gson = new Gson();
        messageListener = new IncomingMessageListener(service);
        chatManagerListener = new ChatCreatedListener();
        configureConnection();
    }

    /**
     * Serializes the whole ChatMessage to JSON as the stanza body and sends it to the receiver's
     * JID. Typing notices get an extra status body; other messages carry the ChatAdId preference
     * as an extra body. If the connection is not authenticated, login is attempted instead and
     * this message is not sent or queued.
     */
    public void sendMessage(ChatMessage message) {
        String messageText = gson.toJson(message);

        SharedPreferences CurrntAds= PreferenceManager.getDefaultSharedPreferences(service);

            // The JID uses the fixed resource Smack; e.g. receiver u1 on server s gives
            // u1@s/Smack.
            String participant = message.receiver+ "@" + service.getString(R.string.server)+"/Smack";
            // The || short-circuits, so chat is not dereferenced while it is still null on the
            // first send.
            if (!chatInitialized || !participant.equals(chat.getParticipant())) {
                // Created once per partner and reused until the receiver changes or chatInitialized
                // is reset on authentication or disconnect.
                chat = ChatManager.getInstanceFor(connection).createChat(participant, messageListener);
                chatInitialized = true;
            }
            Message msg = new Message();
            msg.setBody(messageText);

        if (messageText.contains("UserTypingStatus")) {
            if (messageText.contains("paused")){
                // Smack's addBody(language, body) adds a second body element tagged with "status -
                // " as its language.
                msg.addBody("status - ", "paused");
            }else{
                msg.addBody("status - ", "typing");
            }
        } else {
            msg.addBody("AdId", CurrntAds.getString("ChatAdId", "0"));
        }
            // Uses the app's msgid as the stanza id.
            msg.setStanzaId(message.msgid);
        msg.setType(Message.Type.chat);
            try {
                if(connection.isAuthenticated() ) {
                    chat.sendMessage(msg);

                }
                else{
                 login();

                     }

            } catch (Exception e) {
                // Only failures thrown by chat.sendMessage reach here, because login swallows its
                // own exceptions.
                Log.e("xmpp.SendMessage()-Exc", "msg Not sent!" + e.getMessage());
            }

    }

    /**
     * Keeps the static connected flag and the instance's authenticated and chatInitialized flags
     * in step with Smack's callbacks; added to the connection in configureConnection.
     */
    public class ConnectionStateListener implements ConnectionListener {

        @Override
        public void connected(XMPPConnection connection) {
            Log.d("xmpp", "Connected!");
            connected = true;

            // Logs in after each fresh connection unless the stream is already authenticated.
            if (!connection.isAuthenticated()) login();
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            authenticated = true;
            ChatManager chatManager = ChatManager.getInstanceFor(XmppManager.connection);
            // Chats the peer opens after this point get the incoming-message listener.
            chatManager.addChatListener(chatManagerListener);
            // Makes the next sendMessage create a fresh Chat on the newly authenticated stream.
            chatInitialized = false;
        }

        @Override
        public void connectionClosed() {
            connected = false;
            chatInitialized = false;
            authenticated = false;
        }

        @Override
        public void connectionClosedOnError(Exception arg0) {
            connected = false;
            chatInitialized = false;
            authenticated = false;
        }

        @Override
        public void reconnectingIn(int arg0) {
            authenticated = false;
        }

        @Override
        public void reconnectionFailed(Exception arg0) {
            // Without braces, only connected depends on autoReconnect; the other two flags are
            // cleared in every case.
            if (autoReconnect)
                connected = false;
            chatInitialized = false;
            authenticated = false;
        }

        @Override
        public void reconnectionSuccessful() {
            // Reconnected but not yet authenticated; the authenticated callback sets that flag
            // afterwards.
            connected = true;
            chatInitialized = false;
            authenticated = false;
        }
    }

    /**
     * Returns at once. The result shows up only through the connected flag and
     * ConnectionStateListener, because the task's Boolean is false on every path and there is no
     * onPostExecute.
     */
    public void connect(final String caller) {
        final AsyncTask<Void, Void, Boolean> connectionThread = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected synchronized Boolean doInBackground(Void... arg0) {
                // Returns early if already connected; otherwise failures are logged and
                // connecting is always cleared afterward.
                if (connection.isConnected())
                    return false;

                connecting = true;

                try {
                    connection.connect();

                    // After connecting, a receipt is sent automatically for every incoming message
                    // that requests one; receipts received from the peer trigger nothing.
                    DeliveryReceiptManager dm = DeliveryReceiptManager
                            .getInstanceFor(connection);
                    dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                    dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
                        @Override
                        public void onReceiptReceived(String fromJid, String toJid, String receiptId, Stanza message1) {

                        }
                    });

                    // connected is also set by the connected callback; setting it here covers
                    // completion of this task.
                    connected = true;

                } catch (IOException e) {
                    Log.e("xmpp.connect()", "Connection failed: " + e.getMessage());
                } catch (SmackException e) {
                    Log.e("xmpp.connect()", "Connection failed: " + e.getMessage());
                } catch (XMPPException e) {
                    Log.e("xmpp.connect()", "Connection failed: " + e.getMessage());
                }
                connecting = false;
                return false;
            }
        };

        // Each call creates a new task, so the synchronized doInBackground locks only that task
        // object.
        connectionThread.execute();
    }

    /**
     * Logs in with the static credentials and swallows every exception, so a failure shows only as
     * the authenticated callback never firing.
     */
    public void login() {
        try {
            connection.login(username, password);
        } catch (Exception e) {
        }

    }

    /**
     * Registered with the connection's ChatManager on each authentication.
     */
    private class ChatCreatedListener implements ChatManagerListener {
        @Override
        public void chatCreated(org.jivesoftware.smack.chat.Chat chat, boolean locally) {
            // Only chats opened by the other side need the incoming listener
            if (!locally)
                chat.addMessageListener(messageListener);

        }
    }

}
