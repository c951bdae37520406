/*
 * A started service that makes one read of the "users" node, drops the entry whose id equals the
 * caller's id, and sends the rest back as a local broadcast. The static STARTED flag is set when a
 * command starts and cleared in both database callbacks. Each command stops itself with its own
 * startId. START_NOT_STICKY keeps the system from restarting the service after the process is
 * killed.
 */
package com.galvotec.ztube.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvotec.ztube.models.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Reads every user under "users" once and answers with all but me, as a local broadcast
 * "com.opuslabs.yoohoo.MY_USERS" whose "data" extra is an ArrayList of User. STARTED is true
 * while a read is running.
 */
public class FetchMyUsersService extends Service {
    private static final String EXTRA_MY_ID = "my_id";
    private static final String BROADCAST_MY_USERS = "com.opuslabs.yoohoo.MY_USERS";

    public static boolean STARTED = false;

    /**
     * idToken is not needed here: the database client already acts for the signed-in user.
     */
    public static void startMyUsersService(Context context, String myId, String idToken) {
        Intent intent = new Intent(context, FetchMyUsersService.class);
        // Only the caller's id travels in the intent. onStartCommand reads it back from the
        // "my_id" extra.
        intent.putExtra(EXTRA_MY_ID, myId);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before the read begins and cleared in onDataChange and in onCancelled, so a failed
        // read does not leave it set.
        STARTED = true;
        String myId = intent.getStringExtra(EXTRA_MY_ID);
        FirebaseDatabase.getInstance().getReference("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<User> users = new ArrayList<>();
                // Children that map to null are skipped. For example, stored users Bob, Carol and
                // Me, read with Me's id, give a list of Bob and Carol.
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    User user = child.getValue(User.class);
                    if (user != null && !myId.equals(user.getId())) {
                        users.add(user);
                    }
                }
                Intent result = new Intent(BROADCAST_MY_USERS);
                // The list is sent even when it is empty, for example when only the caller is
                // stored.
                result.putParcelableArrayListExtra("data", users);
                LocalBroadcastManager.getInstance(FetchMyUsersService.this).sendBroadcast(result);
                STARTED = false;
                // stopSelf(startId) stops the service only if no later start command has arrived
                // since this one.
                stopSelf(startId);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a failed read no broadcast is sent, so receivers get no answer for this
                // request.
                STARTED = false;
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
