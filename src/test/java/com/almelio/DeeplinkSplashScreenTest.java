/*
 * Checks the link entry screen. A VIEW intent for a deeplink.php address must resolve to
 * DeeplinkSplashScreen, and the path after the query mark decides what opens next. open grants
 * fine location, checks the resolution through the package manager and builds the screen; started
 * then asserts which activity the screen launched and returns its intent. Opening a link also
 * sends the push token to the server under the signed-in email.
 */
package com.almelio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.almelio.Chat.BusinessNews;
import com.almelio.Chat.Chat;
import com.almelio.Chat.MainActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.almelio.AccountSupport.requested;
import static com.almelio.AccountSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DeeplinkSplashScreenTest {

    /** Opens the link as the host does: the VIEW intent resolves to the app's link screen. */
    private static DeeplinkSplashScreen open(String query) {
        Context app = RuntimeEnvironment.getApplication();
        // Fine location is granted before the screen is built, so the permission is already held
        // when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.almelio.com/deeplink.php?" + query));
        // Fails unless the manifest maps this host and path to the link screen.
        assertEquals(DeeplinkSplashScreen.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return Robolectric.buildActivity(DeeplinkSplashScreen.class, view).setup().get();
    }

    @Test
    public void chatLinkOpensTheChatWithItsDetails() {
        String seller = AccountSupport.user("Ravi");
        String adId = TestSupport.postAd(seller, "Red bicycle", "16", 28.6, 77.2);
        String me = AccountSupport.registeredUser();
        // x is the viewer, y the seller and z the ad; the chat intent must carry them as user1,
        // user_email and adid.
        Intent chat = started(open("chat/x=" + me + "&y=" + seller + "&z=" + adId), Chat.class);
        assertEquals(adId, chat.getStringExtra("adid"));
        assertEquals(me, chat.getStringExtra("user1"));
        assertEquals(seller, chat.getStringExtra("user_email"));
        assertEquals("Ravi", chat.getStringExtra("UserDisplayName"));
        // Only the ending of the image address is fixed: _large.jpg.
        assertTrue(chat.getStringExtra("AdImage").endsWith("_large.jpg"));
        assertEquals("Red bicycle", ((BusinessNews) chat.getSerializableExtra("data")).getAdTitle());
        assertTrue(chat.getBooleanExtra("from_deeplinking", false));
    }

    @Test
    public void feedbackLinkOpensChatsOrTheProfileEditorAndOtherLinksHome() {
        AccountSupport.registeredUser();
        // With no u_name in the default preferences, the feedback link opens the profile editor
        // with secretid 4.
        assertEquals("4", started(open("feedback/"), Profile_Edit_Page.class).getStringExtra("secretid"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("u_name", "not null").commit();
        // Once u_name is set, the same feedback link opens the Chat package's MainActivity
        // instead.
        started(open("feedback/"), MainActivity.class);
        // A path with no matching case, offer here, opens the home screen.
        started(open("offer/a=1"), Main_new_listing.class);
    }

    @Test
    public void pushTokenIsStoredAndSentToTheServer() throws Exception {
        String email = AccountSupport.registeredUser();
        open("playstore/");
        String token = FirebaseInstanceId.getInstance().getToken();
        TestSupport.waitFor("the token sent", () -> requested("saveRegId.php", email));
        // Lists every recorded saveRegId.php request. A match needs both this email and this token
        // in the same request's params, so another user's request or an older token does not
        // count.
        JSONArray sent = new JSONArray(TestSupport.server("standin/records", "list", "requests", "path", "saveRegId.php"));
        boolean found = false;
        for (int i = 0; i < sent.length(); i++) {
            JSONObject params = sent.getJSONObject(i).getJSONObject("params");
            found |= params.getString("email").equals(email) && params.getString("gcmId").equals(token);
        }
        assertTrue(found);
        // The token must also be stored locally as regId in GCMRegTable.
        assertEquals(token, RuntimeEnvironment.getApplication().getSharedPreferences("GCMRegTable", 0).getString("regId", ""));
    }
}
