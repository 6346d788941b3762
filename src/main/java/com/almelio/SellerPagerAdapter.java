/*
 * Supplies two pager pages, both rebuilt on each getItem call: position 0 is an ActiveAdsFragment
 * and position 1 is a SoldAdsFragment. The active page gets the email plus latitude and longitude,
 * and the sold page gets only the email. saveState returns null, so no fragment state is saved for
 * restore.
 */
package com.almelio;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class SellerPagerAdapter extends FragmentStatePagerAdapter {
	
	int pageCount;
	String email;
	String latitude;
	String longitude;
	
	public SellerPagerAdapter(FragmentManager fm, int pageCount,  String email, String latitude, String longitude) {
		super(fm);
		this.pageCount = pageCount;
		
		this.email = email;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	 

	@Override
	public Parcelable saveState() {
	    return null;
	 }
	
	@Override
	public Fragment getItem(int position) {
		
		switch(position){
		case 0:
			
			ActiveAdsFragment activeAdsFrag = new ActiveAdsFragment();
			Bundle bundle1 = new Bundle(1);
	        bundle1.putString("email", email);
	        // The keys "latit" and "longit" must match the ones ActiveAdsFragment reads in
	        // onCreateView.
	        bundle1.putString("latit", latitude);
	        bundle1.putString("longit", longitude);
	        activeAdsFrag.setArguments(bundle1);
	        return activeAdsFrag;
	       
			
		case 1:
			
			SoldAdsFragment tabFragment2 = new SoldAdsFragment();
			Bundle bundle2 = new Bundle(1);
	        bundle2.putString("email", email);		
	        tabFragment2.setArguments(bundle2);
	        return tabFragment2;
			
		}

		// Any position other than 0 or 1 gets a null fragment.
		return null;
	}

	@Override
	public int getCount() {
		return pageCount;
	}
}
