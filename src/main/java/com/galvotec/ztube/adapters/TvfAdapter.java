/*
 * Shows a list of Channels as rows with a thumbnail, a name, a description and a view count, and
 * responds to taps on a row and on its overflow icon. Tapping an ordinary row hands the channel to
 * ChannelDetailActivity through its constructor and then starts that activity by intent. Tapping a
 * "header" row whose name lacks "lone" drills down instead: the list shown becomes the episodes
 * from channelsListEp whose names contain the header's suffix. The previous list is kept in the
 * static orgchannelsList so the back button can restore it. Every view reads whatever channelsList
 * points to, so the field is swapped first and notifyDataSetChanged is called after.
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
import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ChannelDetailActivity;
import com.galvotec.ztube.activities.ScheduleActivity;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class TvfAdapter extends RecyclerView.Adapter<TvfAdapter.ViewHolder> {


    Context mContext;
    Activity activity;
    List<Channels> channelsList;
    /**
     * Pool of episodes that a header tap filters; only the first constructor assigns it.
     */
    List<Channels> channelsListEp;
    List<String> userPlayerIds;
    Object object;
    String chatId;
    String userid, initial;
    String imageUser, leader;
    Activity parent;

    int[] drawables = new int[13];
    /**
     * Cleared at the start of every row tap and refilled by a header drill-down; the list put on
     * screen is a copy of it.
     */
    List<Channels> filteredEpisodes = new ArrayList<>();
    /**
     * Static, so one value is shared by all instances of this adapter. Each drill-down overwrites
     * it. For example, shown list A, then drill to B (saved A), then drill to C (saved B): back
     * returns to B and hides the button, so A is no longer reachable.
     */
    static List<Channels> orgchannelsList;
    /**
     * Made visible only when a drill-down finds at least one episode, and hidden again by its own
     * click.
     */
    ImageView backButton;

    // Provide a suitable constructor (depends on the kind of dataset)
    public TvfAdapter(Context context, List<Channels> channelsListEp, List<Channels> channelsList, String chatId, Activity activity, ImageView backButton,
                      List<String> userPlayerIds, Object object, Activity parent) {
        mContext = context;
        this.activity = activity;
        this.channelsListEp = channelsListEp;
        this.object = object;
        this.userPlayerIds = userPlayerIds;
        this.channelsList = channelsList;
        this.chatId = chatId;
        this.backButton = backButton;
        this.parent = parent;

    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public TvfAdapter(Context context, List<Channels> channelsList, String chatId, Activity activity) {
        mContext = context;
        this.activity = activity;
        this.channelsList = channelsList;
        this.chatId = chatId;

    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView overFlow;
        public ImageView thumbnail1;
        public TextView title, description, views;


        public ViewHolder(View v) {
            super(v);

            thumbnail1 = v.findViewById(R.id.channelItem);
            title = v.findViewById(R.id.channelTitle);
            description = v.findViewById(R.id.channelDescription);
            overFlow = v.findViewById(R.id.overFlowIcon);
            views = v.findViewById(R.id.views);


        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public TvfAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {
        // create a new view

        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.channel_item, parent, false);
        return new TvfAdapter.ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final TvfAdapter.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final Channels channel = channelsList.get(position);
        // A null image URL or the literal "no image" (any case) falls back to the bundled live_tv
        // drawable.
        if (channel.getImageUrl() != null && !channel.getImageUrl().equalsIgnoreCase("no image")) {
            Glide.with(mContext)
                    .load(channel.getImageUrl())
                    .into(holder.thumbnail1);

        } else {
            holder.thumbnail1.setImageResource(R.drawable.live_tv);
        }
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(channel.getChannelName());
        // A null description shows the fixed text "English".
        if (channel.getDecription() != null) {
            holder.description.setText(channel.getDecription());

        } else {
            holder.description.setText("English");

        }
        // A null view count leaves the TextView's existing text unchanged.
        if (channel.getViews() != null) {
            holder.views.setText(channel.getViews());

        }


        holder.overFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(mContext, view);
                MenuInflater inflater = popup.getMenuInflater();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.share:
                                // If Helper.getLink returns null, nothing is shared, but the click
                                // is still reported as handled.
                                String link = Helper.getLink(channel.getChannelUrl());

                                if (link != null) {

                                    // A link without "http" is treated as a video id and appended
                                    // to a watch URL. Any other link shares a general invitation
                                    // built from the channel name instead.
                                    if (!link.contains("http")) {

                                        Helper.openShareIntent(
                                                mContext, null," Check out this track: youtube.com/watch?v=" +link);

                                    } else {
                                        Helper.openShareIntent(
                                                mContext, null, "Hi There. Watch " + Helper.getChannelName(channel.getChannelName()) + " with me in The WatchSpot Live: Download Now: download.example");

                                    }
                                }

                                return true;

                            case R.id.schedule:
                                // The intent carries no extras, so the constructor call just
                                // before it is the only place this code passes the channel, chat
                                // id and player ids.
                                new ScheduleActivity(mContext, channel, activity, userPlayerIds, object, chatId);
                                Intent intent = new Intent(mContext, ScheduleActivity.class);
                                mContext.startActivity(intent);
                                return true;

                        }
                        // Any item other than share or schedule is reported as unhandled.
                        return false;
                    }

                });
                inflater.inflate(R.menu.channel_menu, popup.getMenu());
                popup.show();


            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filteredEpisodes.clear();

                // The "header" test lowercases the name, but the "lone" test below is
                // case-sensitive.
                if (!channel.getChannelName().toLowerCase().contains("header")) {

                    new ChannelDetailActivity(chatId, channel, activity, mContext, parent);
                    Intent intent = new Intent(mContext, ChannelDetailActivity.class);
                    mContext.startActivity(intent);
                } else {
                    StringBuilder builder = new StringBuilder();
                    String name = channel.getChannelName();
                    if (channel.getChannelName().contains("lone")) {
                        new ChannelDetailActivity(chatId, channel, activity, mContext, parent);
                        Intent intent = new Intent(mContext, ChannelDetailActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        // take the part of the header name after the last '_' and show matching episodes
                        for (int i = name.length() - 1; i >= 0; i--) {
                            char c = name.charAt(i);


                            if (c == '_') {

                                break;

                            }

                            builder.append(c);


                        }

                        StringBuilder reversedString = builder.reverse();
                        for (Channels channels : channelsListEp) {
                            // String.contains accepts the StringBuilder as a CharSequence, so
                            // every episode whose name contains the suffix is kept, in
                            // channelsListEp order.
                            if (channels.getChannelName().contains(reversedString)) {
                                filteredEpisodes.add(channels);
                            }
                        }

                        // When no episode matches, the list on screen and the back button stay as
                        // they were.
                        if (filteredEpisodes.size() > 0) {
                            backButton.setVisibility(View.VISIBLE);
                            // The listener is replaced on every drill-down and restores whatever
                            // orgchannelsList holds at the time of the click.
                            backButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    channelsList = orgchannelsList;
                                    notifyDataSetChanged();
                                    backButton.setVisibility(View.GONE);

                                }
                            });
                            // The current list must be saved before the field is reassigned, or
                            // the back button would restore the filtered list.
                            orgchannelsList = channelsList;
                            // A copy, so the next tap's clear() leaves what is on screen.
                            channelsList = new ArrayList<>(filteredEpisodes);
                            notifyDataSetChanged();
                        }
                    }


                }


            }

        });

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return channelsList.size();
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView never moves a
     * holder built for one position to another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
