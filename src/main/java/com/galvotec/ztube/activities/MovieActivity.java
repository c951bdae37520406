/*
 * Lists movie entries in a two-column grid through a TvfAdapter, with a search box that filters
 * one of two static lists by name. The eight-argument constructor overwrites the shared static
 * fields, and the instance the system launches through the empty constructor reads them in
 * onCreate. Only channelsListHead is filtered. channelsListSeries and the back-button image go
 * unchanged to every adapter that is built. Foreground and leave events, including the
 * system-dialog close broadcast, are reported to helper.
 */
package com.galvotec.ztube.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.adapters.TvfAdapter;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.vanniktech.emoji.EmojiEditText;

import java.util.ArrayList;
import java.util.List;

public class MovieActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ImageView imageView;
    private static Context context;
    private static String chatId;
    private static Activity activity;
    private Helper helper;
    private BroadcastReceiver receiver;

    /**
     * Shared by every instance and kept until the next constructor call; the same list objects are
     * handed to each adapter rather than copied here.
     */
    private static List<Channels> channelsListHead;
    private static List<String> userPlayerIds;
    private static List<Channels> channelsListSeries;
    private EmojiEditText searchQuery;
    private ImageView searchContent;
    private static Activity parent;
    private static Object object;

    @Override
    protected void onResume() {
        super.onResume();
        helper.markWelcome();
    }

    @Override
    protected void onUserLeaveHint() {
        // Also fires on a Home press; the receiver in onCreate catches the same departure through
        // the dialog-close broadcast.
        helper.markByeBye();
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver from onCreate; this is its only unregister, so it stays active
        // while the activity sits in the background.
        unregisterReceiver(receiver);
    }

    /**
     * Writes through this into static fields, so the values belong to the class; unlike the search
     * results, both lists are stored exactly as passed.
     */
    public MovieActivity(Context context, Activity activity, String chatId, List<Channels> channelsListHead, List<Channels> channelsListSeries, List<String> userPlayerIds, Object object, Activity parent) {
        this.context = context;
        this.activity = activity;
        this.chatId = chatId;
        this.channelsListHead = channelsListHead;
        this.channelsListSeries = channelsListSeries;
        this.userPlayerIds = userPlayerIds;
        this.object = object;
        this.parent = parent;
    }

    public MovieActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        String theme = sharedPreferenceHelper.getStringPreference("theme");
        // The theme must be chosen before super.onCreate and setContentView; a null preference or
        // any other value leaves the manifest theme in place.
        if ("light".equalsIgnoreCase(theme))
            this.setTheme(R.style.Theme_ZTubeDialog);
        else if ("dark".equalsIgnoreCase(theme))
            this.setTheme(R.style.Theme_ZTubeDialogDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);

        helper = new Helper(this);
        // Looked up early because every TvfAdapter built below and in the watcher takes this image
        // view.
        imageView = findViewById(R.id.backButton);

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        };
        // Registered here and released only in onDestroy.
        registerReceiver(receiver, filter);
        searchQuery = findViewById(R.id.searchQuery);
        searchContent = findViewById(R.id.searchContent);


        searchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();
                List<Channels> searchQueryChannelList = new ArrayList<>();
                // Matching is a lowercase substring test anywhere in the name, so "bat" keeps both
                // "Batman" and "Combat"; an empty query skips the loop.
                if (!query.equalsIgnoreCase("")) {
                    for (Channels channels : channelsListHead) {
                        if (channels.getChannelName().toLowerCase().contains(query.toLowerCase())) {
                            searchQueryChannelList.add(channels);
                        }
                    }
                }
                // An empty query rebuilds the unfiltered adapter; a query with no hits takes the
                // else branch and yields an empty grid, not the full one.
                if (searchQueryChannelList.size() == 0 && query.equalsIgnoreCase("")) {
                    TvfAdapter adapter = new TvfAdapter(MovieActivity.this, MovieActivity.channelsListSeries, MovieActivity.channelsListHead, chatId, MovieActivity.this, imageView, userPlayerIds, object, parent);
                    recyclerView.setAdapter(adapter);
                } else {
                    // The series list passes through unfiltered, so only the head entries narrow
                    // as the user types.
                    TvfAdapter adapter = new TvfAdapter(MovieActivity.this, MovieActivity.channelsListSeries,
                            searchQueryChannelList, chatId, MovieActivity.this, imageView, userPlayerIds, object, parent);
                    recyclerView.setAdapter(adapter);
                }
            }
        });

        recyclerView = findViewById(R.id.channels);
        int mNoOfColumns = 2;
        recyclerView.setLayoutManager(new GridLayoutManager(this, mNoOfColumns));
        // The initial grid uses both static lists as they stand; later searches replace this
        // adapter on each edit.
        TvfAdapter adapter = new TvfAdapter(this, MovieActivity.channelsListSeries, MovieActivity.channelsListHead, chatId, this, imageView, userPlayerIds, object, parent);
        recyclerView.setAdapter(adapter);


    }
}
