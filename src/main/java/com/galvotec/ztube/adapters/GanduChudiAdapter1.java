/*
 * Shows channel rows in a RecyclerView and sends taps to other screens. Names containing "youtube"
 * or "drive" get fixed titles and bundled artwork. Other rows show their own name, description,
 * view count and a Glide-loaded image. A row tap opens a YouTube screen, a player built from Drive
 * entries saved in shared preferences, or a channel detail screen. A header row whose name lacks
 * "lone" instead narrows the list to matching entries from channelsListEp, and the back button
 * restores the saved list. The overflow icon offers scheduling and sharing.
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ChannelDetailActivity;
import com.galvotec.ztube.activities.ContentBroadSearchActivityPlayer;
import com.galvotec.ztube.activities.ScheduleActivity;
import com.galvotec.ztube.activities.YoutubeActivity;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.models.DriveChannels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GanduChudiAdapter1 extends RecyclerView.Adapter<GanduChudiAdapter1.ViewHolder> {
    Context mContext;
    List<Channels> channelsList;
    /**
     * Static, so one saved list is shared by every instance of this adapter; it is written only
     * when a header filter takes effect and read back by the back button.
     */
    static List<Channels> orgchannelsList;
    List<Channels> channelsListEp;
    String chatId;
    String leader;
    Activity activity;
    Activity parent;
    Object object;
    List<String> userPlayerIds;
    String userid;
    String initial;
    String imageUser;
    int[] drawables=new int[13];
    /**
     * Made visible when a header filter applies and hidden again when the saved list is restored.
     */
    ImageView backButton;
    List<Channels> filteredEpisodes = new ArrayList<>();
    /**
     * channelsList is the list on screen and channelsListEp is the pool searched when a header row
     * is tapped; both are stored as given, not copied.
     */
    public GanduChudiAdapter1(Context mContext, String chatId,List<Channels> channelsListEp,List<Channels> channelsList,ImageView backButton,Activity
            activity, Activity parent)                              {
        this.mContext=mContext;
        this.channelsListEp=channelsListEp;
        this.chatId=chatId;
        this.channelsList=channelsList;
        this.activity=activity;
        this.parent=parent;
        this.backButton=backButton;


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view= LayoutInflater.from(mContext).inflate(R.layout.channel_item,viewGroup,false);


        return new GanduChudiAdapter1.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Captured as final so the listeners below act on the item bound at this position.
        final Channels channel=channelsList.get(i);
        viewHolder.title.setVisibility(View.VISIBLE);

        // Matching is a case-insensitive substring test and the youtube check runs first, so a
        // name containing both "youtube" and "drive" is shown as YouTube.
        if(channel.getChannelName().toLowerCase().contains("youtube")){
            viewHolder.title.setText("Youtube");
            viewHolder.description.setText("English");
            viewHolder.views.setText("<><>");
            viewHolder.thumbnail.setBackgroundResource(R.drawable.youtubetry);

        }else if(channel.getChannelName().toLowerCase().contains("drive")) {

            viewHolder.title.setText("Google Drive");
            viewHolder.description.setText("English");
            viewHolder.views.setText("<><>");
            viewHolder.thumbnail.setBackgroundResource(R.drawable.googledrive);

        }else{
            // A channel URL containing "google" gets the bundled Drive artwork instead of an image
            // loaded from its image URL.
            if(channel.getChannelUrl()!=null&&channel.getChannelUrl().contains("google")) {
                viewHolder.thumbnail.setBackgroundResource(R.drawable.googledrive);
            }
            else {
                Glide.with(mContext).load(channel.getImageUrl()).into(viewHolder.thumbnail);
            }
            viewHolder.title.setText(channel.getChannelName());
            if(channel.getDecription()!=null) {
                viewHolder.description.setText(channel.getDecription());
            }
            else {
                viewHolder.description.setText("English");
            }
            if(channel.getViews()!=null) {
                viewHolder.views.setText(channel.getViews());
            }
        }


        // A new PopupMenu is built on each tap, anchored to the tapped icon, with items from
        // R.menu.channel_menu.
        viewHolder.overFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                PopupMenu popupMenu=new PopupMenu(mContext,v);
                final MenuInflater menuInflater=popupMenu.getMenuInflater();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                     @Override
                     public boolean onMenuItemClick(MenuItem item) {
                         switch (item.getItemId()) {
                             case R.id.schedule:

                                 // The constructor is handed the channel and chat details; the
                                 // intent started next carries no extras.
                                 new ScheduleActivity(mContext,channel,activity, userPlayerIds,object,chatId);
                                 Intent intent=new Intent(mContext, ScheduleActivity.class);
                                 mContext.startActivity(intent);
                                 return true;
                             case R.id.share:
                                 // A link without "http" is treated as a video id and appended to
                                 // a watch URL; otherwise an invitation naming the channel is
                                 // shared. A null link shares nothing but the click still counts
                                 // as handled.
                                 String link=Helper.getLink(channel.getChannelUrl());

                                 if(link!=null) {
                                     if(!link.contains("http")) {
                                         Helper.openShareIntent(mContext, null, " Check out this track: youtube.com/watch?v=" + link);
                                     }else {
                                         Helper.openShareIntent(mContext, null, "Hi There. Watch "+Helper.getChannelName(channel.getChannelName())+" with me in The WatchSpot Live: Download Now: download.example");
                                     }
                                 }
                                 return true;
                             default:
                                 return false;
                         }
                     }
                 });
                 menuInflater.inflate(R.menu.channel_menu,popupMenu.getMenu());
                 popupMenu.show();
            }
        });



        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before any branch; a filtered view shows a copy of it, so the rows
                // on screen stay.
                filteredEpisodes.clear();
                if(channel.getChannelName().toLowerCase().contains("youtube")) {
                    Intent intent = new Intent(mContext, YoutubeActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets the screen start from mContext even when it is
                    // not an Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }else if(channel.getChannelName().toLowerCase().contains("drive")){
                    // Saved Drive entries come from the "driveList" preference and become Channels
                    // with views set to "0", skipping null entries. The local channelsList shadows
                    // the field, so the list on screen is untouched.
                    SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
                    String driveListString = sharedPreferenceHelper.getStringPreference("driveList");
                    List<DriveChannels> driveChannels;
                    List<Channels> channelsList = new ArrayList<>();
                    try {
                        driveChannels = Helper.stringToObjectConvert(driveListString);
                        for (DriveChannels driveChannel : driveChannels) {
                            if (driveChannel != null) {
                                Channels channels = new Channels();
                                channels.setChannelName(driveChannel.getChannelName());
                                channels.setChannelUrl(driveChannel.getChannelUrl());
                                channels.setImageUrl(driveChannel.getImageUrl());
                                channels.setViews("0");
                                channelsList.add(channels);
                            }
                        }
                    } catch (IOException e) {
                        // On either failure the trace is printed and the player still opens with
                        // whatever entries were added before it, possibly none.
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    new ContentBroadSearchActivityPlayer(mContext,channelsList,new ArrayList<>(),chatId,parent);
                    Intent intent=new Intent(mContext, ContentBroadSearchActivityPlayer.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                else {
                    // Names containing "header" in any case mark section headers; other names open
                    // the detail screen.
                    if(!channel.getChannelName().toLowerCase().contains("header")) {

                        new ChannelDetailActivity(chatId, channel, activity, mContext,parent);
                        Intent intent = new Intent(mContext, ChannelDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }else {
                        String name=channel.getChannelName();
                        // Unlike the "header" test, this "lone" test is case-sensitive; such
                        // headers open the detail screen like an ordinary channel.
                        if(!channel.getChannelName().contains("lone")) {
                            // Collect the part of the header name after the last '_'
                            StringBuilder builder = new StringBuilder();
                            // Characters are read from the end until an underscore, then reversed:
                            // "header_S2" gives "2S", reversed to "S2". A name with no underscore
                            // yields the whole name.
                            for(int x = name.length() - 1; x >= 0; x--) {
                                char c = name.charAt(x);
                                if(c == '_') break;
                                builder.append(c);
                            }
                            StringBuilder suffix = builder.reverse();
                            for(Channels ep : channelsListEp) {
                                // Episode names are matched by case-sensitive substring, so a
                                // suffix of "S2" also matches "S21".
                                if(ep.getChannelName().contains(suffix)) filteredEpisodes.add(ep);
                            }
                            // With no match, the list and the back button stay as they were.
                            if(filteredEpisodes.size()>0){
                                backButton.setVisibility(View.VISIBLE);
                                // The back handler is installed again on each successful filter;
                                // it swaps the saved list back in and hides the button.
                                backButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        channelsList=orgchannelsList;
                                        notifyDataSetChanged();
                                        backButton.setVisibility(View.GONE);
                                    }
                                });
                                // The save overwrites any earlier one, so after two filters in a
                                // row, back returns to the first filtered list.
                                orgchannelsList=channelsList;
                                channelsList=new ArrayList<>(filteredEpisodes);
                                notifyDataSetChanged();
                            }
                        }else {

                            new ChannelDetailActivity(chatId, channel, activity, mContext,parent);
                            Intent intent = new Intent(mContext, ChannelDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        });
        }


    @Override
    public int getItemCount() {
        return channelsList.size();
    }

    public int getItemViewType(int i){
        // Returning the position gives every row its own view type, so RecyclerView reuses a
        // holder only for the same position.
        return i;
    }

    public  class  ViewHolder extends RecyclerView.ViewHolder{



        public ImageView thumbnail;
        public TextView title;
        public TextView description;
        public TextView views;
        public ImageView overFlow;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Each holder looks up its five views from R.layout.channel_item once, when it is
            // created.
            thumbnail=itemView.findViewById(R.id.channelItem);
            title=itemView.findViewById(R.id.channelTitle);
            description=itemView.findViewById(R.id.channelDescription);
            overFlow=itemView.findViewById(R.id.overFlowIcon);
            views=itemView.findViewById(R.id.views);
        }
    }
}
