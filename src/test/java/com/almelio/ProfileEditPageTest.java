/*
 * Robolectric tests of Profile_Edit_Page, the name-and-picture editor. Each test registers a user,
 * opens the editor and may feed it a picture through the chooser, then types a name and taps
 * update. The outcome is checked in three places: the activity started next (My_Profile or Chat),
 * the server profile read back by email, and the MeriProfile and default shared preferences.
 */
package com.almelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.almelio.Chat.Chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import static com.almelio.AccountSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ProfileEditPageTest {

    /** Opens the editor as its callers do. */
    private static Profile_Edit_Page open(Intent intent) {
        // Adds "userName" set to "null" and an empty "user_Image" to the extras the caller already
        // put on the intent, so the chat test's extras travel alongside them.
        return Robolectric.buildActivity(Profile_Edit_Page.class, intent.putExtra("userName", "null")
                .putExtra("user_Image", "")).setup().get();
    }

    /**
     * Sets the name field and clicks update but asserts nothing, so each caller checks the result
     * itself.
     */
    private static void update(Profile_Edit_Page page, String name) {
        ((EditText) page.findViewById(R.id.en)).setText(name);
        page.findViewById(R.id.button_update).performClick();
    }

    @Test
    public void galleryPictureIsCompressedAndStoredWithTheName() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String email = AccountSupport.registeredUser();
        File big = new File(app.getCacheDir(), "big.jpg");
        // A blank 1600x1200 JPEG in the cache dir serves as a large gallery image. The size check
        // below only requires that the stored copy is no larger in either dimension.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", big);
        Profile_Edit_Page page = open(new Intent(app, Profile_Edit_Page.class));
        // Chooser option 0 is expected to be the gallery, as the GET_CONTENT check shows. The chat
        // test uses option 1 for the camera.
        Intent gallery = AccountSupport.pick(page, R.id.up, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));

        update(page, "Asha");
        // With no chat extras the editor goes on to My_Profile, and the test expects "secretid" to
        // be "8" there.
        assertEquals("8", started(page, My_Profile.class).getStringExtra("secretid"));
        String image = AccountSupport.profile(email).getString("Updated_Img_name");
        // Reads the stored picture over HTTP by the name saved in the profile, so this test needs
        // network access.
        BufferedImage stored = ImageIO.read(new URL("https://www.almelio.com/images/user/" + image));
        assertTrue(stored.getWidth() <= 1600 && stored.getHeight() <= 1200);
        assertEquals("Asha", app.getSharedPreferences("MeriProfile", 0).getString("u_name", ""));
        assertEquals(image, app.getSharedPreferences("MeriProfile", 0).getString("u_image", ""));
        assertEquals("not null", PreferenceManager.getDefaultSharedPreferences(app).getString("u_name", ""));
    }

    @Test
    public void aNameWithAccentsIsStoredAsTyped() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String email = AccountSupport.registeredUser();
        Profile_Edit_Page page = open(new Intent(app, Profile_Edit_Page.class));
        update(page, "José Núñez");
        started(page, My_Profile.class);
        assertEquals("José Núñez", AccountSupport.profile(email).getString("Updated_name"));
    }

    @Test
    public void emptyNameIsAskedForAndAChatCallerGetsItsChatWithTheCameraPicture() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String email = AccountSupport.registeredUser();
        // These extras, chatuserName, userEmail and AdId among them, make the editor return to
        // Chat rather than My_Profile after saving.
        Profile_Edit_Page page = open(new Intent(app, Profile_Edit_Page.class).putExtra("chatuserName", "Ravi")
                .putExtra("userImage", "null").putExtra("userEmail", "ravi@example.com").putExtra("AdImage", "a_m.jpg")
                .putExtra("AdId", "7").putExtra("secretid", "3"));
        // A name of one space counts as empty and sets the error label. The same page is reused
        // afterwards, so the editor must still be open.
        update(page, " ");
        assertEquals("Please enter Name", ((TextView) page.findViewById(R.id.updateerror)).getText().toString());

        Intent camera = AccountSupport.pick(page, R.id.up, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.RED);
        // The camera answers with a bitmap in the "data" extra instead of a URI.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        update(page, "Asha");
        Intent chat = started(page, Chat.class);
        assertEquals("ravi@example.com", chat.getStringExtra("userEmail"));
        assertEquals("7", chat.getStringExtra("AdId"));
        assertTrue(AccountSupport.profile(email).getString("Updated_Img_name").endsWith(".jpg"));
    }
}
