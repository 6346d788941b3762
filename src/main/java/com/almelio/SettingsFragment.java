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
import android.widget.Toast;

import com.almelio.POJO.Sads;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * My Ads "Sold" tab: the signed-in user's sold ads, each with a delete button. The hosting
 * activity must be My_Ads, which SoldAdsAdapter casts to.
 */
public class SettingsFragment extends Fragment {

	String email = null;

	private GridView gridView;
	TextView noSoldView;

	private void loadSoldAds(){

		final ProgressDialog pd = ProgressDialog.show(getActivity(), null, null);

		ProgressBar pBar = new ProgressBar(getActivity(),null, android.R.attr.progressBarStyle);
		pBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"),PorterDuff.Mode.SRC_IN);
		pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pd.setContentView(pBar);
		pd.setCancelable(false);
		pd.show();

		ApiService api = ApiClient.getClient().create(ApiService.class);
		Call<List<Sads>> soldAdList = api.getUserAds("new_user_profile_v35.php?email="+email+"&status=sold");

		soldAdList.enqueue(new Callback<List<Sads>>() {

			@Override
			public void onFailure(Call<List<Sads>> call, Throwable t) {

				pd.dismiss();
				call.cancel();
			}

			@Override
			public void onResponse(Call<List<Sads>> call, retrofit2.Response<List<Sads>> response) {

				try{
					List<Sads> soldAds = response.body();
					pd.dismiss();
					if(soldAds.size() > 0){
						noSoldView.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						gridView.setAdapter(new SoldAdsAdapter(getActivity(), soldAds));
					}
					else{
						noSoldView.setVisibility(View.VISIBLE);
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

		View x =  inflater.inflate(R.layout.tab_fragment_2, container, false);
		email = getArguments().getString("email");

		noSoldView = (TextView) x.findViewById(R.id.txt_no_sold);
		gridView = (GridView) x.findViewById(R.id.gridView2);

		if(ConnectivityChecker.isOnline(getActivity())){

			loadSoldAds();
		}
		else{

			Toast.makeText(getActivity(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
		}

		return x;
	}
}
