/*
 * Drives the eleven fixed tiles of the browse grid. Each position has a hard-coded icon and label
 * chosen by the theme code, and a click handler that opens the matching screen. onCreateViewHolder
 * inflates browse_item, and onBindViewHolder fills the tile through setupViewAgainstTheme before
 * attaching a listener that captures the bound position. Most clicks pass the chat id on and
 * finish the host activity; positions 7 and 8 leave it open. The drive-videos tile builds its list
 * on each click from a string stored in shared preferences.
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
import com.galvotec.ztube.activities.ui.MxPlayerActivity;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.models.DriveChannels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Package-private, so only classes in this package, such as BrowseActivity, can create it.
 */
class BrowserAdapter extends RecyclerView.Adapter<BrowserAdapter.MyViewHolder> {

    List<Channels> channelsList;
    List<Channels> channelMoviesWatchspotHead;
    List<Channels> channelMoviesWatchspotSeries;
    List<Channels> channelsListHoichoi;
    List<Channels> channelsListHoichoiEp;
    List<Channels> channelsListTvf;
    List<Channels> channelsListTvfSeries;
    List<String> userPlayerIds;
    /**
     * Raw lists filled by the constructor: webSeriesHead gets every element of channelsListTvf and
     * then of channelsListHoichoi. For example, two and three elements give five, with the
     * channelsListTvf ones at indexes 0 and 1. webSeriesEp is built the same way from the two
     * episode lists.
     */
    ArrayList webSeriesHead = new ArrayList();
    ArrayList webSeriesEp = new ArrayList();

    private String chatId;
    private Activity activity;
    private Context context;
    /**
     * Theme code: 1 selects the dark icon set and 0 the light one. The -1 default is always
     * replaced by the constructor argument.
     */
    private int theme = -1;
    /**
     * Passed unchanged to AddHlsActivity on a position-7 click; BrowseActivity passes null here.
     */
    Object object;


    public BrowserAdapter(Context context, Activity activity, String chatId, List<Channels> channelsList, List<Channels> channelMoviesWatchspotHead, List<Channels> channelMoviesWatchspotSeries, List<Channels> channelsListHoichoi, List<Channels> channelsListHoichoiEp, List<Channels> channelsListTvf, List<Channels> channelsListTvfSeries, List<String> userPlayerIds,Object object, int theme) {
        this.context = context;
        this.activity = activity;
        this.chatId = chatId;
        this.channelsList = channelsList;
        this.channelMoviesWatchspotHead = channelMoviesWatchspotHead;
        this.channelMoviesWatchspotSeries = channelMoviesWatchspotSeries;
        this.channelsListHoichoi = channelsListHoichoi;
        this.channelsListHoichoiEp = channelsListHoichoiEp;
        this.channelsListTvf = channelsListTvf;
        this.channelsListTvfSeries = channelsListTvfSeries;
        this.userPlayerIds = userPlayerIds;
        this.object = object;

        this.theme = theme;

        // addAll throws NullPointerException on a null list, so all four of these lists must be
        // non-null. BrowseActivity passes empty ones, which leaves both merged lists empty.
        webSeriesHead.addAll(channelsListTvf);
        webSeriesHead.addAll(channelsListHoichoi);
        webSeriesEp.addAll(channelsListTvfSeries);
        webSeriesEp.addAll(channelsListHoichoiEp);
    }

    @NonNull
    @Override
    public BrowserAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent is given
        // only so the item's layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.browse_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BrowserAdapter.MyViewHolder holder, final int position) {

        // The tile is drawn before the listener is set. Each bind replaces the listener, so a
        // reused holder always clicks through to the position it was last bound to.
        setupViewAgainstTheme(holder, position);


