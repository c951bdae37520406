/*
 * Shows a grid of channels that is filled live from the Firebase "Channels" node, and guides the
 * user once to the fifth tile with a walkthrough, tracked by the CHANNEL_WALK preference. onCreate
 * picks the theme before inflating the layout, registers a receiver for system dialogs closing,
 * and attaches a persistent value listener. Each update from that listener rebuilds channelsList
 * and replaces the grid's adapter. The "CHANNEL_POPULATED" broadcast is received only between
 * onResume and onPause, and it starts the walkthrough, which reads the recyclerView and
 * channelsList set by that listener. onDestroy removes the receiver and the listener that onCreate
 * registered.
 */
package com.galvotec.ztube.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galvotec.ztube.R;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class ChannelActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    List<Channels> channelsList = new ArrayList<Channels>();
    List<Channels> channelsListHoichoi = new ArrayList<Channels>();
    List<Channels> channelsListTvf = new ArrayList<Channels>();
    List<Channels> channelsListTvfSeries = new ArrayList<Channels>();
    List<Channels> channelsListHoichoiEp = new ArrayList<Channels>();
    List<Channels> channelMoviesWatchspotHead = new ArrayList<Channels>();
    List<Channels> channelMoviesWatchspotSeries = new ArrayList<Channels>();
    private ImageView imageView;
    private ImageView imageView2;
    private TextView trendingTitle;
    private TextView allTitle;
    /**
     * Static, so values stored by the two-argument constructor are visible to the instance the
     * system creates through the no-argument constructor; passed to each adapter unchanged,
     * together with object.
     */
    private static ArrayList<String> userPlayerIds;
    String chatId;
    private static Object object;
    private ImageView liveTv;
    private ImageView movies;
    private ImageView tvf;
    private ImageView hoichoi;
    private ImageView youtube;
    private Helper helper;
    private BroadcastReceiver mReceiver;
    private DatabaseReference channelsRef;
    private ValueEventListener channelsListener;
    /**
     * Set in onCreate from the theme preference (0 for light, 1 for dark or unset) and passed to
     * every adapter built in the Channels listener.
     */
    private int themeToPAss=1;

    /**
     * Gives every item after the first a left offset of -50 pixels, so it is drawn pulled toward
     * its neighbour; the item at adapter position 0 keeps a zero offset.
     */
    public class ZtubeReDecorator extends RecyclerView.ItemDecoration {
        private static final int verticalOverlap = -150;
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                return;
            }

            outRect.set(-50, 0, 0, 0);

        }
    }

    /**
     * On "CHANNEL_POPULATED", starts the walkthrough only while the CHANNEL_WALK preference is
     * null or empty, then stores "DONE" so later broadcasts skip it.
     */
    private BroadcastReceiver channelPopulatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction()!=null && intent.getAction().equals("CHANNEL_POPULATED")){
                SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(ChannelActivity.this);
                String s = sharedPreferenceHelper.getStringPreference("CHANNEL_WALK");
                // Show the walkthrough only once
                if(s==null ||s.equalsIgnoreCase("")) {
                    startSequence();
                    sharedPreferenceHelper.setStringPreference("CHANNEL_WALK","DONE");
                }
            }

        }
    };

    /**
     * Highlights the fifth child view currently attached to the grid (getChildAt counts laid-out
     * views, not adapter positions) and ignores outside taps because cancelable is false. It needs
     * recyclerView to have been assigned by the Channels listener and at least five channels
     * loaded, since the click handler reads channelsList.get(4).
     */
    private void startSequence() {
        TapTargetView.showFor(this,                 // `this` is an Activity
                TapTarget.forView(recyclerView.getChildAt(4), "Select FMovies", "Let's play a movie from the site Fmovies")
                        // All options below are optional
                        .outerCircleColor(R.color.blue)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white)   // Specify a color for the target circle
                        .titleTextSize(20)                  // Specify the size (in sp) of the title text
                        .titleTextColor(R.color.white)      // Specify the color of the title text
                        .descriptionTextSize(10)            // Specify the size (in sp) of the description text
                        .descriptionTextColor(R.color.black)  // Specify the color of the description text
                        .textColor(R.color.black)            // Specify a color for both the title and description text
                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                        .dimColor(R.color.black)            // If set, will dim behind the view with the given color
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                        .targetRadius(60),                  // Specify the target radius (in dp)
                         new TapTargetView.Listener(){

            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                // The constructed InternetActivity is not kept, so only its constructor call has
                // an effect; the screen actually shown is the new instance the system builds from
                // the Intent below, and finish() then drops this screen.
                new InternetActivity("chat",chatId,"","",channelsList.get(4).getChannelUrl());
                Intent i = new Intent(ChannelActivity.this, InternetActivity.class);
                startActivity(i);
                finish();
            }
        });

    }
    /**
     * Stores into static fields only; the system starts activities through the no-argument
     * constructor, so this must run before launch for those values to be seen.
     */
    public ChannelActivity(ArrayList<String> userPlayerIds, Object object){
        this.object=object;
        this.userPlayerIds=userPlayerIds;

    }
    public ChannelActivity(){

    }

    /**
     * The CHANNEL_POPULATED receiver is registered here and unregistered in onPause, so the
     * walkthrough can start only while this screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        helper.markWelcome();
        registerReceiver(channelPopulatedReceiver,new IntentFilter("CHANNEL_POPULATED"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(channelPopulatedReceiver);
    }

    @Override
    protected void onUserLeaveHint() {
        helper.markByeBye();
        super.onUserLeaveHint();
    }

    /**
     * Relies on onCreate having assigned mReceiver and channelsListener, since both are
     * unregistered here without checks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        channelsRef.removeEventListener(channelsListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate and setContentView to affect the inflated
        // layout. "light" gives themeToPAss 0; "dark" or a missing preference gives the dark theme
        // and leaves themeToPAss at 1; any other stored value applies no theme here.
        SharedPreferenceHelper sharedPreferenceHelper=new SharedPreferenceHelper(this);
        String s = sharedPreferenceHelper.getStringPreference("theme");
        if("light".equalsIgnoreCase(s)){
            setTheme(R.style.Theme_ZTubeDialog);
            themeToPAss=0;
        }
        else if("dark".equalsIgnoreCase(s)){
            setTheme(R.style.Theme_ZTubeDialogDark);
            themeToPAss=1;
        }
        if(s==null){
            setTheme(R.style.Theme_ZTubeDialogDark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_layout);

        chatId=getIntent().getStringExtra("chatId");
        helper=new Helper(ChannelActivity.this);
        DatabaseReference mRootRef = FirebaseDatabase.getInstance().getReference();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when, for example, the home or recents key is
        // pressed, so leaving is reported through the same helper call that onUserLeaveHint uses.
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


        // A persistent listener, so every change under "Channels" rebuilds the list and sets a new
        // adapter, until it is removed at destroy.
        channelsRef = mRootRef.child("Channels");
        channelsListener = channelsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Clearing first makes each snapshot replace the list rather than append to it,
                // because every snapshot carries all children of "Channels".
                channelsList.clear();
for (DataSnapshot s : snapshot.getChildren()){
    Channels channel =s.getValue(Channels.class);
    // Each child's database key is kept on the model, and a missing view count becomes the string
    // "0".
    channel.setTableKey(s.getKey());
    if(channel.getViews()==null){
        channel.setViews("0");
    }
    if(channel.getChannelName()==null){
        Log.d("pradipto","onDataChange: "+channel.getChannelUrl()+"key"+channel.getImageUrl());
    }
    channelsList.add(channel);}

                // A new layout manager and adapter are built on every update. The other six lists
                // are not filled in this class, so the adapter receives them as they are.
                recyclerView=findViewById(R.id.channelHomePage);
                recyclerView.setLayoutManager(new GridLayoutManager(ChannelActivity.this,2,GridLayoutManager.VERTICAL,false));

              recyclerView.setAdapter(new BrowserAdapter2(ChannelActivity.this,ChannelActivity.this,chatId,channelsList,channelMoviesWatchspotHead,channelMoviesWatchspotSeries
                        ,channelsListHoichoi,channelsListHoichoiEp,channelsListTvf,channelsListTvfSeries,userPlayerIds,object,themeToPAss));

            }

            // Errors are ignored, so the grid keeps the last list it loaded.
            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

    }
}
