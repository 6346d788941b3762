package com.almelio.Chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelio.AppUtils;
import com.almelio.CircleTransform;
import com.almelio.R;
import com.letter.avatar.LetterDrawable;
import com.letter.avatar.util.ColorPalette;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;

/**
 * Adapter for the chat list; each row shows one BusinessNews entry with the other user's avatar,
 * the ad picture, an unread count and an online label.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatListViewHolder> {

    Activity activity;
    AppUtils utils;
    public String userImageUrl,adImageUrl,userImageFullUrl;
    public ChatListAdapter(Activity activity){
        this.activity=activity;
    }

    public ArrayList<BusinessNews> newsList;


    /**
     * Holds positions as strings, so a row is highlighted only if String.valueOf(position) is in
     * the list.
     */
    private List<String> selectedPositions = new ArrayList<>();

    public BusinessNews getItem(int position){
        return newsList.get(position);
    }

    public ChatListAdapter.ChatListViewHolder createChatViewHolder(ViewGroup parents, int viewTypes) {
        View view = LayoutInflater.from(parents.getContext()).inflate(R.layout.chatlisting, parents, false);
        // utils is created here, so bindChatViewHolder relies on at least one view holder having
        // been created before it reads the presence type.
        utils = new AppUtils();
        return new ChatListAdapter.ChatListViewHolder(view);
    }

    public void bindChatViewHolder(ChatListViewHolder holder, final int position) {
        holder.country.setText(newsList.get(position).getNick());
        holder.lastActivity.setText(newsList.get(position).getLastChat());

        // An ad title of "Default" hides the label; a reused row that was hidden stays hidden
        // because this branch never sets it back to VISIBLE.
        if(newsList.get(position).getAdTitle().equals("Default"))
            holder.indiceName.setVisibility(View.GONE);
        else
            holder.indiceName.setText(newsList.get(position).getAdTitle());

        // The count is compared as text, so "0" hides the badge but "00" or an empty string would
        // show it.
        if(newsList.get(position).getCount().equals("0")){
            holder.count.setVisibility(View.GONE);
        } else {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(newsList.get(position).getCount());
        }

        try {
            ColorPalette generator = ColorPalette.DEFAULT;
            // The literal string "null" marks a user with no picture, and that case gets a letter
            // avatar instead of a network image.
            if(newsList.get(position).getU_image().equals("null")){
                userImageUrl="https://www.listing-site.example/images/user/"+newsList.get(position).getU_image().replace(".","_th.");
                userImageFullUrl="https://www.listing-site.example/images/user/"+newsList.get(position).getU_image();
                int color1 = generator.randomColor(new Random());
                String userName=newsList.get(position).getNick();
                // Throws on an empty nick; the surrounding catch then only logs it and the avatar
                // keeps whatever the recycled row last showed.
                String nam=userName.substring(0, 1).toUpperCase();
                // Letter avatar when the user has no picture
                LetterDrawable mDrawable = LetterDrawable.builder()
                        .build(nam,color1);
                holder.userPic.setImageDrawable(mDrawable);
            } else{
                // Loads the thumbnail variant: "a.jpg" becomes "a_th.jpg"; every dot is replaced,
                // so "a.b.jpg" becomes "a_th.b_th.jpg".
                com.bumptech.glide.Glide.with(activity)
                        .load("https://www.listing-site.example/images/user/"+newsList.get(position).getU_image().replace(".","_th."))
                        .placeholder(R.drawable.defult_user1)
                        .error(R.drawable.defult_user1)
                        .transform(new CircleTransform())
                        .into(holder.userPic);
            }

        }catch(Exception e){
            Log.i("tagerr", e.toString());
        }


        // "null" shows the placeholder view and hides the real image; both visibilities are set
        // every time because rows are recycled.
        if(newsList.get(position).getImage_name().equals("null")){
            holder.adPic.setVisibility(View.GONE);
            holder.adPicDummy.setVisibility(View.VISIBLE);}
        else{
            holder.adPicDummy.setVisibility(View.GONE);
            holder.adPic.setVisibility(View.VISIBLE);
            // Medium-size variant, e.g. "ad.png" becomes "ad_m.png".
            adImageUrl="https://www.listing-site.example/images/"+newsList.get(position).getImage_name().replace(".","_m.");
            com.bumptech.glide.Glide.with(activity)
                    .load(adImageUrl)
                    .placeholder(R.drawable.nlogo)
                    .error(R.drawable.nlogo)
                    .into(holder.adPic);
        }

        String fullOnlineName=newsList.get(position).getR_email().replace("@", "_").replace(".","-").concat("@" + activity.getString(R.string.server));

        try {
            Roster roster = Roster.getInstanceFor(XmppManager.connection);
            roster.setRosterLoadedAtLogin(true);
            // Waits for the roster on the UI thread if it is not loaded yet; a failure here is
            // logged and presence is still read.
            if (!roster.isLoaded())try {
                roster.reloadAndWait();
            }catch (Exception e){
                Log.i("chekexception", "Exception");
            }

            Presence presence = roster.getPresence(fullOnlineName);

            int status = utils.getPresenceType(presence.getMode(),presence.isAvailable());

            // Status 0 hides both labels
            if(status==0){
                holder.offlineStatus.setVisibility(View.GONE);
                holder.onlineStatus.setVisibility(View.GONE);
            }else{
                holder.onlineStatus.setVisibility(View.VISIBLE);
                holder.offlineStatus.setVisibility(View.GONE);
            }
        }catch(Exception e){

        }


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        Intent chat = new Intent(activity, Chat.class);
        chat.putExtra("userName", newsList.get(position).getNick());
                if(newsList.get(position).getU_image().equals("null"))
                    userImageUrl="null";
                else
                    userImageUrl="https://www.listing-site.example/images/user/"+newsList.get(position).getU_image().replace(".","_th.");
        chat.putExtra("userImage", userImageUrl);
        chat.putExtra("userEmail", newsList.get(position).getR_email());
        // The chat screen gets the large variant, e.g. "ad.png" becomes "ad_large.png", even when
        // the name is "null".
        chat.putExtra("AdImage", "https://www.listing-site.example/images/".concat(newsList.get(position).getImage_name().replace(".","_large.")));
        chat.putExtra("AdId", newsList.get(position).getAd_id());
                chat.putExtra("from_Notification",false);
                chat.putExtra("from_deeplinking",false);

                Bundle extras = new Bundle();
                extras.putSerializable("data", newsList.get(position));
                chat.putExtras(extras);
        chat.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(chat);

            }
        });

            if(selectedPositions.contains(String.valueOf(position))){
                holder.partLayout.setBackgroundColor(Color.parseColor("#dddddd"));
            }else {
                holder.partLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

    }

    public void setNews(ArrayList<BusinessNews> newsList) {
        this.newsList = newsList;
        notifyDataSetChanged();
    }

    public void setSelectedPositions(List<String> selectedPositions){
        this.selectedPositions = selectedPositions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (newsList != null) {
            return newsList.size();
        } else {
            return 0;
        }
    }
    /**
     * Each position gets its own view type, so rows are not recycled across positions.
     */
    public int getItemViewType(int id) { return id;
    }
    @Override
    public void onBindViewHolder(ChatListViewHolder viewHolder, int i) {
        bindChatViewHolder(viewHolder, i);
    }

    @Override
    public ChatListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createChatViewHolder(viewGroup, i);
    }

    public class ChatListViewHolder extends RecyclerView.ViewHolder {

        public ImageView userPic,adPic,adPicDummy;
        private TextView country,lastActivity;
        private TextView indiceName,count;
        public RelativeLayout cardView;
        public LinearLayout partLayout;
        private TextView onlineStatus, offlineStatus;

        public ChatListViewHolder(View view) {
            super(view);

            userPic= (ImageView) view.findViewById(R.id.userpic);
            adPic= (ImageView) view.findViewById(R.id.adpic);
            adPicDummy = (ImageView) view.findViewById(R.id.adpicDummy);
            country = (TextView) view.findViewById(R.id.country);
            lastActivity = (TextView) view.findViewById(R.id.lastActivity);
            indiceName = (TextView) view.findViewById(R.id.indicename);
            count = (TextView) view.findViewById(R.id.count);
            cardView =  view.findViewById(R.id.card_view);
            partLayout =  view.findViewById(R.id.part);
            onlineStatus =  view.findViewById(R.id.online);
            offlineStatus =  view.findViewById(R.id.offline);
        }

    }

}
