/*
 * Lists extra links as numbered rows. Tapping a row's play button writes that link to the Firebase
 * Realtime Database under the chat id, then closes the host activity.
 */
package com.galvotec.ztube.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.galvotec.ztube.R;

import java.util.HashMap;
import java.util.List;

public class LinkAdapter extends RecyclerView.Adapter<LinkAdapter.ViewHolder> {

    List<String> links;
    Context context;
    /**
     * Static, so the context and chat id from the most recently built adapter are used by every
     * instance.
     */
    static Context mContext;
    static String chatId;
    Activity activity;


    public LinkAdapter(Context mContext, List<String> links, String chatId, Activity activity) {
        this.mContext = mContext;
        this.activity=activity;
        this.links=links;
        this.chatId=chatId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.extra_link_items,viewGroup,false);
        return new LinkAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Log.e("linkother", "onBindViewHolder: "+links.get(i));
        // Rows are labelled by zero-based position, such as "Link 0" for the first; the link
        // itself is only logged.
        viewHolder.link.setText("Link "+i);
        viewHolder.playNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The write replaces the whole node at youtubenew/<chatId>/value with a map of the
                // link, a reload flag stored as the string "true", and the click time in epoch
                // milliseconds.
                HashMap<String,Object> link=new HashMap<>();
                link.put("chatId",chatId);
                link.put("link",links.get(i));
                link.put("reload","true");
                link.put("time",System.currentTimeMillis());
                FirebaseDatabase.getInstance().getReference().child("youtubenew").child(chatId).child("value").setValue(link);
                // The activity finishes right after setValue is issued, without waiting for the
                // write to complete.
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    public int getItemViewType(int i){
        // Returning the position gives every row its own view type.
        return i;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView link;
        private ImageView playNow;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            link=itemView.findViewById(R.id.linkHolder);
            playNow=itemView.findViewById(R.id.playButton);
        }
    }
}
