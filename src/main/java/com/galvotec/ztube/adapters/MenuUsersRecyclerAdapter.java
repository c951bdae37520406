/*
 * Binds each user of the current filtered list to an item_online row showing the name, the picture
 * or an initial, and an online marker. The filter builds a new list from the full one by
 * case-insensitive name match and swaps it in; an empty query swaps the full list back. A tap
 * builds the 1:1 Chat from the tapped user and the signed-in user read at construction, starts
 * ChatActivity and finishes the host activity.
 */
package com.galvotec.ztube.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ChatActivity;
import com.galvotec.ztube.models.Chat;
import com.galvotec.ztube.models.User;
import com.galvotec.ztube.utils.Helper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Users to start a chat with, filtered by name. A tap opens the 1:1 chat with that user and closes
 * the choosing screen. With no filter the adapter shows the list it was given, so changes the
 * caller makes to that list show after notifyDataSetChanged.
 */
public class MenuUsersRecyclerAdapter extends RecyclerView.Adapter<MenuUsersRecyclerAdapter.ViewHolder> implements Filterable {
    private Context context;
    private Activity activity;
    /**
     * usersFiltered starts as the same list object as users and is set back to it on an empty
     * query. For any other query it is a separate list.
     */
    private ArrayList<User> users, usersFiltered;
    private User userMe;

    public MenuUsersRecyclerAdapter(Context context, ArrayList<User> users, Activity activity) {
        this.context = context;
        this.users = users;
        this.usersFiltered = users;
        this.activity = activity;
        // Read once, so the signed-in user's id used for new chats stays as it was when the
        // adapter was made.
        userMe = new Helper(context).getLoggedInUser();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_online, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final User user = usersFiltered.get(position);
        viewHolder.username.setText(user.getName());
        if (user.getName() != null && !user.getName().isEmpty()) {
            // Shows the first character upper-cased, so "dan" shows "D". Only a non-empty name
            // sets the initial.
            viewHolder.initials.setText(user.getName().substring(0, 1).toUpperCase());
        }
        if (user.getImage() != null) {
            Glide.with(context).load(user.getImage())
                    .apply(new RequestOptions().placeholder(R.drawable.userplaceholderdark1)).into(viewHolder.profilePicture);
            // With a picture, the initial is hidden but keeps its space (INVISIBLE, not GONE).
            // Without a picture, the initial is shown.
            viewHolder.initials.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.initials.setVisibility(View.VISIBLE);
        }
        viewHolder.onlineMarker.setBackground(ContextCompat.getDrawable(context, user.isOnline() ? R.drawable.rounded_verify : R.drawable.gradient_1));
        viewHolder.itemView.setOnClickListener(v -> {
            // Chat(user, myId) joins the two ids in sorted order, so either side opening the chat
            // reaches the same chats/ node. finish then closes the choosing screen.
            activity.startActivity(ChatActivity.newIntent(activity, new ArrayList<>(), new Chat(user, userMe.getId())));
            activity.finish();
        });
    }

    @Override
    public int getItemCount() {
        return usersFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this on a worker thread and publishResults on the main thread, and
                // only publishResults touches usersFiltered. Lower-casing both sides makes the
                // match case-insensitive, so "an" keeps "Dan" and "Anna".
                String query = constraint.toString().toLowerCase();
                ArrayList<User> result;
                if (query.isEmpty()) {
                    result = users;
                } else {
                    result = new ArrayList<>();
                    for (User user : users) {
                        // Users with no name never match a non-empty query, though they are listed
                        // when the query is empty.
                        if (user.getName() != null && user.getName().toLowerCase().contains(query)) {
                            result.add(user);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                usersFiltered = (ArrayList<User>) results.values;
                notifyDataSetChanged();
            }
        };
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
