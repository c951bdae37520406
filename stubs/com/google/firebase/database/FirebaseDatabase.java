// Stand-in for Firebase's FirebaseDatabase, written for this app (not Firebase's code).
// One in-memory tree per process, first filled from the resource firebase-data.json.
// Value listeners are answered on the main thread, through a Handler on the main Looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Writes change only this process's tree and never reach a server, so unlike Firebase they are not
 * shared with other devices and are gone after a restart, which loads the seed again; reset gives
 * the same fresh start without a restart.
 */
public class FirebaseDatabase {

    static final String SEED_RESOURCE = "firebase-data.json";

    private static FirebaseDatabase instance;

    /** Immutable once stored: every write copies the maps along its path. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    /** Bumped by reset(), so answers queued before it are dropped. */
    private int generation;

    private FirebaseDatabase() {
        root = loadSeed();
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** For tests: drops all data and listeners, and loads firebase-data.json again. */
    public static void reset() {
        FirebaseDatabase db = getInstance();
        synchronized (db) {
            db.registrations.clear();
            db.generation++;
            db.root = loadSeed();
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized void write(List<List<String>> paths, List<Object> values) {
        Object before = root;
        for (int i = 0; i < paths.size(); i++) {
            root = putAt(root, paths.get(i), 0, values.get(i));
        }
        for (Registration registration : registrations) {
            Object now = valueAt(root, registration.path);
            if (!Objects.equals(valueAt(before, registration.path), now)) {
                answer(registration, now);
            }
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(path, listener);
        if (!once) {
            registrations.add(registration);
        }
        answer(registration, valueAt(root, path));
    }

    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        registrations.removeIf(registration -> {
            boolean match = registration.path.equals(path) && registration.listener == listener;
            registration.removed |= match;
            return match;
        });
    }

    private void answer(Registration registration, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, registration.path), value);
        final int queuedIn = generation;
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (FirebaseDatabase.this) {
                if (queuedIn != generation || registration.removed) {
                    return;
                }
            }
            // Only onDataChange is ever called here, whereas Firebase also calls onCancelled, for
            // example when security rules deny the read.
            registration.listener.onDataChange(snapshot);
        });
    }

    static Object valueAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns a copy of node with value at path; empty maps are removed, as Firebase does. */
    @SuppressWarnings("unchecked")
    private static Object putAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = ValueMapper.newNode();
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        String key = path.get(index);
        Object child = putAt(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static Object loadSeed() {
        InputStream in = FirebaseDatabase.class.getClassLoader().getResourceAsStream(SEED_RESOURCE);
        if (in == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return ValueMapper.fromJson(JsonParser.parseReader(reader));
        } catch (IOException e) {
            throw new DatabaseException("Could not read " + SEED_RESOURCE, e);
        }
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        boolean removed;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
