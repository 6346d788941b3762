package com.almelio;

import android.widget.ListAdapter;

import com.almelio.POJO.Sads;

import java.util.List;

/**
 * My Ads "Sold" tab: the signed-in user's sold ads, loaded as the seller's Sold tab loads them,
 * each with a delete button. The hosting activity must be My_Ads, which SoldAdsAdapter casts to.
 */
public class SettingsFragment extends SoldAdsFragment {

	@Override
	ListAdapter adapterFor(List<Sads> soldAds){
		return new SoldAdsAdapter(getActivity(), soldAds);
	}
}
