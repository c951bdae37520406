/*
 * A WorkManager worker that writes a Youtube-shaped record (chatId, link, reload, time) to the
 * chat's watch-party value node. Its inputs are "chatId" and "url".
 */
package com.galvotec.ztube.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs at the time ScheduleActivity picked and plays the scheduled channel in the chat's watch
 * party by posting its url to youtubenew/<chatId>/value.
 */
public class SchedulePartyWorker extends Worker {

    public SchedulePartyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String chatId = getInputData().getString("chatId");
        // A missing or empty chatId writes nothing, yet the worker still returns success, so
        // WorkManager does not retry it.
        if (chatId != null && !chatId.isEmpty()) {
            Map<String, Object> map = new HashMap<>();
            map.put("chatId", chatId);
            map.put("link", getInputData().getString("url"));
            map.put("reload", "true");
            // time is when the worker actually runs, which can be later than the time it was
            // scheduled for.
            map.put("time", System.currentTimeMillis());
            // setValue replaces the whole value node with these four keys.
            FirebaseDatabase.getInstance().getReference().child("youtubenew").child(chatId).child("value").setValue(map);
        }
        return Result.success();
    }
}
