/*
 * Adapts a list of ChatMessage objects to chatbubble rows. onCreateViewHolder and onBindViewHolder
 * delegate to inflateBubble and bindMessage. bindMessage picks a status, image or text row by
 * substrings of the body and sets alignment from isMine. Each bind also writes "UserTypingStatus"
 * to the default SharedPreferences, so the last bound row decides the stored value. The message
 * list is held by reference, and addMessage does not notify the RecyclerView, so callers must do
 * that.
 */
package com.almelio.Chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.almelio.R;

import java.util.ArrayList;

/**
 * Binds chat messages to bubble rows. Image messages and text messages share one layout, and
 * typing-status messages update a preference and hide the row's bubble.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter {

	Context context;
	ArrayList<ChatMessage> messages;
	SharedPreferences prefs;

	/**
	 * The list is kept by reference, so changes made by the caller show up in this adapter.
	 */
	public ChatMessageAdapter(Context context,
			ArrayList<ChatMessage> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		// There is one view type; i is ignored.
		return inflateBubble(parent, i);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
		// Every holder comes from inflateBubble, so the cast to BubbleViewHolder holds.
		bindMessage((BubbleViewHolder) holder, pos);
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	/**
	 * Appends only; the caller must notify the adapter before the new row appears.
	 */
	public void addMessage(ChatMessage chatMessage) {
		messages.add(chatMessage);
	}

	public void bindMessage(final BubbleViewHolder holder, final int pos) {
		final ChatMessage message = messages.get(pos);

		// Re-read on every bind, because the typing status is written below.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// A body containing "UserTypingStatus" is a status signal rather than content. Otherwise a
		// body containing "ejabberd_img" is treated as an image URL.
		if (!message.getBody().contains("UserTypingStatus")) {
			holder.bubble.setVisibility(View.VISIBLE);
			if (message.getBody().contains("ejabberd_img")) {
				
				holder.loadImage.setVisibility(View.VISIBLE);
				// The loading drawable is used both while loading and when the load fails.
				Glide.with(context).load(message.getBody()).placeholder(R.drawable.loading).error(R.drawable.loading).into(holder.loadImage);
				holder.messageText.setVisibility(View.GONE);
				holder.messageTime.setText(message.getMsg_datetime());
				// Mine aligns right with the right bubble; others align left.
				if(message.isMine) {

                    holder.bubbleParent.setGravity(Gravity.RIGHT);
                    holder.bubble.setBackgroundResource(R.drawable.chat_right_bubble);
                } else {
                    holder.bubble.setBackgroundResource(R.drawable.chat_left_bubble);
                    holder.bubbleParent.setGravity(Gravity.LEFT);
                }
				
			} else {
				holder.loadImage.setVisibility(View.GONE);
				holder.messageText.setVisibility(View.VISIBLE);
				holder.messageTime.setText(message.getMsg_datetime());
				try {
				holder.messageText.setText(message.getBody());

	            	// check whether it is mine
					if(message.isMine) {
						
	                    holder.bubbleParent.setGravity(Gravity.RIGHT);
	                    holder.bubble.setBackgroundResource(R.drawable.chat_right_bubble);
	                } else {
	                    holder.bubble.setBackgroundResource(R.drawable.chat_left_bubble);
	                    holder.bubbleParent.setGravity(Gravity.LEFT);
	                }
				} catch(Exception e) {
					
				}

			}

			// Any content message resets the stored status to "paused".
			prefs.edit().putString("UserTypingStatus", "paused").commit();
		} else {

			// A status body counts as "typing" unless it contains "paused". The row's bubble is
			// hidden so no earlier content shows.
			holder.bubble.setVisibility(View.GONE);
			if (!message.getBody().contains("paused")) {
				prefs.edit().putString("UserTypingStatus", "typing").commit();
			} else {
				prefs.edit().putString("UserTypingStatus", "paused").commit();
			}

		}
		// Set on every row, but only visible image rows can be tapped. The body, which is the
		// image URL, is passed as the "Image" extra.
		holder.loadImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {

				Intent img_intent = new Intent(context, ShowImage.class);

				img_intent.putExtra("Image", message.getBody());
				img_intent
						.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				context.startActivity(img_intent);

			}
		});
	}

	public BubbleViewHolder inflateBubble(ViewGroup parent, int i) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.chatbubble, parent, false);
		BubbleViewHolder viewHolder = new BubbleViewHolder(view);
		return viewHolder;
	}

	/**
	 * Caches the bubble views by id so bindMessage doesn't look them up again for each bind.
	 */
	class BubbleViewHolder extends RecyclerView.ViewHolder {

		LinearLayout bubbleParent;
		LinearLayout bubble;
		TextView messageText;
		TextView messageTime;
		ImageView loadImage;

		public BubbleViewHolder(View itemView) {
			super(itemView);
			bubbleParent = (LinearLayout) itemView
					.findViewById(R.id.bubble_layout_parent);
			bubble = (LinearLayout) itemView.findViewById(R.id.bubble_layout);
			messageText = (TextView) itemView.findViewById(R.id.message_text);
			messageTime = (TextView) itemView.findViewById(R.id.message_time);
			loadImage = (ImageView) itemView.findViewById(R.id.LoadImg);
		}
	}

}
