/*
 * Shows a seller's sold ads in a grid. onCreateView reads the email argument, finds the grid and
 * the empty-state text, and starts a load only when ConnectivityChecker reports a connection;
 * otherwise it shows a toast. loadSoldAds shows a spinner the user cannot cancel and requests the
 * user's ads with status=sold. Its callback refills soldAds and either binds a new SoldAdapter or
 * shows the "no sold" text. onStart and onStop report the activity's start and stop to Google
 * Analytics.
 */
package com.almelio;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.almelio.POJO.Sads;
import com.almelio.api.ApiClient;
import com.almelio.api.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class SoldAdsFragment extends Fragment {
	
	ConnectivityChecker connectionChecker;
	
	String email = null;
	Context context;
	public ArrayList<String> adIds = null;
	public ArrayList<String> adImages = null;
	
	SoldAdapter soldAdapter;
	
	private GridView gridView;
	TextView noSoldView;
	
	/**
	 * The callback clears this list before refilling it, so each load replaces the earlier
	 * results.
	 */
	private List<Sads> soldAds = new ArrayList<Sads>();
    
	private void loadSoldAds(){
		  
		 	  // ProgressDialog.show already puts the dialog on screen; its content is then swapped
		 	  // for a tinted spinner on a transparent background. Since it cannot be cancelled,
		 	  // both callbacks dismiss it.
		 	  final ProgressDialog pd = ProgressDialog.show(getActivity(), null, null);
		 	 
		 	   ProgressBar pBar = new ProgressBar(getActivity(),null, android.R.attr.progressBarStyle);
		       pBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#e3901a"),PorterDuff.Mode.SRC_IN);
		       pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		       pd.setContentView(pBar);         
		       pd.setCancelable(false);
		       pd.show();
		      
		 	   ApiService api = ApiClient.getClient().create(ApiService.class);
		 	   Call<List<Sads>> soldAdList = null;    
		 	 
		 	   // The email is escaped with Uri.encode, and status=sold is added to the same query
		 	   // string.
		 	   soldAdList = api.getUserAds("new_user_profile_v35.php?email="+Uri.encode(email)+"&status=sold");
		 	      
		 	   	soldAdList.enqueue(new Callback<List<Sads>>() {
			
			@Override
			public void onFailure(Call<List<Sads>> call, Throwable t) {
				// Exceptions from dismissing or cancelling are swallowed, so a failed call is
				// silent apart from closing the spinner.
				try{
				pd.dismiss();
				call.cancel();
				}
				catch(Exception e){}
				
			}
			@Override
			public void onResponse(Call<List<Sads>> call, retrofit2.Response<List<Sads>> response) {
				
				try{
				// The dialog is dismissed right after reading the body, before any step that could
				// throw.
				List<Sads> soldAdList = response.body();
				pd.dismiss();
				soldAds.clear();
				// A null body leaves soldAds empty, which leads to the empty state below.
				if(soldAdList != null){
				for(int i=0; i<soldAdList.size(); i++){
					Sads sads = soldAdList.get(i);
					
					soldAds.add(sads);
					
	              }
				}
				
				// With at least one sold ad, the grid is shown with a new adapter; with none, only
				// the "no sold" text is shown.
				if(soldAds.size() > 0){
					noSoldView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
			        gridView.setAdapter(adapterFor(soldAds));
				}
				else{
					noSoldView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
					
				}
				
				}
				catch(Exception e){
				}
			}

			
		});
	 	
		    }
    
    
    ListAdapter adapterFor(List<Sads> soldAds){
    	soldAdapter = new SoldAdapter(getActivity(),soldAds);
    	return soldAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
            
               
            // The arguments must be present; SellerPagerAdapter puts only "email" in them.
            View x =  inflater.inflate(R.layout.tab_fragment_2, container, false);
            context = this.getActivity();
            email = getArguments().getString("email");
            
            noSoldView = (TextView) x.findViewById(R.id.txt_no_sold);   
            gridView = (GridView)x.findViewById(R.id.gridView2); 
            connectionChecker = new ConnectivityChecker();
            	
    		
    		// When offline, no request is made and the grid and text keep their layout defaults.
    		if(connectionChecker.isOnline(context)){ 
    		      
    			loadSoldAds();
    		  }  
    		  
    		  else{  
    		  
     		   Toast toast = Toast.makeText(context, "Please check your Internet Connection",Toast.LENGTH_LONG);
     		   toast.show(); 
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
