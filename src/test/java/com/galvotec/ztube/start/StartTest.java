/*
 * Drives the app's entry screens under Robolectric, using the Firebase database and auth through
 * AppTest's helpers (signIn, read, idle, serve, await). SplashActivity is built with a launch,
 * share or invite intent, and the main looper is advanced past its delay. The activity it starts
 * is read from its shadow and is often built in turn to check the next screen. Several tests write
 * database records before a screen is built, so the screen finds them when it starts. Invite links
 * are made by inviteIntent and run through the splash by followInvite.
 */
package com.galvotec.ztube.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.AppTest;
import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ChannelActivity;
import com.galvotec.ztube.activities.ChatActivity;
import com.galvotec.ztube.activities.ContentPlayerActivity;
import com.galvotec.ztube.activities.ContentPlayerActivity2;
import com.galvotec.ztube.activities.MainActivity;
import com.galvotec.ztube.activities.SignInActivity;
import com.galvotec.ztube.activities.SplashActivity;
import com.galvotec.ztube.activities.VerificationActivity;
import com.galvotec.ztube.fragments.ContentBrowseFragment;
import com.galvotec.ztube.fragments.PlayerOnly;
import com.galvotec.ztube.models.Chat;
import com.galvotec.ztube.models.Group;
import com.galvotec.ztube.models.Message;
import com.galvotec.ztube.models.Updater;
import com.galvotec.ztube.models.User;
import com.galvotec.ztube.utils.ConfirmationDialogFragment;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The app's start (jobs 1, 2, 5, 6, 12, 15): SplashActivity's gate and where it leads, sign-in,
 * the home screen's tabs, online strip and theme item, a shared link, invite links, and the chat.
 */
public class StartTest extends AppTest {

