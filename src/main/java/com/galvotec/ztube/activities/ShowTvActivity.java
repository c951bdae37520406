/*
 * Shows a screen with two buttons: join sends the JOINEXPLOSELF broadcast and closes, while thanks
 * only closes. Each resume calls markWelcome and setLowBrightness on Helper. Leaving the app or
 * closing system dialogs calls markByeBye.
 */
package com.galvotec.ztube.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvotec.ztube.R;
import com.galvotec.ztube.utils.Helper;

public class ShowTvActivity extends AppCompatActivity {

    private Helper helper;
    private BroadcastReceiver closeReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        helper.markWelcome();
        // Called on every resume, so it runs again whenever the user comes back to this screen.
        helper.setLowBrightness(this);
    }

    @Override
    protected void onUserLeaveHint() {
        helper.markByeBye();
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No theme preference is read here, unlike the package's other screens, so the manifest
        // theme applies.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_tv);

        helper = new Helper(this);

        TextView join = findViewById(R.id.submit);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                    helper.markByeBye();

                }
            }
        }, intentFilter);

        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The broadcast carries only the action and no extras, so whatever handles
                // JOINEXPLOSELF gets no data from this screen.
                Intent intent = new Intent("JOINEXPLOSELF");
                sendBroadcast(intent);
                finish();
            }
        });

        TextView textView = findViewById(R.id.thanks);
        // Closes the screen without sending any broadcast.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }
}
