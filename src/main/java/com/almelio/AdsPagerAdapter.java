/*
 * Supplies two pager pages, both rebuilt on each getItem call: position 0 is a ProfileFragment and
 * position 1 is a SettingsFragment. Each gets the email in a one-entry arguments Bundle. The page
 * count is whatever the constructor received, and saveState returns null, so the pager keeps no
 * saved fragment state.
 */
package com.almelio;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class AdsPagerAdapter extends FragmentStatePagerAdapter {
	
	int pageCount;
	String email = null;
	
	
	public AdsPagerAdapter(FragmentManager fm, int pageCount, String email) {
		super(fm);
	
		this.pageCount = pageCount;
		this.email = email;
	}
	 

	@Override
	public Parcelable saveState() {
	    return null;
	 }
	
	@Override
	public Fragment getItem(int position) {
		
		switch(position){
		case 0:
	
			ProfileFragment profileFrag = new ProfileFragment();
			Bundle bundle1 = new Bundle(1);
	        bundle1.putString("email", email);		
	        profileFrag.setArguments(bundle1);
	        return profileFrag;		
		case 1:
			
			SettingsFragment tabFragment2 = new SettingsFragment();
			Bundle bundle2 = new Bundle(1);
	        bundle2.putString("email", email);		
	        tabFragment2.setArguments(bundle2);
	        return tabFragment2;		
		}

		// getItem only builds pages for positions 0 and 1; for any other position it returns null.
		return null;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

}
