/*
 * Shows an ad's images full screen in a ViewPager, with a row of dot indicators. onCreate reads
 * the extras and builds one gray dot per "img_count". It turns the comma-separated image names
 * into large-image URLs, in reverse order when "clickon" is "num". The page listener then whitens
 * the dot for the current page. Analytics gets a screen view at creation and start and stop
 * reports from the lifecycle methods.
 */
package com.almelio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class Detail_Gallery_Page extends Activity
{
	
	String clickOn,imagesCsv,itemName=null,adStatus,imgCountText;
	String[] imageNames;
	private LinearLayout dotContainer;

	/**
	 * Static, so it is shared by every instance of this activity and rebuilt on each onCreate.
	 */
	static TextView dotIndicators[];
	private int imageCount=0;
	int currentPage=0;
	private ArrayList<String> imageUrlList;
	ViewPager viewPager;
	ImagePagerAdapter galleryAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager_fullscreen);

		// Get tracker.
		Tracker t = ((ApplicationSingleton) getApplication()).getTracker(
				ApplicationSingleton.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName("Detail Gallery Page");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		t.enableAdvertisingIdCollection(true);
		
		Intent in = getIntent();
		Bundle b = in.getExtras();
		clickOn = (String)b.get("clickon");
		itemName = (String)b.get("itemname");
		imagesCsv = (String)b.get("images");
		imgCountText = (String)b.get("img_count");
		// img_count must be a decimal string or parseInt throws. It sizes the dots apart from the
		// number of names in "images".
		imageCount = Integer.parseInt(imgCountText);
		adStatus = (String)b.get("ad_status");
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText(itemName);
		
		ImageView go_back = (ImageView)findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		dotContainer = (LinearLayout)findViewById(R.id.count);
		dotIndicators = new TextView[imageCount];
		for(int i=0;i<imageCount;i++)
		{
			dotIndicators[i] = new TextView(this);
			dotIndicators[i].setText(".");
			dotIndicators[i].setTextSize(45);
			dotIndicators[i].setTypeface(null, Typeface.BOLD);
			dotIndicators[i].setTextColor(Color.GRAY);
			dotContainer.addView(dotIndicators[i]);
		}

		imageUrlList = new ArrayList<String>();
		String urlHeader = "https://www.localdeals.example/images/";

		imageNames = imagesCsv.split(",");

		// "num" reverses the order: "a.jpg,b.jpg" gives the URLs for b_large.jpg and then
		// a_large.jpg.
		if(clickOn.equals("num"))
		{
			for(int i=(imageNames.length-1);i>=0;i--)
			{
				// Each dot gets the suffix, so "x.png" becomes "x_large.png", prefixed with the
				// image folder URL.
				String imageUrl = imageNames[i].replace(".", "_large.");
				imageUrl = urlHeader+imageUrl;
				imageUrlList.add(imageUrl);
			}
		}
		else 
		{
			for(int i=0;i<imageNames.length;i++)
			{
				String imageUrl = imageNames[i].replace(".", "_large.");
				imageUrl = urlHeader+imageUrl;
				imageUrlList.add(imageUrl);
			}
		}
		
		viewPager = (ViewPager)findViewById(R.id.gallery);                
		// currentPage is 0 here, so the pager starts on the first URL in the list.
		galleryAdapter = new ImagePagerAdapter(this,imageUrlList,imgCountText,currentPage,adStatus);         
		viewPager.setAdapter(galleryAdapter);
		try{viewPager.setCurrentItem(currentPage);}catch(Exception e){}
		
		/****** Viewpager Page Change Listener  ******/
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			@Override
			public void onPageScrollStateChanged(int state) 
			{}

			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) 
			{
				// The catch covers a position with no matching dot, which happens when img_count
				// is smaller than the number of image names.
				try 
				{
					for(int i=0;i<imageCount;i++)
						dotIndicators[i].setTextColor(Color.GRAY);

					dotIndicators[position].setTextColor(Color.WHITE);
				} 
				catch (Exception e) 
				{}
			}

			@Override
			public void onPageSelected(int position) 
			{
				// Same recolouring as in onPageScrolled, for the page that has settled.
				for(int i=0;i<imageCount;i++)
					dotIndicators[i].setTextColor(Color.GRAY);

				dotIndicators[position].setTextColor(Color.WHITE);
			}
		});

	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Paired with reportActivityStop in onStop so analytics records the time the screen is
		// visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(dotIndicators!=null && dotIndicators.length>0 && dotIndicators[0].getContext()==this)
			dotIndicators = null;
	}

}
