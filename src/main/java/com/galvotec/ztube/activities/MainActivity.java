/*
 * Applies the saved "theme" preference before the layout is inflated. A live listener on users/
 * fills a horizontal strip with every user except the signed-in one, and bottom navigation swaps
 * the browse and YouTube fragments into the container. A link handed in through the two-argument
 * constructor is kept in static fields, played once at the end of onCreate, then cleared. The menu
 * toggles the theme by rewriting the preference and recreating, and opens the tutorials, privacy
 * policy and new-chat screens.
 */
package com.galvotec.ztube.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.adapters.OnlineAdapter;
import com.galvotec.ztube.fragments.ContentBrowseFragment;
import com.galvotec.ztube.fragments.PlayerOnly;
import com.galvotec.ztube.fragments.PrivacyPolicyDialogFragment;
import com.galvotec.ztube.interfaces.ChatItemClickListener;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.models.Chat;
import com.galvotec.ztube.models.User;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Home screen: the browse tab and the YouTube tab, the strip of users with their presence, and
 * the menu. A link shared to SplashActivity is handed in through the two-argument constructor
 * and played once this screen is created.
 */
public class MainActivity extends AppCompatActivity implements ChatItemClickListener {

    /**
     * These are static so that values set on the object built by the two-argument constructor are
     * seen by the instance the system creates. playSharedVideo clears both after reading them.
     */
    private static boolean isVideo;
    private static String sharedText;
    private final ArrayList<User> users = new ArrayList<>();
    private Helper helper;
    private User userMe;
    private OnlineAdapter onlineAdapter;
    private SharedPreferenceHelper sharedPreferenceHelper;

    public MainActivity() {
    }

    public MainActivity(boolean isVideo, String sharedText) {
        MainActivity.isVideo = isVideo;
        MainActivity.sharedText = sharedText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        String theme = sharedPreferenceHelper.getStringPreference("theme");
        // setTheme has to run before super.onCreate and setContentView so the views are inflated
        // with it. An unset or unknown value keeps the manifest's theme.
        if ("light".equalsIgnoreCase(theme)) {
            setTheme(R.style.lightTheme);
        } else if ("dark".equalsIgnoreCase(theme)) {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        helper = new Helper(this);
        userMe = helper.getLoggedInUser();

        RecyclerView onlineUsers = findViewById(R.id.onlineUsers);
        onlineUsers.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        onlineAdapter = new OnlineAdapter(this, users);
        onlineUsers.setAdapter(onlineAdapter);
        FirebaseDatabase.getInstance().getReference("users").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Every snapshot holds all users, so the list is rebuilt each time. Entries that
                // do not map, and the signed-in user (matched by id), are left out.
                users.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    User user = child.getValue(User.class);
                    if (user != null && !user.getId().equals(userMe.getId())) {
                        users.add(user);
                    }
                }
                onlineAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        BottomNavigationView tabs = findViewById(R.id.tabLayout);
        tabs.setOnItemSelectedListener(item -> {
            showTab(item.getItemId() == R.id.tabYoutube ? new PlayerOnly() : new ContentBrowseFragment());
            return true;
        });
        // After a recreate, such as a theme change, the fragment manager restores the shown
        // fragment itself. A fresh fragment is therefore added only on first creation.
        if (savedInstanceState == null) {
            showTab(new ContentBrowseFragment());
        }
        playSharedVideo();
    }

    private void showTab(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * A YouTube link plays its video id in ContentPlayerActivity2; any other link plays in
     * ContentPlayerActivity. The link is taken once.
     */
    private void playSharedVideo() {
        // Both static values are copied and reset before any check. A later onCreate, for example
        // after the theme is toggled, therefore does not play the same link again.
        String link = sharedText == null ? null : Helper.urlExtractor(sharedText);
        boolean video = isVideo;
        sharedText = null;
        isVideo = false;
        if (!video || link == null || link.isEmpty()) {
            return;
        }
        Uri uri = Uri.parse(link);
        // Any link containing "youtu" counts as YouTube. A watch link with ?v=abc gives abc, and a
        // short link with no v parameter whose path ends in /abc also gives abc.
        if (link.contains("youtu")) {
            String videoId = uri.getQueryParameter("v");
            new ContentPlayerActivity2(videoId != null ? videoId : uri.getLastPathSegment());
            startActivity(new Intent(this, ContentPlayerActivity2.class));
        } else {
            // Any other link becomes a one-off Channels entry named after the link's last path
            // segment. That segment is null for a link with no path.
            Channels channels = new Channels();
            channels.setChannelName(uri.getLastPathSegment());
            channels.setChannelUrl(link);
            new ContentPlayerActivity(channels);
            startActivity(new Intent(this, ContentPlayerActivity.class));
        }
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.theme) {
            String theme = sharedPreferenceHelper.getStringPreference("theme");
            // Only a stored "dark" turns into "light"; "light", an unset value or anything else
            // becomes "dark". recreate then reruns onCreate, which applies the new theme.
            sharedPreferenceHelper.setStringPreference("theme", "dark".equalsIgnoreCase(theme) ? "light" : "dark");
            recreate();
        } else if (id == R.id.tutorials) {
            startActivity(new Intent(this, TutorialActivity.class));
        } else if (id == R.id.privacyPolicy) {
            new PrivacyPolicyDialogFragment().show(getSupportFragmentManager(), "PRIVACY_TAG");
        } else if (id == R.id.newChat) {
            // The ChooseUserChatActivity object is built with the signed-in user and helper and
            // then dropped. The started screen gets no extras.
            new ChooseUserChatActivity(this, new ArrayList<>(), userMe, helper);
            startActivity(new Intent(this, ChooseUserChatActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onChatItemClick(Chat chat, int position, View userImage) {
        // position and userImage are not used, and the chat opens with no messages to forward.
        startActivity(ChatActivity.newIntent(this, new ArrayList<>(), chat));
    }
}
