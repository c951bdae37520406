package com.galvotec.ztube;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvotec.ztube.models.User;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: a fresh in-memory database from its seed, nobody signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetData() {
        FirebaseDatabase.reset();
        FirebaseAuth.getInstance().signOut();
        Helper.DISABLE_SPLASH_HANDLER = false;
    }

    /** Signs in as VerificationActivity does, without its screen. */
    protected static User signIn(String phone, String name) {
        User user = new User();
        user.setId(FirebaseAuth.getInstance().signInWithPhoneNumber(phone).getResult().getUser().getUid());
        user.setName(name);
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
        idle();
        return snapshot[0];
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