    @Test
    public void storedUserStartsAtMainActivity() {
        signIn("+15550001", "Me");
        // Built with a plain MAIN intent, as a launcher start would be, so neither share nor
        // invite handling applies.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        afterSplashDelay();
        // Once the delay has passed, a signed-in user is sent to MainActivity and the splash
        // finishes itself, so Back does not return to it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Building MainActivity from the very intent the splash produced checks that the home
        // screen can come up from it.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void updateRecordShowsUpdateDialogAndStopsThere() {
        Updater updater = new Updater();
        updater.setUpdateMessage("Please update");
        // revSetter set to the string "true" is what the gate reacts to; the message is what the
        // dialog has to show.
        updater.setRevSetter("true");
        // Clearing the node first leaves the pushed Updater as its only record, so the gate sees
        // just this one update.
        FirebaseDatabase.getInstance().getReference("kalin26").setValue(null);
        FirebaseDatabase.getInstance().getReference("kalin26").push().setValue(updater);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        afterSplashDelay();
        ConfirmationDialogFragment dialog = (ConfirmationDialogFragment) splash.getSupportFragmentManager().findFragmentByTag("CONFIRM_TAG");
        assertNotNull(dialog);
        assertEquals("Please update", ((TextView) dialog.getView().findViewById(R.id.message)).getText().toString());
        // While the dialog is up the splash starts nothing, so the user is held at the gate.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Answering yes sends a VIEW intent whose host is play.google.com.
        dialog.getView().findViewById(R.id.yes).performClick();
        idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());
    }

    @Test
    public void splashLeftEarlyOrDoneNoLongerActs() {
        signIn("+15550001", "Me");
        // A splash closed before its delay ends must start nothing when the delayed step comes
        // due.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        left.pause().stop().destroy();
        afterSplashDelay();
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        // A splash that has already moved on and is then destroyed must start nothing more when a
        // field of the update record changes afterwards.
        ActivityController<SplashActivity> done = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        afterSplashDelay();
        assertNotNull(shadowOf(done.get()).getNextStartedActivity());
        done.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("kalin26/-Nupdate0000000000001/updateMessage").setValue("Changed");
        idle();
        assertNull(shadowOf(done.get()).getNextStartedActivity());
    }

    @Test
    public void signInRefusesEmptyNumber() {
        // Nothing is typed, so the number field is empty when sign-in is pressed.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.signIn).performClick();
        // The refusal is a toast with the phone_required string, and no screen is started.
        assertEquals(signIn.getString(R.string.phone_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void signInWithNumberStoresUserAndOpensMain() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.phoneNumber)).setText("+1 555 0002");
        signIn.findViewById(R.id.signIn).performClick();
        // Sign-in hands the number, unchanged and with its spaces, to VerificationActivity in the
        // phone extra.
        Intent verify = shadowOf(signIn).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("+1 555 0002", verify.getStringExtra("phone"));

        Activity verification = Robolectric.buildActivity(VerificationActivity.class, verify).setup().get();
        // idle lets the verification finish before its next screen is read.
        idle();
        Intent main = shadowOf(verification).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The user Helper stores locally carries the Firebase uid as its id, and the record under
        // users/<id> holds the same id.
        User stored = new Helper(verification).getLoggedInUser();
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), stored.getId());
        assertEquals(stored.getId(), read("users/" + stored.getId()).getValue(User.class).getId());
    }

    @Test
    public void sharedYoutubeLinkPlaysInYoutubePlayer() {
        signIn("+15550001", "Me");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The link sits inside other text, so the splash has to pick it out of EXTRA_TEXT.
        share.putExtra(Intent.EXTRA_TEXT, "Look https://www.youtube.com/watch?v=dQw4w9WgXcQ");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, share).setup().get();
        afterSplashDelay();
        Intent main = shadowOf(splash).getNextStartedActivity();
        Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity goes straight on to ContentPlayerActivity2 for a YouTube link as soon as it
        // is set up.
        Intent player = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(ContentPlayerActivity2.class.getName(), player.getComponent().getClassName());

        Activity playerActivity = Robolectric.buildActivity(ContentPlayerActivity2.class, player).setup().get();
        idle();
        // The id loaded into the youtubeLone view is the v parameter of the shared URL.
        assertEquals("dQw4w9WgXcQ", ((YouTubePlayerView) playerActivity.findViewById(R.id.youtubeLone)).getVideoId());
    }

    @Test
    public void sharedPageLinkPlaysItsVideo() throws Exception {
        signIn("+15550001", "Me");
        // serve answers /v/1 with a page whose og:video meta tag names an MP4; the base URL it
        // returns is what gets shared.
        String site = serve("/v/1", "<html><meta property=\"og:video\" content=\"https://video.example.org/clips/sunset.mp4\" /></html>");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "look " + site + "/v/1");
        // The same text is given as ClipData as well as EXTRA_TEXT.
        share.setClipData(ClipData.newPlainText(null, "look " + site + "/v/1"));
        Activity splash = Robolectric.buildActivity(SplashActivity.class, share).setup().get();
        afterSplashDelay();
        // The page has to be fetched before the splash can move on, so the test waits for it to
        // finish rather than relying on the delay alone.
        await(splash::isFinishing);
        Intent main = shadowOf(splash).getNextStartedActivity();
        Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent player = shadowOf(mainActivity).getNextStartedActivity();
        // For a page link the player is ContentPlayerActivity, not the YouTube one.
        assertEquals(ContentPlayerActivity.class.getName(), player.getComponent().getClassName());

        Activity playerActivity = Robolectric.buildActivity(ContentPlayerActivity.class, player).setup().get();
        SimpleExoPlayer exoPlayer = (SimpleExoPlayer) ((SimpleExoPlayerView) playerActivity.findViewById(R.id.video_frame)).getPlayer();
        // ExoPlayer's source is the og:video URL found in the page, not the page URL itself.
        assertEquals(Uri.parse("https://video.example.org/clips/sunset.mp4"), exoPlayer.getMediaSource().getUri());
    }

    @Test
    public void themeItemWritesThePreference() {
        signIn("+15550001", "Me");
        // Each click on the theme item flips the stored theme preference: the first click gives
        // dark, the second gives light again.
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.theme);
        idle();
        assertEquals("dark", new SharedPreferenceHelper(main).getStringPreference("theme"));
        shadowOf(main).clickMenuItem(R.id.theme);
        idle();
        assertEquals("light", new SharedPreferenceHelper(main).getStringPreference("theme"));
    }

    @Test
    public void mainShowsBothTabsAndOtherUsersOpenTheirChat() {
        User me = signIn("+15550001", "Me");
        User other = user("otherUserId", "Other");
        FirebaseDatabase.getInstance().getReference("users").child(other.getId()).setValue(other);
        MainActivity main = startMain();
        BottomNavigationView tabs = main.findViewById(R.id.tabLayout);
        // The browse fragment fills the container before any tab is touched.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContentBrowseFragment);
        // Selecting the YouTube tab swaps in PlayerOnly, whose view must be created; selecting
        // Home brings the browse fragment back with its view.
        tabs.setSelectedItemId(R.id.tabYoutube);
        idle();
        Fragment youtube = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(youtube instanceof PlayerOnly);
        assertNotNull(youtube.getView());
        tabs.setSelectedItemId(R.id.tabHome);
        idle();
        assertNotNull(((ContentBrowseFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getView());

        RecyclerView online = main.findViewById(R.id.onlineUsers);
        // RecyclerView creates item views only during layout, so it is measured and laid out by
        // hand; without this, getChildAt(0) would be null.
        online.measure(0, 0);
        online.layout(0, 0, 1000, 300);
        // The strip holds one entry, for the other user, and tapping that entry's image opens
        // ChatActivity.
        assertEquals(1, online.getAdapter().getItemCount());
        online.getChildAt(0).findViewById(R.id.user_image).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Chats are compared by chat child: the one in the intent must match a chat built from the
        // other user and my id.
        assertEquals(new Chat(other, me.getId()).getChatChild(), ((Chat) chat.getSerializableExtra("chat")).getChatChild());
    }

    @Test
    public void inviteLinkOpensOwnOrPublicChatOnly() {
        User me = signIn("+15550001", "Me");
        // A chat between the signed-in user and another user opens straight in ChatActivity,
        // titled with the other user's name.
        Intent next = followInvite(new Chat(user("otherUserId", "Other"), me.getId()));
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        Activity chatActivity = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        assertEquals("Other", ((TextView) chatActivity.findViewById(R.id.chatName)).getText().toString());

        // A chat between two other users leads home instead, unless it is marked public with
        // setPublicC(true).
        Chat othersChat = new Chat(user("someoneId", "Someone"), "otherUserId");
        assertEquals(MainActivity.class.getName(), followInvite(othersChat).getComponent().getClassName());
        othersChat.setPublicC(true);
        assertEquals(ChatActivity.class.getName(), followInvite(othersChat).getComponent().getClassName());
    }

    @Test
    public void inviteLinkJoinsGroupChat() {
        User me = signIn("+15550001", "Me");
        Group group = new Group();
        group.setId("group1");
        group.setName("Movie night");
        // The group starts with one member, so after the join it should have two.
        group.setUserIds(new ArrayList<>(Arrays.asList("otherUserId")));
        // Stored under groups/group1, the id that the chat's chatChild points to.
        FirebaseDatabase.getInstance().getReference("groups").child("group1").setValue(group);
        Chat chat = new Chat();
        chat.setChatChild("group1");
        chat.setChatName("Movie night");
        chat.setGroup(true);

        Activity splash = Robolectric.buildActivity(SplashActivity.class, inviteIntent(chat)).setup().get();
        afterSplashDelay();
        // Following the link adds my id to the group's userIds and posts one message under
        // chats/group1 whose body uses the name given to signIn.
        assertTrue(read("groups/group1").getValue(Group.class).getUserIds().contains(me.getId()));
        List<Message> messages = new ArrayList<>();
        for (DataSnapshot child : read("chats/group1").getChildren()) {
            messages.add(child.getValue(Message.class));
        }
        assertEquals(1, messages.size());
        assertEquals("Me joined the chat", messages.get(0).getBody());
        // After the join the splash opens ChatActivity on the group's chat.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("group1", ((Chat) next.getSerializableExtra("chat")).getChatChild());

        // Following the link again as a member adds and posts nothing; a deleted group leads home.
        assertEquals(ChatActivity.class.getName(), followInvite(chat).getComponent().getClassName());
        // Two members and one message: the repeat visit changed neither.
        assertEquals(2, read("groups/group1").getValue(Group.class).getUserIds().size());
        assertEquals(1, ((Map<?, ?>) read("chats/group1").getValue()).size());
        // With the group record removed, the same link leads to MainActivity.
        FirebaseDatabase.getInstance().getReference("groups/group1").setValue(null);
        assertEquals(MainActivity.class.getName(), followInvite(chat).getComponent().getClassName());
    }

    @Test
    public void chatOpensChannelPickerWithItsId() {
        signIn("+15550001", "Me");
        Chat chat = new Chat();
        chat.setChatChild("chat1");
        chat.setChatName("Party");
        // newIntent is given an empty list and the chat; the title shown comes from chatName.
        ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.newIntent(RuntimeEnvironment.getApplication(), new ArrayList<>(), chat)).setup().get();
        assertEquals("Party", ((TextView) chatActivity.findViewById(R.id.chatName)).getText().toString());
        chatActivity.findViewById(R.id.channels).performClick();
        Intent next = shadowOf(chatActivity).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), next.getComponent().getClassName());
        // The channel picker receives the chat's chatChild as chatId.
        assertEquals("chat1", next.getStringExtra("chatId"));
        // Building ChannelActivity from that intent and idling checks that it can start with it.
        Robolectric.buildActivity(ChannelActivity.class, next).setup();
        idle();
    }

    private static MainActivity startMain() {
        // The instance is discarded, so only what the constructor does matters here; the screen
        // that is used comes from Robolectric.
        new MainActivity(false, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idle();
        return main;
    }

    /**
     * Gives a User with only an id and a name, which is enough for the chat tests.
     */
    private static User user(String id, String name) {
        User user = new User();
        user.setId(id);
        user.setName(name);
        return user;
    }

    /** Starts SplashActivity with the chat's invite link; returns what it starts. */
    private static Intent followInvite(Chat chat) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, inviteIntent(chat)).setup().get();
        afterSplashDelay();
        return shadowOf(splash).getNextStartedActivity();
    }

    /** An https VIEW of an invite link carrying the chat, in the link format of decode10Times. */
    private static Intent inviteIntent(Chat chat) {
        String text = new Gson().toJson(chat);
        // Ten rounds of Base64 with NO_WRAP, so no line breaks enter the path; each round turns
        // every 3 bytes into 4 characters, so 30 bytes of JSON become 40 characters after one
        // round and grow about 17.8 times over ten rounds.
        for (int i = 0; i < 10; i++) {
            text = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
        // Swapping '/' and '+' for '_' and '-' keeps the text in one URL path segment with no
        // slash in it.
        text = text.replace('/', '_').replace('+', '-');
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://ztube.galvotec.com/invite/" + text));
    }

    /**
     * Advances the main looper's clock by two seconds and runs the delayed tasks due by then; the
     * splash tests expect the splash to have moved on within that time.
     */
    private static void afterSplashDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
