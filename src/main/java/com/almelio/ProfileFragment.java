package com.almelio;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almelio.POJO.Sads;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * My Ads "For Sale" tab: the signed-in user's live ads, with mark sold, edit, delete and push to
 * top on each row. The hosting activity must be My_Ads, which MySalesAdapter casts to.
 */
public class ProfileFragment extends Fragment {

	String email;

	private GridView gridView;
	TextView noAdsView;

	private void loadAds(){

		final ProgressDialog pd = ProgressDialog.show(getActivity(), null, null);

		ProgressBar pBar = new ProgressBar(getActivity(),null, android.R.attr.progressBarStyle);
		pBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"),PorterDuff.Mode.SRC_IN);
		pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pd.setContentView(pBar);
		pd.setCancelable(false);
		pd.show();

		ApiService api = ApiClient.getClient().create(ApiService.class);
		Call<List<Sads>> userAds = api.getUserAds("new_user_profile_v34.php?email="+email);

		userAds.enqueue(new Callback<List<Sads>>() {

			@Override
			public void onFailure(Call<List<Sads>> call, Throwable t) {

				pd.dismiss();
				call.cancel();
			}

			@Override
			public void onResponse(Call<List<Sads>> call, retrofit2.Response<List<Sads>> response) {

				try{
					List<Sads> ads = response.body();
					pd.dismiss();
					if(ads.size() > 0){
						noAdsView.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						gridView.setAdapter(new MySalesAdapter(getActivity(), ads));
					}
					else{
						noAdsView.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
					}
				}
				catch(Exception e){

					pd.dismiss();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View x =  inflater.inflate(R.layout.tab_fragment_1, container, false);
		this.email = getArguments().getString("email");

		noAdsView = (TextView) x.findViewById(R.id.txt_no_sale);
		gridView = (GridView) x.findViewById(R.id.gridView1);

		loadAds();

		return x;
	}
}
