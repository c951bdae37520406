/*
 * Backs a channel grid whose first three positions are fixed tiles and whose other positions show
 * the name of the channelsList entry at the same index. The fixed tiles are party search, add
 * channels and drive videos. Each bind resets the holder, fills it through setupViewAgainstTheme
 * and attaches a click listener. Clicks on position 3 and above open that entry's url in
 * InternetActivity and finish the host. Binding the last position sends a CHANNEL_POPULATED
 * broadcast. The item count is channelsList.size(), so entries 0 to 2 of the list sit under the
 * fixed tiles, and their names never appear.
 */
package com.galvotec.ztube.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.models.DriveChannels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike BrowserAdapter, it takes its tile count from channelsList and has a text placeholder in
 * each item.
 */
class BrowserAdapter2 extends RecyclerView.Adapter<BrowserAdapter2.MyViewHolder> {

    List<Channels> channelsList;
    List<Channels> channelMoviesWatchspotHead;
    List<Channels> channelMoviesWatchspotSeries;
    List<Channels> channelsListHoichoi;
    List<Channels> channelsListHoichoiEp;
    List<Channels> channelsListTvf;
    List<Channels> channelsListTvfSeries;
    List<String> userPlayerIds;
    ArrayList webSeriesHead = new ArrayList();
    ArrayList webSeriesEp = new ArrayList();

    private String chatId;
    private Activity activity;
    private Context context;
    private int theme = -1;
    /**
     * Passed unchanged to AddHlsActivity on a position-1 click.
     */
    Object object;


    /**
     * Only context, activity, chatId, channelsList, userPlayerIds, object and theme are stored;
     * the other list parameters are accepted but not kept.
     */
    public BrowserAdapter2(Context context, Activity activity, String chatId, List<Channels> channelsList, List<Channels> channelMoviesWatchspotHead, List<Channels> channelMoviesWatchspotSeries, List<Channels> channelsListHoichoi, List<Channels> channelsListHoichoiEp, List<Channels> channelsListTvf, List<Channels> channelsListTvfSeries, List<String> userPlayerIds,Object object, int theme) {
        this.context = context;
        this.activity = activity;
        this.chatId = chatId;
        // Must be non-null, because getItemCount and every channel tile read it directly.
        this.channelsList = channelsList;
        this.userPlayerIds = userPlayerIds;
        this.object = object;

        this.theme = theme;
    }

