/*
 * Tests the My Favorites list: rows, their detail and chat actions, pull-to-refresh, removing by
 * the heart, and the empty and offline cases. Favourites are put on the server through
 * ad_favorite.php, and the list helper waits until both the adapter and the laid-out rows reach
 * the expected count. Removing a favourite finishes the screen and starts a new one, which the
 * test then builds from the started intent.
 */
package com.almelio;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.almelio.Chat.Chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.almelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen so every expected row is laid out as a child view, which title() reads by child
 * index.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyFavoritesTest {

    private static RecyclerView list(My_Favorites favorites, int rows) {
        RecyclerView list = favorites.findViewById(R.id.recycler_view_ad_fav);
        // Both counts must match, since the adapter can hold items before its rows are laid out.
        waitFor(rows + " favourites", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.getChildCount() == rows);
        return list;
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    private static void favourite(String email, String adId) {
        TestSupport.server("ad_favorite.php", "ad_id", adId, "email", email, "message", "favorite");
    }

    @Test
    public void listsFavouritesWithActionsRefreshesAndHeartRemoves() {
        // A fresh seller address per run keeps these ads apart from other runs' ads.
        String seller = "s" + System.nanoTime() + "@example.com";
        String sofa = TestSupport.postAd(seller, "Blue sofa", "4", 28.6, 77.2);
        String table = TestSupport.postAd(seller, "Oak table", "4", 28.6, 77.2);
        String lamp = TestSupport.postAd(seller, "Floor lamp", "4", 28.6, 77.2);
        // Signing in after posting makes the favourites belong to this user, not to the seller.
        String email = TestSupport.signIn();
        favourite(email, sofa);
        favourite(email, table);

        My_Favorites favorites = Robolectric.buildActivity(My_Favorites.class).setup().get();
        RecyclerView list = list(favorites, 2);
        // The newest favourite comes first: the table was favourited after the sofa.
        assertEquals("Oak table", title(list, 0));
        assertEquals("Blue sofa", title(list, 1));
        View tableRow = list.getChildAt(0);
        // The chat button shows on another seller's ad.
        assertTrue(tableRow.findViewById(R.id.only_chat).isShown());

        tableRow.findViewById(R.id.card).performClick();
        Intent detail = shadowOf(favorites).getNextStartedActivity();
        assertEquals(Detail_Page_new.class.getName(), detail.getComponent().getClassName());
        assertEquals(table, detail.getStringExtra("ad_id"));
        tableRow.findViewById(R.id.only_chat).performClick();
        // The chat screen starts after background work, so the test waits for the intent before
        // taking it.
        waitFor("chat", () -> shadowOf(favorites).peekNextStartedActivity() != null);
        Intent chat = shadowOf(favorites).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(table, chat.getStringExtra("AdId"));
        // The chat intent names the seller, not the signed-in user.
        assertEquals(seller, chat.getStringExtra("userEmail"));

        favourite(email, lamp);
        // Calling onRefresh directly runs the pull-to-refresh reload, which brings the lamp to the
        // top.
        favorites.onRefresh();
        list(favorites, 3);
        assertEquals("Floor lamp", title(list, 0));

        // Row 1 holds the table; its heart removes it and restarts the screen.
        list.getChildAt(1).findViewById(R.id.img_favorite).performClick();
        waitFor("reload", favorites::isFinishing);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        Intent again = shadowOf(favorites).getNextStartedActivity();
        RecyclerView left = list(Robolectric.buildActivity(My_Favorites.class, again).setup().get(), 2);
        assertEquals("Floor lamp", title(left, 0));
        assertEquals("Blue sofa", title(left, 1));
    }

    @Test
    public void noFavouritesShowsTextAndOfflineSaysSo() {
        TestSupport.signIn();
        My_Favorites favorites = Robolectric.buildActivity(My_Favorites.class).setup().get();
        TextView none = favorites.findViewById(R.id.txt_no_fav);
        waitFor("no favourites", none::isShown);
        // An empty result shows both the no-favourites text and a toast.
        assertEquals("No result found", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the next screen opened reports it instead
        // of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(My_Favorites.class).setup();
        assertEquals("Please check your Internet Connection", ShadowToast.getTextOfLatestToast());
    }
}
