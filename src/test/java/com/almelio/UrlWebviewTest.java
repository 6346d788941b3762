/*
 * Checks that Url_Webview loads the address from the feed_url extra into its WebView with
 * JavaScript on, and that a link followed from that page also opens in the same WebView.
 */
package com.almelio;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class UrlWebviewTest {

    @Test
    public void externalLinkOpensAndItsLinksStayInTheWebView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Url_Webview.class)
                .putExtra("feed_url", "https://www.almelio.com/feed/offer.html");
        Url_Webview screen = Robolectric.buildActivity(Url_Webview.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.webView1);
        assertEquals("https://www.almelio.com/feed/offer.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // A true result means the app's WebView client handles the link itself instead of passing
        // it on, and the next assert shows it does so by loading the link here.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.almelio.com/feed/more.html"));
        assertEquals("https://www.almelio.com/feed/more.html", shadowOf(web).getLastLoadedUrl());
    }
}
