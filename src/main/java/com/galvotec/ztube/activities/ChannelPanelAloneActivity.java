/*
 * Shows one content category in two horizontal rows, both fed the same episode and channel lists,
 * under titles built from a category title. The lists and the title reach it through static fields
 * written by the four-argument constructor. A caller builds an instance that way before the system
 * starts the activity with the no-argument constructor, which then reads the same fields. Tapping
 * a title or a search icon picks another activity by keywords in the trending title, starts it and
 * closes this one. Lifecycle hooks and a system-dialog receiver call into Helper.
 */
package com.galvotec.ztube.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.adapters.GanduChudiAdapter;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.MyLayoutManager;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelPanelAloneActivity extends AppCompatActivity {

    private TextView trendingTitle;
    private TextView allTitle;
    private RecyclerView recyclerViewTrending;
    private RecyclerView recyclerViewAll;
    /**
     * Static, so values set through the four-argument constructor are still there when the system
     * creates the activity with the no-argument constructor.
     */
    private static List<Channels> channelsListEp;
    private static List<Channels> channelsList;

    private static String imageUser;
    private static Object userid;
    private static Object initial;
    private static Object object;
    private static String chatId;
    private static String title;
    private static List<String> userPlayerIds;
    private static Context mContext;
    private static Activity activity;
    private Helper helper;
    private ImageView imageView;
    private ImageView imageView2;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver closeDialogReceiver;

    /**
     * Used by the system when it launches the activity; all data then comes from the static
     * fields.
     */
    public ChannelPanelAloneActivity() {

    }

    /**
     * Writes to the static fields only. An instance built with new is never started itself; it
     * just primes the data for the next instance the system launches.
     */
    public ChannelPanelAloneActivity(Context mContext, List<Channels> channelsListEp, List<Channels> channelsList, String title) {
        this.mContext = mContext;
        this.channelsListEp = channelsListEp;
        this.channelsList = channelsList;
        this.title = title;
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
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(closeDialogReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the inflated views use it;
        // any other preference value, including none, keeps the theme declared for the activity.
        String preference = new SharedPreferenceHelper(this).getStringPreference("theme");
        if ("light".equalsIgnoreCase(preference)) {
            setTheme(R.style.lightTheme);
        } else if ("dark".equalsIgnoreCase(preference)) {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_panel);
        helper = new Helper(this);
        imageView = findViewById(R.id.backButton);
        imageView2 = findViewById(R.id.backButton2);
        recyclerViewTrending = findViewById(R.id.trendingContent);
        recyclerViewAll = findViewById(R.id.allContent);

        /* intent filter to catch system dialogs closing (home / recent apps key) */
        IntentFilter closeDialog = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
         /* registering the broadcasts */

        registerReceiver(closeDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        }, closeDialog);




        // Both rows scroll sideways and get the same two lists; they differ only in the ImageView
        // handed to each adapter.
        recyclerViewTrending.setLayoutManager(new MyLayoutManager(this, RecyclerView.HORIZONTAL, false) );

        GanduChudiAdapter ganduChudiAdapter = new GanduChudiAdapter(this, channelsListEp, channelsList, imageView);
        recyclerViewTrending.setAdapter(ganduChudiAdapter);

        recyclerViewAll.setLayoutManager(new MyLayoutManager(this, RecyclerView.HORIZONTAL, false) );

        GanduChudiAdapter ganduChudiAdapter2 = new GanduChudiAdapter(this, channelsListEp, channelsList, imageView2);
        recyclerViewAll.setAdapter(ganduChudiAdapter2);

        trendingTitle = findViewById(R.id.trendingTitle);
        // The visible text is also routing input: trendingSearchWorker and allSearchWorker read it
        // back to choose the next screen.
        trendingTitle.setText("Trending in "+ title);
        trendingTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trendingSearchWorker();
            }
        });

        allTitle = findViewById(R.id.allTitle);
        allTitle.setText("All "+ title);
        allTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allSearchWorker();
            }
        });


        ImageView trendSearch = findViewById(R.id.trendSearch);
        trendSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trendingSearchWorker();
            }
        });

        ImageView allSearch = findViewById(R.id.allSearch);
        allSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allSearchWorker();
            }
        });

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only closes this screen; nothing else is launched.
                finish();
            }
        });


    }

    /**
     * Routes by the first keyword found in the lower-cased trending title, tested in the order
     * live, movie, tvf, hoichoi. For title "Movies" the text "trending in movies" fails the live
     * test and opens MovieActivity. Each branch constructs the target class with the shared data,
     * starts it with an Intent that carries only chatId, then finishes this activity. A title with
     * none of the keywords does nothing.
     */
    private void trendingSearchWorker() {
        if (trendingTitle.getText().toString().toLowerCase().contains("live")) {
            new LiveTvActivity(this, this, chatId, channelsList, userPlayerIds, object, activity);
            Intent newIntentGo = new Intent(this, LiveTvActivity.class);
            newIntentGo.putExtra("chatId", chatId);
            startActivity(newIntentGo);
            finish();
        } else if (trendingTitle.getText().toString().toLowerCase().contains("movie")) {
            new MovieActivity(this, this, chatId, channelsList, channelsListEp, userPlayerIds, object, activity);
            Intent newIntentGo = new Intent(this, MovieActivity.class);
            newIntentGo.putExtra("chatId", chatId);
            startActivity(newIntentGo);
            finish();
        } else if (trendingTitle.getText().toString().toLowerCase().contains("tvf")) {
            new TvfActivity(this, this, chatId, channelsList, channelsListEp, userPlayerIds, object, activity);
            Intent newIntentGo = new Intent(this, TvfActivity.class);
            newIntentGo.putExtra("chatId", chatId);
            startActivity(newIntentGo);
            finish();
        } else if (trendingTitle.getText().toString().toLowerCase().contains("hoichoi")) {
            new HoichoiActivity(this, this, chatId, channelsList, channelsListEp, userPlayerIds, object, activity);
            Intent newIntentGo = new Intent(this, HoichoiActivity.class);
            newIntentGo.putExtra("chatId", chatId);
            startActivity(newIntentGo);
            finish();
        }
    }

    /**
     * Same routing as trendingSearchWorker, and it also reads the trending title, not allTitle,
     * but the first test is "tv" without "tvf" instead of "live". For title "TVF Originals" the
     * first test fails because "tvf" is present, there is no "movie", and the tvf branch opens
     * TvfActivity.
     */
    private void allSearchWorker() {
        if (trendingTitle.getText().toString().toLowerCase().contains("tv")
                && !trendingTitle.getText().toString().toLowerCase().contains("tvf")) {
            new LiveTvActivity(this, this, chatId, channelsList, userPlayerIds, object, activity);
            Intent newIntentGo = new Intent(this, LiveTvActivity.class);
            newIntentGo.putExtra("chatId", chatId);
            startActivity(newIntentGo);
            finish();
        } else if (trendingTitle.getText().toString().toLowerCase().contains("movie")) {
            new MovieActivity(this, this, chatId, channelsList, channelsListEp, userPlayerIds, object, activity);
            Intent newIntentGo = new Intent(this, MovieActivity.class);
            newIntentGo.putExtra("chatId", chatId);
            startActivity(newIntentGo);
            finish();
        } else if (trendingTitle.getText().toString().toLowerCase().contains("tvf")) {
            new TvfActivity(this, this, chatId, channelsList, channelsListEp, userPlayerIds, object, activity);
            Intent newIntentGo = new Intent(this, TvfActivity.class);
            newIntentGo.putExtra("chatId", chatId);
            startActivity(newIntentGo);
            finish();
        } else if (trendingTitle.getText().toString().toLowerCase().contains("hoichoi")) {
            new HoichoiActivity(this, this, chatId, channelsList, channelsListEp, userPlayerIds, object, activity);
            Intent newIntentGo = new Intent(this, HoichoiActivity.class);
            newIntentGo.putExtra("chatId", chatId);
            startActivity(newIntentGo);
            finish();
        }
    }

    /**
     * Sorts the given list in place by the natural order of Channels, then walks it from the end
     * and keeps the first ten items it visits, highest first. With 15 items, index runs from 1 to
     * 15 and items 14 down to 5 are added. With 4 items all four come back reversed, and an empty
     * list gives an empty result.
     */
    private List<Channels> getTrendingList(List<Channels> channelsListHead) {
        List<Channels> trending = new ArrayList<>();
        Collections.sort(channelsListHead);
        int index = 0;
        for (int i = channelsListHead.size()-1;i >=0; i--) {
            // Pre-increment lets the test pass for index 1 through 10, which caps the result at
            // ten.
            if (++index < 11){
                trending.add(channelsListHead.get(i));
            }
        }

        return trending;

    }

}
