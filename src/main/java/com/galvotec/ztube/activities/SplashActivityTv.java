/*
 * TV variant of the splash screen. After a 1.5 second delay it listens to a database node of
 * Updater records. A flagged record shows an update dialog; any unflagged record sends the user on
 * to TvActivity. A broadcast receiver and the lifecycle hooks report arrival and departure through
 * Helper's welcome and bye-bye markers.
 */
package com.galvotec.ztube.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galvotec.ztube.R;
import com.galvotec.ztube.models.Updater;
import com.galvotec.ztube.utils.ConfirmationDialogFragment;
import com.galvotec.ztube.utils.Helper;

public class SplashActivityTv extends AppCompatActivity {

    private Helper helper;
    private final Handler splashHandler = new Handler();
    private BroadcastReceiver closeReceiver;
    private ValueEventListener updateListener;

    /**
     * Marks the user as present each time the screen returns to the foreground.
     */
    protected void onResume() {
        super.onResume();
        helper.markWelcome();
    }

    /**
     * Marks the user as leaving when they navigate away, e.g. by pressing Home.
     */
    protected void onUserLeaveHint() {
        helper.markByeBye();
        super.onUserLeaveHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_tv);

        helper = new Helper(SplashActivityTv.this);

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        FragmentManager fragmentManager = getSupportFragmentManager();
        helper = new Helper(this);
        // Closing system dialogs, such as the recents or Home action, is also treated as leaving.
        // The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        }, filter);

        // Runs 1500 ms after creation and only while Helper.DISABLE_SPLASH_HANDLER is false;
        // otherwise the screen stays with no listener attached.
        splashHandler.postDelayed(() -> {
            if (Helper.DISABLE_SPLASH_HANDLER == false) {

                final boolean[] flag = new boolean[]{false};

                // A persistent listener, so it runs again on each data change until onDestroy
                // removes it.
                updateListener = reference.child("kalin12").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                            Updater updater = dataSnapshot1.getValue(Updater.class);
                            // A revSetter of "true" in any case shows the update dialog. Okay
                            // opens the Play Store listing and finishes; Not now finishes.
                            if (updater.getRevSetter().toLowerCase().equalsIgnoreCase("true")) {
                                ConfirmationDialogFragment.newConfirmInstance(getString(R.string.update), updater.getUpdateMessage(), getString(R.string.okay), getString(R.string.not_now),
                                        v -> {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galvotec.ztube&hl=en_IN&gl=US"));
                                            startActivity(intent);
                                            finish();
                                        },
                                        v -> finish()).show(fragmentManager, "CONFIRM_TAG");
                            } else {
                                flag[0] = true;

                            }

                        }
                        // TvActivity opens if any record was unflagged, even when a dialog was
                        // also shown for another record.
                        if (flag[0]) {
                            Intent intent = new Intent(SplashActivityTv.this, TvActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
        // Cancels pending delayed routing and detaches the listener so neither acts after
        // destruction.
        splashHandler.removeCallbacksAndMessages(null);
        if (updateListener != null)
            FirebaseDatabase.getInstance().getReference().child("kalin12").removeEventListener(updateListener);
    }
}
