/*
 * Shows a row of user avatars, each with an online marker, and passes taps to the hosting context
 * as chat-item clicks. The constructor takes the click listener from the context and loads the
 * logged-in user, whose id goes into each Chat built on a tap. Binding loads the image with Glide
 * or shows the name's initial instead. Binding the last position sends a USER_REFRESHED broadcast.
 */
package com.galvotec.ztube.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galvotec.ztube.R;
import com.galvotec.ztube.interfaces.ChatItemClickListener;
import com.galvotec.ztube.models.Chat;
import com.galvotec.ztube.models.User;
import com.galvotec.ztube.utils.Helper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class OnlineAdapter extends RecyclerView.Adapter<OnlineAdapter.ViewHolder> {
    private int index = 0;
    List<User> users;
    private User userMe;
    Context context;
    private ChatItemClickListener itemClickListener;
    private List<Integer> userPlaceHolders = new ArrayList<>();

    public OnlineAdapter() {
    }

    /**
     * The context must implement ChatItemClickListener; otherwise a RuntimeException is thrown
     * before any field is set.
     */
    public OnlineAdapter(Context context, List<User> users) {
        if (context instanceof ChatItemClickListener) {
            itemClickListener = (ChatItemClickListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ChatItemClickListener");
        }
        this.context = context;
        this.users = users;
        userMe = new Helper(context).getLoggedInUser();
    }

    @Override
    public OnlineAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_online, viewGroup, false);
        userPlaceHolders.add(R.drawable.userplaceholderblue);
        userPlaceHolders.add(R.drawable.userplaceholdersecond);
        userPlaceHolders.add(R.drawable.userplaceholderthree);
        return new ViewHolder(view);
    }

    private int getPlaceHolder() {
        if (index < 2) {
            index++;
            return userPlaceHolders.get(index);
        } else {
            index = 0;
            return userPlaceHolders.get(index);
        }
    }

    @Override
    public void onBindViewHolder(OnlineAdapter.ViewHolder viewHolder, final int position) {
        final User user = users.get(position);
        // A null entry leaves the row unbound and without a click listener.
        if (user != null) {
            // With an image, Glide shows a dark placeholder until the image loads, and the
            // initials text is hidden.
            if (user.getImage() != null) {
                Glide.with(context).load(user.getImage())
                        .apply(new RequestOptions().placeholder(R.drawable.userplaceholderdark1)).into(viewHolder.profilePicture);
                viewHolder.initials.setVisibility(View.INVISIBLE);
            }
            // The initial is the first character of the name, upper-cased, so "bob" shows "B"; an
            // empty name makes charAt(0) throw.
            if (user.getName() != null) {
                viewHolder.username.setText(user.getName());
                String initials = "";
                initials = initials + user.getName().charAt(0);
                viewHolder.initials.setText(initials.toUpperCase());
            }
            // The marker drawable is picked from isOnline on every bind.
            if (user.isOnline()) {

                viewHolder.onlineMarker.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_verify));
            } else {
                viewHolder.onlineMarker.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_1));
            }
            viewHolder.profilePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time; the Chat pairs the tapped user
                    // with the logged-in user's id, and the avatar view is passed along with it.
                    if (position >= 0) {
                        itemClickListener.onChatItemClick(new Chat(user, userMe.getId()), position, viewHolder.profilePicture);
                    }else {
                        Toast.makeText(context, "will implement invite",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Sent whenever the last position is bound, which can happen more than once as the list is
        // scrolled or rebound; the HELLO extra holds only a fixed string.
        if (position == (users.size() - 1)) {
            Intent broadIntent = new Intent("USER_REFRESHED");
            broadIntent.putExtra("HELLO", "HELLO");
            context.sendBroadcast(broadIntent);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is only ever rebound to the same
        // position.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView profilePicture;
        private CircleImageView onlineMarker;
        private TextView initials;
        private TextView username;

        public ViewHolder(View itemView) {
            super(itemView);
            initials = itemView.findViewById(R.id.image_initials);
            profilePicture = itemView.findViewById(R.id.user_image);
            username = itemView.findViewById(R.id.username);
            onlineMarker = itemView.findViewById(R.id.onlineMarker);
        }
    }
}
