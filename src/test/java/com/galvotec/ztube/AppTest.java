package com.galvotec.ztube;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galvotec.ztube.models.User;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh in-memory database from its seed, nobody signed in, and a page
 * server on this machine for the screens that fetch a page.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private HttpServer server;

    @Before
    public void resetData() {
        // Every test starts from the seeded database, so data written by one test is gone in the
        // next.
        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().signOut();
        // Static flag, reset here because it would otherwise carry over between tests.
        Helper.DISABLE_SPLASH_HANDLER = false;
    }

    @After
    public void stopServer() {
        if (server != null) {
            // stop(0) does not wait for open exchanges.
            server.stop(0);
        }
    }

    /** Serves each page at its path on localhost and returns the server's base address. */
    protected String serve(String... pathsAndPages) throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the returned address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Arguments alternate between path and page, so serve("/a", "<p>A</p>") serves one page.
        // An odd count throws at the last path.
        for (int i = 0; i < pathsAndPages.length; i += 2) {
            // The bytes are taken once, so the length sent in the header matches the body.
            byte[] page = pathsAndPages[i + 1].getBytes(StandardCharsets.UTF_8);
            server.createContext(pathsAndPages[i], exchange -> {
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(page);
                }
            });
        }
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** Signs in as VerificationActivity does, without its screen. */
    protected static User signIn(String phone, String name) {
        User user = new User();
        // getResult is read at once, so sign-in has to complete synchronously here. Task.getResult
        // throws on a task that has not completed.
        user.setId(FirebaseAuth.getInstance().signInWithPhoneNumber(phone).getResult().getUser().getUid());
        user.setName(name);
        // Both the stored signed-in user and users/<uid> are written. The last signIn is the user
        // Helper reports.
        new Helper(RuntimeEnvironment.getApplication()).setLoggedInUser(user);
        FirebaseDatabase.getInstance().getReference("users").child(user.getId()).setValue(user);
        idle();
        return user;
    }

    protected static void setTheme(String theme) {
        new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).setStringPreference("theme", theme);
    }

    /** The database at path, as a single-value listener answers it. */
    protected static DataSnapshot read(String path) {
        // A one-element array, because the listener can only assign into a captured final
        // variable.
        DataSnapshot[] snapshot = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Null when no answer arrived within one idle, or when the read was cancelled.
        idle();
        return snapshot[0];
    }

    /** Lets the main looper run until the condition holds, for work done on other threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 750 tries of 20 ms give about 15 seconds before the test fails.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Whether a receiver the activity registered is still registered. */
    protected static boolean receiverLeftBy(Activity activity) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // A receiver may be registered with either the activity or its base context.
            if (wrapper.getContext() == activity || wrapper.getContext() == activity.getBaseContext()) {
                return true;
            }
        }
        return false;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
