/*
 * Shows trailers one row per channel, each row with its own embedded YouTube player that loads the
 * channel's video muted once the player is ready. Each bind sets up the row's counter, volume
 * toggle and poster. It also wires watch and play buttons that open ContentPlayerActivity2, and
 * left and right arrows that scroll the shared RecyclerView by one position. Rows are keyed by
 * position through getItemViewType; onCreateViewHolder uses that key to keep rows out of the
 * recycled pool, and onViewRecycled releases a row's player.
 */
package com.galvotec.ztube.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ContentPlayerActivity2;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;

import java.util.ArrayList;
import java.util.List;

public class TrailerAdapter extends RecyclerView.Adapter<TrailerAdapter.ViewHolder> {
    Context mContext;
    List<Channels> channelsListEp;
    /**
     * Overwritten on every bind with that row's link; listeners read a final copy instead.
     */
    String link;
    /**
     * The list this adapter feeds, used for its recycled-view pool and for the arrow buttons'
     * scrolling.
     */
    RecyclerView recyclerView;
    /**
     * Holds the player of whichever row became ready last; each row's volume button acts on its
     * own row's player.
     */
    private YouTubePlayer youTubePlayer1;
    Activity parent;
    /**
     * Only ever cleared, by a tap on a row.
     */
    List<Channels> filteredEpisodes = new ArrayList<>();


    public TrailerAdapter(Context mContext, List<Channels> channelsListEp,RecyclerView recyclerView) {
        this.mContext = mContext;
        this.channelsListEp = channelsListEp;
        this.recyclerView = recyclerView;

    }

