/*
 * Takes a code typed on a TV screen and passes it to VerificationActivity as the "phone" extra.
 * Input that is empty or a single space is rejected with a toast. Helper's welcome and bye-bye
 * markers track the screen's presence, including through a close-system-dialogs receiver.
 */
package com.galvotec.ztube.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.galvotec.ztube.R;
import com.galvotec.ztube.utils.Helper;

public class TvActivity extends AppCompatActivity {

    MaterialButton materialButton;
    TextInputEditText textInputEditText;
    private Helper helper;
    private BroadcastReceiver closeReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the user as present on each return to the foreground.
        helper.markWelcome();
    }

    protected void onUserLeaveHint() {
        helper.markByeBye();
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the receiver registered in onCreate.
        unregisterReceiver(closeReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);

        helper = new Helper(TvActivity.this);
        textInputEditText = findViewById(R.id.tvcodeText);
        materialButton = findViewById(R.id.startWatching);

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Closing system dialogs is treated as the user leaving.
        registerReceiver(closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        }, filter);

        materialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects null, empty or a single space only; two spaces or other whitespace-only
                // text still pass.
                if (textInputEditText.getText() != null && !textInputEditText.getText().toString().equalsIgnoreCase("") && !textInputEditText.getText().toString().equalsIgnoreCase(" ")) {
                    String phoneNoSplit = textInputEditText.getText().toString();
                    Log.e("camehere", "goingOut");
                    Intent intent = new Intent(TvActivity.this, VerificationActivity.class);
                    // The raw text is sent unchanged under the "phone" key for
                    // VerificationActivity to read.
                    intent.putExtra("phone", phoneNoSplit);
                    startActivity(intent);
                } else {
                    // Rejected input shows a long toast and does not navigate.
                    Toast.makeText(TvActivity.this, "wow", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
