/*
 * Shows a grid of category tiles. Tapping one stores the category's id and label in the
 * CatSharedValue preferences, sends an analytics event and opens Home_Listing with the same pair
 * as extras. A separate all-categories button does the same with an empty id and no event. The
 * flash button logs a Post Ads event and starts a runtime permission check for camera, storage and
 * location; once that passes, openCameraOrProfile sends logged-in users to CameraActivity and
 * everyone else to Profile_Edit_Page. The Analytics tracker fetched in onCreate is shared by the
 * click handlers, and onStart/onStop bracket the activity's visible period for Google Analytics.
 */
package com.almelio;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Category_Page extends AppCompatActivity {

	/**
	 * Category tiles plus the flash button; each stays null until onCreate looks it up, and every
	 * click handler is attached only after that lookup.
	 */
	ImageView  artAntiquesView,autoAccessoriesView,babyKidsView,bagsWalletsView,booksMagazinesView,carBikesView,fashionLifestyleView,
	elecComputersView,furnAccessoriesView,gamesToysView,jewelryBeautyView,homeAppliancesView,mobilePhonesView,motorbikesBicyclesView,
	musicalInstrumentsView,petsCareView,realEstateView,sportingGearsView,toolsMachineryView,otherView,flashButton;
	

	LinearLayout galleryOkButton;
	/**
	 * Shared by onCreate's screen-view setup and by the openCategory and flash click handlers,
	 * which call send on it with no null check, so it must be assigned before any listener is
	 * attached.
	 */
	Tracker tracker;
	/**
	 * Refreshed from SessionTable on every openCameraOrProfile call rather than read once, so a
	 * login that happens elsewhere is seen on the next tap.
	 */
	boolean isLoggedIn;
	
	/**
	 * Routes to the listing screen for one category. The pair goes both into the Intent extras and
	 * into CatSharedValue, so the choice outlasts this Intent; e.g. openCategory("1", "Cars &
	 * Trucks") stores CatIdsV = "Cars & Trucks" and CatIdsV1 = "1". Note the key naming: CatIdsV
	 * holds the label, CatIdsV1 the id.
	 */
	private void openCategory(String item ,String name){
		Intent manualReg = new Intent(Category_Page.this, Home_Listing.class);
		manualReg.putExtra("item", item);
		manualReg.putExtra("name", name);

		SharedPreferences catValue = getSharedPreferences("CatSharedValue", 0);

		SharedPreferences.Editor catUserData = catValue.edit();
		catUserData.putString("CatIdsV", name);
		catUserData.putString("CatIdsV1", item);
		// commit writes synchronously, so the values are stored before the next activity is
		// started.
		catUserData.commit();
		startActivity(manualReg);
		// The event action is the category label, so analytics groups these clicks by display
		// name, not by id.
		tracker.send(new HitBuilders.EventBuilder().setCategory("Category Page").setAction(name).build());
	}

	/**
	 * Returns true when it went straight on to openCameraOrProfile and false when it had to ask,
	 * in which case the flow resumes in onRequestPermissionsResult with request code 1. The direct
	 * path checks only camera and fine location, yet all four permissions are requested, so
	 * storage grants do not affect whether the prompt is skipped.
	 */
	@TargetApi(19)
	public boolean checkCameraPermissions() {

		// Runtime permissions are only needed on Marshmallow or later
		if (Build.VERSION.SDK_INT >= 23) {

			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED&& ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
				openCameraOrProfile();
				return true;
			} else {
				// Both branches issue the same four-permission request with code 1; the rationale
				// check does not change what is asked for.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.CAMERA)) {
					AlertDialog.Builder gsPDRBuilder = new AlertDialog.Builder(this);

					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.ACCESS_FINE_LOCATION},
							1);			
				} else {
					// No explanation needed, we can request the permission.
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.ACCESS_FINE_LOCATION},
							1);
				}
				return false;
			}
		} else {
			openCameraOrProfile();
			return true;
		}

	}
	/**
	 * Reads the login flag (false when the key is missing) and picks the next screen: logged in
	 * goes to CameraActivity through startActivityForResult with request code 0; otherwise
	 * Profile_Edit_Page opens with the name and image from MeriProfile, each defaulting to an
	 * empty string, plus secretid "1".
	 */
	public void openCameraOrProfile(){
		SharedPreferences sessionPreference = this.getSharedPreferences("SessionTable", 0);
		isLoggedIn = sessionPreference.getBoolean("isLoggedIn", false);

		if(isLoggedIn){
			Intent gotofbsharing = new Intent(Category_Page.this,CameraActivity.class);
			startActivityForResult(gotofbsharing, 0);
		}else{
			Intent profileedit = new Intent(Category_Page.this, Profile_Edit_Page.class);
			profileedit.putExtra("userName", this.getSharedPreferences("MeriProfile",0).getString("u_name", ""));
			profileedit.putExtra("user_Image", this.getSharedPreferences("MeriProfile",0).getString("u_image", ""));
			profileedit.putExtra("secretid", "1");
			startActivity(profileedit);

		}
		
	}

	/**
	 * Back always opens Main_new_listing and finishes this activity; super is not called, so the
	 * default back behaviour does not run.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(Category_Page.this, Main_new_listing.class));
		finish();
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearme_category);

		// One screen view is sent per onCreate, so a recreated activity, such as after a rotation,
		// records another view.
		tracker = ((ApplicationSingleton) getApplication()).getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
		tracker.setScreenName("Category_Page");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		Log.i("tagvaluePlaceName", "category page");
		tracker.enableAdvertisingIdCollection(true);
		galleryOkButton = (LinearLayout) findViewById(R.id.btnGalleryOk);
		// Selects all categories: empty id and label All Categories, written to the same
		// CatSharedValue keys that openCategory uses, but with no analytics event.
		galleryOkButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("tagnikk","clicked all");
				Intent manualReg = new Intent(Category_Page.this, Home_Listing.class);
				manualReg.putExtra("item", "");
				manualReg.putExtra("name", "All Categories");

				SharedPreferences catValue = getSharedPreferences("CatSharedValue", 0);

				SharedPreferences.Editor catUserData = catValue.edit();
				catUserData.putString("CatIdsV", "All Categories");
				catUserData.putString("CatIdsV1", "");
				catUserData.commit();
				startActivity(manualReg);
			}
		});
			flashButton = (ImageView) findViewById(R.id.flash);
		// The Post Ads event is sent on every tap whatever the permission outcome, since the
		// return value of checkCameraPermissions is not used here.
		flashButton.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {
				checkCameraPermissions();
				tracker.send(new HitBuilders.EventBuilder().setCategory("Category Page").setAction("Post Ads").build());
			}
		});
		LinearLayout menuname = (LinearLayout) findViewById(R.id.co_name);
		// The title bar leads to Main_new_listing and finishes, the same destination as the back
		// button.
		menuname.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myintent = new Intent(Category_Page.this, Main_new_listing.class);
				startActivity(myintent);
				finish();
			}
		});
		ImageView menu_icon = (ImageView) findViewById(R.id.menu_01);
		// Starts Home_Listing with no extras, then calls onBackPressed, which starts
		// Main_new_listing and finishes this activity; both starts run, in that order.
		menu_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myintent = new Intent(Category_Page.this, Home_Listing.class);
				startActivity(myintent);
				onBackPressed();

			}
		});

		// Every one of these ids must exist in nearme_category; findViewById returns null for a
		// missing one, and the setOnClickListener calls below would then throw a
		// NullPointerException.
		artAntiquesView = (ImageView) findViewById(R.id.art_antiques);
		autoAccessoriesView= (ImageView) findViewById(R.id.auto_accessories);
		babyKidsView= (ImageView) findViewById(R.id.baby_kids);
		bagsWalletsView= (ImageView) findViewById(R.id.bags_wallets);
		booksMagazinesView= (ImageView) findViewById(R.id.books_magazines);
		carBikesView= (ImageView) findViewById(R.id.car_bikes);
		fashionLifestyleView= (ImageView) findViewById(R.id.fashion_lifestyle);
		elecComputersView= (ImageView) findViewById(R.id.elec_compu);
		furnAccessoriesView= (ImageView) findViewById(R.id.furn_acces);
		gamesToysView= (ImageView) findViewById(R.id.games_toys);
		jewelryBeautyView= (ImageView) findViewById(R.id.jewelry_beauty_products);
		homeAppliancesView= (ImageView) findViewById(R.id.home_appliances);
		mobilePhonesView= (ImageView) findViewById(R.id.mobile_phones);
		motorbikesBicyclesView= (ImageView) findViewById(R.id.motorbikes_bicycles);
		musicalInstrumentsView= (ImageView) findViewById(R.id.musical_instruments);
		petsCareView= (ImageView) findViewById(R.id.pets_pet_care);
		realEstateView= (ImageView) findViewById(R.id.real_estate);
		sportingGearsView= (ImageView) findViewById(R.id.sporting_gears);
		toolsMachineryView= (ImageView) findViewById(R.id.tools_and_machinery);
		otherView= (ImageView) findViewById(R.id.other);
		
		
		// Category ids are strings and do not follow the on-screen order; for instance Cars &
		// Trucks uses "1" while Art & Antiques uses "9". Changing an id here changes what is
		// stored in CatIdsV1 and passed as the item extra.
		artAntiquesView.setOnClickListener(new View.OnClickListener() {
			
			@
					Override
			public void onClick(View v) {
				
				openCategory("9","Art & Antiques");
			}
		});
		autoAccessoriesView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("10","Auto Accessories");
			}
		});
		babyKidsView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("11","Baby & Kids");
			}
		});
		bagsWalletsView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("12","Bags & Wallets");
			}
		});
		booksMagazinesView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("13","Books & Magazines");
			}
		});
		carBikesView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("1","Cars & Trucks");
			}
		});
		fashionLifestyleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("3","Clothing & Shoes");
			}
		});
		elecComputersView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("2","Electronics & Computers");
			}
		});
		furnAccessoriesView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("4","Furniture & Home Decor");
			}
		});
		gamesToysView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("14","Games & Toys");
			}
		});
		jewelryBeautyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("15","Jewelry & Beauty");
			}
		});
		homeAppliancesView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("5","Kitchen Appliances");
			}
		});
		mobilePhonesView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("6","Mobile Phones & Tablets");
			}
		});
		motorbikesBicyclesView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("16","Motorbikes & Bicycles");
			}
		});
		musicalInstrumentsView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("17","Musical Instruments");
			}
		});
		petsCareView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("18","Pets & Pet Care");
			}
		});
		realEstateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("7","Property & Real Estate");
			}
		});
		sportingGearsView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("19","Sporting Gears");
			}
		});
		toolsMachineryView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("20","Tools & Machinery");
			}
		});
		otherView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCategory("8","Everything Else");
			}
		});
		


	}
	/**
	 * Handles only request code 1, the code checkCameraPermissions uses; any other code passes
	 * through the switch with no action.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1:{
				// Counts as granted only if every entry is granted: the loop stops at the first
				// denial, so [GRANTED, DENIED, GRANTED] ends false. An empty grantResults never
				// enters the loop, leaves it false, and leads to a dialog.
				boolean permissionCheck=false;
				for(int i : grantResults){
					if(i==PackageManager.PERMISSION_GRANTED){
						permissionCheck=true;
					}
					else{
						permissionCheck=false;
						break;
					}

				}
				// All permissions granted, so the flow reaches the same screen choice as when they
				// were already held.
				if(permissionCheck){
					openCameraOrProfile();
				}else {
					android.support.v7.app.AlertDialog.Builder builder=null;
					// This tests the rationale flag for camera, both storage permissions and
					// location. When all four are false, a new request would not show a prompt,
					// so the user is sent to the app's system settings instead.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
							&& !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
							&& !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
							&& !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
						// The user disabled your permission
						// Tell the user to open settings
						builder = new android.support.v7.app.AlertDialog.Builder(this);
						builder.setMessage("Nearme need to access your Location, Camera & Storage to continue");
						builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								Intent myAppSettings = new Intent();
								myAppSettings.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								// The package URI points the settings screen at this app's details
								// page, where the user can turn the denied permissions back on.
								myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
								startActivity(myAppSettings);

							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();

							}
						});
						builder.show();

					} else {
						//Show dialog with permission options for C+S
						builder = new android.support.v7.app.AlertDialog.Builder(this);
						builder.setMessage("Nearme need to access your Location, Camera & Storage to continue");
						// OK re-enters checkCameraPermissions, which asks for all four permissions
						// again and brings the result back here with code 1.
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								checkCameraPermissions();

							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();

							}
						});
						builder.show();
					}
				}

				break;}
			//switch end

		}
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// This call and reportActivityStop in onStop bracket the period this activity is visible
		// for Google Analytics, so both belong together.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}


}
