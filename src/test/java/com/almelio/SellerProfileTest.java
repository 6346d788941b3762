/*
 * Tests that Seller_Profile shows the seller's name, bio, last-active time and a letter avatar,
 * plus two tabs: ads for sale and ads sold. The test posts two ads, marks one sold and sets the
 * name and bio on the server before opening the screen. It then reads the first title from each
 * tab's grid.
 */
package com.almelio;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.letter.avatar.LetterDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.almelio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The 1600dp-high screen qualifier gives the screen a tall window while the tabs and grids are
 * laid out.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SellerProfileTest {

    private static String firstTitle(Seller_Profile profile, int grid) {
        // Waits until the grid exists and has exactly one child, so a list that wrongly holds both
        // ads never passes.
        waitFor("list " + grid, () -> profile.findViewById(grid) != null
                && ((GridView) profile.findViewById(grid)).getChildCount() == 1);
        return ((TextView) ((GridView) profile.findViewById(grid)).getChildAt(0).findViewById(R.id.title)).getText().toString();
    }

    private static String text(Seller_Profile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSellerWithAvatarLastActiveBioAndBothLists() {
        // A seller address made unique with nanoTime keeps ads from other runs out of the counts.
        String seller = "s" + System.nanoTime() + "@example.com";
        TestSupport.postAd(seller, "Mountain bike", "16", 28.6, 77.2);
        String scooter = TestSupport.postAd(seller, "Kick scooter", "16", 28.6, 77.2);
        // Marking the scooter through edit_mark.php moves it to the sold list, which the counts of
        // 1 and 1 below confirm.
        TestSupport.server("edit_mark.php", "ad", scooter);
        TestSupport.server("profile_edit_v64.php", "email", seller, "name", "Ravi", "bio", "Cycles and parts");
        TestSupport.signIn();

        Intent fromAd = new Intent(RuntimeEnvironment.getApplication(), Seller_Profile.class)
                .putExtra("contact_no", "0").putExtra("c_code", "+91").putExtra("userName", "Ravi")
                .putExtra("userEmail", seller).putExtra("userImage", "");
        Seller_Profile profile = Robolectric.buildActivity(Seller_Profile.class, fromAd).setup().get();
        TabLayout tabs = profile.findViewById(R.id.tab_layout);
        waitFor("tabs", () -> tabs.getTabCount() == 2);
        assertEquals("For Sale (1)", tabs.getTabAt(0).getText().toString());
        assertEquals("Sold (1)", tabs.getTabAt(1).getText().toString());
        assertEquals("View all offers by Ravi", text(profile, R.id.byname));
        assertEquals("Ravi", text(profile, R.id.user_name));
        // Accepts "now" or a minute count such as "Last active: 3 mins ago", since the ads were
        // posted only moments before.
        assertTrue(text(profile, R.id.user_last_active).matches("Last active: (now|[0-9]+ mins? ago)"));
        assertEquals("Cycles and parts", text(profile, R.id.seller_bio));
        // An empty "userImage" extra leads to a LetterDrawable avatar instead of a loaded picture.
        assertTrue(((ImageView) profile.findViewById(R.id.user_pic)).getDrawable() instanceof LetterDrawable);
        assertEquals("Mountain bike", firstTitle(profile, R.id.gridView1));

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // The click on the tab strip's second child selects the Sold tab, whose grid then holds
        // only the scooter.
        assertEquals("Kick scooter", firstTitle(profile, R.id.gridView2));
    }
}
