/*
 * Lists extra links in a vertical RecyclerView, taking the link list and chat id from static
 * fields set by the two-argument constructor. onCreate applies the stored theme and closes the
 * screen when no list is set. Otherwise it registers a close-system-dialogs receiver that calls
 * Helper.markByeBye and hands the list to LinkAdapter. onResume and onUserLeaveHint report arrival
 * and leaving through Helper.
 */
package com.galvotec.ztube.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.adapters.LinkAdapter;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.galvotec.ztube.utils.XacaList;

import java.io.Serializable;

public class ExtraLinkActivity extends AppCompatActivity implements Serializable {
    /**
     * Static, so the values passed to the two-argument constructor are what the system-created
     * instance, made through the no-argument constructor, reads in onCreate.
     */
    private static XacaList xacaList;
    private static String chatId;
    private Helper helper;
    private BroadcastReceiver receiver;
    public ExtraLinkActivity(XacaList xacaList,String chatId){
        this.xacaList = xacaList;
        this.chatId = chatId;
    }
    public ExtraLinkActivity(){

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
        // receiver stays null when onCreate returned early for a missing list.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferenceHelper sHelper = new SharedPreferenceHelper(this);
        String theme = sHelper.getStringPreference("theme");
        if("light".equalsIgnoreCase(theme)){
            setTheme(R.style.lightTheme);
        }else if("dark".equalsIgnoreCase(theme)){
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_link);
        helper = new Helper(this);
        // Restored without the constructor (after process death), there are no links to show.
        if (xacaList == null) {
            finish();
            return;
        }
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        }, intentFilter);
        RecyclerView recyclerView = findViewById(R.id.link_table_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        // LinkAdapter receives the list returned by xacaList.detachXaca(), the chat id, and this
        // activity twice, as context and as its last argument.
        recyclerView.setAdapter(new LinkAdapter(this,xacaList.detachXaca(),chatId,this));


    }
}
