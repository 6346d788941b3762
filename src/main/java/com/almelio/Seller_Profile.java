/*
 * Shows a seller's profile screen with a banner ad, an analytics screen hit, an avatar, name, bio,
 * last-active text and two tabs of that seller's listings. onCreate reads the seller email and
 * name from the launching intent, binds the views, takes a location fix and then calls
 * loadSellerDetails. That method posts the email to the server and fills the screen inside the
 * Volley response callback. The callback relies on state set earlier: the views and tabLayout from
 * onCreate, and latitude and longitude from loadLocation, which it passes with the email to
 * SellerPagerAdapter. timeAgo, formatDate and monthName turn the server's last-active timestamp
 * into display text.
 */
package com.almelio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Seller_Profile extends AppCompatActivity {
	
	Context context;
	String loggedInEmail;
	/**
	 * Raw coordinates from GpsTracker, left null when no fix is available; the display pair below
	 * is what actually reaches the pager adapter.
	 */
	public String latitude;
	public String longitude;
	public String displayLatitude;
	public String displayLongitude;
	/**
	 * Static, so it is shared by every instance and overwritten on each onCreate; loadUserImage
	 * falls back to it when the server sends no user name.
	 */
	public static String userName;
	String userEmail = null;
	/**
	 * Empty means no photo, which makes loadUserImage draw a letter avatar instead of loading a
	 * remote image.
	 */
	String userImage = "";
	String profileName = "";
	String adCount;
	String adCountSold;
	public static String defaultCount = "0";
	ImageView userPicView;
	TextView byNameText;
	TextView userNameText;
	TextView phoneText;
	TextView bioText;
	TextView lastActiveText;
	/**
	 * Tab label suffixes built from the server counts, for example "12" becomes "(12)".
	 */
	String adCountText;
	String soldCountText;
	TabLayout tabLayout;
	public static String sellerDisplayName;
	Tracker tracker;
	private GpsTracker gpsTracker;
	/**
	 * Copies the current latitude and longitude only when a location is available, so both fields stay null
	 * otherwise and the response handler then shows "0.0".
	 */
	private void loadLocation() {
		gpsTracker.refreshLocation();
		if(gpsTracker.isLocationAvailable()){
			latitude = gpsTracker.getLatitudeString();
			longitude = gpsTracker.getLongitudeString();
		}
	}
	
	/**
	 * Must run after the response handler has set userImage and profileName, because it reads both
	 * to choose between a letter avatar and a remote thumbnail.
	 */
	private void loadUserImage() {
		com.letter.avatar.util.ColorPalette generator = com.letter.avatar.util.ColorPalette.DEFAULT;
			
		if(userImage == null || userImage.isEmpty()) {
			// A new Random is used on each call, so the avatar colour can change every time the
			// screen is opened.
			int color = generator.randomColor(new Random());
			String displayName = "";
			
			if(profileName.equals("")){
				displayName = Seller_Profile.userName;
			} else {
				displayName = profileName;
			}
			// Takes the first character of the chosen name, upper-cased, as the avatar letter.
			String character = displayName.substring(0, 1).toUpperCase();
			com.letter.avatar.LetterDrawable drawable = com.letter.avatar.LetterDrawable.builder().build(character, color);
			userPicView.setImageDrawable(drawable);
		
		} else {
			// Builds the thumbnail file name by inserting "_th" before each dot, so "abc.jpg"
			// becomes "abc_th.jpg".
			String replaced = userImage.replace(".", "_th.");
			String url = "https://www.marketplace.example/images/user/" + replaced;
			// The placeholder shows while the image loads and the error drawable if loading fails;
			// CircleTransform crops the result to a circle.
			com.bumptech.glide.Glide
				.with(getApplicationContext())
				.load(url)
				.placeholder(R.drawable.nlogo)
				.error(R.drawable.nlogo)
				.transform(new CircleTransform())
				.into(userPicView);
		}
	}
	
	/**
	 * Maps a month number from 1 to 12 to its short label; any other value gives an empty string.
	 */
	public String monthName(int month){
		String monthName = "";
		switch(month){
			case 1:
				monthName = "Jan";
		        break;
		    case 2:
		    	monthName = "Feb";
		    	break;
		    case 3:
		    	monthName = "Mar";
		    	break;
		    case 4:
		    	monthName = "Apr";
		    	break;
		    case 5:
		    	monthName = "May";
		    	break;
		    case 6:
		    	monthName = "Jun";
		    	break;
		    case 7:
		    	monthName = "July";
		    	break;
		    case 8:
		    	monthName = "Aug";
		    	break;
		    case 9:
		    	monthName = "Sep";
		    	break;
		    case 10:
		    	monthName = "Oct";
		    	break;
		    case 11:
		    	monthName = "Nov";
		    	break;
		    case 12:
		    	monthName = "Dec";
		    	break;
		    default:
		        break;
		}
		return monthName;
	}
	/**
	 * Expects "yyyy-MM-dd HH:mm:ss" and returns text relative to the device clock; if parsing
	 * fails, the initial " sometime ago" is returned unchanged.
	 */
	public String timeAgo(String from){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		Date date2 = null;
		String lastActive = " sometime ago";
		try {
			date = format.parse(from);
			date2 = new Date();
			Log.i("tagdatechk", date2+"***"+date);
			Long dif = date2.getTime() - date.getTime();
			// days is the whole-day count, hours the hours left over within the last day, and
			// minutes the minutes left over within the last hour; a gap of 2 days 3 hours 10
			// minutes gives 2, 3 and 10.
			int days = (int) TimeUnit.MILLISECONDS.toDays(dif);
			int hours = (int) (TimeUnit.MILLISECONDS.toHours(dif) - TimeUnit.DAYS.toHours(days));
			int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(dif) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(dif)));
			Log.i("tagdateval", days+"***"+hours+"***"+minutes +"***"+ (days == 0 && hours !=0));
			// Under a day with a nonzero hour count, hours are shown and minutes are dropped, so 1
			// hour 40 minutes reads "1 hour ago".
			if( days == 0 && hours !=0){
				if(hours == 1){
					lastActive = hours+" hour ago";
				}
				else{
					lastActive = hours+" hours ago";
				}
			}
			else if(hours ==0 && minutes !=0){
				if(days != 0){
					if(days == 1){
						lastActive = days+" day ago";
					}else{
						// More than 31 days switches to an absolute date built from the part of
						// the input before the first space.
						if(days > 31)
							lastActive = formatDate(from.substring(0,from.indexOf(" ")));
						else
						lastActive = days+" days ago";
					}

				}else{
					if(minutes == 1){
						lastActive = minutes+" min ago";
					}else{
						lastActive = minutes+" mins ago";
					}
				}
			}else if(minutes ==0){
				if(days != 0){
					if(days == 1){
						lastActive = days+" day ago";
					}else{
						if(days > 31)
							lastActive = formatDate(from.substring(0,from.indexOf(" ")));
						else
							lastActive = days+" days ago";
					}

				}else{
					if(hours != 0){
						if(hours == 1){
							lastActive = hours+" hour ago";
						}else{
							lastActive = hours+" hours ago";
						}
					}else{
						lastActive = "now";
					}
				}
			}else{
				if(days == 1){
					lastActive = days+" day ago";
				}else{
					if(days > 31)
						lastActive = formatDate(from.substring(0,from.indexOf(" ")));
					else
					lastActive = days+" days ago";
				}
			}
		} catch (ParseException e) {
		}
		return lastActive;
	}
	
	/**
	 * The email is URL-encoded as UTF-8 before it goes into the query string; the request is sent
	 * asynchronously, so the screen stays unfilled until the response arrives.
	 */
	public void loadSellerDetails(){
		String encodedEmail = userEmail;
		try {
			if(encodedEmail != null){
				encodedEmail = URLEncoder.encode(encodedEmail, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, "https://www.marketplace.example/seller_details_new.php?email="+encodedEmail, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
						JSONObject jObj = new JSONObject(response);
						// The server can send JSON null, the literal text "null" or an empty
						// string for a missing photo, and all three are treated as no image.
						if(!jObj.isNull("user_image") && !jObj.getString("user_image").equals("null") && !jObj.getString("user_image").equals("")){
							userImage = jObj.getString("user_image");
						}else{
							userImage = "";
						}
						if(!jObj.isNull("user_name") && !jObj.getString("user_name").equals("null") && !jObj.getString("user_name").equals("")){
							userNameText.setText(jObj.getString("user_name"));
							profileName = jObj.getString("user_name");
						}else{
							// Cleared so that loadUserImage falls back to the intent's userName
							// for the avatar letter.
							profileName = "";
							userNameText.setVisibility(View.GONE);
						}
						
						// Called only after userImage and profileName are set for this response.
						loadUserImage();
						if(!jObj.isNull("user_last_active") && !jObj.getString("user_last_active").equals("null")){
							lastActiveText.setText("Last active: "+timeAgo(jObj.getString("user_last_active")));
						}else{

							lastActiveText.setVisibility(View.GONE);
						}
						if(!jObj.isNull("user_bio") && !jObj.getString("user_bio").equals("null") && !jObj.getString("user_bio").equals("")){
							bioText.setText(jObj.getString("user_bio"));
						}else{
							bioText.setVisibility(View.GONE);
						}
						
						// getString throws if either count key is missing; the outer catch then
						// skips the tabs and the pager entirely.
						adCount = jObj.getString("ad_count");
						adCountText = adCount.matches("0") ? "(0)" : "("+adCount+")";
						adCountSold = jObj.getString("ad_count_sold");
						soldCountText = adCountSold.matches("0") ? "(0)" : "("+adCountSold+")";
						// Tabs are added here rather than in onCreate so their labels can include
						// the counts.
						tabLayout.addTab(tabLayout.newTab().setText("For Sale " + adCountText));
						tabLayout.addTab(tabLayout.newTab().setText("Sold " + soldCountText));
						tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
						tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffc107"));
						// The location comes from loadLocation in onCreate, which has to run before this
						// request is sent.
						if ((latitude == null && longitude == null) || (latitude == "Unknown" && longitude == "Unknown")){
							displayLatitude = "0.0";
							displayLongitude = "0.0";
						} else {
							displayLatitude = latitude;
							displayLongitude = longitude;
						}
						final ViewPager pager = (ViewPager) findViewById(R.id.pager);
						// The tab count read here includes the two tabs just added.
						final SellerPagerAdapter adapter = new SellerPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(),userEmail,displayLatitude,displayLongitude);

						pager.setAdapter(adapter);
						// The two listeners keep the tabs and pager in step: swiping moves the tab
						// indicator, and tapping a tab moves the pager.
						pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
						tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
						    @Override
						    public void onTabSelected(TabLayout.Tab tab) {
						        pager.setCurrentItem(tab.getPosition());
						    }
						
						    @Override
						    public void onTabUnselected(TabLayout.Tab tab) {
						
						    }
						
						    @Override
						    public void onTabReselected(TabLayout.Tab tab) {
						
						    }
						});
				
				}catch (Exception e){
					e.printStackTrace();
				}
				}
		    }, new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		            // Network failures are only logged, so the screen keeps its empty tabs and
		            // default texts.
		            VolleyLog.d("Home_Page", "Error: " + error.getMessage());

		        }
		    });
		    // Creates VolleySingleton2 first when no ApplicationSingleton instance exists, since
		    // the request is queued through that instance.
		    if(ApplicationSingleton.getInstance() == null){
		    	new VolleySingleton2(context);
		    }
			ApplicationSingleton.getInstance().addToRequestQueue(mStringRequest);
	
	}
	
	/**
	 * Turns "yyyy-MM-dd" into "dd Mon, yyyy"; the month part such as "03" is parsed to 3 and
	 * becomes "Mar".
	 */
	public String formatDate(String date){
		String[] splitDate = date.split("-");
		String formattedDate = splitDate[2]+" "+monthName( Integer.valueOf(splitDate[1]))+", "+splitDate[0];
		return formattedDate;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_activity);
		
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_ad);
		AdView mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(getString(R.string.listing_banner_id));
		mAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		adContainer.addView(mAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		ApplicationSingleton application = (ApplicationSingleton) getApplication();
		tracker = application.getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
		tracker.setScreenName("User_Profile");
	    tracker.send(new HitBuilders.AppViewBuilder().build());
	    tracker.enableAdvertisingIdCollection(true);
		// The location is read before loadSellerDetails so the response handler can forward it to
		// the pager.
		gpsTracker = new GpsTracker(this);
		loadLocation();
		// The intent must carry extras, and userEmail identifies the seller to the server; a
		// missing bundle makes the getString calls throw.
		Bundle extra = getIntent().getExtras();
		userPicView = (ImageView)findViewById(R.id.user_pic);
		userEmail = extra.getString("userEmail");
		userName = extra.getString("userName");
		// Stored login email, or "" when nobody is logged in.
		SharedPreferences prefs = getSharedPreferences("EmailTable", 0);
	    loggedInEmail = prefs.getString("email", "");
	    byNameText = (TextView)findViewById(R.id.byname);
		userNameText = (TextView)findViewById(R.id.user_name);
		phoneText = (TextView)findViewById(R.id.user_mno);
		bioText = (TextView)findViewById(R.id.seller_bio);
		lastActiveText = (TextView)findViewById(R.id.user_last_active);
		byNameText.setText("View all offers by "+userName);
		LinearLayout back_button = (LinearLayout)findViewById(R.id.back_01);
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				tracker.send(new HitBuilders.EventBuilder()
		            .setCategory("Seller Profile Page")			          
		            .setAction("Back")
		            .build());
				finish();
			}
		});
		
		// Assigned before loadSellerDetails because the response handler adds tabs to it.
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		
		// Runs last, once every view the response handler touches has been bound.
		loadSellerDetails();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Returns true for any item without acting, so menu selections are consumed but have no
		// effect.
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with reportActivityStop in onStop so analytics records the time the screen is
		// visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();

	    // Stop the analytics tracking
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
