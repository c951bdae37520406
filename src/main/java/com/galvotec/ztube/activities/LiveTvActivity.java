/*
 * Shows a two-column grid of channels and a search box that filters them by name, taking its data
 * from static fields. The list-taking constructor only fills those statics, which every instance
 * shares. An activity started by the system is built with the no-argument constructor, so onCreate
 * works from whatever the statics last held. Each edit to the search box builds a new
 * ChannelAdapter and swaps it into the grid. The lifecycle hooks and a dialog-close receiver
 * report arrival and departure to helper.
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
import com.galvotec.ztube.adapters.ChannelAdapter;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.vanniktech.emoji.EmojiEditText;

import java.util.ArrayList;
import java.util.List;

public class LiveTvActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ImageView imageView;
    /**
     * Static, so values stored by the list-taking constructor reach the instance the framework
     * creates, and they stay until a later constructor call overwrites them.
     */
    private static Context context;
    private static String chatId;
    private static Activity activity;
    private static Object object;
    private static Activity parent;
    private Helper helper;
    private BroadcastReceiver receiver;

    /**
     * channelsListHead is the full, unfiltered source for the first grid and for every search, and
     * it is never changed here.
     */
    private static List<Channels> channelsListHead;
    private static List<String> userPlayerIds;
    private static List<Channels> channelsListSeries;
    private EmojiEditText searchQuery;
    private ImageView searchContent;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground and pairs with markByeBye in onUserLeaveHint and
        // in the dialog-close receiver.
        helper.markWelcome();
    }

    @Override
    protected void onUserLeaveHint() {
        // The platform calls this when the user chooses to leave, for example with Home, before
        // the activity goes to the background.
        helper.markByeBye();
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver in onCreate; without it, the receiver registered against
        // this activity would outlive it.
        unregisterReceiver(receiver);
    }

    /**
     * Each assignment through this lands on a static field, so the values outlive this object and
     * replace those of any earlier call; channelsListSeries is reset to a new empty list every
     * time.
     */
    public LiveTvActivity(Context context, Activity activity, String chatId, List<Channels> channelsListHead, List<String> userPlayerIds, Object obj, Activity parent) {
        this.context = context;
        this.activity = activity;
        this.chatId = chatId;
        this.channelsListHead = channelsListHead;
        this.channelsListSeries = new ArrayList<>();
        this.userPlayerIds = userPlayerIds;
        this.object = obj;
        this.parent = parent;
    }

    public LiveTvActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        String theme = sharedPreferenceHelper.getStringPreference("theme");
        // The theme has to be set before super.onCreate and setContentView inflate views; a
        // missing preference (null) or any value other than light or dark keeps the manifest
        // theme.
        if ("light".equalsIgnoreCase(theme))
            this.setTheme(R.style.Theme_ZTubeDialog);
        else if ("dark".equalsIgnoreCase(theme))
            this.setTheme(R.style.Theme_ZTubeDialogDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv);

        helper = new Helper(this);
        imageView = findViewById(R.id.backButton);
        searchQuery = findViewById(R.id.searchQuery);
        searchContent = findViewById(R.id.searchContent);

        // This system broadcast arrives when system dialogs are dismissed, as on a Home or
        // recent-apps press, so leaving that way also reaches markByeBye.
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
        registerReceiver(receiver, filter);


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
                // An empty query skips the scan; otherwise every channel whose name contains the
                // query, ignoring case, is kept in its original order, so "news" matches "BBC
                // News" but not "Sports".
                if (!query.equalsIgnoreCase("")) {
                    for (Channels channels : channelsListHead) {
                        if (channels.getChannelName().toLowerCase().contains(query.toLowerCase())) {
                            searchQueryChannelList.add(channels);
                        }
                    }
                }
                // Only an empty query brings back the full list; a non-empty query with no matches
                // goes to the else branch and shows an empty grid.
                if (searchQueryChannelList.size() == 0 && query.equalsIgnoreCase("")) {
                    ChannelAdapter adapter = new ChannelAdapter(LiveTvActivity.this,
                            channelsListHead, chatId, LiveTvActivity.this, userPlayerIds, object, parent);
                    recyclerView.setAdapter(adapter);
                } else {
                    ChannelAdapter adapter = new ChannelAdapter(LiveTvActivity.this,
                            searchQueryChannelList, chatId, LiveTvActivity.this, userPlayerIds, object, parent);
                    recyclerView.setAdapter(adapter);
                }
            }
        });

        // The grid starts with the full list, and the watcher above only runs on later edits, when
        // recyclerView is already set.
        recyclerView = findViewById(R.id.channels);
        int mNoOfColumns = 2;
        recyclerView.setLayoutManager(new GridLayoutManager(this, mNoOfColumns));
        ChannelAdapter adapter = new ChannelAdapter(this, channelsListHead, chatId, this, userPlayerIds, object, parent);
        recyclerView.setAdapter(adapter);

    }
}
