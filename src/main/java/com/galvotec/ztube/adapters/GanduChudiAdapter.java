/*
 * Binds a list of Channels to channel_item rows in a RecyclerView and sends taps to playback or
 * detail screens. Each row is classified by substrings of its lowercased channel name. Fixed
 * entries such as youtube, mxplayer, audible, tvfplay, drive and network get a set title, label
 * and logo and open their own screen, while other rows show their own data. Header rows whose name
 * lacks "lone" filter the episode list into the adapter in place and reveal the supplied back
 * button, which restores the earlier list from a static field. The overflow icon opens a menu for
 * scheduling or sharing the row's channel.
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
import com.galvotec.ztube.activities.AddHlsLoneActivity;
import com.galvotec.ztube.activities.AudibleActivity;
import com.galvotec.ztube.activities.ContentBroadSearchActivity;
import com.galvotec.ztube.activities.ContentDetailActivity;
import com.galvotec.ztube.activities.ScheduleActivity;
import com.galvotec.ztube.activities.TvfPlayActivity;
import com.galvotec.ztube.activities.YoutubeActivity;
import com.galvotec.ztube.activities.ui.MxPlayerActivity;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.models.DriveChannels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GanduChudiAdapter extends RecyclerView.Adapter<GanduChudiAdapter.ViewHolder> {

    Context mContext;
    List<Channels> channelsListEp;
    /**
     * The rows currently bound. A header tap replaces this with a filtered copy, and the back
     * button restores it from orgchannelsList.
     */
    List<Channels> channelsList;
    int[] drawables = new int[13];
    /**
     * Scratch list reused by every row tap: it is cleared at the start of each click and then
     * filled with the episodes matching a header's suffix.
     */
    List<Channels> filteredEpisodes = new ArrayList<>();
    ImageView backButton;
    /**
     * Static, so it is shared by all instances of the adapter; it holds the list that was on
     * screen before the latest header filter.
     */
    static List<Channels> orgchannelsList;
    Activity activity;
    List<String> userPlayerIds;
    Object object;
    String chatId, leader, userid, initial,imageUser;
    Activity parent;


    /**
     * channelsList is the list shown first, and channelsListEp is only searched when a header row
     * is tapped. backButton is kept so it can be shown and wired once a header filter takes
     * effect.
     */
    public GanduChudiAdapter(Context mContext, List<Channels> channelsListEp,List<Channels> channelsList, ImageView backButton) {
        this.mContext = mContext;
        this.channelsListEp = channelsListEp;
        this.channelsList = channelsList;
        this.backButton = backButton;
    }

    /**
     * Looks up the five row views once per inflated row, so binding only has to set their content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail1, overFlow;
        public TextView title, description,views;

        public ViewHolder(View view) {
            super(view);
            thumbnail1 = view.findViewById(R.id.channelItem);
            title = view.findViewById(R.id.channelTitle);
            description = view.findViewById(R.id.channelDescription);
            overFlow = view.findViewById(R.id.overFlowIcon);
            views = view.findViewById(R.id.views);

        }
    }


    /**
     * The view type argument is ignored: every row inflates the same channel_item layout without
     * attaching it, leaving that to RecyclerView.
     */
    @Override
    public GanduChudiAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.channel_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GanduChudiAdapter.ViewHolder holder, int i) {
        // The rules are checked in order and the first substring match wins, so a name holding
        // both "youtube" and "drive" renders as Youtube.
        final Channels channel = channelsList.get(i);
        holder.title.setVisibility(View.VISIBLE);
        if (channel.getChannelName().toLowerCase().contains("youtube")) {
            holder.title.setText("Youtube");
            holder.description.setText("English");
            holder.views.setText("<><>");
            holder.thumbnail1.setBackgroundResource(R.drawable.youtubetry);
        } else if (channel.getChannelName().toLowerCase().contains("mxplayer")) {
            holder.title.setText("MX Player");
            holder.description.setText("English");
            holder.views.setText("<><>");
            holder.thumbnail1.setBackgroundResource(R.mipmap.ic_mx_player);
        } else if (channel.getChannelName().toLowerCase().contains("audible")) {
            holder.title.setText("Audible Stories");
            holder.description.setText("Global");
            holder.views.setText("<><>");
            holder.thumbnail1.setBackgroundResource(R.mipmap.ic_audible);
        } else if (channel.getChannelName().toLowerCase().contains("tvfplay")) {
            holder.title.setText("TVF Play");
            holder.description.setText("English");
            holder.views.setText("<><>");
            holder.thumbnail1.setBackgroundResource(R.drawable.tvf_play_logo_t);
        } else if (channel.getChannelName().toLowerCase().contains("drive")) {
            holder.title.setText("Google Drive");
            holder.description.setText("English");
            holder.views.setText("<><>");
            holder.thumbnail1.setBackgroundResource(R.drawable.googledrive);
        }else if  (channel.getChannelName().toLowerCase().contains("network")) {
            holder.title.setText("Network Stream");
            holder.description.setText("English");
            holder.views.setText("<><>");
            holder.thumbnail1.setBackgroundResource(R.mipmap.ic_video_default);
        }else {
            if (channel.getChannelUrl() != null) {
                // A URL containing "google" is treated as a Drive item and gets the Drive logo
                // instead of loading getImageUrl through Glide.
                if (channel.getChannelUrl().contains("google")) {
                    holder.thumbnail1.setBackgroundResource(R.drawable.googledrive);
                    holder.title.setText(channel.getChannelName());
                    if (channel.getDecription() != null) {
                        holder.description.setText(channel.getDecription());
                    } else {
                        holder.description.setText("English");
                    }
                    if (channel.getViews() != null)
                        holder.views.setText(channel.getViews());
                } else {
                    Glide.with(mContext).load(channel.getImageUrl()).into(holder.thumbnail1);
                    holder.title.setText(channel.getChannelName());
                    if (channel.getDecription() != null) {
                        holder.description.setText(channel.getDecription());
                    } else {
                        holder.description.setText("English");
                    }
                    if (channel.getViews() != null)
                        holder.views.setText(channel.getViews());

                }
            } else {
                Glide.with(mContext).load(channel.getImageUrl()).into(holder.thumbnail1);
                holder.title.setText(channel.getChannelName());
                if (channel.getDecription() != null) {
                    holder.description.setText(channel.getDecription());
                } else {
                    holder.description.setText("English");
                }
                if (channel.getViews() != null)
                    holder.views.setText(channel.getViews());

            }
        }


        // A new listener is set on every bind, so a recycled holder's overflow icon acts on the
        // channel captured in this call.
        holder.overFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }


            // The click listener is attached and the menu resource inflated into the popup before
            // show() displays it.
            private void showPopupMenu(View view) {

                PopupMenu popup = new PopupMenu(mContext, view);
                MenuInflater inflater = popup.getMenuInflater();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int id = menuItem.getItemId();

                        switch (id) {
                            case R.id.schedule:
                                // A ScheduleActivity instance is built with the channel and the
                                // adapter's activity, userPlayerIds, object and chatId fields, and
                                // then the screen is started by class through an intent with no
                                // extras.
                                new ScheduleActivity(mContext, channel, activity, userPlayerIds, object, chatId);
                                Intent intentSc = new Intent(mContext, ScheduleActivity.class);
                                mContext.startActivity(intentSc);
                                return true;
                            case R.id.share: {
                                // Helper.getLink decides the message. A result without "http" is
                                // treated as a video id and appended to a watch URL, while one
                                // with "http" yields an invitation naming the channel. A null
                                // result shares nothing, though the item still counts as handled.
                                String result = Helper.getLink(channel.getChannelUrl());
                                if (result != null) {
                                    if (!result.contains("http")) {
                                        Helper.openShareIntent(mContext, null,
                                                " Check out this track: " + "youtube.com/watch?v=" + result);
                                    } else {
                                        Helper.openShareIntent(mContext, null,
                                                "Hi There. Watch " + Helper.getChannelName(channel.getChannelName()) + " with me in The WatchSpot Live: " +
                                                        "Download Now: download.example");
                                    }
                                }
                                return true;
                            }
                            default:
                        }


                        // Unknown menu ids fall through to false, so the popup reports the item as
                        // unhandled.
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
                // Emptied first so that episodes from an earlier header tap never mix into this
                // tap's results.
                filteredEpisodes.clear();
                if (channel.getChannelName().toLowerCase().contains("youtube")) {

                    Intent intent = new Intent(mContext, YoutubeActivity.class);
                    // NEW_TASK is set because mContext may not be an Activity, and starting an
                    // activity from a non-Activity context requires this flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else if (channel.getChannelName().toLowerCase().contains("mxplayer")) {
                    // An instance is constructed with these four strings before the intent starts
                    // MxPlayerActivity by class; the intent itself carries no extras.
                    new MxPlayerActivity("lone", "gandu", "gandu", "gandu");
                    Intent intent = new Intent(mContext, MxPlayerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else if (channel.getChannelName().toLowerCase().contains("tvfplay")) {
                    // Same pattern as above, with the site URL passed as a fifth argument.
                    new TvfPlayActivity("lone", "gandu", "gandu", "gandu", "https://www.tvfplay.com");
                    Intent intent = new Intent(mContext, TvfPlayActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else if (channel.getChannelName().toLowerCase().contains("audible")) {
                    new AudibleActivity("lone", "gandu", "gandu", "gandu");
                    Intent intent = new Intent(mContext, AudibleActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else if (channel.getChannelName().toLowerCase().contains("network")) {
                    Intent intent = new Intent(mContext,AddHlsLoneActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else if (channel.getChannelName().toLowerCase().contains("drive")) {
                    // The saved Drive list is read from the "driveList" preference and
                    // deserialized into DriveChannels by Helper.
                    SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
                    String driveListString = sharedPreferenceHelper.getStringPreference("driveList");
                    List<DriveChannels> driveChannels = new ArrayList<>();
                    List<Channels> driveList = new ArrayList<>();
                    try {
                        driveChannels = Helper.stringToObjectConvert(driveListString);
                        // Each non-null entry is copied into a Channels with its name, URL and
                        // image, and its views fixed at "0". Null entries are skipped.
                        for (DriveChannels driveChannel : driveChannels) {
                            if (driveChannel != null) {
                                Channels channels = new Channels();
                                channels.setChannelName(driveChannel.getChannelName());
                                channels.setChannelUrl(driveChannel.getChannelUrl());
                                channels.setImageUrl(driveChannel.getImageUrl());
                                channels.setViews("0");
                                driveList.add(channels);
                            }
                        }

                    } catch (IOException e) {
                        // On failure the error is only printed and the screen still opens with
                        // whatever driveList holds, which is empty when the conversion itself
                        // throws.
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The list is handed to a ContentBroadSearchActivity instance, together with
                    // an empty second list, before the screen is started.
                    new ContentBroadSearchActivity(mContext, driveList, new ArrayList<>());
                    Intent intent = new Intent(mContext, ContentBroadSearchActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    // Header rows whose name lacks "lone" filter the list in place. "lone" headers
                    // and every row without "header" open ContentDetailActivity for the channel.
                    if (channel.getChannelName().toLowerCase().contains("header")) {
                        String name = channel.getChannelName();
                        if (!channel.getChannelName().contains("lone")) {
                            // the part after the last '_' selects the matching episodes
                            StringBuilder stringbuilder = new StringBuilder();
                            // Walks backwards to the last underscore, collecting characters in
                            // reverse. For "header_s2" it collects '2' then 's' and stops at '_',
                            // and reverse() gives "s2". A name with no underscore uses the whole
                            // name.
                            for (int i = name.length() - 1; i >= 0; i--) {
                                if (name.charAt(i) == '_') {
                                    break;
                                }
                                stringbuilder.append(name.charAt(i));
                            }
                            StringBuilder suffix = stringbuilder.reverse();
                            for (Channels episode : channelsListEp) {
                                // contains takes the StringBuilder as a CharSequence, so an
                                // episode matches on any occurrence of the suffix, not only at the
                                // end of its name.
                                if (episode.getChannelName().contains(suffix)) {
                                    filteredEpisodes.add(episode);
                                }
                            }


                            // With no matches nothing changes and the tap has no visible effect,
                            // since the method returns below either way.
                            if (filteredEpisodes.size() > 0) {
                                backButton.setVisibility(View.VISIBLE);
                                // The back listener restores whatever orgchannelsList holds at
                                // click time and then hides the button; the assignment below runs
                                // before any click can happen.
                                backButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        channelsList = orgchannelsList;
                                        notifyDataSetChanged();
                                        backButton.setVisibility(View.GONE);


                                    }
                                });
                                // Saved before channelsList is replaced. Opening a second header
                                // from the filtered list overwrites it, so the back button returns
                                // one level only.
                                orgchannelsList = channelsList;

                                // A copy, so the next click's clear() leaves what is on screen.
                                channelsList = new ArrayList<>(filteredEpisodes);
                                notifyDataSetChanged();
                            }
                            // Returns so that a filtering header never opens a detail screen.
                            return;
                        } else {
                            // A ContentDetailActivity instance is constructed with the channel and
                            // context, and then the screen is started by class.
                            new ContentDetailActivity(channel, mContext);
                            Intent intent = new Intent(mContext, ContentDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    } else {
                        new ContentDetailActivity(channel, mContext);
                        Intent intent = new Intent(mContext, ContentDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }


    @Override
    public int getItemCount() {

        // A null list reports zero rows instead of failing.
        if (channelsList != null) {
            return channelsList.size();
        } else
            return 0;
    }

    /**
     * Returning the position gives each position its own view type, so RecyclerView only reuses a
     * holder for the same position, while onCreateViewHolder still inflates one layout for all of
     * them.
     */
    @Override
    public int getItemViewType(int position) {

        return position;

    }

}
