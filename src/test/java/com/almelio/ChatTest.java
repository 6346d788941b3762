/*
 * Drives the app's chat against a live chat server and the app's HTTP backend under Robolectric.
 * Each test creates users and ads through server calls, signs the app's user in, starts the chat
 * service and waits for XmppManager to log in, then opens Chat, MainActivity or a notification's
 * Intent. The other user is a Smack connection whose listener fills a CopyOnWriteArrayList, so the
 * test thread can poll it with waitFor while Smack's thread appends. App state such as
 * Chat.messages, Chat.onlineStatus and XmppManager is static, so setup clears the status and
 * teardown disconnects every phone and winds the screen down.
 */
package com.almelio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almelio.Chat.BusinessNews;
import com.almelio.Chat.Chat;
import com.almelio.Chat.ChatMessage;
import com.almelio.Chat.MainActivity;
import com.almelio.Chat.MyService;
import com.almelio.Chat.ShowImage;
import com.almelio.Chat.XmppManager;
import com.almelio.api.ApiClient;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

import static com.almelio.TestSupport.server;
import static com.almelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat over Prosody: the app under test is one user, a plain Smack connection is the other user's phone. */
@RunWith(AppTestRunner.class)
public class ChatTest {

    /**
     * The application context, used to read the server name from resources and to register and
     * bind services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every phone opened in this test, in opening order; phones.get(0) is the first seller's
     * phone, and hangUp disconnects them all.
     */
    private final List<XMPPTCPConnection> phones = new ArrayList<>();
    /**
     * Only the most recently opened Chat screen is kept, so hangUp can drive it through pause,
     * stop and destroy.
     */
    private ActivityController<Chat> chat;
    /**
     * Email of the app's signed-in user. Tests that chat set it before openFromAd or key(me) read
     * it.
     */
    private String me;

    @Before
    public void freshChatScreen() {
        // onlineStatus is static, so a value left by an earlier test would satisfy the typing
        // wait's online check before the seller ever reports.
        Chat.onlineStatus = null;
    }

    @After
    public void hangUp() {
        // Each phone is disconnected so that no session or listener stays alive into the next
        // test.
        for (XMPPTCPConnection phone : phones)
            phone.disconnect();
        // chat stays null in tests that never open the Chat screen this way.
        if (chat != null)
            chat.pause().stop().destroy();
    }

    private static String key(String email) {
        return email.replace("@", "_").replace(".", "-");
    }

    /** A user with a chat account, registered as the app's sign-in does. */
    private static String member() {
        // The first 8 characters of a random UUID are hex digits, so each run gets fresh users
        // that no earlier run has used.
        String email = "p" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        server("ejabberd_chat/user_app_new.php", "email", email);
        return email;
    }

    /** The app's chat service, bound as the system binds it, connected and logged in. */
    private void startChatService() {
        // setupService runs the service's onCreate. Registering its binder makes the app's later
        // bindService calls for MyService receive this very instance.
        MyService service = Robolectric.setupService(MyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
                service.onBind(new Intent(app, MyService.class)));
        // connected only shows that the socket is up; tests that need a login also wait on
        // isAuthenticated.
        waitFor("the app's chat connection", () -> XmppManager.connected);
    }

