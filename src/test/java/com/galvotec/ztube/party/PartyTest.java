/*
 * Base for the watch-party tests: before each one it signs in, builds a 1:1 ChatActivity with a
 * friend, records that chat's id, and clears the static url list in HeavySmokerListDialog. The
 * helpers let subclasses seed channels into Firebase, follow the chain of started activities, lay
 * out list items, and read and check what a picker posted. The chat and chatId fields are shared
 * with subclasses and are set fresh before every test.
 */
package com.galvotec.ztube.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.AppTest;
import com.galvotec.ztube.activities.ChatActivity;
import com.galvotec.ztube.models.Chat;
import com.galvotec.ztube.models.User;
import com.galvotec.ztube.utils.HeavySmokerListDialog;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The watch party's tests start in a signed-in user's 1:1 chat (ChatActivity) and read what the
 * pickers post to youtubenew/&lt;chatId&gt;/value.
 */
abstract class PartyTest extends AppTest {

    protected ChatActivity chat;
    protected String chatId;

    @Before
    public void openChat() {
        User me = signIn("+15550001111", "Me");
        User friend = new User();
        friend.setId("friendUid");
        friend.setName("Friend");
        Chat c = new Chat(friend, me.getId());
        // The chat's child key is the id used in the youtubenew path that posted() reads.
        chatId = c.getChatChild();
        chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.newIntent(RuntimeEnvironment.getApplication(), new ArrayList<>(), c)).setup().get();
        // The static list and adapter outlive a test within the same JVM, so they are reset for
        // each new chat.
        HeavySmokerListDialog.urlList.clear();
        HeavySmokerListDialog.urlAdapter = null;
    }

    protected static void putChannel(String key, String name, String url, String views) {
        // Every channel gets the image url "no image"; views is stored as a string, and setValue
        // replaces whatever was under the same key.
        Map<String, Object> channel = new HashMap<>();
        channel.put("channelName", name);
        channel.put("channelUrl", url);
        channel.put("imageUrl", "no image");
        channel.put("views", views);
        FirebaseDatabase.getInstance().getReference("Channels").child(key).setValue(channel);
    }

    /** Starts the activity that from started last, as the system would. */
    protected static Activity next(Activity from) {
        // Running the main looper first lets a click's posted work start its activity before the
        // intent is read.
        idle();
        // The intent is consumed, so calling next twice on one activity after two clicks gives one
        // screen per click.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        try {
            // A missing class becomes an AssertionError, so the test fails instead of raising a
            // checked error.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The laid-out view of a RecyclerView's item, scrolled into view. */
    protected static View item(RecyclerView list, int position) {
        idle();
        // Scrolling only requests the position, so the list is measured and laid out again at its
        // current size to create the item's holder.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // If the position still has no laid-out holder, the lookup gives null and this call
        // throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What was posted to the chat's youtubenew value, checked for its fixed fields. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> posted() {
        // Besides the link, every post carries the chat id, reload as the string "true", and a
        // time stored as a Long.
        Map<String, Object> map = (Map<String, Object>) read("youtubenew/" + chatId + "/value").getValue();
        assertNotNull("nothing posted to youtubenew/" + chatId, map);
        assertEquals(chatId, map.get("chatId"));
        assertEquals("true", map.get("reload"));
        assertTrue(map.get("time") instanceof Long);
        return map;
    }

    protected static void assertSongSearched() {
        boolean sent = false;
        // Any matching broadcast so far counts, wherever it falls among the sent intents.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= "SONG_SEARCHED".equals(intent.getAction());
        }
        assertTrue("no SONG_SEARCHED broadcast", sent);
    }
}
