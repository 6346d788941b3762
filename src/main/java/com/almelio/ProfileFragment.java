package com.almelio;

import android.widget.ListAdapter;

import com.almelio.POJO.Sads;

import java.util.List;

/**
 * My Ads "For Sale" tab: the signed-in user's live ads, loaded as the seller's For Sale tab loads
 * them, with mark sold, edit, delete and push to top on each row. The hosting activity must be
 * My_Ads, which MySalesAdapter casts to.
 */
public class ProfileFragment extends ActiveAdsFragment {

	@Override
	ListAdapter adapterFor(List<Sads> ads){
		return new MySalesAdapter(getActivity(), ads);
	}
}
