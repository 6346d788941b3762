/*
 * Grid adapter for sold ads. getView inflates a new sold_item_new cell on every call without using
 * the passed view, then fills it from the Sads at that position: sold duration, view count, price
 * with currency symbol, title, location, thumbnail and image count. The view references are fields
 * reassigned on each call, so they point at the most recently built cell. Tapping any cell only
 * shows a toast.
 */
package com.almelio;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.almelio.POJO.Sads;

import java.text.DecimalFormat;
import java.util.List;

public class SoldAdapter extends BaseAdapter{
	
	
	ImageView adImageView;
	ImageView locationLayout;
	TextView viewsView;
	TextView locationView;
	TextView priceView;
	ImageView thumbnailView;
	TextView imageCountView;
	TextView titleView;
	TextView adViewsView;
	String priceText;
	String[] photoNames = new String[10];
	
	private Context context;
    private List<Sads> ads;
    
    Button soldButton;

    public SoldAdapter(Context context, List<Sads> ads) {
        this.context = context;
        this.ads = ads;
        
    }

	@Override
	public int getCount() {
		
		return ads.size();
	}

	@Override
	public Object getItem(int position) {
		return ads.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.sold_item_new, parent, false);
        
        adImageView = (ImageView) gridView.findViewById(R.id.ad_view_img);
    	locationLayout = (ImageView) gridView.findViewById(R.id.add_lay);
		viewsView = (TextView) gridView.findViewById(R.id.ad_view);
		locationView = (TextView) gridView.findViewById(R.id.location);
        priceView = (TextView) gridView.findViewById(R.id.price);
        thumbnailView = (ImageView) gridView.findViewById(R.id.ad_image);
        imageCountView = (TextView) gridView.findViewById(R.id.txt_ad_images_count);
    	titleView = (TextView) gridView.findViewById(R.id.title);
    	adViewsView = (TextView) gridView.findViewById(R.id.ad_view);
    	soldButton = (Button) gridView.findViewById(R.id.btn_ad_sold);
    	
    	// With a null duration, the button reads just "Sold : ".
    	if(ads.get(position).getAd_time_duration() == null ){
    		
    		soldButton.setText("Sold : ");
    	}
    	else{
    		
    		soldButton.setText("Sold : " + ads.get(position).getAd_time_duration());
    	}
    	adViewsView.setText("Ad Views : "+ ads.get(position).getAd_views());
		// The regex strips ASCII punctuation except the period, so "$1,200" becomes "1200" and
		// "12.50" stays "12.50".
		priceText = ads.get(position).getAd_price().replaceAll("[!\"#$%&'()*+,\\-/:;<=>?@\\^_{|}~`\\[\\]]*", "");
	 	 
	 	 
	 	 // A price of exactly "0" after stripping is shown as "Negotiable", and no currency
	 	 // formatting is applied.
	 	 if(priceText.equals("0")){
  	 
  	 
  	 
	    	 priceView.setText("Negotiable");
	    }
	 	 
	 	 else if(ads.get(position).getAd_currency().equalsIgnoreCase("INR")){
	 		
	 		 // Java's DecimalFormat repeats the last grouping size and, with no fraction digits,
	 		 // rounds to a whole number. So "1500000" prints as "1,500,000" and "12.5" as "12". A
	 		 // price that is not numeric after stripping makes parseDouble throw out of getView.
	 		 DecimalFormat decimalFormat = new DecimalFormat("#,##,###");
	 		 String formattedPrice = decimalFormat.format(Double.parseDouble(priceText));
		 	 
		    // Html.fromHtml turns the character entity into the symbol, which goes before the
		    // number. A currency that matches none of these branches leaves the price view
		    // unchanged.
		    priceView.setText(Html.fromHtml("&#8377;") + formattedPrice);
		 
	 	 }
	 	 else if(ads.get(position).getAd_currency().equalsIgnoreCase("USD")){
	 		 
	 		 DecimalFormat decimalFormat = new DecimalFormat("#,##,###");
	 		 String formattedPrice = decimalFormat.format(Double.parseDouble(priceText));
		  	 
		     priceView.setText(Html.fromHtml("&#36;") + formattedPrice);
			 
		 	 }
	 	 else if(ads.get(position).getAd_currency().equalsIgnoreCase("EUR")){
	 		 
	 		 DecimalFormat decimalFormat = new DecimalFormat("#,##,###");
	 		 String formattedPrice = decimalFormat.format(Double.parseDouble(priceText));
		 	 
		    priceView.setText(Html.fromHtml("&#128;") + formattedPrice);
		 
	 	 }
	 	 if(ads.get(position).getAd_title().isEmpty()){
	 		 
	 		titleView.setText("");
	 	 }
	 	 else{
	 		 
	 		titleView.setText(ads.get(position).getAd_title());
	 	 }
		 
	 	 // Location fallback: with a locality, the text is "locality, city". With no locality but
	 	 // a state, it is "city, state". With neither, the pin icon is hidden and the text
	 	 // cleared.
	 	 if(ads.get(position).getLocation_locality().isEmpty()){
	 		 
	 		 if(ads.get(position).getLocation_state().isEmpty()){
	 			
	 			locationLayout.setVisibility(View.GONE);
	 		 	locationView.setText("");
	 		 }
	 		
	 		 else{
	 			
	 			locationLayout.setVisibility(View.VISIBLE);
	 			locationView.setText(ads.get(position).getLocation_city() + ", " + ads.get(position).getLocation_state());
	 		 }
	 	 }
	 	 else{
	 		 
	 		 locationLayout.setVisibility(View.VISIBLE);
	     	locationView.setText(ads.get(position).getLocation_locality() + ", " + ads.get(position).getLocation_city());
	 	 }
	 	
	 	
	 	  // The view count shows only when it is above 1; empty, 0 or 1 hide the icon. A value
	 	  // that is not an integer makes parseInt throw.
	 	  if(ads.get(position).getAd_views().isEmpty()){
	 		  
	 		  viewsView.setText(" ");
	 		  adImageView.setVisibility(View.GONE);
	 	  }
	 	  else{
	 		  if(Integer.parseInt(ads.get(position).getAd_views())>1){
	 			  
	 			 viewsView.setText(" " + ads.get(position).getAd_views() + " views ");
		 		 adImageView.setVisibility(View.VISIBLE);
	 		}
	 		  else{
	 			  adImageView.setVisibility(View.GONE);
	 			 viewsView.setText(" ");
	 			  
	 		  }
	 	  }
		
		// img_name is a comma-separated list. Every "." in the first name becomes "_th.", so
		// "a.jpg,b.jpg" gives the thumbnail "a_th.jpg" and a count of 2. An empty img_name still
		// counts 1.
		String[] imageNames = ads.get(position).getImg_name().split(",");
		String imageUrl = imageNames[0].replace(".", "_th.");
		imageCountView.setText(""+imageNames.length);
		
		// The placeholder drawable shows while the thumbnail loads.
		Glide.with(context).load("https://www.adlisting.example/images/" + imageUrl)
                .placeholder(R.drawable.nlogo)
                .into(thumbnailView);
        // Each cell gets a new click listener that only shows a toast; nothing else happens on
        // tap.
        gridView.setOnClickListener(new View.OnClickListener() {
    			 @Override
    			 public void onClick(View v) {
    				
    				 Toast.makeText(context,
    						  "User already marked it as sold", Toast.LENGTH_SHORT).show();
    				 
    						 
       			}
       		});
        
		return gridView;	
}
}
