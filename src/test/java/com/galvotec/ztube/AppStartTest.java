/*
 * A Robolectric test that launches SplashActivity with a MAIN intent and follows each activity
 * that gets started. For each screen it advances the main looper, collects the visible texts of
 * the screen and of any showing dialog, and prints them. The walk stops at the first screen that
 * starts nothing, and that screen must be sign-in.
 */
package com.galvotec.ztube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvotec.ztube.activities.SignInActivity;
import com.galvotec.ztube.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher would: SplashActivity, then each activity that gets started,
 * printing every screen's name and the texts it shows. On a fresh install it ends at sign-in.
 */
public class AppStartTest extends AppTest {

    @Test
    public void freshInstallWalksFromSplashToSignIn() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // setup() takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        List<String> screens = new ArrayList<>();
        while (activity != null) {
            // Moves the looper clock forward three seconds, so posted and delayed work, such as a
            // splash timer, runs before the next started activity is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            screens.add(activity.getClass().getSimpleName());
            List<String> texts = new ArrayList<>();
            collectTexts(activity.getWindow().getDecorView(), texts);
            // Only the most recent dialog is read, and only if it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
            System.out.println("Screen: " + activity.getClass().getName() + " " + texts);
            // getNextStartedActivity removes the intent it returns. A null result means this
            // screen started nothing, which ends the loop.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        assertEquals(SignInActivity.class.getSimpleName(), screens.get(screens.size() - 1));
    }

    private static void collectTexts(View view, List<String> texts) {
        // An INVISIBLE or GONE view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // A non-empty text wins. The hint is used only when the text is empty, as in an empty
            // EditText with a hint.
            if (text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null) {
                texts.add(hint.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
