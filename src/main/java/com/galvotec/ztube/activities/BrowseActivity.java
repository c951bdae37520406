/*
 * Shows a two-column grid of browse tiles and records when the user leaves or comes back. onCreate
 * picks the theme from the stored "theme" preference and builds the grid with a BrowserAdapter.
 * That adapter gets empty lists and the chat id from the launching Intent. onCreate also registers
 * a receiver for the close-system-dialogs broadcast. onResume calls helper.markWelcome, while that
 * broadcast and onUserLeaveHint both call helper.markByeBye. The receiver stays registered from
 * onCreate until onDestroy.
 */
package com.galvotec.ztube.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.util.ArrayList;

public class BrowseActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Theme code handed to the adapter, which picks its tile icons by it. It stays 0 unless the
     * preference is "dark" (any case), when it becomes 1.
     */
    int themeToPAss = 0;
    private Helper helper;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preference is read before super.onCreate so setTheme takes effect before any view is
        // inflated; any other value keeps the manifest (light) theme and its light tiles.
        String theme = new SharedPreferenceHelper(this).getStringPreference("theme");
        // Created here, before the receiver exists, because the receiver, onResume and
        // onUserLeaveHint all use this one instance.
        helper = new Helper(this);
        if ("light".equalsIgnoreCase(theme)) {
            setTheme(R.style.lightTheme);
            themeToPAss = 0;
        } else if ("dark".equalsIgnoreCase(theme)) {
            setTheme(R.style.AppTheme);
            themeToPAss = 1;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        initView();
        // Registered only for this action, so the receiver below hears nothing else.
        IntentFilter s_intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        };
        registerReceiver(mReceiver, s_intentFilter);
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
        // Pairs with the registerReceiver call in onCreate; each created activity registers once
        // and unregisters once here.
        unregisterReceiver(mReceiver);
    }

    private void initView() {

        recyclerView = findViewById(R.id.appbar);
        // Two columns, laid out vertically; the adapter's eleven fixed tiles fill six rows, the
        // last holding one tile.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        // Eight empty lists and a null object are passed, which leaves the adapter's merged lists
        // empty. Its tile count is fixed, so the empty lists don't shrink the grid. getStringExtra
        // gives null when the Intent has no "chatId" extra, and that null is passed through.
        recyclerView.setAdapter(new BrowserAdapter(this, this, getIntent().getStringExtra("chatId"), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), null, themeToPAss));

    }
}
