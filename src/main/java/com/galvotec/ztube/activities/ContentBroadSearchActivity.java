/*
 * Shows a two-column grid of channels with a search box that narrows the grid by channel name. Its
 * lists come from static fields set by the three-argument constructor; if the main list is missing
 * when the system creates the activity, it closes at once. Each change of the search text builds a
 * new adapter over the matching channels, while the series list is passed along unchanged.
 * Lifecycle hooks and a system-dialog receiver call into Helper.
 */
package com.galvotec.ztube.activities;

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
import com.galvotec.ztube.adapters.GanduChudiAdapter;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.vanniktech.emoji.EmojiEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentBroadSearchActivity extends AppCompatActivity {

    private ImageView imageView;
    private TextView textView;
    private EmojiEditText searchQuery;
    private ImageView searchContent;
    private RecyclerView recyclerView;
    /**
     * Static, so lists set by the constructor are still there for the instance the system creates
     * with the no-argument constructor; both go to every adapter this screen builds.
     */
    private static List<Channels> channelsListHead;
    private static List<Channels> channelsListSeries;
    private static String chatId;
    private static Object object;
    private static Context context;
    private Helper helper;
    private BroadcastReceiver receiver;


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
        // onCreate can finish before it registers the receiver, so the field may still be null
        // here.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    public ContentBroadSearchActivity(Context context, List<Channels> channelsListHead, List<Channels> channelsListSeries) {
        this.context = context;
        this.channelsListHead = channelsListHead;
        this.channelsListSeries = channelsListSeries;
    }

    public ContentBroadSearchActivity() {

    }

    /**
     * Sorts the list in place by the natural order of Channels, then takes up to ten items from
     * the end, highest first. With 12 items, items 11 down to 2 are kept; an empty list gives an
     * empty result.
     */
    private List<Channels> getTrendingList(List<Channels> channelsListHead) {
        List<Channels> trending = new ArrayList<>();
        Collections.sort(channelsListHead);
        int index = 0;
        for (int i = channelsListHead.size()-1;i >=0; i--) {
            if (++index < 11){
                trending.add(channelsListHead.get(i));
            }
        }

        return trending;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        String preference = new SharedPreferenceHelper(this).getStringPreference("theme");
        if ("light".equalsIgnoreCase(preference)) {
            setTheme(R.style.lightTheme);
        } else if ("dark".equalsIgnoreCase(preference)) {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        // Reuses the live TV layout, which supplies the grid, the search box and the no-video
        // message looked up below.
        setContentView(R.layout.activity_live_tv);
        helper = new Helper(this);
        // Restored without the constructor (after process death), there is no list to show.
        if (channelsListHead == null) {
            finish();
            return;
        }
        imageView = findViewById(R.id.backButton);
        textView = findViewById(R.id.noVideo);
        searchQuery = findViewById(R.id.searchQuery);
        searchContent = findViewById(R.id.searchContent);

        /* intent filter to catch system dialogs closing (home / recent apps key) */
        IntentFilter closeDialog = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
         /* registering the broadcasts */

        registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        }, closeDialog);



        searchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable charSequence) {
                // Matches case-insensitively anywhere in the channel name, so the query "News"
                // keeps a channel named "Evening News HD". Each edit replaces the adapter, so the
                // grid always reflects the whole current text.
                String s = charSequence.toString();
                List<Channels> getList = new ArrayList<>();
                if (!s.equalsIgnoreCase("")) {
                    for (Channels c: channelsListHead) {
                        if (c.getChannelName().toLowerCase().contains(s.toLowerCase())) {
                            getList.add(c);
                        }
                    }
                }


                // An empty query restores the full list. A non-empty query with no matches gets an
                // adapter over an empty list, and the no-video message is not shown for it.
                if (getList.size() == 0 && s.equalsIgnoreCase("")) {
                    GanduChudiAdapter ganduChudiAdapter = new GanduChudiAdapter(ContentBroadSearchActivity.this, channelsListSeries, channelsListHead, imageView);
                    recyclerView.setAdapter(ganduChudiAdapter);
                } else {
                    GanduChudiAdapter ganduChudiAdapter = new GanduChudiAdapter(ContentBroadSearchActivity.this, channelsListSeries, getList, imageView);
                    recyclerView.setAdapter(ganduChudiAdapter);

                }

            }

        });

        // The text listener reads recyclerView only on later edits, by which time this line has
        // run.
        recyclerView = findViewById(R.id.channels);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2) );
        // Only an empty list shows the message.
        if (channelsListHead != null && channelsListHead.size() == 0) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
            GanduChudiAdapter ganduChudiAdapter = new GanduChudiAdapter(this, channelsListSeries, channelsListHead, imageView);
            recyclerView.setAdapter(ganduChudiAdapter);
        }


    }
}
