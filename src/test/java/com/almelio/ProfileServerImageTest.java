/*
 * Tests that ProfileServerImage, given a local file path in the "filePath" extra, uploads the
 * picture as soon as it starts. It saves the new image name to the server profile and to
 * MeriProfile, then opens My_Profile with that name. The test then starts My_Profile from that
 * same intent and waits until the picture has loaded into its view.
 */
package com.almelio;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static com.almelio.AccountSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(AppTestRunner.class)
public class ProfileServerImageTest {

    @Test
    public void uploadsThePictureAndOpensMyProfileWithIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String email = AccountSupport.registeredUser();
        File picture = new File(app.getCacheDir(), "me.jpg");
        // TestSupport.photo builds JPEG bytes from a colour value, so the upload gets a real
        // decodable image.
        Files.write(picture.toPath(), TestSupport.photo(0xcc3333));

        ProfileServerImage upload = Robolectric.buildActivity(ProfileServerImage.class,
                new Intent(app, ProfileServerImage.class).putExtra("filePath", picture.getPath())).setup().get();
        // The profile read on the next line shows the upload has already finished by the time
        // My_Profile is started.
        Intent myProfile = started(upload, My_Profile.class);
        String image = AccountSupport.profile(email).getString("Updated_Img_name");
        assertFalse(image.isEmpty());
        assertEquals(image, myProfile.getStringExtra("userImage"));
        assertEquals(image, app.getSharedPreferences("MeriProfile", 0).getString("u_image", ""));

        My_Profile profile = Robolectric.buildActivity(My_Profile.class, myProfile).setup().get();
        ImageView view = profile.findViewById(R.id.user_pic);
        // The drawable turns into a BitmapDrawable only after the picture loads, so the test polls
        // instead of checking once.
        TestSupport.waitFor("the picture", () -> view.getDrawable() instanceof BitmapDrawable);
    }
}