        holder.images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The captured position is reliable because the count is a constant eleven and the
                // tiles never move or change.
                if (position == 0) {

                    // Actions to go to search for party
                    Intent intent2 = new Intent(context, PartySearchActivity.class);
                    intent2.putExtra("chatId", chatId);
                    context.startActivity(intent2);
                    // The host is finished after the start, so pressing back from the opened
                    // screen does not return to this grid.
                    activity.finish();
                } else if (position == 1) {
                    // Positions 1, 2, 3 and 9 all construct TvfPlayActivity with "chat", the chat
                    // id, two empty strings and a start address. They then start the activity with
                    // an Intent that carries no extras.
                    new TvfPlayActivity("chat", chatId, "", "", "https://watchmovie.cc");
                    Intent intent2 = new Intent(context, TvfPlayActivity.class);
                    context.startActivity(intent2);
                    activity.finish();
                } else if (position == 2) {
                    new TvfPlayActivity("chat", chatId, "", "", "https://gogoanime2.org");
                    Intent intent2 = new Intent(context, TvfPlayActivity.class);
                    context.startActivity(intent2);
                    activity.finish();
                } else if (position == 3) {
                    new TvfPlayActivity("chat", chatId, "", "", "https://fmoviesto.cc/home");

                    Intent intent2 = new Intent(context, TvfPlayActivity.class);
                    context.startActivity(intent2);
                    activity.finish();
                } else if (position == 4) {
                    // Same pattern as the TvfPlayActivity tiles, but with InternetActivity and its
                    // own start address.
                    new InternetActivity("chat", chatId, "", "", "https://google.com");

                    Intent intent2 = new Intent(context, InternetActivity.class);
                    context.startActivity(intent2);
                    activity.finish();
                } else if (position == 5) {
                    // This constructor takes no address, only "chat", the chat id and two empty
                    // strings.
                    new MxPlayerActivity("chat", chatId, "", "");

                    Intent intent2 = new Intent(context, MxPlayerActivity.class);
                    context.startActivity(intent2);
                    activity.finish();
                }

                else if (position == 6) {
                    // Unlike the tiles around it, this one passes the chat id as an Intent extra
                    // instead of through a constructor call.
                    Intent intent2 = new Intent(context, HlsActivity.class);
                    intent2.putExtra("chatId", chatId);
                    context.startActivity(intent2);
                    activity.finish();
                } else if (position == 7) {
                    // The host is not finished on this tile, so the grid stays on the back stack
                    // behind AddHlsActivity.
                    new AddHlsActivity(context, chatId, activity, userPlayerIds,object);

                    Intent intent2 = new Intent(context, AddHlsActivity.class);
                    context.startActivity(intent2);
                } else if (position == 8) {
                    // Build the channel list from the saved drive videos
                    String driveList = new SharedPreferenceHelper(context).getStringPreference("driveList");

                    // Stays empty if the stored string cannot be converted, and
                    // ContentBroadSearchActivityPlayer is then still built and started with no
                    // entries.
                    List<Channels> driveVideos = new ArrayList<>();
                    try {
                        // Converts the string stored under "driveList" back into a list. Either
                        // caught exception comes from this call, before the loop runs, so it is
                        // only printed and driveVideos stays empty.
                        List<DriveChannels> driveChannels = Helper.stringToObjectConvert(driveList);
                        for (DriveChannels chs :
                                driveChannels) {
                            // Null entries are skipped: three stored entries with one null give
                            // two Channels.
                            if (chs != null) {
                                Channels ch = new Channels();
                                ch.setChannelName(chs.getChannelName());
                                ch.setChannelUrl(chs.getChannelUrl());
                                ch.setImageUrl(chs.getImageUrl());
                                // Only name, url and image are copied over, and every converted
                                // entry gets this same fixed views value.
                                ch.setViews("<><>");
                                driveVideos.add(ch);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Gets the drive list, an empty second list, the chat id and the host
                    // activity; the host is not finished afterwards.
                    new ContentBroadSearchActivityPlayer(context, driveVideos, new ArrayList<Channels>(), chatId, activity);
                    Intent intent2 = new Intent(context, ContentBroadSearchActivityPlayer.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an
                    // Activity; this is the only tile that adds it.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                } else if (position == 9) {
                    new TvfPlayActivity("chat", chatId, "", "", "https://www.tvfplay.com");
                    Intent intent2 = new Intent(context, TvfPlayActivity.class);
                    context.startActivity(intent2);
                    activity.finish();
                } else if (position == 10) {
                    // Like position 5, this constructor takes no address; the host is finished
                    // after the start.
                    new AudibleActivity("chat", chatId, "", "");
                    Intent intent2 = new Intent(context, AudibleActivity.class);
                    context.startActivity(intent2);
                    activity.finish();
                }


            }
        });
    }

