// Stand-in for Firebase's DatabaseReference, written for this app (not Firebase's code).
// Addresses one node of the in-memory tree kept by FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference {

    /** Ordered as ASCII, so keys made later sort later. */
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastPushTail = new int[12];

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("child() needs a path, got null");
        }
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(ValueMapper.checkKey(key));
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Stores value here (maps, lists, strings, numbers, booleans, model objects); null removes. */
    public Task<Void> setValue(Object value) {
        database.write(Collections.singletonList(path),
                Collections.singletonList(ValueMapper.toStored(value)));
        // Already complete; Firebase's task completes once the server confirms the write.
        return Tasks.forResult(null);
    }

    /** Sets each entry's value at its key (a key may be a path with '/'), as one change. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            paths.add(child(entry.getKey()).path);
            values.add(ValueMapper.toStored(entry.getValue()));
        }
        // Paths are applied in map order; Firebase rejects an update where one path holds another.
        database.write(paths, values);
        return Tasks.forResult(null);
    }

    /** Answers now and after every change to this node's value. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, true);
    }

    /** Stops answering listener here, including answers already queued. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }

    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            for (int i = 0; i < lastPushTail.length; i++) {
                lastPushTail[i] = RANDOM.nextInt(64);
            }
        } else {
            // Same millisecond (or a clock step back): count the tail up to stay in order.
            int i = lastPushTail.length - 1;
            while (i >= 0 && lastPushTail[i] == 63) {
                lastPushTail[i--] = 0;
            }
            if (i >= 0) {
                lastPushTail[i]++;
            } else {
                lastPushTime++;
            }
        }
        char[] key = new char[8 + lastPushTail.length];
        long time = lastPushTime;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        for (int i = 0; i < lastPushTail.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushTail[i]);
        }
        return new String(key);
    }
}
