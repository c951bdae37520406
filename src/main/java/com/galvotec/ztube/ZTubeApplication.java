package com.galvotec.ztube;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

/**
 * Starts Firebase, installs the emoji provider that EmojiEditText needs and starts WorkManager, which
 * ScheduleActivity reaches through WorkManager.getInstance().
 */
public class ZTubeApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // Runs before any activity is created, so every screen's emoji views find the provider
        // already installed.
        EmojiManager.install(new GoogleEmojiProvider());
        WorkManager.getInstance(this);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
