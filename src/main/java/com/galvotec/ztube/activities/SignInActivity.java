/*
 * When the button is tapped, reads the phone number field and hands the trimmed text to
 * VerificationActivity as extra "phone".
 */
package com.galvotec.ztube.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvotec.ztube.R;

/**
 * Asks for the phone number that VerificationActivity signs in with; an empty number is refused.
 */
public class SignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        EditText phoneNumber = findViewById(R.id.phoneNumber);
        findViewById(R.id.signIn).setOnClickListener(v -> {
            // Trimming means a field holding only spaces counts as empty and gets the toast.
            String phone = phoneNumber.getText().toString().trim();
            if (phone.isEmpty()) {
                Toast.makeText(this, R.string.phone_required, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, VerificationActivity.class);
            intent.putExtra("phone", phone);
            startActivity(intent);
            // finish removes this screen, so pressing back on the next screen does not return
            // here.
            finish();
        });
    }
}
