/*
 * Opens MainActivity as a signed-in user and follows two of its menu items. Tutorials lists the
 * entries of the Tutorials node, and tapping a row starts the content player on that tutorial's
 * link. The privacy policy is a full-screen dialog fragment found by its tag and removed by its
 * back button. The tutorial test also checks that a second database push leaves exactly two rows
 * and that the destroyed list screen keeps no receiver.
 */
package com.galvotec.ztube.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.AppTest;
import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ContentPlayerActivity3;
import com.galvotec.ztube.activities.MainActivity;
import com.galvotec.ztube.activities.TutorialActivity;
import com.galvotec.ztube.models.Channels;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 18: tutorials and the privacy policy from MainActivity's menu. */
public class TutorialPrivacyTest extends AppTest {

    private MainActivity main;

    @Before
    public void openMain() {
        signIn("+15550000", "Me");
        // The constructor hand-off runs before the build, here with false and no second argument.
        new MainActivity(false, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets start-up work queued by the main screen finish before any test runs.
        idle();
    }

    @Test
    public void tutorialsListedAndTappedOnePlays() {
        Channels tutorial = new Channels();
        tutorial.setChannelName("How to host a party");
        tutorial.setChannelUrl("https://media.example/party.mp4");
        tutorial.setDecription("Invite and watch");
        // push stores the tutorial under a generated key in the Tutorials node the list reads.
        FirebaseDatabase.getInstance().getReference("Tutorials").push().setValue(tutorial);
        idle();

        shadowOf(main).clickMenuItem(R.id.tutorials);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent, so the screen gets whatever extras the menu tap put on
        // it.
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class, next).setup();
        TutorialActivity tutorials = controller.get();
        idle();
        RecyclerView list = tutorials.findViewById(R.id.tutorial);
        // A RecyclerView creates its child views only during layout, so it is measured and laid
        // out at 1080 by 1920 first; without this, getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getChildCount());
        assertEquals("How to host a party", ((TextView) list.getChildAt(0).findViewById(R.id.channelTitle)).getText().toString());

        // Tapping the row must start the content player.
        list.getChildAt(0).performClick();
        Intent play = shadowOf(tutorials).getNextStartedActivity();
        assertEquals(ContentPlayerActivity3.class.getName(), play.getComponent().getClassName());

        // A change to the node lists each tutorial once; a closed screen keeps no receiver.
        FirebaseDatabase.getInstance().getReference("Tutorials").push().setValue(tutorial);
        idle();
        // Two pushes give two children. A count of 2, not 1 plus 2 = 3, shows the list is rebuilt
        // rather than appended to when the node changes.
        assertEquals(2, list.getAdapter().getItemCount());
        // The list screen is fully torn down before the receiver check.
        controller.pause().stop().destroy();
        assertFalse(receiverLeftBy(tutorials));
        // The player is built from the tap's intent, and the tutorial's link must reach
        // ExoPlayer's media source.
        ContentPlayerActivity3 player = Robolectric.buildActivity(ContentPlayerActivity3.class, play).setup().get();
        idle();
        SimpleExoPlayer exo = (SimpleExoPlayer) ((SimpleExoPlayerView) player.findViewById(R.id.video_frame)).getPlayer();
        assertEquals("https://media.example/party.mp4", exo.getMediaSource().getUri().toString());
    }

    @Test
    public void privacyPolicyFillsTheScreenAndBackClosesIt() {
        shadowOf(main).clickMenuItem(R.id.privacyPolicy);
        idle();
        DialogFragment privacy = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PRIVACY_TAG");
        assertTrue(privacy.getDialog().isShowing());
        // The dialog window spans the full width and does not float, so it fills the screen.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, privacy.getDialog().getWindow().getAttributes().width);
        assertFalse(privacy.getDialog().getWindow().isFloating());

        privacy.getDialog().findViewById(R.id.back).performClick();
        idle();
        // After back, the fragment is gone from the manager.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PRIVACY_TAG"));
    }
}
