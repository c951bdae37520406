/*
 * Shows a two-column grid of channels with a name filter that runs as the user types, in a
 * dialog-styled screen. All data comes through static fields that the eight-argument constructor
 * fills before the system starts the activity with the no-argument one. onCreate closes at once if
 * the head list is absent. Each text change builds a fresh TvfAdapter over the full or the
 * filtered head list. The series list, chatId, player ids, object and parent are passed unchanged
 * each time. Presence is marked through Helper on resume, on leave hint and on system-dialog
 * close.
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

public class HoichoiActivity extends AppCompatActivity {

    /**
     * Static fields are shared by all instances, outlive any one of them, and are replaced on each
     * constructor call.
     */
    private static Activity activity;
    private static String chatId;
    private static Context context;
    private static List<Channels> channelsListHead;
    private static List<Channels> channelsListSeries;
    private static List<String> userPlayerIds;
    private static Activity parent;

    private ImageView imageView, searchContent;
    private EmojiEditText searchQuery;
    private RecyclerView recyclerView;

    private static Object object;
    private Helper helper;
    private BroadcastReceiver receiver;

    /**
     * Only fills the static fields; the lists must be set this way before the activity starts, or
     * onCreate closes the screen.
     */
    public HoichoiActivity(Context context, Activity activity, String chatId,
                           List<Channels> channelsListHead,
                           List<Channels> channelsListSeries,
                           List<String> userPlayerIds, Object object, Activity parent) {
        this.context = context;
        this.activity = activity;
        this.chatId = chatId;
        this.channelsListHead = channelsListHead;
        this.channelsListSeries = channelsListSeries;
        this.userPlayerIds = userPlayerIds;
        this.object = object;
        this.parent = parent;
    }

    /**
     * Used by the system at launch; it relies on the static fields already being set.
     */
    public HoichoiActivity() {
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
    protected void onDestroy() {
        super.onDestroy();
        // receiver is null when onCreate finished early, before registering it.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Dialog themes are chosen before super.onCreate; a null or unknown preference keeps the
        // manifest theme.
        String theme = new SharedPreferenceHelper(HoichoiActivity.this).getStringPreference("theme");
        if ("light".equalsIgnoreCase(theme))
            setTheme(R.style.Theme_ZTubeDialog);
        else if ("dark".equalsIgnoreCase(theme))
            setTheme(R.style.Theme_ZTubeDialogDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hoichoi);
        helper = new Helper(this);
        // Restored without the constructor (after process death), there are no lists to show.
        if (channelsListHead == null) {
            finish();
            return;
        }
        imageView = findViewById(R.id.backButton);
        searchQuery = findViewById(R.id.searchQuery);
        searchContent = findViewById(R.id.searchContent);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Unregistered at onDestroy.
        registerReceiver(receiver = new BroadcastReceiver() {
                             @Override
                             public void onReceive(Context context, Intent intent) {
                                 String action = intent.getAction();
                                 if (action.equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                                     helper.markByeBye();
                                 }
                             }
                         },
                intentFilter
        );
        searchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Case-insensitive substring match, e.g. "cab" matches "Cabin". An empty query
                // shows the full list, and a non-empty query with no matches reaches the else
                // branch with an empty list, leaving the grid empty.
                String query = editable.toString();
                List<Channels> ch = new ArrayList<>();
                if (!query.equalsIgnoreCase(""))
                    for (Channels c : channelsListHead) {
                        if (c.getChannelName().toLowerCase().contains(query.toLowerCase())) {
                            ch.add(c);
                        }
                    }
                if (ch.size() == 0 && query.equalsIgnoreCase("")) {
                    TvfAdapter adapter = new TvfAdapter(HoichoiActivity.this, channelsListSeries,
                            channelsListHead, chatId, HoichoiActivity.this,
                            imageView, userPlayerIds, object, parent);

                    recyclerView.setAdapter(adapter);
                } else {
                    TvfAdapter adapter = new TvfAdapter(HoichoiActivity.this, channelsListSeries,
                            ch, chatId, HoichoiActivity.this,
                            imageView, userPlayerIds, object, parent);

                    recyclerView.setAdapter(adapter);
                }
            }
        });
        // recyclerView is assigned after the listener is added. This is fine because the listener
        // runs only on later edits, when the field is already set.
        recyclerView = findViewById(R.id.channels);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(HoichoiActivity.this,
                2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The starting adapter matches the empty-query case: the full head list.
        TvfAdapter adapter1 = new TvfAdapter(HoichoiActivity.this, channelsListSeries,
                channelsListHead, chatId, HoichoiActivity.this,
                imageView, userPlayerIds, object, parent);

        recyclerView.setAdapter(adapter1);
    }

}
