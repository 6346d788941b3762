/*
 * Drives Detail_Page_new, opened by ad_id, through viewing, swiping to related ads, favouriting,
 * reporting, sharing, contacting the seller, owner actions and the photo gallery. Each test posts
 * ads through TestSupport, sets server-side fields with server and signs in. It then calls open,
 * which stores the viewer's position and builds the activity, and page, which waits for the pager
 * fragment at a position to have a view. Chat tests log a plain Smack client in as the seller and
 * bring the app's MyService up as the buyer. hangUp closes both connections after every test.
 */
package com.almelio;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almelio.Chat.MyService;
import com.almelio.Chat.XmppManager;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.almelio.TestSupport.server;
import static com.almelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad detail screen as the listings open it, against the stand-in server and Prosody. */
@RunWith(AppTestRunner.class)
public class DetailPageTest {

    /** Where these tests' ads stand, away from other tests' ads; the viewer stands 1.5 km off. */
    private static final double LAT = 10.05, LNG = 76.33;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The seller's chat connection. Only sellerInbox sets it; it stays null in tests that never
     * chat.
     */
    private XMPPTCPConnection sellerPhone;

    @After
    public void hangUp() {
        if (sellerPhone != null)
            sellerPhone.disconnect();
        // XmppManager.connection is static, so a login made in one test would otherwise stay open
        // into the next.
        if (XmppManager.connection != null)
            XmppManager.connection.disconnect();
    }

    private static String key(String email) {
        return email.replace("@", "_").replace(".", "-");
    }

    /** Opens the ad as the listing adapters do, the viewer in India near the ads. */
    private Detail_Page_new open(String adId) {
        // 10.04, 76.32 is 0.01 degree south and west of LAT, LNG. That is about 1.11 km
        // north-south and 1.09 km east-west at ten degrees, near 1.56 km in all.
        app.getSharedPreferences("CatSharedValue", Context.MODE_PRIVATE).edit().putString("Latitude", "10.04")
                .putString("Longitude", "76.32").putString("country", "India").commit();
        Intent intent = new Intent(app, Detail_Page_new.class).putExtra("ad_id", adId).putExtra("secret", "A");
        return Robolectric.buildActivity(Detail_Page_new.class, intent).setup().get();
    }