    @Override
    public TrailerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type i equals the position (see getItemViewType), so the pool limit set below
        // applies to this position only.
        final View view = LayoutInflater.from(this.mContext).inflate(R.layout.trailer_item, viewGroup, false);
        // A recycled row's player is released, so the row is dropped rather than pooled for reuse.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(i, 0);
        return new TrailerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TrailerAdapter.ViewHolder viewHolder, final int position) {
        final Channels channels = channelsListEp.get(position);
        final int size = channelsListEp.size();
            // The counter is one-based: position 2 in a list of 10 shows "3/10".
            viewHolder.counter.setText((position + 1) + "/" + size);

        // Toggles the icon, the flag and, once the player is ready, its volume. isMuted starts
        // true, so the first tap unmutes to 100. Before onReady, only the icon and flag change.
        viewHolder.volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolder.isMuted) {
                    viewHolder.volume.setBackground(ContextCompat.getDrawable(mContext,R.drawable.ic_volume_on_white_24dp));
                    if (viewHolder.youTubePlayer != null) {
                        viewHolder.youTubePlayer.setVolume(100);
                    }
                    viewHolder.isMuted = false;
                } else {
                    viewHolder.volume.setBackground(ContextCompat.getDrawable(mContext,R.drawable.ic_volume_off_white_24dp));
                    if (viewHolder.youTubePlayer != null) {
                        viewHolder.youTubePlayer.setVolume(0);
                    }
                    viewHolder.isMuted = true;
                }
            }
        });

        // link is an adapter field; name, linkPlayer and imageUrl are this row's own values.
        link = Helper.getLink(channels.getChannelUrl());
        final String name = Helper.getChannelName(channels.getChannelName());
        final String linkPlayer = Helper.getLinkTrailerPlayer(channels.getChannelUrl());
        final String imageUrl = channels.getImageUrl();
        Glide.with(mContext).load(imageUrl).into(viewHolder.trailerPoster);
        // The poster stays hidden while the player shows; onStateChange reveals it on pause or
        // end.
        viewHolder.trailerPoster.setVisibility(View.INVISIBLE);

        // This button and playNow do the same thing: start ContentPlayerActivity2 with an intent
        // that has no extras; the Channels built here is only read for its URL.
        viewHolder.watchNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Channels c = new Channels();
                c.setChannelName(name);
                c.setChannelUrl(linkPlayer);
                c.setImageUrl(imageUrl);
                new ContentPlayerActivity2(c.getChannelUrl());
                Intent intent = new Intent(mContext, ContentPlayerActivity2.class);
                mContext.startActivity(intent);
            }
        });

        viewHolder.playNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Channels c = new Channels();
                c.setChannelName(name);
                c.setChannelUrl(linkPlayer);
                c.setImageUrl(imageUrl);
                new ContentPlayerActivity2(c.getChannelUrl());
                Intent intent = new Intent(mContext, ContentPlayerActivity2.class);
                mContext.startActivity(intent);
            }
        });

        viewHolder.swipeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds keep the target inside the list: with 5 items, position 3 scrolls to
                // 4 and position 4 does nothing; position is the one captured at bind time.
                if (position >= 0 && position < channelsListEp.size() - 1){
                    recyclerView.scrollToPosition(position + 1);
                }
            }
        });

        viewHolder.swipeLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the right arrow: position 0 does nothing, and any later position scrolls
                // back by one.
                if (position > 0 && position <= channelsListEp.size() - 1){
                    recyclerView.scrollToPosition(position - 1);
                }
            }
        });

        // Captured per row, because the next bind overwrites the link field before this player
        // becomes ready.
        final String finalLink = link;
        // Player events arrive after this bind returns, so they act on the holder and finalLink
        // captured here.
        viewHolder.mYoutube.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                // Pause and end swap the player out for the poster; playing leaves the views as
                // they are.
                if (state.equals(PlayerConstants.PlayerState.PLAYING)) {

                }else if (state.equals(PlayerConstants.PlayerState.PAUSED)) {
                    viewHolder.trailerPoster.setVisibility(View.VISIBLE);
                    viewHolder.mYoutube.setVisibility(View.INVISIBLE);
                }
                else if (state.equals(PlayerConstants.PlayerState.ENDED)) {
                    viewHolder.trailerPoster.setVisibility(View.VISIBLE);
                    viewHolder.mYoutube.setVisibility(View.INVISIBLE);
                }
                super.onStateChange(youTubePlayer, state);
            }

            @Override
            public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
                super.onCurrentSecond(youTubePlayer, second);
            }

            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // The ready player becomes the one this row's volume button controls.
                youTubePlayer1 = youTubePlayer;
                viewHolder.youTubePlayer = youTubePlayer;
                PlayerUiController playerUiController = viewHolder.mYoutube.getPlayerUiController();
                YouTubePlayerTracker tracker = new YouTubePlayerTracker();
                youTubePlayer1.addListener(tracker);
                // Hides the player's play/pause, live-video and buffering UI, leaving the row's
                // own buttons as the controls.
                playerUiController.showPlayPauseButton(false);
                playerUiController.enableLiveVideoUi(false);
                playerUiController.showBufferingProgress(false);
                // An empty link loads nothing; otherwise the video starts at second 0 with volume
                // 0, matching isMuted's initial true.
                if (!finalLink.equalsIgnoreCase("")) {
                    if (youTubePlayer1 != null){
                        youTubePlayer1.loadVideo(finalLink,0);
                        youTubePlayer1.setVolume(0);
                    }

                }
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filteredEpisodes.clear();
            }
        });
    }

    @Override
    public void onViewRecycled(TrailerAdapter.ViewHolder viewHolder) {
        // Frees the row's embedded player when the row is recycled; the row holds no working
        // player afterwards.
        viewHolder.mYoutube.release();
    }

    @Override
    public int getItemCount() {
        return channelsListEp.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position doubles as view type, giving each row its own pool key.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row's embedded player view, the source of the player handed to onReady.
         */
        YouTubePlayerView mYoutube;
        private ImageView trailerPoster;
        private TextView watchNow;
        private TextView counter;
        private ImageView volume;
        private ImageView playNow;
        private ImageView swipeLeft;
        private ImageView swipeRight;
        /**
         * This row's own player and mute state, for its volume button.
         */
        YouTubePlayer youTubePlayer;
        boolean isMuted = true;

        public ViewHolder(View itemView) {
            super(itemView);
            mYoutube = itemView.findViewById(R.id.trailerView);
            trailerPoster = itemView.findViewById(R.id.trailerPoster);
            watchNow = itemView.findViewById(R.id.watchNow);
            counter = itemView.findViewById(R.id.counter);
            volume = itemView.findViewById(R.id.volume);
            playNow = itemView.findViewById(R.id.playNow);
            swipeLeft = itemView.findViewById(R.id.swipeLeft);
            swipeRight = itemView.findViewById(R.id.swipeRight);
        }
    }
}
