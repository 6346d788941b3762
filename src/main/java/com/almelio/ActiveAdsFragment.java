/*
 * Shows a seller's active ads in a grid. onCreateView reads email, latitude and longitude from the
 * fragment arguments, finds the grid and the empty-state text, and then calls loadAds. loadAds
 * shows a spinner that the user cannot cancel and queues a Retrofit request for the user's ads.
 * Its callback refills the ads list, stamps each ad with the fragment's coordinates, and then
 * either binds a new ProductListAdapter or shows the empty text. onStart and onStop report the
 * activity's start and stop to Google Analytics.
 */
package com.almelio;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.almelio.POJO.Sads;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class ActiveAdsFragment extends Fragment {
	
	ProductListAdapter adapter;
	String email;

	public ArrayList<String> adTitles = null;
	public ArrayList<String> adPrices = null;
	public ArrayList<String> adLocations = null;
	public ArrayList<String> adCurrencies = null;
	/**
	 * Because this field is static, one list is shared by every instance of this fragment.
	 */
	public static ArrayList<String> adIds = null;
	public ArrayList<String> adImages = null;
	String latitude, longitude;
	
	private GridView gridView;
	TextView noAdsView;
	
	/**
	 * The callback clears this list before refilling it, so a repeated load replaces the earlier
	 * results instead of appending to them.
	 */
	private List<Sads> ads = new ArrayList<Sads>();
	
    
    private void loadAds(){
	  
 	  // ProgressDialog.show already puts the dialog on screen; the next lines swap its content for
 	  // a tinted spinner on a transparent background. Since it cannot be cancelled, each callback
 	  // path must dismiss it.
 	  final ProgressDialog pd = ProgressDialog.show(getActivity(), null, null);
	  
 	   ProgressBar pBar = new ProgressBar(getActivity(),null, android.R.attr.progressBarStyle);
       pBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"),PorterDuff.Mode.SRC_IN);
       pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       pd.setContentView(pBar);         
       pd.setCancelable(false);
       pd.show();
 	   
 	   ApiService api = ApiClient.getClient().create(ApiService.class);
 	   Call<List<Sads>> userAds = null;
 		
     	// Uri.encode escapes the email, so characters such as + or @ arrive intact in the query
     	// string.
     	userAds = api.getUserAds("new_user_profile_v34.php?email="+Uri.encode(email));
 		
 		
 		userAds.enqueue(new Callback<List<Sads>>() {
		
		@Override
		public void onFailure(Call<List<Sads>> call, Throwable t) {
			
			pd.dismiss();
			call.cancel();
			
		}
		@Override
		public void onResponse(Call<List<Sads>> call, retrofit2.Response<List<Sads>> response) {
			
			try{
			// Retrofit returns a null body for an unsuccessful response; userAds.size() then
			// throws, and the catch below shows the empty state.
			List<Sads> userAds = response.body();
			pd.dismiss();
			ads.clear();
			for(int i=0; i<userAds.size(); i++){
				Sads sads = userAds.get(i);
				// Every ad gets the same coordinates, taken from the "latit" and "longit"
				// arguments.
				sads.setLatit(latitude);
				sads.setLongit(longitude);
				ads.add(sads);
				
              }
			// With at least one ad, the grid is shown with a new adapter; with none, only the "no
			// ads" text is shown.
			if(ads.size() > 0){
				noAdsView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
		        gridView.setAdapter(adapterFor(ads));
			}
			else{
				noAdsView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				
			}

			
		
			}
			catch(Exception e){
				
				// If anything in parsing or binding fails, the dialog is still dismissed and the
				// fragment falls back to the empty state.
				pd.dismiss();
				noAdsView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}
		}

		
	});
 	
    }
    
    /**
     * The adapter is also kept in the adapter field, so it can be reached after binding.
     */
    ListAdapter adapterFor(List<Sads> ads){
    	adapter = new ProductListAdapter(getActivity(),ads);
    	return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	
    		
               
            View x =  inflater.inflate(R.layout.tab_fragment_1, container, false);
            // The arguments must be present and should hold "email", "latit" and "longit", as
            // SellerPagerAdapter puts them; a missing key gives null.
            this.email = getArguments().getString("email");
            this.latitude = getArguments().getString("latit");
            this.longitude = getArguments().getString("longit");
        	    
              
            noAdsView = (TextView) x.findViewById(R.id.txt_no_sale);
	    	
        	gridView = (GridView) x.findViewById(R.id.gridView1);
        	
        	// Any exception thrown synchronously while starting the request is swallowed, and the
        	// inflated view is returned either way.
        	try{
      	    	
      	    	 loadAds();
      	    	
      	    }catch(Exception e)
      	    {
      	    	
      	    }
    		
            
            
            
            return x;
        }
    
    
    
    
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }
    
}
