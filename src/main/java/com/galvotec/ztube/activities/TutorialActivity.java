/*
 * Shows a list of tutorial entries read live from the database's Tutorials node. The list is
 * rebuilt with a new adapter on every change. The theme comes from a stored preference before the
 * layout is inflated. Resume, leave-hint and a close-system-dialogs receiver report arrival and
 * departure through Helper.
 */
package com.galvotec.ztube.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galvotec.ztube.R;
import com.galvotec.ztube.adapters.TutorialAdapter;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends AppCompatActivity {

    private Helper helper;
    private BroadcastReceiver closeReceiver;
    private ValueEventListener tutorialsListener;

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the user as present whenever the screen comes back to the foreground.
        helper.markWelcome();
    }

    protected void onUserLeaveHint() {
        // Marks the user as leaving when they navigate away from the app.
        helper.markByeBye();
        super.onUserLeaveHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the views inflate with
        // it. "light" and "dark" match ignoring case; any other value, including a missing one,
        // keeps the manifest theme.
        String theme = new SharedPreferenceHelper(TutorialActivity.this).getStringPreference("theme");
        if ("light".equalsIgnoreCase(theme)) {
            setTheme(R.style.lightTheme);
        } else if ("dark".equalsIgnoreCase(theme)) {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        helper = new Helper(TutorialActivity.this);
        final List<Channels> tutorials = new ArrayList<>();

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Closing system dialogs is treated as leaving; the receiver is unregistered in onDestroy.
        registerReceiver(closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        }, filter);

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        final RecyclerView listView = findViewById(R.id.tutorial);

        tutorialsListener = databaseReference.child("Tutorials").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each update clears the shared list first, so entries from the previous snapshot
                // are not repeated.
                tutorials.clear();
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    Channels channels = dataSnapshot1.getValue(Channels.class);
                    tutorials.add(channels);
                }
                // A new adapter and layout manager are installed on every change rather than the
                // existing adapter being notified.
                TutorialAdapter tutorialAdapter = new TutorialAdapter(tutorials, TutorialActivity.this);
                listView.setLayoutManager(new LinearLayoutManager(TutorialActivity.this));
                listView.setAdapter(tutorialAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
        // Detaches the live listener so updates stop after the activity is destroyed.
        FirebaseDatabase.getInstance().getReference().child("Tutorials").removeEventListener(tutorialsListener);
    }
}
