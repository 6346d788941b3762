/*
 * Tests SetProfileActivity, the one-field editor chosen by the "keyword" extra ("name", "bio" or
 * "image"). An empty value shows a toast and keeps the editor open. A valid value is saved and
 * leads back to Complete_profile, which shows the saved value and the points for each item.
 */
package com.almelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.almelio.AccountSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SetProfileActivityTest {

    /** Opens the one-field editor as the checklist does. */
    private static SetProfileActivity open(String keyword) {
        // "key_back" of "c_p" is what sends the editor back to Complete_profile after a save.
        return Robolectric.buildActivity(SetProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SetProfileActivity.class).putExtra("keyword", keyword).putExtra("key_back", "c_p")).setup().get();
    }

    /** Types into the field and taps its save button; returns the checklist it goes back to, once it has. */
    private static Complete_profile save(SetProfileActivity editor, int field, String text, int button) {
        ((EditText) editor.findViewById(field)).setText(text);
        editor.findViewById(button).performClick();
        // Builds the checklist from the intent the editor started, so it shows the state right
        // after the save.
        return Robolectric.buildActivity(Complete_profile.class, started(editor, Complete_profile.class)).setup().get();
    }

    private static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    @Test
    public void nameAndBioAreSavedAndShownOnTheChecklist() throws Exception {
        String email = AccountSupport.registeredUser();
        SetProfileActivity name = open("name");
        ((EditText) name.findViewById(R.id.name_edit)).setText("");
        // An empty name shows a toast and starts nothing. That lets save() reuse the same editor
        // afterwards.
        name.findViewById(R.id.submit_name).performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        Complete_profile checklist = save(name, R.id.name_edit, "Asha", R.id.submit_name);
        assertEquals("Name updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha", text(checklist, R.id.name_txt));
        // Before a bio is saved, the bio item reads "+15", meaning points still to earn. After the
        // save it reads "15".
        assertEquals("+15", text(checklist, R.id.bio_point));

        SetProfileActivity bio = open("bio");
        bio.findViewById(R.id.submit_bio).performClick();
        assertEquals("Please write something about you", ShadowToast.getTextOfLatestToast());
        checklist = save(bio, R.id.keyword, "I sell old bicycles", R.id.submit_bio);
        assertEquals("15", text(checklist, R.id.bio_point));
        assertEquals("I sell old bicycles", AccountSupport.profile(email).getString("user_bio"));
        // The total points shown on the checklist must match "user_point" in the server profile.
        assertEquals(AccountSupport.profile(email).getString("user_point"), text(checklist, R.id.gotPoint));
    }

    @Test
    public void pictureFromTheGalleryIsSavedAndCountsOnTheChecklist() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String email = AccountSupport.registeredUser();
        File picture = new File(app.getCacheDir(), "me.jpg");
        Files.write(picture.toPath(), TestSupport.photo(0x33aa33));
        SetProfileActivity editor = open("image");
        // Tapping the picture and choosing option 0 opens the gallery. The file URI returned
        // stands for the picked image.
        Intent gallery = AccountSupport.pick(editor, R.id.user_pic, 0);
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        editor.findViewById(R.id.submit_image).performClick();
        Complete_profile checklist = Robolectric.buildActivity(Complete_profile.class,
                started(editor, Complete_profile.class)).setup().get();
        assertEquals("Image updated successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountSupport.profile(email).getString("Updated_Img_name").isEmpty());
        // A saved picture earns the picture item its 15 points.
        assertEquals("15", text(checklist, R.id.img_point));
    }
}
