/*
 * Shows a two-column grid of channels and filters it live as the user types in the search box. The
 * head list, series list, chat id and parent activity come from the argument constructor, which
 * only fills static fields. Android builds the running instance with the no-argument constructor,
 * so onCreate works only if that constructor already ran in the same process. Each text change
 * builds a new GanduChudiAdapter1 over either the full head list or the matches, and the series
 * list is passed through unchanged. The resume and leave-hint callbacks and a broadcast receiver
 * call the helper's markWelcome and markByeBye.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.adapters.GanduChudiAdapter1;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.vanniktech.emoji.EmojiEditText;

import java.util.ArrayList;
import java.util.List;

public class ContentBroadSearchActivityPlayer extends AppCompatActivity
{
    /**
     * Static so the values set by the argument constructor reach the instance Android creates;
     * every instance of this screen shares them until they are replaced or the process ends.
     */
    private static List<Channels> channelsListHead;
    private static List<Channels> channelsListSeries;
    private ImageView searchContent;
    private EmojiEditText searchQuery;
    private ImageView imageView ;
    private static Activity activity;
    private static Context context;
    private TextView textView;
    private static String chatId;
    private static Object object;
    private RecyclerView recyclerView;
    private Helper helper;
    private BroadcastReceiver receiver;

    /**
     * Writes only to the static fields, so a later call replaces the lists that any open instance
     * reads on its next text change.
     */
    public ContentBroadSearchActivityPlayer(Context context, List<Channels> channelsListHead, List<Channels> channelsListSeries, String chatId, Activity activity)
    {
        this.context = context;
        this.channelsListHead = channelsListHead;
        this.chatId = chatId;
        this.activity = activity;
        this.channelsListHead = channelsListHead;
        this.channelsListSeries = channelsListSeries;
    }

    /**
     * Android uses this constructor when it starts the activity; it sets nothing, so the statics
     * must already hold data.
     */
    public ContentBroadSearchActivityPlayer()
    {

    }

    @Override
    protected void onResume()
    {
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
        // receiver stays null when onCreate returns early before registering it, and unregistering
        // a receiver that was never registered would throw.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The style is set before super.onCreate and setContentView so the inflated views use it;
        // any other value, including a missing one, keeps the theme the manifest gives.
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        String theme = sharedPreferenceHelper.getStringPreference("theme");
        if("light".equalsIgnoreCase(theme))
        {
            setTheme(R.style.lightTheme);
        }
        else if("dark".equalsIgnoreCase(theme))
        {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_broad_search_player);
        helper = new Helper(this);
        // Restored without the constructor (after process death), there is no list to show.
        if (channelsListHead == null) {
            finish();
            return;
        }
        imageView = findViewById(R.id.backButton);
        textView = findViewById(R.id.noVideo);
        searchQuery = findViewById(R.id.searchQuery);
        searchContent= findViewById(R.id.searchContent);

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs are dismissed, for example
        // when the home key is pressed, so it is handled the same way as leaving the screen.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                {
                    helper.markByeBye();
                }
            }
        };

        this.registerReceiver(receiver, filter);

        searchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // An empty query skips the scan; otherwise each channel whose name contains the
                // query, ignoring case, is kept in list order, so "new" keeps "News 24" and
                // "NewsNow" but not "Sports".
                String string = editable.toString();

                List<Channels> channels = new ArrayList<>();

                if(!string.equalsIgnoreCase("")) {
                    for (Channels mChannels : channelsListHead) {

                        if (mChannels.getChannelName().toLowerCase().contains(string.toLowerCase())) {

                            channels.add(mChannels);
                        }
                    }

                }

                // Only an empty query brings back the full head list; a query with no match builds
                // the adapter on an empty list, so the grid goes blank while the noVideo text
                // keeps its visibility.
                if(channels.size() ==0 && string.equalsIgnoreCase(""))
                {
                    GanduChudiAdapter1 ganduChudiAdapter1 = new GanduChudiAdapter1(ContentBroadSearchActivityPlayer.this, chatId, channelsListSeries, channelsListHead, imageView, ContentBroadSearchActivityPlayer.this, activity);
                    recyclerView.setAdapter(ganduChudiAdapter1);
                }
                else
                {
                    GanduChudiAdapter1 ganduChudiAdapter1 = new GanduChudiAdapter1(ContentBroadSearchActivityPlayer.this, chatId, channelsListSeries, channels, imageView, ContentBroadSearchActivityPlayer.this, activity);
                    recyclerView.setAdapter(ganduChudiAdapter1);
                }


            }
        });


        // recyclerView is assigned after the watcher is attached; the watcher runs only on later
        // edits, and by then this field is set.
        recyclerView = findViewById(R.id.channels);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // An empty head list shows the noVideo text and sets no adapter; otherwise the full list
        // is shown.
        if(channelsListHead != null && channelsListHead.size()==0)
        {
            textView.setVisibility(View.VISIBLE);
        }
       else
        {


            textView.setVisibility(View.GONE);

            GanduChudiAdapter1 ganduChudiAdapter1 = new GanduChudiAdapter1(this, chatId, channelsListSeries, channelsListHead, imageView, this, activity);
            recyclerView.setAdapter(ganduChudiAdapter1);

        }

    }
}