    /** The other user's phone: a plain Smack connection logged in with the one password. */
    private XMPPTCPConnection phone(String email, List<Message> inbox) throws Exception {
        // Connects to the host named by the app's server string on port 5222 with TLS required,
        // logging in as key(email) with the password "password".
        XMPPTCPConnection phone = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(app.getString(R.string.server)).setHost(app.getString(R.string.server)).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword(key(email), "password").build());
        // The filter passes only Message stanzas, so the cast always sees a Message; the listener
        // runs on Smack's thread, which is why callers pass CopyOnWriteArrayList inboxes.
        phone.addAsyncStanzaListener(stanza -> inbox.add((Message) stanza), new StanzaTypeFilter(Message.class));
        // login throws if the server has no account for this user, which
        // chatMakesTheNewPeersAccountWithTheOnePassword relies on.
        phone.connect().login();
        phones.add(phone);
        return phone;
    }

    /** Chat as an ad's chat button opens it: the chat details of the ad and the two users from the server. */
    private Chat openFromAd(String me, String seller, String adId) {
        // The same chat-details record the app fetches, parsed by Gson into BusinessNews, supplies
        // the extras the ad's chat button would put in the Intent.
        BusinessNews b = new Gson().fromJson(server("chat_details.php", "ad_id", adId, "user_one", key(me),
                "user_two", key(seller)), BusinessNews.class);
        Intent i = new Intent(app, Chat.class);
        i.putExtra("userName", b.getNick());
        i.putExtra("userImage", "null");
        i.putExtra("userEmail", b.getR_email());
        // String.replace swaps every dot, so an image name x.jpg becomes x_large.jpg, and a.b.jpg
        // would become a_large.b_large.jpg.
        i.putExtra("AdImage", "https://www.marketplace.example/images/" + b.getImage_name().replace(".", "_large."));
        i.putExtra("AdId", b.getAd_id());
        i.putExtra("from_Notification", false);
        i.putExtra("from_deeplinking", false);
        Bundle bundle = new Bundle();
        // The whole record also travels as the serializable "data" extra; the profile-editor test
        // leaves it out and expects no price.
        bundle.putSerializable("data", b);
        i.putExtras(bundle);
        chat = Robolectric.buildActivity(Chat.class, i).setup();
        return chat.get();
    }

    /** The app's calls through its API client have all answered (and their callbacks ran). */
    private static void waitForAppCalls() {
        // The cast assumes ApiClient's Retrofit uses an OkHttpClient as its call factory. That
        // client's dispatcher counts the calls in flight and the calls waiting.
        okhttp3.Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        waitFor("the app's calls", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Zero running and queued calls is not enough on its own: a callback may still sit on
            // the main looper, and running it can enqueue new calls. That is why each poll idles
            // first and then also checks that the looper is idle.
            return calls.runningCallsCount() + calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** The signed-in app user opens Chat from the seller's ad while the seller's phone is on. */
    private Chat chatWithSeller(String seller, String adId, List<Message> sellerInbox) throws Exception {
        // Set before the chat service starts, so the service logs in as this user.
        me = TestSupport.signIn();
        server("ejabberd_chat/user_app_new.php", "email", me);
        // The seller's phone logs in before the app connects, so the app's first messages find a
        // logged-in peer.
        phone(seller, sellerInbox);
        startChatService();
        // Waits for authentication, not only for the connected flag that startChatService checks.
        waitFor("the app's chat login", () -> XmppManager.connection.isAuthenticated());
        return openFromAd(me, seller, adId);
    }

    private static boolean got(List<Message> inbox, String text) {
        // Matches a substring of each body and skips messages without a body.
        return inbox.stream().anyMatch(m -> m.getBody() != null && m.getBody().contains(text));
    }

    private static void type(Chat screen, String text) {
        ((EditText) screen.findViewById(R.id.messageEditText)).setText(text);
        screen.findViewById(R.id.sendMessageButton).performClick();
    }

    private static ChatMessage last() {
        // Reads the static message list; an empty list throws, so waits that may run early check
        // isEmpty first.
        return Chat.messages.get(Chat.messages.size() - 1);
    }

    @Test
    public void buyerAndSellerTalkAboutAnAd() throws Exception {
        String seller = member();
        String adId = TestSupport.postAd(seller, "Red bicycle", "Bicycles", 28.6, 77.2);
        List<Message> sellerInbox = new CopyOnWriteArrayList<>();
        Chat screen = chatWithSeller(seller, adId, sellerInbox);
        assertEquals("Red bicycle", ((TextView) screen.findViewById(R.id.txt_ad_title)).getText().toString());

        type(screen, "Is it available?");
        // The app sends each message as ChatMessage JSON, so the test looks for the quoted "body"
        // key and its value in the raw stanza body.
        waitFor("the message on the seller's phone", () -> got(sellerInbox, "\"body\":\"Is it available?\""));
        // The push records the message form-encoded, so spaces appear as '+' and "Is it
        // available?" shows up as Is+it+available.
        waitFor("the push to the seller", () -> server("standin/records", "list", "pushes", "to", seller)
                .contains("Is+it+available"));
        assertEquals("Is it available?", last().body);
        // By the time the message has arrived, the typing status has reached the seller too.
        assertTrue(got(sellerInbox, "UserTypingStatus - typing"));

        // the seller's chat screen is open too: the seller types, then answers
        server("ejabberd_chat/update_last_activity.php", "AdId", adId, "u_name", key(seller), "peer", key(me),
                "IsOnline", "true");
        // The buyer's address is its key, '@', then the server name from the app's resources.
        org.jivesoftware.smack.chat.Chat toBuyer = ChatManager.getInstanceFor(phones.get(0))
                .createChat(key(me) + "@" + app.getString(R.string.server));
        toBuyer.sendMessage(new Gson().toJson(new ChatMessage(key(seller), key(me), "UserTypingStatus - typing", "8", true)));
        TextView presence = screen.findViewById(R.id.lastSeen);
        waitFor("the seller typing", () -> {
            // Each poll moves the main looper's clock on by a second and runs the tasks due by
            // then, such as the screen's repeated status checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The label must show typing and the static status must read online; either alone
            // keeps the wait going.
            return presence.getText().toString().equals("typing...") && "online".equals(Chat.onlineStatus);
        });
        toBuyer.sendMessage(new Gson().toJson(new ChatMessage(key(seller), key(me), "Yes, still here", "9", true)));
        waitFor("the answer in the buyer's chat", () -> "Yes, still here".equals(last().body));
        // A received message is marked as not the user's own.
        assertEquals(false, last().isMine);
    }

    @Test
    public void chatMakesTheNewPeersAccountWithTheOnePassword() throws Exception {
        // the seller has an ad but has never used the chat: no account yet
        String seller = "n" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        // Posting an ad does not make a chat account; only member() does that through
        // user_app_new.php.
        String adId = TestSupport.postAd(seller, "Oak table", "Furniture", 28.6, 77.2);
        // the app's own account is not made yet either, so its connection stays unauthenticated
        me = TestSupport.signIn();
        startChatService();

        // Opening the chat is the only step between here and the phone's login, so a successful
        // login shows the chat created the seller's account.
        openFromAd(me, seller, adId);
        phone(seller, new CopyOnWriteArrayList<>());
        assertTrue(phones.get(0).isAuthenticated());
    }

    /** Hands the last push the server recorded for the user to the app's messaging service; returns what it posted. */
    private Notification deliverLastPush(String email, int notificationId) throws Exception {
        // Lists every push the server recorded for the email; the last element is taken as the one
        // just sent.
        JSONArray pushes = new JSONArray(server("standin/records", "list", "pushes", "to", email));
        // The "message" field under "data" is what a push delivers to the app.
        String payload = pushes.getJSONObject(pushes.length() - 1).getJSONObject("data").getString("message");
        // Calls the messaging service directly with that payload, as a delivered push would.
        Robolectric.setupService(FirebaseIntentService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", payload)));
        // The test expects a chat or alert notification under the ad id as its id; parseInt throws
        // if the id is not numeric.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(notificationId);
    }

    /** A new user, me, and a seller's ad with the title; the seller's app sends "Sam"'s message about it, and the push with it. Returns the push as shown. */
    private Notification chatPush(String title, String text) throws Exception {
        String seller = member();
        String adId = TestSupport.postAd(seller, title, "Furniture", 28.6, 77.2);
        me = TestSupport.signIn();
        server("ejabberd_chat/user_app_new.php", "email", me);
        // Reports a message about the ad as the seller's app would, with me as the recipient,
        // which makes the server push it to me.
        server("ejabberd_chat/send_notification_v35.php", "AdId", adId, "AdImage", "null", "user_email", me,
                "user_Image", "null", "UserDisplayName", "Sam", "message", text, "user1", key(seller),
                "type_buyer_seller", "buyer");
        return deliverLastPush(me, Integer.parseInt(adId));
    }

    @Test
    public void chatPushOpensTheChatWithTheSenderAndAd() throws Exception {
        Notification notification = chatPush("Blue sofa", "Still want it?");
        // getSavedIntent returns the Intent wrapped in the notification's PendingIntent, which the
        // test then opens itself.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Android 12 and later refuse a PendingIntent that says neither immutable nor mutable
        assertTrue((shadowOf(notification.contentIntent).getFlags() & android.app.PendingIntent.FLAG_IMMUTABLE) != 0);
        assertEquals(Chat.class.getName(), open.getComponent().getClassName());
        startChatService();
        waitFor("the app's chat login", () -> XmppManager.connection.isAuthenticated());
        // Opens the chat exactly as a tap on the notification would.
        chat = Robolectric.buildActivity(Chat.class, open).setup();
        assertEquals("Sam", ((TextView) chat.get().findViewById(R.id.user_name)).getText().toString());
        assertEquals("Blue sofa", ((TextView) chat.get().findViewById(R.id.txt_ad_title)).getText().toString());
        // The message arrives from history after setup, so the wait checks isEmpty before calling
        // last().
        waitFor("the message in the chat", () -> !Chat.messages.isEmpty() && "Still want it?".equals(last().body));
    }

    @Test
    public void chatPushWithAPercentSignIsShown() throws Exception {
        Notification notification = chatPush("Red kettle", "50% off?");
        // The msg extra must equal the text as sent, percent sign included.
        assertEquals("50% off?", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("msg"));
    }

    @Test
    public void alertAndStorePushesOpenTheirScreens() throws Exception {
        me = TestSupport.signIn();
        // A random keyword means that only this test's ad can match the alert.
        String model = "lamp" + UUID.randomUUID().toString().substring(0, 8);
        // Registers a buy alert for the keyword near these coordinates.
        server("buylead.php", "email", me, "keyword", model, "latitude", "28.6", "longitude", "77.2");
        // The ad's title contains the keyword, which makes the server push an alert to me.
        String adId = TestSupport.postAd(member(), "Floor " + model, "Furniture", 28.6, 77.2);
        Intent alert = shadowOf(deliverLastPush(me, Integer.parseInt(adId)).contentIntent).getSavedIntent();
        assertEquals(Home_Listing.class.getName(), alert.getComponent().getClassName());
        // The alert carries the ad id in the item extra.
        assertEquals(adId, alert.getStringExtra("item"));

        // A payload that is not a chat message produces the store notification, which the test
        // reads under id 1.
        Robolectric.setupService(FirebaseIntentService.class).onMessageReceived(new RemoteMessage(
                Collections.singletonMap("message", "A new version is on the Play Store")));
        Intent store = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1)
                .contentIntent).getSavedIntent();
        assertEquals("market://details?id=com.almelio", store.getDataString());
    }

    @Test
    public void quickReplyThenBackOffersSimilarDeals() throws Exception {
        // A random category means the similar-deals dialog can only list this test's two ads.
        String category = "c" + UUID.randomUUID().toString().substring(0, 8);
        String seller = member();
        String adId = TestSupport.postAd(seller, "Oak table", category, 28.6, 77.2);
        String other = member();
        // The second ad sits slightly apart from the first, still close to it.
        TestSupport.postAd(other, "Pine table", category, 28.61, 77.21);
        // a completed profile, as Complete_profile leaves it
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("u_name", "not null").commit();
        List<Message> sellerInbox = new CopyOnWriteArrayList<>();
        Chat screen = chatWithSeller(seller, adId, sellerInbox);

        // The quick-reply suggestions, whose first row is expected to offer "Is it available?".
        RecyclerView replies = screen.findViewById(R.id.my_suggest);
        View first = replies.getChildAt(0);
        assertEquals("Is it available?", ((TextView) first.findViewById(R.id.text_chat)).getText().toString());
        first.findViewById(R.id.layout).performClick();
        waitFor("the quick reply on the seller's phone", () -> got(sellerInbox, "\"body\":\"Is it available?\""));
        // Lets the send's calls and callbacks finish before back is pressed, so the deals dialog
        // is built on settled data.
        waitForAppCalls();

        // Back on this screen brings up the similar-deals dialog rather than leaving straight
        // away.
        screen.onBackPressed();
        Dialog deals = ShadowDialog.getLatestDialog();
        TextView contact = deals.findViewById(R.id.senddealmsg);
        assertEquals("Contact this seller", contact.getText().toString());
        assertEquals("Pine table", ((TextView) deals.findViewById(R.id.title0)).getText().toString());
        // The dialog fills from server calls, and it must still be showing once they answer.
        waitForAppCalls();
        assertTrue(deals.isShowing());
        contact.performClick();
        // The server records the offer with the two users' keys as sender and receiver.
        waitFor("the offer to the other seller", () -> server("standin/records", "list", "offers",
                "sender", key(me), "receiver", key(other)).contains("Is it still available?"));
    }

    @Test
    public void chatFromTheProfileEditorHasNoPrice() throws Exception {
        String seller = member();
        String adId = TestSupport.postAd(seller, "Desk", "Furniture", 28.6, 77.2);
        // The email is not kept and me stays unset, because this chat never uses it.
        TestSupport.signIn();
        startChatService();
        Intent i = new Intent(app, Chat.class);
        i.putExtra("userName", "Sam");
        i.putExtra("userImage", "null");
        // Here the raw email goes in, not its key, and no "data" record is attached; with no
        // record, the test expects the price view to be gone.
        i.putExtra("userEmail", seller);
        i.putExtra("AdImage", "null");
        i.putExtra("AdId", adId);
        i.putExtra("from_Notification", false);
        i.putExtra("from_deeplinking", false);
        chat = Robolectric.buildActivity(Chat.class, i).setup();
        assertEquals("Sam", ((TextView) chat.get().findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, chat.get().findViewById(R.id.txt_ad_price).getVisibility());
    }

    /** A message about an ad as the sender's app reports it (send_notification). */
    private static void said(String from, String to, String adId, String text) {
        // Sends an empty display name, unlike chatPush, which sends "Sam".
        server("ejabberd_chat/send_notification_v35.php", "AdId", adId, "AdImage", "null", "user_email", to,
                "user_Image", "null", "UserDisplayName", "", "message", text, "user1", key(from),
                "type_buyer_seller", "buyer");
    }

    /** The unread count on the first row of a chats tab. */
    private static String unread(View tab) {
        // A missing first row gives "", so a wait polling this keeps going instead of failing on
        // null.
        View first = ((RecyclerView) tab.findViewById(R.id.my_recycler_view1)).getChildAt(0);
        return first == null ? "" : ((TextView) first.findViewById(R.id.count)).getText().toString();
    }

    @Test
    public void chatsListShowsAllBuyingSellingAndDeletes() throws Exception {
        String seller = member();
        String adId = TestSupport.postAd(seller, "Camera", "Electronics", 28.6, 77.2);
        me = TestSupport.signIn();
        server("ejabberd_chat/user_app_new.php", "email", me);
        // One message each way: me writes as the buyer, so the chat belongs under All and Buying
        // but not under Selling.
        said(me, seller, adId, "Is it available?");
        said(seller, me, adId, "Yes");
        startChatService();
        Intent i = new Intent(app, MainActivity.class);
        i.putExtra("userName", key(me));
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The test expects the third page title padded with four spaces on each side.
        assertEquals("    Selling    ", pager.getAdapter().getPageTitle(2).toString());

        android.support.v4.app.FragmentPagerAdapter tabAdapter = (android.support.v4.app.FragmentPagerAdapter) pager.getAdapter();
        List<View> tabs = new ArrayList<>();
        // Tabs 0, 1 and 2 are All, Buying and Selling; their views are read once and kept for the
        // polls below.
        for (int t = 0; t < 3; t++)
            tabs.add(tabAdapter.getItem(t).getView());
        // Passes once All and Buying each hold one row and Selling shows its empty-list text.
        waitFor("the chats", () -> {
            RecyclerView all = tabs.get(0).findViewById(R.id.my_recycler_view1);
            RecyclerView buying = tabs.get(1).findViewById(R.id.my_recycler_view1);
            return all.getChildCount() == 1 && buying.getChildCount() == 1
                    && tabs.get(2).findViewById(R.id.txt_no_list).getVisibility() == View.VISIBLE;
        });
        RecyclerView all = tabs.get(0).findViewById(R.id.my_recycler_view1);
        View row = all.getChildAt(0);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.indicename)).getText().toString());
        // One unread, matching the single message the seller has sent so far.
        assertEquals("1", ((TextView) row.findViewById(R.id.count)).getText().toString());
        assertEquals("No selling chat available yet",
                ((TextView) tabs.get(2).findViewById(R.id.txt_no_list)).getText().toString());

        // the seller writes again: the list's check for updates shows it
        said(seller, me, adId, "Still keen?");
        // The count reaches 2 only when the list's repeated check, run by advancing the looper
        // clock, fetches the new message.
        waitFor("the updated count", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return unread(tabs.get(0)).equals("2");
        });

        // a tap on the row opens the conversation with its history, in order
        row = all.getChildAt(0);
        // The row's tap starts Chat; the Intent it started is then run here.
        row.findViewById(R.id.card_view).performClick();
        chat = Robolectric.buildActivity(Chat.class, shadowOf(screen).getNextStartedActivity()).setup();
        assertEquals("Camera", ((TextView) chat.get().findViewById(R.id.txt_ad_title)).getText().toString());
        // All three messages, from both users, come back as history.
        waitFor("the history", () -> Chat.messages.size() == 3);
        assertEquals(Arrays.asList("Is it available?", "Yes", "Still keen?"),
                Chat.messages.stream().map(m -> m.body).collect(Collectors.toList()));
        // The first message is mine and the third is from the seller.
        assertTrue(Chat.messages.get(0).isMine && !Chat.messages.get(2).isMine);

        // long-press the row, then delete
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Down and up share one down time, with the up a second later on the same clock, which the
        // list reads as a long press.
        long down = SystemClock.uptimeMillis();
        all.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        all.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The delete action sits in the selection bar on the window's decor view, not inside the
        // list.
        screen.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
        assertEquals("Chat Deleted successfully !", ShadowToast.getTextOfLatestToast());
        waitForAppCalls();
        // The chat list from the server no longer names the ad.
        assertTrue(!server("ejabberd_chat/ejabberd_user_rooster_v35.php", "u_name", key(me), "type", "all")
                .contains("Camera"));
    }

    /**
     * Sends a down on the row's centre, lets a second pass on the main looper, then sends the up,
     * so the row sees a long press.
     */
    private static void longPress(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aSelectionClosedWithBackIsNotDeletedWithTheNextOne() throws Exception {
        String seller = member();
        String camera = TestSupport.postAd(seller, "Camera", "Electronics", 28.6, 77.2);
        String tripod = TestSupport.postAd(seller, "Tripod", "Electronics", 28.6, 77.2);
        me = TestSupport.signIn();
        server("ejabberd_chat/user_app_new.php", "email", me);
        said(me, seller, camera, "Is it available?");
        said(me, seller, tripod, "And this one?");
        startChatService();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("userName", key(me))).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        RecyclerView all = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView()
                .findViewById(R.id.my_recycler_view1);
        waitFor("the chats", () -> all.getChildCount() == 2);
        // Row order is not fixed, so the title of the first row is recorded to know which chat the
        // first selection held.
        String first = ((TextView) all.getChildAt(0).findViewById(R.id.indicename)).getText().toString();

        longPress(all, 0);
        View decor = screen.getWindow().getDecorView();
        // A hardware back press, sent to the decor as key down then key up, which closes the
        // selection.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        longPress(all, 1);
        decor.findViewById(R.id.action_delete).performClick();
        waitForAppCalls();
        String left = server("ejabberd_chat/ejabberd_user_rooster_v35.php", "u_name", key(me), "type", "all");
        // If the first row was Camera, Camera must remain and Tripod must be gone, and the other
        // way round otherwise.
        assertTrue(left.contains(first) && !left.contains(first.equals("Camera") ? "Tripod" : "Camera"));
    }

    @Test
    public void photoFromTheGalleryReachesTheSellerAndOpensFullSize() throws Exception {
        String seller = member();
        List<Message> sellerInbox = new CopyOnWriteArrayList<>();
        Chat screen = chatWithSeller(seller, TestSupport.postAd(seller, "Lamp", "Furniture", 28.6, 77.2), sellerInbox);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // The picker dialog lists the camera at item 0 and the gallery at item 1.
        screen.findViewById(R.id.PickImage).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The gallery pick goes out under this custom action, not the platform's own.
        assertEquals("luminous.ACTION_MULTIPLE_PICK", pick.getAction());
        File photo = new File(app.getCacheDir(), "picked.jpg");
        // Writes a generated JPEG into the app's cache as the file the gallery hands back.
        Files.write(photo.toPath(), TestSupport.photo(0xcc3333));
        // The picker's result lists the chosen files' paths in the "all_path" string array.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{photo.getPath()}));

        // Once uploaded, the photo is sent as a message whose body is its address.
        waitFor("the photo's address on the seller's phone", () -> got(sellerInbox, "ejabberd_img"));
        String url = last().body;
        // The address is https, lies under /ejabberd_img/ and ends in _m.jpg.
        assertTrue(url.startsWith("https://") && url.contains("/ejabberd_img/") && url.endsWith("_m.jpg"));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.msgListView);
        // The photo is the newest bubble, so it sits last in the list.
        View bubble = list.getChildAt(list.getChildCount() - 1);
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.LoadImg).getVisibility());
        bubble.findViewById(R.id.LoadImg).performClick();
        Intent full = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowImage.class.getName(), full.getComponent().getClassName());
        // The full-size screen receives the same address in its "Image" extra.
        assertEquals(url, full.getStringExtra("Image"));
        // The full-size screen must build from this Intent without throwing.
        Robolectric.buildActivity(ShowImage.class, full).setup();
    }

    @Test
    public void photoFromTheCameraReachesTheSeller() throws Exception {
        String seller = member();
        List<Message> sellerInbox = new CopyOnWriteArrayList<>();
        Chat screen = chatWithSeller(seller, TestSupport.postAd(seller, "Vase", "Furniture", 28.6, 77.2), sellerInbox);
        // as on a phone, the public Pictures folder lies under the external storage root
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        screen.findViewById(R.id.PickImage).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes the photo where it was asked to: the provider's external_files is that root
        String asked = ((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // Removes the provider's /external_files/ prefix from the Uri path and writes the photo
        // below the external root. For example, /external_files/Pictures/a.jpg becomes
        // Pictures/a.jpg under that root.
        Files.write(new File(Environment.getExternalStorageDirectory(), asked.replaceFirst("^/external_files/", ""))
                .toPath(), TestSupport.photo(0x33cc33));
        // The result carries no data, as the camera returns it when EXTRA_OUTPUT was set.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor("the photo's address on the seller's phone", () -> got(sellerInbox, "ejabberd_img"));
    }

    @Test
    public void aLaterChatSendsToItsOwnSeller() throws Exception {
        String first = member(), second = member();
        List<Message> firstInbox = new CopyOnWriteArrayList<>(), secondInbox = new CopyOnWriteArrayList<>();
        // The first chat opens and sends through the app's connection, which stays up for the
        // second.
        type(chatWithSeller(first, TestSupport.postAd(first, "Chair", "Furniture", 28.6, 77.2), firstInbox), "Hello chair");
        waitFor("the first seller's message", () -> got(firstInbox, "Hello chair"));

        // another ad's chat button, while the connection stays up
        phone(second, secondInbox);
        // The second chat reuses me and the same connection, but its message must reach only the
        // second seller.
        type(openFromAd(me, second, TestSupport.postAd(second, "Stool", "Furniture", 28.6, 77.2)), "Hello stool");
        waitFor("the second seller's message", () -> got(secondInbox, "Hello stool"));
        // The first seller must not get the second chat's text.
        assertTrue(!got(firstInbox, "Hello stool"));
    }

    @Test
    public void offlineSendSaysToCheckTheConnection() throws Exception {
        String seller = member();
        Chat screen = chatWithSeller(seller, TestSupport.postAd(seller, "Rug", "Furniture", 28.6, 77.2),
                new CopyOnWriteArrayList<>());
        // A null active network makes the app see no connection.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        type(screen, "Anyone there?");
        // Sending offline shows this toast and adds nothing to the message list.
        assertEquals("Please check your Internet Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(Chat.messages.isEmpty());
    }
}
