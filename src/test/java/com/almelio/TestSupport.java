package com.almelio;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.almelio.api.ApiClient;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: waiting on the app's background work, a signed-in user, and the stand-in server. */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, while the app's network threads work. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A new user, signed in as SplashScreen leaves one: the stored email, time zone and chat user name. */
    static String signIn() {
        Context context = RuntimeEnvironment.getApplication();
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        new PreferenceStore(context).setEmail(email);
        AppUtils.storeTimeZone(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("ejabber_u_name", email.replace("@", "_").replace(".", "-")).commit();
        return email;
    }

    /** POSTs the form fields (name, value, ...) to a path of the stand-in server and returns its reply. */
    static String server(String path, String... fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2)
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) new URL("https://www.almelio.com/" + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new AssertionError("stand-in server: " + path, e);
        }
    }

    /** A photo as the camera would give it: a small JPEG of one colour. */
    static byte[] photo(int rgb) {
        try {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++)
                for (int y = 0; y < 48; y++)
                    image.setRGB(x, y, rgb);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            return jpeg.toByteArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Posts an ad with one photo at a place through the server's posting paths, as the sell flow does; returns its id. */
    static String postAd(String email, String title, String category, double latitude, double longitude) {
        try {
            MultipartEntity upload = new MultipartEntity();
            upload.addPart("image", new ByteArrayBody(photo(0x3366cc), "photo.jpg"));
            upload.addPart("email", new StringBody(email));
            upload.addPart("latitude", new StringBody(String.valueOf(latitude)));
            upload.addPart("longitude", new StringBody(String.valueOf(longitude)));
            HttpPost post = new HttpPost("https://www.almelio.com/fileupload_once.php");
            post.setEntity(upload);
            String adId = new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()))
                    .getString("ad_id");
            server("optional_data.php", "ad_id", adId, "title", title, "price", "INR-1500",
                    "description", title + " in good condition", "category", category);
            return adId;
        } catch (Exception e) {
            throw new AssertionError("stand-in server: post ad", e);
        }
    }

    /**
     * Until apiRestored(), every call of the app's API client fails, with the HTTP status given or,
     * when it is 0, as with no network. Returns the URLs called, as they are called.
     */
    static List<String> apiFails(int status) {
        List<String> called = new CopyOnWriteArrayList<>();
        OkHttpClient failing = new OkHttpClient.Builder().addInterceptor(chain -> {
            called.add(chain.request().url().toString());
            if (status == 0)
                throw new IOException("no network");
            return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(status).message("Error").body(ResponseBody.create("", MediaType.get("text/html"))).build();
        }).build();
        setApiClient(ApiClient.getClient().newBuilder().client(failing).build());
        return called;
    }

    static void apiRestored() {
        setApiClient(null);
    }

    private static void setApiClient(Retrofit retrofit) {
        try {
            Field field = ApiClient.class.getDeclaredField("retrofit");
            field.setAccessible(true);
            field.set(null, retrofit);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
