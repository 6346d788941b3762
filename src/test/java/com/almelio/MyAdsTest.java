/*
 * Tests the My Ads screen, which splits the signed-in user's ads into For Sale and Sold tabs, each
 * a grid in a ViewPager page. Ads are put on the server with TestSupport, and the screen is opened
 * with an optional "position" extra selecting the starting tab. Marking sold and deleting finish
 * the screen and start a fresh My_Ads; restarted() waits for that, checks the toast and builds the
 * new instance. Server lists read through ownAds confirm each change independently of what the
 * screen shows.
 */
package com.almelio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.almelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen lets the grids lay out more rows as child views, which the row helper reads by
 * child index.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyAdsTest {

    /** The row at a place of a My Ads grid, once the tab's list has come. */
    private static ViewGroup row(My_Ads myAds, int grid, int index) {
        // The grid lives in a pager page that may not exist yet, so the wait also covers
        // findViewById returning null; the rows load after the page appears.
        waitFor("list " + grid, () -> myAds.findViewById(grid) != null
                && ((GridView) myAds.findViewById(grid)).getChildCount() > index);
        return (ViewGroup) ((GridView) myAds.findViewById(grid)).getChildAt(index);
    }

    @Test
    public void soldTabOpensFromPositionWithCountsAndBackToForSale() {
        String email = TestSupport.signIn();
        TestSupport.postAd(email, "Red bicycle", "1", 28.6, 77.2);
        String lamp = TestSupport.postAd(email, "Desk lamp", "1", 28.6, 77.2);
        // edit_mark.php marks the lamp sold on the server before the screen opens, leaving one ad
        // per tab.
        TestSupport.server("edit_mark.php", "ad", lamp);

        // Position "1" opens the screen on the Sold tab, which the pager's current item confirms
        // below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), My_Ads.class).putExtra("position", "1");
        My_Ads myAds = Robolectric.buildActivity(My_Ads.class, intent).setup().get();
        TabLayout tabs = myAds.findViewById(R.id.tab_layout);
        // Each tab title carries its ad count in brackets.
        waitFor("tabs", () -> tabs.getTabCount() == 2);
        assertEquals("For Sale (1)", tabs.getTabAt(0).getText().toString());
        assertEquals("Sold (1)", tabs.getTabAt(1).getText().toString());
        ViewPager pager = myAds.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Desk lamp", ((TextView) row(myAds, R.id.gridView2, 0).findViewById(R.id.title)).getText().toString());

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        // The tap above hits the first tab's view: a TabLayout's first child is the strip holding
        // one view per tab.
        waitFor("for sale page", () -> pager.getCurrentItem() == 0);
        assertEquals("Red bicycle", ((TextView) row(myAds, R.id.gridView1, 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void anEmailWithAPlusSignSeesItsOwnAds() {
        // A plus sign in the address must survive the trip to the server, or the server finds no
        // ads for the screen to count.
        String email = TestSupport.signIn().replace("@", "+ads@");
        // Stored where the app reads the signed-in email, replacing the one signIn set.
        new PreferenceStore(RuntimeEnvironment.getApplication()).setEmail(email);
        TestSupport.postAd(email, "Red bicycle", "1", 28.6, 77.2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), My_Ads.class).putExtra("position", "0");
        My_Ads myAds = Robolectric.buildActivity(My_Ads.class, intent).setup().get();
        TabLayout tabs = myAds.findViewById(R.id.tab_layout);
        waitFor("tabs", () -> tabs.getTabCount() == 2);
        assertEquals("For Sale (1)", tabs.getTabAt(0).getText().toString());
        assertEquals("Red bicycle", ((TextView) row(myAds, R.id.gridView1, 0).findViewById(R.id.title)).getText().toString());
    }

    /** The server's own list of the user's unsold (or, with "sold", sold) ads. */
    private static JSONArray ownAds(String email, String status) throws Exception {
        // An empty status lists unsold ads; "sold" lists sold ones.
        return new JSONArray(TestSupport.server("new_user_profile_v34.php", "email", email, "status", status));
    }

    /** The My_Ads that the finished one started, as the app starts it. */
    private static My_Ads restarted(My_Ads finished, String toast) {
        // Marking sold and deleting finish this instance and start a new My_Ads; call this right
        // after that action, since it consumes the next started intent.
        waitFor("reload of My Ads", finished::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(finished).getNextStartedActivity();
        assertEquals(My_Ads.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(My_Ads.class, next).setup().get();
    }

    @Test
    public void forSaleRowOpensEditsPushesMarksSoldAndDeletes() throws Exception {
        String email = TestSupport.signIn();
        TestSupport.postAd(email, "Cricket bat", "19", 28.6, 77.2);
        String stick = TestSupport.postAd(email, "Hockey stick", "19", 28.6, 77.2);
        // The server's second entry is the ad that grid row 1 shows, the bat, as the push button's
        // label then confirms.
        String rank = ownAds(email, "").getJSONObject(1).getString("ad_current_ranking");

        My_Ads myAds = Robolectric.buildActivity(My_Ads.class).setup().get();
        // The later-posted stick takes row 0 and the bat row 1.
        ViewGroup stickRow = row(myAds, R.id.gridView1, 0);
        ViewGroup batRow = row(myAds, R.id.gridView1, 1);
        Button push = batRow.findViewById(R.id.btn_push_to_top);
        assertEquals("PUSH TO TOP (Rank #" + rank + ")", push.getText().toString());
        push.performClick();
        // The button turns to DONE once the server accepts, after which the bat's ranking reads
        // "1".
        waitFor("push to top", () -> push.getText().toString().equals("DONE"));
        assertEquals("1", ownAds(email, "").getJSONObject(1).getString("ad_current_ranking"));

        // Tapping the row body opens the detail page, while its edit button opens the editor; both
        // pass the ad id under "ad_id".
        stickRow.performClick();
        Intent detail = shadowOf(myAds).getNextStartedActivity();
        assertEquals(Detail_Page_new.class.getName(), detail.getComponent().getClassName());
        assertEquals(stick, detail.getStringExtra("ad_id"));
        stickRow.findViewById(R.id.btn_ads_edit).performClick();
        Intent edit = shadowOf(myAds).getNextStartedActivity();
        assertEquals(Ad_Edit_Page.class.getName(), edit.getComponent().getClassName());
        assertEquals(stick, edit.getStringExtra("ad_id"));

        // Marking sold reloads the screen, which opens with one ad on each tab and the stick in
        // the Sold grid.
        stickRow.findViewById(R.id.btn_ads_mark_sold).performClick();
        My_Ads afterSold = restarted(myAds, "Marked sold successfully!");
        TabLayout tabs = afterSold.findViewById(R.id.tab_layout);
        waitFor("tabs", () -> tabs.getTabCount() == 2);
        assertEquals("For Sale (1)", tabs.getTabAt(0).getText().toString());
        assertEquals("Sold (1)", tabs.getTabAt(1).getText().toString());
        assertEquals("Hockey stick", ((TextView) row(afterSold, R.id.gridView2, 0).findViewById(R.id.title)).getText().toString());

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        // The For Sale tab was selected just before; deleting asks for confirmation first.
        row(afterSold, R.id.gridView1, 0).findViewById(R.id.btn_ads_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to permanently delete this ad?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        My_Ads afterDelete = restarted(afterSold, "Your ad is removed from list!");
        TabLayout tabsNow = afterDelete.findViewById(R.id.tab_layout);
        waitFor("tabs", () -> tabsNow.getTabCount() == 2);
        // The empty For Sale tab shows the no-ads text instead of a grid, and the server list is
        // empty too.
        assertEquals("For Sale (0)", tabsNow.getTabAt(0).getText().toString());
        assertEquals(0, ownAds(email, "").length());
        assertTrue(((TextView) afterDelete.findViewById(R.id.txt_no_sale)).isShown());
    }

    @Test
    public void soldRowSaysSoldAndDeletes() throws Exception {
        String email = TestSupport.signIn();
        String lamp = TestSupport.postAd(email, "Desk lamp", "4", 28.6, 77.2);
        TestSupport.server("edit_mark.php", "ad", lamp);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), My_Ads.class).putExtra("position", "1");
        My_Ads myAds = Robolectric.buildActivity(My_Ads.class, intent).setup().get();
        ViewGroup lampRow = row(myAds, R.id.gridView2, 0);
        // A sold row does not open the detail page; it only shows a toast.
        lampRow.performClick();
        assertEquals("You have already marked it as sold", ShadowToast.getTextOfLatestToast());
        // Sold rows have their own delete view id, distinct from the For Sale rows'
        // btn_ads_delete.
        lampRow.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        My_Ads reloaded = restarted(myAds, "Your ad is removed from list!");
        assertEquals(0, ownAds(email, "sold").length());
        TabLayout tabs = reloaded.findViewById(R.id.tab_layout);
        waitFor("tabs", () -> tabs.getTabCount() == 2);
        assertEquals("Sold (0)", tabs.getTabAt(1).getText().toString());
        // The reloaded screen stays on the Sold tab where the delete happened.
        assertEquals(1, ((ViewPager) reloaded.findViewById(R.id.pager)).getCurrentItem());
    }
}
