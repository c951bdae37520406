/*
 * Fills a detail page for one channel and hands that channel on to the player screen. The channel
 * arrives through the argument constructor, which only sets static fields that the instance
 * Android builds with the no-argument constructor reads; without them onCreate closes the screen.
 * A missing image, view count, genre or description falls back to a drawable or fixed text, and
 * the type label comes from words in the channel name. Watch now passes the channel to
 * ContentPlayerActivity the same way, through a constructor call, and then closes this screen.
 */
package com.galvotec.ztube.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.galvotec.ztube.R;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

public class ContentDetailActivity extends AppCompatActivity {

    private ImageView coverView;
    private ImageView profileView;
    /**
     * Static so the channel set by the argument constructor reaches the instance Android creates;
     * it stays until the next call or until the process ends.
     */
    private static Channels channels;
    private TextView title;
    private TextView views;
    private TextView language;
    private TextView duration;
    private static Activity parent;
    private static Activity activity;
    private TextView type1;
    private TextView type2;
    private TextView description;
    private TextView watchNow;
    private static Context context;
    private static String chatId;
    private Helper helper;
    private BroadcastReceiver receiver;


    /**
     * Stores only into the static fields that onCreate of the launched instance reads.
     */
    public ContentDetailActivity(Channels channels, Context context)
    {
         this.channels = channels;
        this.context = context;

    }

    public ContentDetailActivity()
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
        // Covers the early return in onCreate, which happens before any receiver is registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The style is set before super.onCreate so the layout inflates with it; values other than
        // light or dark keep the manifest theme.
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
        setContentView(R.layout.activity_channel_detail);
        helper = new Helper(this);
        // Restored without the constructor (after process death), there is no channel to show.
        if (channels == null) {
            finish();
            return;
        }

        // Writes the channel's toString to the log at error level under a fixed tag.
        Log.e("darkness", channels.toString());

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        // ACTION_CLOSE_SYSTEM_DIALOGS also arrives when the home key is pressed, so it is treated
        // like leaving the screen.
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

        coverView = findViewById(R.id.coverView);
        // Both image views load the same image URL; only a null or empty URL falls back to the
        // bundled drawable, which is set as the background.
        if(channels.getImageUrl() !=null && !channels.getImageUrl().equalsIgnoreCase(""))
        {
            Glide.with(this).load(channels.getImageUrl()).into(coverView);
        }
        else
        {
            coverView.setBackgroundResource(R.drawable.drivegoogle);
        }


        profileView = findViewById(R.id.profileView);
        if(channels.getImageUrl() !=null && !channels.getImageUrl().equalsIgnoreCase("")) {
            Glide.with(this).load(channels.getImageUrl()).into(profileView);
        }else
        {
            profileView.setBackgroundResource(R.drawable.drivegoogle);
        }

        title = findViewById(R.id.title);
        // The title is passed through Helper.getChannelName instead of showing the raw name.
        title.setText(Helper.getChannelName(channels.getChannelName()));
        views = findViewById(R.id.view);
        // A null view count shows 0; any other value is shown as stored.
        if(channels.getViews()==null)
        {
            views.setText("0");
        }
        else
        {
            views.setText(channels.getViews());
        }
        language= findViewById(R.id.language);
        // Language and duration are fixed text and are not read from the channel.
        language.setText("English");
        duration = findViewById(R.id.duration);
        duration.setText("| 2h 15m");
        type1 = findViewById(R.id.type1);

        // Checks run on the lower-cased name and the first match wins, so "TVF Movie Night"
        // contains both "movie" and "tvf" and is labelled Movie. A name with none of the three
        // words keeps the type1 text from the layout.
        if(channels.getChannelName().toLowerCase().contains("movie"))
        {
            type1.setText("Movie");
        }
        else if(channels.getChannelName().toLowerCase().contains("tvf"))
        {
            type1.setText("Tvf Play");
        }
        else if(channels.getChannelName().toLowerCase().contains("hoichoi"))
        {
            type1.setText("HoiChoi");
        }

        type2 = findViewById(R.id.type2);
        // Only a null genre falls back to Drama; an empty string is shown as empty.
        if(channels.getType2()==null)
        {
            type2.setText("Drama");

        }
        else
        {
            type2.setText(channels.getType2());
        }
        description = findViewById(R.id.description);
        // Only a null description falls back to the fixed notice below.
        if(channels.getDecription()==null)
        {
            description.setText("Watch this with your friends now.\nThe WatchSpot Live DO NOT host or stream any videos on this platform, we only RE-SHARE free streams which are already available at public accessible websites.We urge all copyright owners, to recognize that streams contained within this platform are located somewhere else on the web. Please re-direct all copyright infringement issues to the companies that host these files.");
        }
        else
        {
            description.setText(channels.getDecription());
        }
        watchNow = findViewById(R.id.watchNow);
        watchNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This constructor call is how the channel reaches the player: it sets the
                // player's static field, and the plain intent carries no extras. It must run
                // before startActivity so the player's onCreate finds the channel.
                new ContentPlayerActivity(channels);
                Intent intent = new Intent(ContentDetailActivity.this, ContentPlayerActivity.class);
                startActivity(intent);
                // Finishing here means back from the player returns to the screen that opened this
                // one.
                finish();
            }
        });
    }
}
