/*
 * Shows a two-column grid of channels and filters it live as the user types in a search box. The
 * lists, ids and parent activity come from static fields that the parameterized constructor fills,
 * so it must run before the activity is launched; otherwise onCreate closes at once. Each text
 * change builds a fresh TvfAdapter over either the full head list or the matching subset, always
 * passing the same series list and ids. Helper records arrival on resume and departure when the
 * user leaves or system dialogs close.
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

public class TvfActivity extends AppCompatActivity {
    /**
     * Static, so values stored by the parameterized constructor are visible to the instance
     * Android later creates through the no-argument constructor.
     */
    private static Context context;
    private static Activity activity;
    private static List<Channels> channelsListSeries;
    private static List<Channels> channelsListHead;
    private static String chatId;
    private static List<String> userPlayerIds;
    private static Object object;
    private static Activity parent;
    private ImageView imageView;

    private RecyclerView recyclerView;
    private EmojiEditText searchQuery;
    private ImageView searchContent;
    private Helper helper;
    private BroadcastReceiver closeReceiver;
    public TvfActivity() {
    }

    /**
     * Only copies its arguments into the static fields; the object itself is never shown. onCreate
     * and every TvfAdapter read what it stored.
     */
    public TvfActivity(Context context, Activity activity, String chatId, List<Channels> channelsListHead, List<Channels> channelsListSeries, List<String> userPlayerIds, Object object, Activity parent) {
        this.context = context;
        this.activity = activity;
        this.chatId = chatId;
        this.channelsListHead = channelsListHead;
        this.channelsListSeries = channelsListSeries;
        this.userPlayerIds = userPlayerIds;
        this.object = object;
        this.parent = parent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.markWelcome();
    }


    @Override
    protected void onUserLeaveHint() {
        helper.markByeBye();
        super.onUserLeaveHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView so the layout inflates with
        // it; a missing or unknown preference keeps the manifest theme, and the constant-first
        // equalsIgnoreCase calls accept a null preference.
        SharedPreferenceHelper sharedPreferenceHelper=new SharedPreferenceHelper(this);
        String theme=sharedPreferenceHelper.getStringPreference("theme");
        if("light".equalsIgnoreCase(theme))
        {
            setTheme(R.style.Theme_ZTubeDialog);
        }else if("dark".equalsIgnoreCase(theme))
        {
            setTheme(R.style.Theme_ZTubeDialogDark);
        }
        super.onCreate(savedInstanceState);
        // With the head list unset, for example when the process was recreated and the static
        // fields were lost, there is nothing to show, so the activity closes before any view or
        // receiver is created.
        if (channelsListHead == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_tvf);


        imageView = findViewById(R.id.backButton);
helper=new Helper(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Closing system dialogs, as the home or recents keys do, is handled the same way as
        // onUserLeaveHint. This receiver is registered on every onCreate and unregistered in
        // onDestroy.
        registerReceiver(closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                  helper.markByeBye();
                }
            }
        }, intentFilter);


        searchQuery = findViewById(R.id.searchQuery);
        searchContent = findViewById(R.id.searchContent);


        // The watcher reads recyclerView, which is assigned further down in onCreate, before any
        // typing can happen.
        searchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Matching is a case-insensitive substring test on the channel name, so "news"
                // matches "World News"; an empty query skips the loop.
                String searchWord = editable.toString();
                List<Channels> list = new ArrayList<>();
                if (!searchWord.equalsIgnoreCase("")) {
                    for (Channels channels : channelsListHead) {
                        if (channels.getChannelName().toLowerCase().contains(searchWord.toLowerCase())) {
                            list.add(channels);
                        }
                    }
                }
                // The list is always empty for an empty query, so this branch amounts to "query is
                // empty" and restores the full list; a non-empty query with no matches passes the
                // empty list and clears the grid.
                if (list.size() == 0 && searchWord.equalsIgnoreCase("")) {
                    TvfAdapter tvfAdapter = new TvfAdapter(TvfActivity.this, channelsListSeries, channelsListHead, chatId, TvfActivity.this, imageView, userPlayerIds, object, parent);
                    recyclerView.setAdapter(tvfAdapter);
                } else {
                    TvfAdapter tvfAdapter = new TvfAdapter(TvfActivity.this, channelsListSeries, list, chatId, TvfActivity.this, imageView, userPlayerIds, object, parent);
                    recyclerView.setAdapter(tvfAdapter);
                }
            }
        });


        recyclerView = findViewById(R.id.channels);
        // Two columns per row; the first adapter shows the full head list until the user types.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        TvfAdapter tvfAdapter = new TvfAdapter(TvfActivity.this, channelsListSeries, channelsListHead, chatId, TvfActivity.this, imageView, userPlayerIds, object, parent);
        recyclerView.setAdapter(tvfAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because an early finish in onCreate returns before the receiver is registered.
        if (closeReceiver != null)
            unregisterReceiver(closeReceiver);
    }
}
