/*
 * Shows the text shared to the app as a short toast, under the stored theme. The Helper made in
 * onCreate gets markWelcome on each resume. It gets markByeBye when the user leaves or when system
 * dialogs close. The receiver registered in onCreate is removed in onDestroy.
 */
package com.galvotec.ztube.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvotec.ztube.R;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

public class ShareBackActivity extends AppCompatActivity {

    private Helper helper;
    private BroadcastReceiver closeReceiver;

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
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        String theme = sharedPreferenceHelper.getStringPreference("theme");
        // The theme is set before super.onCreate so the layout uses it; a missing or unknown value
        // keeps the manifest theme.
        if ("light".equalsIgnoreCase(theme)) {
            setTheme(R.style.lightTheme);
        } else if ("dark".equalsIgnoreCase(theme)) {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_back);

        helper = new Helper(this);

        Intent intent = getIntent();

        // No extras, or a missing EXTRA_TEXT, shows an empty toast.
        Toast.makeText(this, intent.getExtras() == null ? "" : intent.getExtras().getString(Intent.EXTRA_TEXT), Toast.LENGTH_SHORT).show();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // A system-dialog close also calls markByeBye, alongside onUserLeaveHint.
        registerReceiver(closeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                    helper.markByeBye();

                }
            }
        }, intentFilter);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so each created instance removes its own
        // receiver.
        unregisterReceiver(closeReceiver);
    }
}
