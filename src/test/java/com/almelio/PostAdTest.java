/*
 * Drives the sell flow under Robolectric and checks the result through the server's listings. The
 * camera and gallery apps are played by the test: takePhoto answers the app's capture intent by
 * writing a photo file where EXTRA_OUTPUT points, and DevicePictures answers MediaStore queries
 * for the gallery picker. Each screen is built from the intent the previous one started, and
 * results are fed back with receiveResult, so steps must run in order and each helper consumes the
 * next started intent. After submitting, the ad is read back from server endpoints and matched
 * field by field, including photo names taken from the strip's view tags.
 */
package com.almelio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sell flow (camera, confirm, upload with the place, details) and editing an ad. */
@RunWith(AppTestRunner.class)
@Config(shadows = MainListingTest.TownGeocoder.class)
public class PostAdTest {

    /** The device's pictures as MediaStore lists them to the photo picker: their file paths. */
    public static class DevicePictures extends ContentProvider {
        /**
         * Static, so a test sets it before registering the provider and every query reads it;
         * empty means no pictures.
         */
        static String[] paths = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one DATA row per path, whatever the URI, projection, selection
            // or order asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths)
                cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query returns data; the other operations answer null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void postAdFromCameraPhoto() throws Exception {
        String email = TestSupport.signIn();
        // Grants camera, storage and location and places the fix before any screen opens.
        deviceAt(28.6315, 77.2167);

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Intent ask = shadowOf(app).getNextStartedActivity();
        // The camera screen first starts the permission screen; that screen is built from a copy
        // of the intent and its result handed back to the camera.
        RuntimePermissionActivity permissions = Robolectric.buildActivity(RuntimePermissionActivity.class, new Intent(ask)).setup().get();
        shadowOf(camera).receiveResult(ask, shadowOf(permissions).getResultCode(), shadowOf(permissions).getResultIntent());
        // The permission result must be delivered first, or the camera screen has not yet asked
        // for a photo.
        takePhoto(camera, 0xcc3333);

        SaveGallery confirm = Robolectric.buildActivity(SaveGallery.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Five taps record rotation after each one; the values must run 90, 270, 180, 0 and wrap
        // back to 90.
        int[] turns = new int[5];
        for (int i = 0; i < turns.length; i++) {
            confirm.findViewById(R.id.rotate).performClick();
            turns[i] = confirm.rotation;
        }
        assertArrayEquals(new int[] {90, 270, 180, 0, 90}, turns);
        confirm.findViewById(R.id.save_photo).performClick();
        // Saving uploads the photo in the background; the next screen starts only after that, so
        // the test waits for its intent.
        TestSupport.waitFor("the photo uploaded", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Posting_Optional_Page.class.getName(), next.getComponent().getClassName());
        // The upload has already created the ad, so its id arrives with the details screen.
        String adId = next.getStringExtra("ad_id");

        Posting_Optional_Page details = Robolectric.buildActivity(Posting_Optional_Page.class, next).setup().get();
        LinearLayout strip = details.findViewById(R.id.ll_multi_img_holder1);
        details.findViewById(R.id.iv_multi_img1).performClick();
        // Item 0 of the photo dialog leads to the camera, whose capture intent takePhoto answers
        // next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        takePhoto(details, 0x33cc33);
        // The strip gains a view per photo: the uploaded one plus this new one.
        TestSupport.waitFor("the second photo", () -> strip.getChildCount() == 2);
        strip.getChildAt(0).performClick();
        // On a strip photo, item 0 deletes it, leaving only the second photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.waitFor("the first photo deleted", () -> strip.getChildCount() == 1);

        ((EditText) details.findViewById(R.id.title)).setText("Short");
        // A title under ten characters shows an inline error while typing, and a toast on submit.
        assertEquals("Min 10 characters required", ((TextView) details.findViewById(R.id.titleerror)).getText().toString());
        details.findViewById(R.id.btn_submit).performClick();
        assertEquals("Minimum 10 characters required in ad title", ShadowToast.getTextOfLatestToast());
        ((EditText) details.findViewById(R.id.title)).setText("Red racing bicycle");
        ((EditText) details.findViewById(R.id.desc)).setText("Barely used, new tyres & brakes");
        ((EditText) details.findViewById(R.id.selling_price)).setText("2500");
        details.findViewById(R.id.spinner2).performClick();
        // Picks the category at item 13; the server listing is then read with category "16".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(13);
        details.findViewById(R.id.btn_submit).performClick();
        // Posting finishes in the background, so the toast is polled for before My_Ads is
        // expected.
        TestSupport.waitFor("the ad posted", () -> "Your ad is posted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(My_Ads.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The ad is looked for in the category listing at the device's coordinates, so it must be
        // listed near the place it was posted.
        JSONObject listed = find(new JSONObject(TestSupport.server("home_listing_cat.php", "ad_category", "16",
                "latitude", "28.6315", "longitude", "77.2167")).getJSONObject("response").getJSONArray("docs"), adId);
        assertEquals("Red racing bicycle", listed.getString("ad_title"));
        assertEquals("Barely used, new tyres & brakes", listed.getString("ad_desc"));
        // No currency was chosen, and the ad is saved in INR.
        assertEquals("INR", listed.getString("ad_currency"));
        assertEquals("2500", listed.getString("ad_price"));
        // The city comes from TownGeocoder's locality, looked up from the device fix.
        assertEquals("Testville", listed.getString("location_city"));
        // Each strip view's tag holds its photo name; only the second photo is left, so img_name
        // is that single name.
        assertEquals(String.valueOf(strip.getChildAt(0).getTag()), listed.getString("img_name"));
        JSONObject mine = find(new JSONArray(TestSupport.server("new_user_profile_v34.php", "email", email)), adId);
        assertEquals("Red racing bicycle", mine.getString("ad_title"));
    }

    @Test
    public void pickedPhotoIsConfirmedOrRetaken() throws Exception {
        TestSupport.signIn();
        deviceAt(28.6315, 77.2167);
        File picture = devicePicture(0x3399ff);
        Posting_Gallery gallery = Robolectric.buildActivity(Posting_Gallery.class).setup().get();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery app's answer is a file URI for the picture written above.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(SaveGallery.class.getName(), confirm.getComponent().getClassName());
        // The confirm screen gets a path to a file that exists on disk.
        assertTrue(new File(confirm.getStringExtra("filePath")).isFile());
        SaveGallery saveGallery = Robolectric.buildActivity(SaveGallery.class, confirm).setup().get();
        saveGallery.findViewById(R.id.retake_photo).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Retake goes back to the camera and closes the confirm screen.
        assertTrue(saveGallery.isFinishing());
    }

    @Test
    public void editAdTextAndPhotos() throws Exception {
        String email = TestSupport.signIn();
        deviceAt(28.6315, 77.2167);
        String adId = TestSupport.postAd(email, "Wooden study table", "4", 28.6315, 77.2167);
        DevicePictures.paths = new String[]{devicePicture(0x3399ff).getPath()};
        // The picture path is set before the provider is registered under MediaStore's authority,
        // so MediaStore queries reach DevicePictures.
        Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);

        Ad_Edit_Page edit = Robolectric.buildActivity(Ad_Edit_Page.class,
                new Intent(app, Ad_Edit_Page.class).putExtra("ad_id", adId)).setup().get();
        EditText title = edit.findViewById(R.id.title);
        TestSupport.waitFor("the ad loaded", () -> title.getText().toString().equals("Wooden study table"));
        // The posted category "4" shows in the editor as "Furniture & Home Decor".
        assertEquals("Furniture & Home Decor", ((TextView) edit.findViewById(R.id.spinner2)).getText().toString());
        LinearLayout strip = edit.findViewById(R.id.ll_multi_img_holder1);
        // The ad starts with one photo.
        assertEquals(1, strip.getChildCount());

        edit.findViewById(R.id.iv_multi_img2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 of the second slot's dialog leads to the camera, answered by takePhoto.
        takePhoto(edit, 0x3333cc);
        TestSupport.waitFor("the camera photo added", () -> strip.getChildCount() == 2);
        edit.findViewById(R.id.iv_multi_img2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(app).getNextStartedActivity();
        // The pick intent is implicit, so it is resolved through the package manager to learn
        // which screen handles it.
        assertEquals(GalleryPickerActivity.class.getName(),
                app.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        GalleryPickerActivity picker = Robolectric.buildActivity(GalleryPickerActivity.class, new Intent(pick)).setup().get();
        GridView grid = picker.findViewById(R.id.gridGallery);
        // The grid lists the provider's single picture; selecting it and pressing OK sets the
        // picker's result, which is handed back to the editor.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        picker.findViewById(R.id.btnGalleryOk).performClick();
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSupport.waitFor("the picked photo added", () -> strip.getChildCount() == 3);
        strip.getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Deleting the first photo leaves the camera photo and the picked one, in that order.
        TestSupport.waitFor("the first photo deleted", () -> strip.getChildCount() == 2);

        title.setText("Teak study table with drawer");
        ((EditText) edit.findViewById(R.id.desc)).setText("Solid teak, one drawer, 120 x 60 cm");
        ((EditText) edit.findViewById(R.id.selling_price)).setText("4200");
        edit.findViewById(R.id.spinner2).performClick();
        // Category item 18 is saved as category "20", and currency item 1 as USD, as the server
        // record checks below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(18);
        edit.findViewById(R.id.spinner1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        edit.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor("the ad saved", () -> "Ad updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(My_Ads.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        JSONObject shown = new JSONArray(TestSupport.server("nearme_detail_ads_list.php", "ad_id", adId)).getJSONObject(0);
        assertEquals("Teak study table with drawer", shown.getString("ad_title"));
        assertEquals("Solid teak, one drawer, 120 x 60 cm", shown.getString("ad_desc"));
        assertEquals("USD", shown.getString("ad_currency"));
        assertEquals("4200", shown.getString("ad_price"));
        assertEquals("20", shown.getString("ad_category"));
        // img_name joins the remaining photos' tags with a comma, in strip order.
        assertEquals(strip.getChildAt(0).getTag() + "," + strip.getChildAt(1).getTag(), shown.getString("img_name"));
    }

    /** Location on, with a fix at the place; the app may use camera, storage and location. */
    private void deviceAt(double latitude, double longitude) {
        // Camera and storage access go on top of the location permissions that
        // MainListingTest.deviceAt grants.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Shared pictures live on the external storage, as on a phone.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        MainListingTest.deviceAt(latitude, longitude);
    }

    /** A picture on the device, as the camera app leaves one in DCIM. */
    private static File devicePicture(int rgb) throws Exception {
        // Every call writes the same DCIM/beach.jpg, so a later call replaces the earlier picture.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "beach.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The bytes come from TestSupport.photo, filled with the given colour.
            out.write(TestSupport.photo(rgb));
        }
        return picture;
    }

    /** As the camera app: writes a photo where EXTRA_OUTPUT points and answers RESULT_OK. */
    private void takePhoto(Activity activity, int rgb) throws Exception {
        // Call this right after the action that asks for the camera, since it consumes the next
        // started intent and requires it to be a capture.
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file behind the app's FileProvider URI (roots of xml/provider_paths).
        List<String> path = output.getPathSegments();
        // The first path segment names the provider root. For example,
        // .../external_app_files/Pictures/a.jpg maps to the app's external files dir plus
        // Pictures/a.jpg; any other root maps under external storage.
        File root = path.get(0).equals("external_app_files") ? app.getExternalFilesDir(null)
                : Environment.getExternalStorageDirectory();
        try (FileOutputStream out = new FileOutputStream(new File(root, TextUtils.join("/", path.subList(1, path.size()))))) {
            out.write(TestSupport.photo(rgb));
        }
        // The data intent is null because the photo already sits at EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    private static JSONObject find(JSONArray ads, String adId) throws Exception {
        for (int i = 0; i < ads.length(); i++)
            if (ads.getJSONObject(i).getString("ad_id").equals(adId))
                return ads.getJSONObject(i);
        // Fails with the whole array in the message when no entry has the id, so a missing ad
        // shows what the server did list.
        throw new AssertionError("ad " + adId + " not in " + ads);
    }
}
