package com.almelio;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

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

    /** A new user, signed in as SplashScreen leaves one: the stored email and the chat user name. */
    static String signIn() {
        Context context = RuntimeEnvironment.getApplication();
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        new PreferenceStore(context).setEmail(email);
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
}
