package com.galvotec.ztube.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ContentPlayerActivity;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.HeavySmokerListDialog;

import java.util.HashMap;
import java.util.List;

/**
 * Lists extra links; tapping play either publishes the link to the shared database node for chatId
 * or opens it locally, then closes the dialog and the host activity.
 */
public class UrlAdapter extends RecyclerView.Adapter<UrlAdapter.ViewHolder> {


    /**
     * Static fields are shared by all instances, so constructing a new adapter changes mContext
     * and chatId for any older one.
     */
    static Context mContext;
    Activity activity;
    List<String> links;
    static  String chatId;
    WebView ytView;
    AlertDialog alertDialog;
    Context context;


    // Provide a suitable constructor (depends on the kind of dataset)
    public UrlAdapter(Context context, List<String> links, String chatId, Activity activity, WebView ytView, AlertDialog alertDialog) {
        mContext = context;
        this.context = context;
        this.activity = activity;
        this.links = links;
        this.chatId = chatId;
        this.ytView = ytView;
        this.alertDialog = alertDialog;

    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView playNow;
        private TextView link;

        public ViewHolder(View v) {
            super(v);
            link = v.findViewById(R.id.linkHolder);
            playNow = v.findViewById(R.id.playButton);


        }
    }








    // Create new views (invoked by the layout manager)
    @Override
    public UrlAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        // create a new view

        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.extra_link_items, parent, false);
        return new UrlAdapter.ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final UrlAdapter.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        Log.e("linkother", "onBindViewHolder: "+links.get(position));

        // The list entry itself is the link, shown after the "Link " prefix.
        holder.link.setText("Link "+links.get(position));
        holder.playNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Throws if chatId is null. Any chatId except "gandu" (ignoring case) takes the
                // shared-playback path.
                if(!chatId.equalsIgnoreCase("gandu")) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("chatId", chatId);
                hashMap.put("link", links.get(position));
                // Written as one map under youtubenew/<chatId>/value, replacing the previous
                // value; time makes each write differ even for the same link.
                hashMap.put("reload", "true");
                hashMap.put("time", System.currentTimeMillis());
                FirebaseDatabase.getInstance().getReference().child("youtubenew").child(chatId).child("value").setValue(hashMap);
                Intent songSearched = new Intent();
                songSearched.setAction("SONG_SEARCHED");
                // Broadcast with no extras; listeners get only the SONG_SEARCHED action.
                activity.sendBroadcast(songSearched);
                // Dereferenced without a null check here, unlike the check below.
                ytView.loadUrl("http://www.youtube.com");
                ytView.onPause();
            }else{

                    Channels channel = new Channels();
                    channel.setChannelName("TvfPlay_Content");
                    channel.setChannelUrl(links.get(position));
                    channel.setImageUrl("");
                    // The channel is passed only to this constructor; the intent carries no
                    // extras.
                    new ContentPlayerActivity(channel);

                    Intent i = new Intent(context, ContentPlayerActivity.class);
                    context.startActivity(i);


                }
                if (ytView != null) {
                    ytView.loadUrl("http://www.youtube.com");
                    ytView.onPause();
                }
                // Clears the dialog's static list and adapter so the next open starts empty.
                HeavySmokerListDialog.urlList.clear();
                HeavySmokerListDialog.urlAdapter = null;
                alertDialog.dismiss();
                // Ends the host activity after every play tap, whichever path ran.
                activity.finish();


            }
        });

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return links.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }



}
