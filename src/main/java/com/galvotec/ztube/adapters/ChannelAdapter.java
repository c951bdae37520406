/*
 * Shows a list of Channels as rows with a thumbnail, name, description and view count, each with
 * an overflow popup for sharing. Tapping a row writes the channel's link under
 * youtubenew/<chatId>/value in Firebase Realtime Database and raises that channel's view counter
 * under Channels. It then broadcasts a SONG_SEARCHED intent and finishes both the given activity
 * and the parent activity. The list is kept by reference, so the caller's later changes to it
 * appear once the adapter is notified.
 */
package com.galvotec.ztube.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.galvotec.ztube.R;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {
    Context mContext;
    int[] drawables = new int[13];
    List<Channels> channelsList;
    String chatId, leader, userid, initial,imageUser;
    List<String> userPlayerIds;
    Activity parent;
    Object object;
    Activity activity;

    /**
     * Looks up each row's views by id once, from the channel_item layout, so binding does not
     * search the tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail1, overflow;
        public TextView title, description,views;

        public ViewHolder(View view) {
            super(view);
            thumbnail1 = view.findViewById(R.id.channelItem);
            title = view.findViewById(R.id.channelTitle);
            description = view.findViewById(R.id.channelDescription);
            overflow = view.findViewById(R.id.overFlowIcon);
            views = view.findViewById(R.id.views);
        }
    }


    public ChannelAdapter(Context mContext, List<Channels> channelsList, String chatId,
                          Activity activity, List<String> userPlayerIds, Object object,Activity parent) {
        this.mContext = mContext;
        this.leader = leader;
        this.userPlayerIds = userPlayerIds;
        this.object = object;
        this.activity = activity;
        this.channelsList = channelsList;
        this.chatId = chatId;
        this.userid = userid;
        this.initial = initial;
        this.imageUser = imageUser;
        this.parent = parent;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.channel_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own view type means a holder is only ever rebound at the
        // position it was created for, so rows are not recycled across positions.
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A null channel leaves the row with its layout defaults, but both click listeners below
        // are still attached.
        final Channels channel = channelsList.get(position);
        if (channel != null) {
            Glide.with(mContext).load(channel.getImageUrl()).into(holder.thumbnail1);
            holder.title.setText(channel.getChannelName());
            // A channel with no description is labelled "Live Tv".
            if (channel.getDecription() != null) {
                holder.description.setText(channel.getDecription());
            } else {
                holder.description.setText("Live Tv");
            }

            // When views is null the label is left unchanged and keeps the text from the layout.
            if(channel.getViews() != null){
                holder.views.setText(channel.getViews());
            }
        }

        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on each tap and anchored to the overflow icon; the menu is
                // inflated after the listener is set and before it is shown.
                PopupMenu popup = new PopupMenu(mContext, view);
                MenuInflater inflater = popup.getMenuInflater();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.share:
                                // The result of Helper.getLink picks the share text: without
                                // "http" it is treated as a video id and appended to a youtube
                                // watch link; with "http" a general invitation naming the channel
                                // is shared; null shares nothing but still returns true.
                                String url = Helper.getLink(channel.getChannelUrl());
                                if(url != null) {
                                    if(!url.contains("http")) {
                                        Helper.openShareIntent(mContext, null, " Check out this track: youtube.com/watch?v=" + url);
                                    }else {
                                        Helper.openShareIntent(mContext,null, "Hi There. Watch " + Helper.getChannelName(channel.getChannelName()) + " with me in The WatchSpot Live: Download Now: download.example");
                                    }
                                }
                            break;

                            case R.id.schedule:
                                // Schedule only shows a short "Nope" toast.
                                Toasty.info(mContext,"Nope",Toasty.LENGTH_SHORT).show();

                                break;

                            default:
                                // Returning false leaves unknown menu items unhandled by this
                                // listener.
                                return false;
                        }
                        return true;
                    }
                });
                inflater.inflate(R.menu.channel_menu, popup.getMenu());
                popup.show();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publish the selected channel to the chat room and bump its view count
                HashMap<String, Object> map = new HashMap<>();
                // setValue replaces the whole value node for this chatId, so a key written by an
                // earlier selection but absent from this map is removed.
                map.put("chatId", chatId);
                map.put("link", channel.getChannelUrl());
                map.put("reload","true");
                // The time changes on every tap, so each write differs even when the same link is
                // chosen again.
                map.put("time", System.currentTimeMillis());
                final DatabaseReference myref = FirebaseDatabase.getInstance().getReference();
                myref.child("youtubenew").child(chatId).child("value").setValue(map);

                final HashMap<String, Object> map_view = new HashMap<>();
                // Views are stored as a string; a null or non-numeric value counts as 0, as
                // binding tolerates it. The read-then-write is not atomic, so two clients clicking
                // at once can both write the same count, e.g. both read 41 and write 42.
                int updateView = 1;
                try {
                    updateView = Integer.parseInt(channel.getViews()) + 1;
                } catch (NumberFormatException e) {
                }
                map_view.put("views", String.valueOf(updateView));
                myref.child("Channels")
                        .child(channel.getTableKey())
                        .updateChildren(map_view);
                // Both database writes are asynchronous and are not awaited, so the broadcast and
                // the two finish calls run before the writes complete.
                Intent i = new Intent();
                i.setAction("SONG_SEARCHED");
                mContext.sendBroadcast(i);
                activity.finish();
                parent.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size.
        return channelsList.size();
    }
}