    @NonNull
    @Override
    public BrowserAdapter2.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.browse_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BrowserAdapter2.MyViewHolder holder, final int position) {

        setupViewAgainstTheme(holder, position);


        holder.images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Positions 0, 1 and 2 act like BrowserAdapter's positions 0, 7 and 8; any higher
                // position is a channel tile.
                if (position == 0) {

                    // Actions to go to search for party
                    Intent intent2 = new Intent(context, PartySearchActivity.class);
                    intent2.putExtra("chatId", chatId);
                    context.startActivity(intent2);
                    activity.finish();
                }
                else if (position == 1) {
                    new AddHlsActivity(context, chatId, activity, userPlayerIds,object);
                    Intent intent2 = new Intent(context, AddHlsActivity.class);
                    // The host is not finished, so the grid stays behind AddHlsActivity.
                    context.startActivity(intent2);
                } else if (position == 2) {
                    // Build the channel list from the saved drive videos
                    String driveList = new SharedPreferenceHelper(context).getStringPreference("driveList");
                    // Stays empty unless the stored "driveList" string converts; a conversion
                    // error is only printed.
                    List<Channels> driveVideos = new ArrayList<>();
                    try {
                        List<DriveChannels> driveChannels = Helper.stringToObjectConvert(driveList);
                        for (DriveChannels chs :
                                driveChannels) {
                            if (chs != null) {
                                Channels ch = new Channels();
                                ch.setChannelName(chs.getChannelName());
                                ch.setChannelUrl(chs.getChannelUrl());
                                ch.setImageUrl(chs.getImageUrl());
                                // Every converted entry gets the same fixed views value, and nulls
                                // in the stored list were skipped above.
                                ch.setViews("<><>");
                                driveVideos.add(ch);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    new ContentBroadSearchActivityPlayer(context, driveVideos, new ArrayList<Channels>(), chatId, activity);
                    Intent intent2 = new Intent(context, ContentBroadSearchActivityPlayer.class);
                    // FLAG_ACTIVITY_NEW_TASK allows the start when context is not an Activity, and
                    // the host stays open.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }

                else {
                    // Open the channel's url in the in-app browser
                    new InternetActivity("chat", chatId, "", "", channelsList.get(position).getChannelUrl());

                    // For example, with five channels a click on position 4 opens the url of
                    // channelsList.get(4), and then the host finishes.
                    Intent intent2 = new Intent(context, InternetActivity.class);
                    context.startActivity(intent2);
                    activity.finish();
                }
            }
        });

        // Fires every time the last position is bound, so a rebind or scrolling back to it sends
        // it again. With five entries it fires when position 4 binds; an empty list gives -1, and
        // nothing is sent.
        if (position == channelsList.size() - 1) {
            Intent intent = new Intent("CHANNEL_POPULATED");
            context.sendBroadcast(intent);
        }
    }

    private void setupViewAgainstTheme(@NonNull BrowserAdapter2.MyViewHolder holder, int position) {
        // A recycled holder starts as a new one: placeholder shown, no image or background.
        holder.imageReplace.setVisibility(View.VISIBLE);
        holder.images.setImageDrawable(null);
        holder.images.setBackground(null);
        // Only themes 0 and 1 set icons or text. Any other code leaves the reset state:
        // placeholder visible, no image, and the previous texts unchanged.
        if (theme == 1) {

            if (position == 0) {
                // The text placeholder is hidden only for the fixed tiles.
                holder.imageReplace.setVisibility(View.GONE);
                // Set as background, like position 0 elsewhere; the reset above clears it when
                // this holder is later reused for a channel tile.
                holder.images.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_youtube1));
                holder.textView.setText("YouTube");
            }
            else if (position == 1) {
                holder.imageReplace.setVisibility(View.GONE);
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moviesp));
                holder.textView.setText("Add Channels/M3U File");
            } else if (position == 2) {
                holder.imageReplace.setVisibility(View.GONE);
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.googledrive));
                holder.textView.setText("Drive videos");
            }
            else {
                // Channel tiles show no image, so their name placeholder shows.
                holder.textView.setText(channelsList.get(position).getChannelName());
                holder.imageReplace.setText(channelsList.get(position).getChannelName());
            }

        } else if (theme == 0) {
            if (position == 0) {

                holder.imageReplace.setVisibility(View.GONE);

                holder.images.setBackground(ContextCompat.getDrawable(context, R.mipmap.ic_utube));
                holder.textView.setText("YouTube");
            }
            else if (position == 1) {
                holder.imageReplace.setVisibility(View.GONE);
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moviesp));
                holder.textView.setText("Add Channels/M3U File");
            } else if (position == 2) {
                holder.imageReplace.setVisibility(View.GONE);
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.googledrive));
                holder.textView.setText("Drive videos");
            }
            else {
                // Caption and placeholder both show the channel name: position 3, for example,
                // shows the name of channelsList.get(3) in both views.
                holder.textView.setText(channelsList.get(position).getChannelName());

                holder.imageReplace.setText(channelsList.get(position).getChannelName());
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the three fixed slots as well: a list of five gives five tiles, and only
        // positions 3 and 4 show channels.
        return channelsList.size();
    }


    /**
     * Adds imageReplace, the text view kept visible for channel tiles and hidden for the three
     * fixed ones.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView images;
        private TextView textView;
        private TextView imageReplace;

        public MyViewHolder(View itemView) {
            super(itemView);

            images = itemView.findViewById(R.id.viewHolders);
            textView = itemView.findViewById(R.id.channelDescription);
            imageReplace = itemView.findViewById(R.id.imageReplace);
        }
    }
}
