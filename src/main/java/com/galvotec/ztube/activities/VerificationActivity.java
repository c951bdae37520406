/*
 * Runs with no layout. Once sign-in succeeds it builds the User from the auth result and saves it
 * through Helper and under users/<uid>. It then picks the next screen by the device's UI mode.
 */
package com.galvotec.ztube.activities;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galvotec.ztube.models.User;
import com.galvotec.ztube.utils.Helper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Signs in with the phone number from extra "phone", stores the user and writes it to users/,
 * then opens the TV player on a television and the home screen elsewhere.
 */
public class VerificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String phone = getIntent().getStringExtra("phone");
        // The listener is tied to this activity, so it is not called after the activity stops.
        // Only the success path is handled here.
        FirebaseAuth.getInstance().signInWithPhoneNumber(phone).addOnSuccessListener(this, authResult -> {
            User user = new User();
            user.setId(authResult.getUser().getUid());
            // The phone number doubles as the display name, which MenuUsersRecyclerAdapter shows.
            user.setName(phone);
            user.setStatus("");
            user.setOnline(true);
            new Helper(this).setLoggedInUser(user);
            FirebaseDatabase.getInstance().getReference("users").child(user.getId()).setValue(user);

            UiModeManager uiMode = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            boolean television = uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
            Intent intent = new Intent(this, television ? TvPlayerActivity.class : MainActivity.class);
            // NEW_TASK with CLEAR_TASK drops every screen below, so pressing back on the next
            // screen leaves the app instead of returning to sign-in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}