    /** The page of the pager at a position, once the ad list has come and the page is built. */
    private static View page(Detail_Page_new activity, int position) {
        // The fragment's view exists only once the ad list has arrived and the pager has built
        // that page, so the count and the view are both awaited.
        waitFor("page " + position, () -> activity.adapter != null && activity.adapter.getCount() > position
                && activity.adapter.getItem(position).getView() != null);
        return activity.adapter.getItem(position).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void viewAnAdAndSwipeThroughRelatedAds() {
        String seller = AccountSupport.user("Ravi");
        server("profile_edit_v64.php", "email", seller, "loc", "1");
        String adId = TestSupport.postAd(seller, "Red bicycle #cycle", "16", LAT, LNG);
        // Gives the ad a full address; u_addr should join the five parts with commas in this
        // order.
        server("fileupload_nearme_v62.php", "ad_id", adId, "latitude", "" + LAT, "longitude", "" + LNG, "address1", "MG Road",
                "locality", "Ernakulam", "city", "Kochi", "state", "Kerala", "country", "India");
        // The related ad stands 0.001 degree north, about 110 m, in the same category 16.
        String related = TestSupport.postAd(AccountSupport.user("Asha"), "Blue bicycle", "16", LAT + 0.001, LNG);
        server("optional_data.php", "ad_id", related, "title", "Blue bicycle", "price", "EUR-20",
                "description", "Nearly new", "category", "16");
        // One view is recorded before opening, so the page's own view makes ad_views 2.
        server("ad_views.php", "ad_id", adId); // someone saw it before
        TestSupport.signIn();

        Detail_Page_new activity = open(adId);
        View ad = page(activity, 0);
        // The count is read back from the server, so the wait ends only once this page's view has
        // been recorded there.
        waitFor("this view counted", () -> server("nearme_detail_ads_list.php", "ad_id", adId).contains("\"ad_views\":\"2\""));
        assertEquals("Red bicycle #cycle", text(ad, R.id.txt_title));
        assertEquals("\u20b91,500", text(ad, R.id.p_price));
        assertEquals("now", text(ad, R.id.time_ago));
        // The screen may show the count from before or after its own view is stored, so the
        // pattern takes 1 or 2, in singular or plural.
        assertTrue(text(ad, R.id.disc1).matches("  [12] users? visited this ad so far on Adlisting"));
        assertEquals("#cycle ", text(ad, R.id.hashtag));
        assertEquals("Ravi", text(ad, R.id.user_name));
        assertTrue(((ImageView) ad.findViewById(R.id.user_image)).getDrawable() instanceof com.letter.avatar.LetterDrawable);
        // The roughly 1.56 km from open's position is shown as 1 km, so the distance is not
        // rounded up to whole kilometres.
        assertEquals("1 km from you", text(ad, R.id.dista));
        assertEquals("MG Road, Ernakulam, Kochi, Kerala, India", text(ad, R.id.u_addr));
        DetailPagerAdapter.DetailFragment fragment = (DetailPagerAdapter.DetailFragment) activity.adapter.getItem(0);
        // The related ads load after the page itself, so the list is awaited before its first
        // entry is read.
        waitFor("the related ads", () -> !fragment.relatedAds.isEmpty());
        assertEquals(related, fragment.relatedAds.get(0).getAd_id());

        ViewPager pager = activity.findViewById(R.id.pager);
        // a swipe ends where the pager settles: the page scrolled to at once
        pager.setCurrentItem(1, false);
        // The related ad's optional price EUR-20 appears on its page as €20.
        assertEquals("\u20ac20", text(page(activity, 1), R.id.p_price));
        // Reaching page 1 records a view for the related ad too; the recorded ad_views.php
        // requests are searched for its id.
        waitFor("the related ad's view on the server", () -> server("standin/records", "list", "requests",
                "path", "ad_views.php").contains("\"ad_id\":\"" + related + "\""));
        // The last page comes after the related ads and brings the toast instead of another ad.
        pager.setCurrentItem(activity.adapter.getCount() - 1, false);
        assertEquals("No more related ads!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownAdSaysSoAndCloses() {
        TestSupport.signIn();
        // 999999 is taken as an id no posted ad has.
        Detail_Page_new activity = open("999999");
        waitFor("the page to close", activity::isFinishing);
        assertEquals("There is some error in showing this ad!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteOnAndOff() {
        String adId = TestSupport.postAd(AccountSupport.user("Ravi"), "Oak shelf", "4", LAT, LNG);
        String me = "G" + TestSupport.signIn(); // a Google account name may hold capitals
        // The capitalised name is stored as the app's email, so the favourite calls below run
        // under it.
        new PreferenceStore(app).setEmail(me);
        View ad = page(open(adId), 0);

        ad.findViewById(R.id.img_fav_no).performClick();
        waitFor("the server's answer", () -> "Added to favorites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.img_fav).getVisibility());
        // A newly opened page also shows the filled heart, so the favourite survives reopening.
        assertEquals(View.VISIBLE, page(open(adId), 0).findViewById(R.id.img_fav).getVisibility());
        // My_Favorites lists what this call lists
        assertTrue(server("ad_favorite.php", "email", me, "message", "listing").contains("\"ad_id\":\"" + adId + "\""));

        ad.findViewById(R.id.img_fav).performClick();
        waitFor("the server's answer", () -> "Removed from favorites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.img_fav_no).getVisibility());
        assertFalse(server("ad_favorite.php", "email", me, "message", "listing").contains("\"ad_id\":\"" + adId + "\""));

        // With no active network the tap is refused at once with a toast and the heart stays
        // empty, so no wait is needed.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ad.findViewById(R.id.img_fav_no).performClick();
        assertEquals("Please check your Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.img_fav_no).getVisibility());
    }

    @Test
    public void reportAnAd() {
        String adId = TestSupport.postAd(AccountSupport.user("Ravi"), "Old radio", "2", LAT, LNG);
        String me = TestSupport.signIn();
        View ad = page(open(adId), 0);

        ad.findViewById(R.id.img_report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yes only reveals the reason field; the reason is typed before submit sends it.
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_report_reason).getVisibility());
        ((EditText) dialog.findViewById(R.id.edt_report_reason)).setText("Looks like a scam");
        dialog.findViewById(R.id.btn_submit).performClick();
        waitFor("the server's answer", () -> "Ad reported successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The report must be stored under this ad and this email with the typed reason.
        assertTrue(server("standin/records", "list", "reports", "ad_id", adId, "email", me)
                .contains("\"reason\":\"Looks like a scam\""));
    }

    @Test
    public void shareAnAd() {
        String adId = TestSupport.postAd(AccountSupport.user("Ravi"), "Brass lamp", "4", LAT, LNG);
        TestSupport.signIn();
        Detail_Page_new activity = open(adId);
        page(activity, 0).findViewById(R.id.share_n_report).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share subject is the ad title, and the text embeds it again.
        assertEquals("Brass lamp", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi, check what i just found on adlisting- Brass lamp. Download app to check https://adlisting.example/app",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The seller's phone: a plain Smack connection that collects what reaches the seller. */
    private List<Message> sellerInbox(String seller) throws Exception {
        // A copy-on-write list, because Smack adds to it from its own thread while the test thread
        // streams over it.
        List<Message> inbox = new CopyOnWriteArrayList<>();
        // Host and service name both come from the app's server string, on port 5222 with TLS
        // required. The client logs in as key(seller) with the password password.
        sellerPhone = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(app.getString(R.string.server)).setHost(app.getString(R.string.server)).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword(key(seller), "password").build());
        // Only Message stanzas reach the listener, so the cast holds.
        sellerPhone.addAsyncStanzaListener(stanza -> inbox.add((Message) stanza), new StanzaTypeFilter(Message.class));
        // The seller is online before the buyer's service starts.
        sellerPhone.connect().login();
        return inbox;
    }

    private static void waitForMessage(List<Message> inbox, String body) {
        // A chat body is JSON text. The match looks for a body field holding the given words and
        // skips messages that have no body.
        waitFor("\"" + body + "\" on the seller's phone", () -> inbox.stream().anyMatch(m ->
                m.getBody() != null && m.getBody().contains("\"body\":\"" + body + "\"")));
    }

    /** A buyer with a chat account and a completed profile, the chat service up as the home screen leaves it. */
    private String buyerOnline() {
        String me = AccountSupport.registeredUser();
        // u_name in both the default preferences and MeriProfile makes the buyer's profile count
        // as complete; the next test shows contact refused without it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("u_name", "not null").commit();
        app.getSharedPreferences("MeriProfile", Context.MODE_PRIVATE).edit().putString("u_name", "Meera").commit();
        // Any earlier connection is closed and the XmppManager instance cleared, so MyService logs
        // in afresh as this buyer.
        if (XmppManager.connection != null)
            XmppManager.connection.disconnect();
        XmppManager.instance = null;
        Robolectric.setupService(MyService.class);
        waitFor("the app's chat login", () -> XmppManager.connection.isAuthenticated());
        return me;
    }

    @Test
    public void contactTheSeller() throws Exception {
        String seller = AccountSupport.user("Ravi");
        // The seller's mobile with ShowMob 0; the dial intent below carries it with +91 in front.
        server("profile_edit_v64.php", "email", seller, "mobile", "9876543210", "ShowMob", "0");
        String adId = TestSupport.postAd(seller, "Study table", "4", LAT, LNG);
        List<Message> inbox = sellerInbox(seller);
        String me = buyerOnline();
        Detail_Page_new activity = open(adId);
        View ad = page(activity, 0);

        android.support.v7.widget.RecyclerView chips = ad.findViewById(R.id.my_suggest);
        waitFor("the quick replies", () -> chips.getChildCount() > 0);
        // The first quick reply sends "Is it available?" to the seller as a chat.
        chips.getChildAt(0).performClick();
        assertEquals("Chat Sent Successfully", ShadowToast.getTextOfLatestToast());
        waitForMessage(inbox, "Is it available?");
        // The reply is also logged as a response: update_last_activity.php must be called with
        // this AdId.
        waitFor("the response on the server", () -> server("standin/records", "list", "requests",
                "path", "update_last_activity.php").contains("\"AdId\":\"" + adId + "\""));

        ((EditText) ad.findViewById(R.id.messageEditText)).setText("Can you deliver?");
        ad.findViewById(R.id.sendMessageButton).performClick();
        assertEquals("Chat Sent Successfully", ShadowToast.getTextOfLatestToast());
        waitForMessage(inbox, "Can you deliver?");
        // The typed message also triggers a push notification request that carries its text.
        waitFor("the seller's notification", () -> server("standin/records", "list", "requests",
                "path", "send_notification_v35.php").contains("Can you deliver?"));

        // Calling both sends a chat line to the seller and opens the dialer.
        ad.findViewById(R.id.call_btn_num).performClick();
        waitForMessage(inbox, "I am interested in your ad and called you");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919876543210", dial.getDataString());
        waitFor("the call on the server", () -> server("standin/records", "list", "responses", "ad_id", adId,
                "email", me).contains("\"type\":\"call\""));
    }

    @Test
    public void contactNeedsACompleteProfileAndAFeedAdOnlyOffersItsSite() {
        String seller = AccountSupport.user("Ravi");
        String adId = TestSupport.postAd(seller, "Garden chair", "4", LAT, LNG);
        // Only signed in, without buyerOnline, so the profile counts as incomplete and contact is
        // refused.
        String me = TestSupport.signIn();
        Detail_Page_new activity = open(adId);
        View ad = page(activity, 0);
        ((EditText) ad.findViewById(R.id.messageEditText)).setText("Still there?");
        ad.findViewById(R.id.sendMessageButton).performClick();
        assertEquals("Please complete your profile first", ShadowToast.getTextOfLatestToast());
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Profile_Edit_Page.class.getName(), edit.getComponent().getClassName());
        assertEquals(adId, edit.getStringExtra("AdId"));
        // The editor receives the ad and the seller's email along with the refusal.
        assertEquals(seller, edit.getStringExtra("userEmail"));

        String feedAd = TestSupport.postAd(seller, "Sofa from a shop", "4", LAT, LNG);
        // Registering a feed URL for an ad hides its chat footer and leaves only a visit button,
        // which opens that URL.
        server("standin/feed", "ad_id", feedAd, "url", "https://shop.example/sofa");
        activity = open(feedAd);
        ad = page(activity, 0);
        assertEquals(View.GONE, ad.findViewById(R.id.footer_chat).getVisibility());
        ad.findViewById(R.id.only_visit).performClick();
        Intent visit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Url_Webview.class.getName(), visit.getComponent().getClassName());
        assertEquals("https://shop.example/sofa", visit.getStringExtra("feed_url"));
        waitFor("the visit on the server", () -> server("standin/records", "list", "responses", "ad_id", feedAd,
                "email", me).contains("\"type\":\"visit site\""));
    }

    @Test
    public void ownerMarksSoldEditsAndDeletes() {
        String me = TestSupport.signIn();
        String sold = TestSupport.postAd(me, "Night lamp", "4", LAT, LNG);
        Detail_Page_new activity = open(sold);
        View ad = page(activity, 0);
        // On an owner's ad the pager holds just one page with no related ads, and the owner
        // buttons are visible.
        assertEquals(1, activity.adapter.getCount());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.layout_buttons).getVisibility());
        ad.findViewById(R.id.btn_ads_mark_sold).performClick();
        waitFor("the sold answer", () -> "Marked sold successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(My_Ads.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Marking sold sends the owner to My_Ads and closes the detail page.
        assertTrue(activity.isFinishing());
        // My Ads' Sold tab lists what this call lists
        assertTrue(server("new_user_profile_v35.php", "email", me, "status", "sold").contains("\"ad_id\":\"" + sold + "\""));
        // A reopened sold ad shows " Sold ", with a space on each side.
        assertEquals(" Sold ", text(page(open(sold), 0), R.id.txt_already_sold_deleted));

        String gone = TestSupport.postAd(me, "Desk fan", "4", LAT, LNG);
        activity = open(gone);
        ad = page(activity, 0);
        ad.findViewById(R.id.btn_ads_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Ad_Edit_Page.class.getName(), edit.getComponent().getClassName());
        assertEquals(gone, edit.getStringExtra("ad_id"));

        ad.findViewById(R.id.btn_ads_delete).performClick();
        // Deletion waits for the confirmation dialog; its positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the delete answer", () -> "Your Ad will be removed in few minutes".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(My_Ads.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Once deleted, the detail list call returns an empty array for that id.
        assertEquals("[]", server("nearme_detail_ads_list.php", "ad_id", gone).trim());
    }

    /** Adds a photo to an ad as the posting screen's upload does. */
    private static void addPhoto(String adId, int rgb) throws Exception {
        // Each call adds one photo through upload_image.php. Reading the response to the end means
        // the upload has finished before the method returns.
        MultipartEntity upload = new MultipartEntity();
        upload.addPart("ad_id", new StringBody(adId));
        upload.addPart("image", new ByteArrayBody(TestSupport.photo(rgb), "photo.jpg"));
        HttpPost post = new HttpPost("https://www.almelio.com/upload_image.php");
        post.setEntity(upload);
        EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
    }

    @Test
    public void photosInTheGallery() throws Exception {
        String adId = TestSupport.postAd(AccountSupport.user("Ravi"), "Tea set", "4", LAT, LNG);
        // Red is added first, then green. The page shows +2 while the gallery holds three pages,
        // one more image than these two.
        addPhoto(adId, 0xcc3333);
        addPhoto(adId, 0x33cc33);
        TestSupport.signIn();
        Detail_Page_new activity = open(adId);
        View ad = page(activity, 0);
        assertEquals("+2", text(ad, R.id.more_img));
        // Tapping the picture pager opens the gallery with the ad's photos.
        ad.findViewById(R.id.pager).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Detail_Gallery_Page.class.getName(), intent.getComponent().getClassName());

        Detail_Gallery_Page gallery = Robolectric.buildActivity(Detail_Gallery_Page.class, intent).setup().get();
        assertEquals("Gallery", ((TextView) gallery.findViewById(R.id.title)).getText().toString());
        ViewPager pages = gallery.findViewById(R.id.gallery);
        LinearLayout dots = gallery.findViewById(R.id.count);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // Page 2 is the third and last photo, the green one added second.
        pages.setCurrentItem(2);
        // The dot of the current page is white and the others grey.
        assertEquals(Color.WHITE, ((TextView) dots.getChildAt(2)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        // The photo is taken from the pager's last child; its TouchImageView is the first child of
        // img_pager_item.
        TouchImageView photo = (TouchImageView) ((ViewGroup) pages.getChildAt(pages.getChildCount() - 1)
                .findViewById(R.id.img_pager_item)).getChildAt(0);
        // Volley hands pictures over after a short delay on the main looper: let its clock run
        waitFor("the third photo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
        });
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap();
        // The centre pixel avoids edges that scaling might blend.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The bounds allow for JPEG loss: 0x33cc33 has green 0xcc, above 0xa0, and red 0x33, below
        // 0x60.
        assertTrue("the third photo is the green one", Color.green(pixel) > 0xa0 && Color.red(pixel) < 0x60);

        // Two taps 100 ms apart at one point, each held 50 ms, make a double tap, after which the
        // photo must use matrix scaling.
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 100}) {
            photo.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
    }
}
