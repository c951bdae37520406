/*
 * Shows a category's channels in two horizontal rows, "Trending in <title>" and "All <title>", and
 * lets the user jump to that category's full screen. The lists, chat id, title and related objects
 * are static fields filled by the eight-argument constructor before launch. The instance the
 * system starts reads them in onCreate and finishes at once when channelsList is null. Both rows
 * use a TvfAdapter over the same two lists, and each row is handed its own back-button view.
 * Tapping either title or search icon runs a worker that chooses LiveTvActivity, MovieActivity,
 * TvfActivity or HoichoiActivity from the words in the trending title, constructs it with the
 * current lists, starts it and finishes this screen.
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
import com.galvotec.ztube.adapters.TvfAdapter;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.MyLayoutManager;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelPanelActivity extends AppCompatActivity {

    private ImageView imageView;
    private ImageView imageView2;
    private TextView trendingTitle;
    private TextView allTitle;
    private RecyclerView recyclerViewAll;
    private static List<Channels> channelsListEp;
    private static List<Channels> channelsList;
    private RecyclerView recyclerViewTrending;
    private static Context mContext;
    private static String chatId;
    private static String title;
    private static List<String> userPlayerIds;
    private static Object object;
    private static Object userid;
    private static Object initial;
    private static String imageUser;
    private static Activity activity;
    private Helper helper;
    private BroadcastReceiver mReceiver;


    /**
     * Stores into static fields only; it must run before this activity is started, since onCreate
     * finishes immediately while channelsList is still null.
     */
    public ChannelPanelActivity(Context mContext, List<Channels> channelsListEp, List<Channels> channelsList, String chatId, Activity activity, List<String> userPlayerIds, Object object, String title){
        this.mContext = mContext;
        this.activity = activity;
        this.channelsListEp = channelsListEp;
        this.object = object;
        this.userPlayerIds = userPlayerIds;
        this.channelsList = channelsList;
        this.chatId = chatId;
        this.title = title;

        this.userid = userid;
        this.initial = initial;
        this.imageUser = imageUser;


    }

    public ChannelPanelActivity() {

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
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only "light" and "dark" pick a theme before inflation; null or any other value leaves
        // the default theme.
        SharedPreferenceHelper sharedPreferenceHelper=new SharedPreferenceHelper(this);
        String s = sharedPreferenceHelper.getStringPreference("theme");
        if("light".equalsIgnoreCase(s)){
            setTheme(R.style.lightTheme);
        }
        else if("dark".equalsIgnoreCase(s)){
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_panel);

        helper=new Helper(ChannelPanelActivity.this);
        imageView = findViewById(R.id.backButton);
        imageView2 = findViewById(R.id.backButton2);
        recyclerViewTrending = findViewById(R.id.trendingContent);
        recyclerViewAll = findViewById(R.id.allContent);


        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                    helper.markByeBye();
                }
            }
        };
        // Registered before the channelsList check, so that onDestroy, which unregisters without
        // checking, still finds a receiver after the early finish.
        registerReceiver(mReceiver, intentFilter);
        if (channelsList == null) {
            finish();
            return;
        }

        // Both rows get the same lists, chat id and parent objects; only the back-button view
        // differs (backButton for this row, backButton2 for the other).
        recyclerViewTrending.setLayoutManager(new MyLayoutManager(ChannelPanelActivity.this, MyLayoutManager.HORIZONTAL, false));
        TvfAdapter adapter = new TvfAdapter(this,channelsListEp,channelsList,chatId,this,imageView,userPlayerIds,object,activity);
        recyclerViewTrending.setAdapter(adapter);


        recyclerViewAll.setLayoutManager(new MyLayoutManager(ChannelPanelActivity.this, MyLayoutManager.HORIZONTAL, false));
        TvfAdapter adapter2 = new TvfAdapter(this,channelsListEp,channelsList,chatId,this,imageView2,userPlayerIds,object,activity);
        recyclerViewAll.setAdapter(adapter2);

        trendingTitle = findViewById(R.id.trendingTitle);
        // Both titles come from the same static title, and both workers match on this title's
        // text, not on allTitle's.
        trendingTitle.setText("Trending in " + title);
        trendingTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               trendingSearchWorker();
            }
        });
        allTitle = findViewById(R.id.allTitle);
        allTitle.setText("All " + title);
        allTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allSearchWorker();
            }
        });

        ImageView trendSearch = findViewById(R.id.trendSearch);
        trendSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trendingSearchWorker();
            }
        });

        ImageView allSearch = findViewById(R.id.allSearch);
        allSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allSearchWorker();
            }
        });

        ImageView backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Tests the lowercased "Trending in <title>" for "live", "movie", "tvf" and "hoichoi" in that
     * order, so a title such as "Live Movies" opens LiveTvActivity. A title with none of these
     * words does nothing and this screen stays open. Each branch constructs the target with the
     * current data, starts a fresh instance through an Intent that carries chatId, then finishes
     * this screen.
     */
    private void trendingSearchWorker() {
        if (trendingTitle.getText().toString().toLowerCase().contains("live")){
            // LiveTvActivity is the only target constructed without the episode list.
            new LiveTvActivity(this, ChannelPanelActivity.this, chatId, channelsList,userPlayerIds,object,activity);
            Intent intent = new Intent(ChannelPanelActivity.this,LiveTvActivity.class);
            intent.putExtra("chatId",chatId);
            ChannelPanelActivity.this.startActivity(intent);
            finish();
        }else if (trendingTitle.getText().toString().toLowerCase().contains("movie")){
            new MovieActivity(this, ChannelPanelActivity.this, chatId, channelsList,channelsListEp,userPlayerIds,object,activity);
            Intent intent = new Intent(ChannelPanelActivity.this,MovieActivity.class);
            intent.putExtra("chatId",chatId);
            ChannelPanelActivity.this.startActivity(intent);
            finish();
        }else if (trendingTitle.getText().toString().toLowerCase().contains("tvf")){
            new TvfActivity(this, ChannelPanelActivity.this, chatId, channelsList,channelsListEp,userPlayerIds,object,activity);
            Intent intent = new Intent(ChannelPanelActivity.this,TvfActivity.class);
            intent.putExtra("chatId",chatId);
            ChannelPanelActivity.this.startActivity(intent);
            finish();
        }else if (trendingTitle.getText().toString().toLowerCase().contains("hoichoi")){
            new HoichoiActivity(this, ChannelPanelActivity.this, chatId, channelsList,channelsListEp,userPlayerIds,object,activity);
            Intent intent = new Intent(ChannelPanelActivity.this,HoichoiActivity.class);
            intent.putExtra("chatId",chatId);
            ChannelPanelActivity.this.startActivity(intent);
            finish();
        }
    }

    /**
     * Checks "tv" but not "tvf" first, so a title holding "tvf" reaches the TvfActivity branch.
     */
    private void allSearchWorker(){
        // Unlike trendingSearchWorker, this tests "tv" rather than "live". For the title "TV
        // Shows", this method opens LiveTvActivity, while trendingSearchWorker matches nothing and
        // stays on this screen.
        if (trendingTitle.getText().toString().toLowerCase().contains("tv")
                && !trendingTitle.getText().toString().toLowerCase().contains("tvf")){
            new LiveTvActivity(this, ChannelPanelActivity.this, chatId, channelsList,userPlayerIds,object,activity);
            Intent intent = new Intent(ChannelPanelActivity.this,LiveTvActivity.class);
            intent.putExtra("chatId",chatId);
            ChannelPanelActivity.this.startActivity(intent);
            finish();
        }else if (trendingTitle.getText().toString().toLowerCase().contains("movie")){
            new MovieActivity(this, ChannelPanelActivity.this, chatId, channelsList,channelsListEp,userPlayerIds,object,activity);
            Intent intent = new Intent(ChannelPanelActivity.this,MovieActivity.class);
            intent.putExtra("chatId",chatId);
            ChannelPanelActivity.this.startActivity(intent);
            finish();
        }else if (trendingTitle.getText().toString().toLowerCase().contains("tvf")){
            new TvfActivity(this, ChannelPanelActivity.this, chatId, channelsList,channelsListEp,userPlayerIds,object,activity);
            Intent intent = new Intent(ChannelPanelActivity.this,TvfActivity.class);
            intent.putExtra("chatId",chatId);
            ChannelPanelActivity.this.startActivity(intent);
            finish();
        }else if (trendingTitle.getText().toString().toLowerCase().contains("hoichoi")){
            new HoichoiActivity(this, ChannelPanelActivity.this, chatId, channelsList,channelsListEp,userPlayerIds,object,activity);
            Intent intent = new Intent(ChannelPanelActivity.this,HoichoiActivity.class);
            intent.putExtra("chatId",chatId);
            ChannelPanelActivity.this.startActivity(intent);
            finish();
        }
    }

    // Returns at most the last 10 entries of the sorted list, in reverse order
    private List<Channels> getTrendingList(List<Channels> channelsList) {
        List<Channels> trendingList=new ArrayList<Channels>();
        // Sorts the caller's list in place by the natural order of Channels, so the list passed in
        // is reordered as well.
        Collections.sort(channelsList);
        int j = 0;
        // j counts the visited items from 1, so items are added only while j runs from 1 to 10.
        // With 15 channels, indices 14 down to 5 are kept; with fewer than 10, all of them come
        // back reversed; an empty list gives an empty result.
        for (int i=channelsList.size()-1;i>=0;i--) {
            if(++j<11){
                trendingList.add(channelsList.get(i));
            }
        }
        return trendingList;
    }
}
