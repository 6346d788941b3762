/*
 * Shows the web page whose address arrives in the "feed_url" extra, with a back button and a large
 * banner ad below it. WebPageClient keeps every followed link inside the same WebView and hides
 * the loading spinner once a page finishes.
 */
package com.almelio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Url_Webview extends Activity {

	private WebView webView;
	private ProgressBar progressBar;
	private ImageView backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.url_webview);

		// Initialize the Mobile Ads SDK
		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

		webView = (WebView)findViewById(R.id.webView1);
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		backButton = (ImageView)findViewById(R.id.url_back);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final String url = getIntent().getStringExtra("feed_url");

		// The client is installed before loadUrl, so the first page also triggers onPageFinished
		// and hides the spinner.
		webView.setWebViewClient(new WebPageClient());
		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);

		// Find the LinearLayout which will contain the AdView.
		LinearLayout ll = (LinearLayout) findViewById(R.id.banner_ad);
		final AdView adView = new AdView(Url_Webview.this);
		//Set the BANNER_AD for listing screen.
		adView.setAdSize(AdSize.LARGE_BANNER); // 320x100 standard ad size.
		adView.setAdUnitId(getString(R.string.listing_banner_id)); // Publisher Ad Unit ID.
		// Blocking descendant focus keeps the ad view from taking focus away from the page.
		adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Add the AdView to the view hierarchy.
		ll.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	public class WebPageClient extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The spinner is hidden after the first finished page and nothing shows it again, so
			// later navigations load without it.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link in this view and returning true keeps navigation in the app rather
			// than handing it to an external browser.
			view.loadUrl(url);
			webView.getSettings().setJavaScriptEnabled(true);
			return true;
		}

	}
}
