/*
 * Lists channels as cards with a thumbnail, title and description, and opens
 * ContentPlayerActivity3 when a card is tapped.
 */
package com.galvotec.ztube.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ContentPlayerActivity3;
import com.galvotec.ztube.models.Channels;

import java.util.List;

public class TutorialAdapter extends RecyclerView.Adapter<TutorialAdapter.ViewHolder>{
    private Context mContext;
    private List<Channels> channels;

    /**
     * Keeps the caller's list itself, so changes to it show once the adapter is notified.
     */
    public TutorialAdapter(List<Channels> channels, Context mContext) {
        this.channels = channels;
        this.mContext = mContext;
    }

    @Override
    public TutorialAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every position has its own view type, so holders are created per position rather than
        // shared.
        final View view = LayoutInflater.from(this.mContext).inflate(R.layout.channel_item2, viewGroup, false);
        return new TutorialAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TutorialAdapter.ViewHolder viewHolder, final int position) {
        final Channels finalChannel = channels.get(position);
        // Each field is set only when it is non-null; a null name, description or image leaves
        // that view as the layout or an earlier bind of this position left it.
        if (finalChannel.getChannelName() != null)
            viewHolder.channelTitle.setText(finalChannel.getChannelName());

        if (finalChannel.getDecription() != null)
            viewHolder.channelDescription.setText(finalChannel.getDecription());

        if (finalChannel.getImageUrl() != null)
            Glide.with(mContext).load(finalChannel.getImageUrl()).into(viewHolder.thumbnail);
        // Starts ContentPlayerActivity3 with an intent that carries no extras.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new ContentPlayerActivity3(finalChannel);
                Intent intent = new Intent(mContext, ContentPlayerActivity3.class);
                mContext.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position doubles as view type, so no two positions share a recycled holder.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView channelTitle;
        private TextView channelDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.channelItem);
            channelTitle = itemView.findViewById(R.id.channelTitle);
            channelDescription = itemView.findViewById(R.id.channelDescription);
        }
    }
}