    /**
     * Maps each position from 0 to 10 to an icon and a label. The labels are the same in both
     * themes, and only some icon resources differ between the dark and light sets.
     */
    private void setupViewAgainstTheme(@NonNull BrowserAdapter.MyViewHolder holder, int position) {
        // Only themes 0 and 1 set anything.
        if (theme == 1) {

            if (position == 0) {

                // Position 0 sets the view's background, not its image as every other tile does,
                // in both themes.
                holder.images.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_youtube1));
                holder.textView.setText("YouTube");
            } else if (position == 1) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.watchseries));
                holder.textView.setText("WatchSeries");
            } else if (position == 2) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_gogoanime_dark));
                holder.textView.setText("GOGOAnime");
            } else if (position == 3) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_fmovies_dark));
                holder.textView.setText("FMovies");
            } else if (position == 4) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_internet_dark));
                holder.textView.setText("Internet");
            }  else if (position == 5) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mxplayer3));
                holder.textView.setText("MX Player");
            } else if (position == 6) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.live_tv));
                holder.textView.setText("Live Stream");
            } else if (position == 7) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moviesp));
                holder.textView.setText("Add Channels/M3U File");
            } else if (position == 8) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.googledrive));
                holder.textView.setText("Drive videos");
            } else if (position == 9) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tvf_play_logo_t));
                holder.textView.setText("Tvf Play");
            } else if (position == 10) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_audible));
                holder.textView.setText("Audible Stories");
            }
        } else if (theme == 0) {
            if (position == 0) {

                // The light set starts here; positions 1, 6, 7 and 8 reuse the same drawables as
                // the dark set.
                holder.images.setBackground(ContextCompat.getDrawable(context, R.mipmap.ic_utube));
                holder.textView.setText("YouTube");
            } else if (position == 1) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.watchseries));
                holder.textView.setText("WatchSeries");
            } else if (position == 2) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_gogoanime));
                holder.textView.setText("GOGOAnime");
            } else if (position == 3) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_fmovies));
                holder.textView.setText("FMovies");
            } else if (position == 4) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_internet_light));
                holder.textView.setText("Internet");
            } else if (position == 5) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_mx_player));
                holder.textView.setText("MX Player");
            } else if (position == 6) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.live_tv));
                holder.textView.setText("Live Stream");
            } else if (position == 7) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.moviesp));
                holder.textView.setText("Add Channels/M3U File");
            } else if (position == 8) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.googledrive));
                holder.textView.setText("Drive videos");
            } else if (position == 9) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_tvfplay));
                holder.textView.setText("Tvf Play");
            } else if (position == 10) {
                holder.images.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_audible_sound));
                holder.textView.setText("Audible Stories");
            }
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at eleven to match positions 0 to 10 in the click and theme code. A new tile needs
        // this raised plus a branch in the click handler and in both themes.
        return 11;
    }


    /**
     * Holds the round icon and the caption of one browse_item view, looked up once when the holder
     * is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView images;
        private TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);

            images = itemView.findViewById(R.id.viewHolders);
            textView = itemView.findViewById(R.id.channelDescription);
        }
    }
}
