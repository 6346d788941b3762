/*
 * Shows a row of category headers, each with an icon, a name and a mark on the currently selected
 * category. Names, ids and icon resource ids arrive as three parallel lists indexed by position,
 * and getItemCount uses the size of the id list. A tap on an entry with an empty id sets static
 * launch fields on three screens to "ads" and starts the location permission check. A tap on any
 * other entry stores the category in shared preferences and opens Home_Listing for it. Every tap
 * is sent to the analytics tracker.
 */
package com.almelio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

class HeaderAdapter extends RecyclerView.Adapter {
    /**
     * Index i of categoryNames, categoryIds and imageIds describes the same entry, so all three
     * lists must hold at least categoryIds.size() elements.
     */
    ArrayList<String> categoryNames;
    ArrayList<String> categoryIds;
    ArrayList<Integer> imageIds;
    /**
     * Name of the selected category. It is matched against names, not ids, so two entries sharing
     * a name would both be marked.
     */
    String selectedName;
    String email;
    AppUtils helper;
    HeaderViewHolder lastHolder;
    ConnectivityChecker networkUtil;
    Tracker tracker;
    private Context context;

    public HeaderAdapter(Context context,String selectedCategory, ArrayList<String> categoryNames, ArrayList<String> categoryIds, ArrayList<Integer> imageIds) {
        this.context = context;
        this.categoryNames = categoryNames;
        this.categoryIds= categoryIds;
        this.selectedName=selectedCategory;
        this.imageIds = imageIds;
        SharedPreferences shared11 = this.context.getSharedPreferences("EmailTable", 0);
        this.email = shared11.getString("email", "");
        helper = new AppUtils();
        networkUtil=new ConnectivityChecker();
        ApplicationSingleton application = (ApplicationSingleton) context.getApplicationContext();
        tracker = application.getTracker(ApplicationSingleton.TrackerName.APP_TRACKER);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HeaderViewHolder) holder, position);
    }

    public HeaderViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.head_item_list, parent, false);
        return new HeaderViewHolder(v);
    }



    public void bindHolder(final HeaderViewHolder holder, final int position) {
        lastHolder=holder;
        // imageIds hold drawable resource ids; an id that is not a drawable makes getDrawable
        // throw Resources.NotFoundException.
        holder.iconImage.setImageDrawable(context.getResources().getDrawable(imageIds.get(position)));
        holder.titleText.setText(categoryNames.get(position));
        // Both branches set visibility because a recycled holder keeps the previous entry's mark.
        if(categoryNames.get(position).equals(selectedName)){
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }
        else{
            holder.selectedIcon.setVisibility(View.GONE);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id marks the entry that asks to enable GPS instead of opening a category
                if(categoryIds.get(position).equals("")){
                    // All three static fields are set to "ads" before the permission check runs.
                    Main_new_listing.launchSource="ads";
                    Home_Listing.launchMode="ads";
                    Hash_Listing.popupType="ads";
                    // A new Main_new_listing is constructed directly rather than started as an
                    // activity, and only its checkLocationPermission is called, using this
                    // adapter's context.
                    Main_new_listing new_Listing= new Main_new_listing();
                    new_Listing.checkLocationPermission(context);
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Header Menu").setAction("GPS Enable").build());

                }else {
                    Intent intent = new Intent(context, Home_Listing.class);
                    intent.putExtra("item", categoryIds.get(position));
                    intent.putExtra("name", categoryNames.get(position));
                    // commit writes the name and id synchronously. Both values are therefore
                    // stored before Home_Listing starts and before the tracker reads the name
                    // back.
                    SharedPreferences shared11=context.getSharedPreferences("CatSharedValue", 0);
                    SharedPreferences.Editor editor=shared11.edit();
                    editor.putString("CatIdsV", categoryNames.get(position));
                    editor.putString("CatIdsV1", categoryIds.get(position));
                    editor.commit();
                    context.startActivity(intent);
                    // The label is the category name just written under "CatIdsV".
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Header Menu").setAction("Category").setLabel(context.getSharedPreferences("CatSharedValue", 0).getString("CatIdsV", "")).build());
                }

            }
        });



    }

    @Override
    public int getItemCount() {
        // The count comes from categoryIds alone.
        return categoryIds.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one header's views from head_item_list.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        RelativeLayout container;
        ImageView selectedIcon,iconImage;


        public HeaderViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.h_txt);
            container = (RelativeLayout) itemView.findViewById(R.id.layout);
            selectedIcon = (ImageView) itemView.findViewById(R.id.select);
            iconImage = (ImageView) itemView.findViewById(R.id.h_img);

        }
    }
}
