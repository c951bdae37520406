/*
 * Shows one channel's details and, on Watch Now, publishes the channel's link to a chat node and
 * closes itself along with the screens that led here. The channel, chat id, context and the two
 * activities to close are static fields set by the five-argument constructor before launch. The
 * system builds the displayed instance with the no-argument constructor, and onCreate reads those
 * fields directly, so channels must already be non-null. When the model leaves the views count,
 * second type or description null, fixed text is shown instead. A receiver registered in onCreate
 * and removed in onDestroy reports leaving the app to Helper.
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

import com.bumptech.glide.Glide;
import com.google.firebase.database.FirebaseDatabase;
import com.galvotec.ztube.R;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.util.HashMap;

public class ChannelDetailActivity extends AppCompatActivity {

    private ImageView coverView;
    private ImageView profileView;
    private TextView title;
    private TextView views;
    private TextView language;
    private TextView duration;
    private TextView type1;
    private TextView type2;
    private TextView watchNow;
    private static Channels channels;
    private static String chatId;
    private TextView description;
    private static Activity parent;
    private Helper helper;
    private static Activity activity;
    private static Context context;
    private BroadcastReceiver mReceiver;


    public ChannelDetailActivity(String chatId, Channels channels, Activity activity,Context context,Activity parent) {
       this.chatId = chatId;
       this.channels = channels;
       this.activity=activity;
       this.context=context;
       this.parent=parent;
    }

    public ChannelDetailActivity() {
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

        SharedPreferenceHelper sharedPreferenceHelper=new SharedPreferenceHelper(this);
        String s = sharedPreferenceHelper.getStringPreference("theme");
        // Only "light" and "dark" pick a theme; null or any other value leaves the default theme.
        if("light".equalsIgnoreCase(s)){
            setTheme(R.style.lightTheme);
        }
        else if("dark".equalsIgnoreCase(s)){
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);



        helper=new Helper(ChannelDetailActivity.this);

        coverView = findViewById(R.id.coverView);
        // The same image URL feeds both the cover and the profile view; a null or empty URL leaves
        // both views as laid out.
        if(channels.getImageUrl()!=null) {
            if (!channels.getImageUrl().equalsIgnoreCase("")) {
                Glide
                        .with(this)
                        .load(channels.getImageUrl())
                        .into(coverView);
            }
        }

        profileView = findViewById(R.id.profileView);
        if(channels.getImageUrl()!=null){
            if(!channels.getImageUrl().equalsIgnoreCase("")) {
                Glide
                        .with(this)
                        .load(channels.getImageUrl())
                        .into(profileView);
            }
        }

        title = findViewById(R.id.title);
        title.setText(Helper.getChannelName(channels.getChannelName()));
        views = findViewById(R.id.view);
        if(channels.getViews()==null)
        {
            views.setText("0");
        }
        else{
            views.setText(channels.getViews());
        }
        language = findViewById(R.id.language);

        // Language and duration are fixed strings, the same for every channel.
        language.setText("English");
        duration = findViewById(R.id.duration);
        duration.setText("| 2h 15m");

        type1 = findViewById(R.id.type1);

        // Checked in this order, so a name holding both words, such as "TVF Movie Night", is
        // labelled "Movie"; a name matching none leaves type1 with its layout text. getChannelName
        // must be non-null here.
        if (channels.getChannelName().toLowerCase().contains("movie")){
            type1.setText("Movie");
        }
        else if (channels.getChannelName().toLowerCase().contains("tvf")){
            type1.setText("Tvf Play");
        }
        else if (channels.getChannelName().toLowerCase().contains("hoichoi")){
            type1.setText("HoiChoi");
        }

        type2 = findViewById(R.id.type2);
        if(channels.getType2()==null){
            type2.setText("Drama");
        }
        else{
            type2.setText(channels.getType2());
        }

        description = findViewById(R.id.description);
        if(channels.getDecription()==null){
            description.setText("Watch this with your friends now.\nThe WatchSpot Live DO NOT host or stream any videos on this platform, we only RE-SHARE free streams which are already available at public accessible websites.We urge all copyright owners, to recognize that streams contained within this platform are located somewhere else on the web. Please re-direct all copyright infringement issues to the companies that host these files.");
        }
        else{
            description.setText(channels.getDecription());
        }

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
        registerReceiver(mReceiver, intentFilter);

        watchNow = findViewById(R.id.watchNow);
        watchNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // setValue replaces the whole youtubenew/<chatId>/value node with this map. time
                // is the click's epoch milliseconds, and reload is the string "true", not a
                // boolean.
                HashMap<String, Object> songDetailHashMap = new HashMap<>();
                songDetailHashMap.put("chatId", chatId);
                songDetailHashMap.put("link", channels.getChannelUrl());
                songDetailHashMap.put("reload", "true");
                songDetailHashMap.put("time", System.currentTimeMillis());

                FirebaseDatabase.getInstance().getReference().child("youtubenew").child(chatId).child("value").setValue(songDetailHashMap);
                Intent intentSearch=new Intent();
                intentSearch.setAction("SONG_SEARCHED");
                // Sent through the static context given to the constructor, not through this
                // activity.
                context.sendBroadcast(intentSearch);

                // Closes this screen, then the two static activities when present, so the user
                // returns past all of them.
                finish();
                if(activity!=null) {
                    activity.finish();
                }
                if(parent!=null){
                    parent.finish();
                }

            }
        });

    }
}
