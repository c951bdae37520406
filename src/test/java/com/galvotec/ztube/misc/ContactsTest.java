/*
 * Robolectric tests for the new-chat chooser opened from MainActivity's menu and for
 * MainActivity's strip of online users. Setup signs in three users, leaving Me as the stored
 * logged-in user, so Bob and Carol are the others. Helpers start the fetch service by hand the way
 * the system would, fake a finished pull-to-refresh, lay out a RecyclerView so its rows exist, and
 * read each row's name and online marker.
 */
package com.galvotec.ztube.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvotec.ztube.AppTest;
import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ChatActivity;
import com.galvotec.ztube.activities.ChooseUserChatActivity;
import com.galvotec.ztube.activities.MainActivity;
import com.galvotec.ztube.models.User;
import com.galvotec.ztube.services.FetchMyUsersService;
import com.galvotec.ztube.utils.Helper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Job 16: new chat from MainActivity's menu, and the strip of online users. */
public class ContactsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private User bob;

    @Before
    public void users() {
        // Each signIn overwrites the stored logged-in user, so the last call, Me, is the one left
        // signed in. bob is kept so a later test can act as him.
        bob = signIn("+15550001", "Bob");
        signIn("+15550002", "Carol");
        signIn("+15550000", "Me");
        // STARTED is static, so a value left over from an earlier test in the same run would
        // otherwise carry into this one.
        FetchMyUsersService.STARTED = false;
    }

    @Test
    public void withoutContactsPermissionAsksForItThenPullToRefreshLists() throws ReflectiveOperationException {
        // With the permission denied, the chooser is expected to show its confirmation dialog
        // under the "confirmtag" tag before fetching anything.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<ChooseUserChatActivity> controller = openNewChat();
        ChooseUserChatActivity chooser = controller.get();
        DialogFragment dialog = (DialogFragment) chooser.getSupportFragmentManager().findFragmentByTag("confirmtag");
        assertNotNull(dialog);
        // No fetch service may start until the permission is granted.
        assertNull(shadowOf(app).getNextStartedService());

        // Tapping the dialog's yes button must lead to a request for the contacts permission.
        dialog.getDialog().findViewById(R.id.yes).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(chooser).getLastRequestedPermission().requestedPermissions[0]);
        // The system's permission screen pauses this one; the user grants and comes back, and
        // later pulls.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        controller.pause();
        // Robolectric shows no permission screen, so the grant result is delivered to the chooser
        // directly while it is paused.
        chooser.onRequestPermissionsResult(321, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        idle();
        // The grant must have started exactly one fetch service, which runFetchService consumes
        // and runs.
        runFetchService();
        assertEquals(Arrays.asList("Bob", "Carol"), shownNames(chooser.findViewById(R.id.menu_recycler_view)));
        pullToRefresh(chooser.findViewById(R.id.menu_recycler_view_swipe_refresh));
        // A pull must start a second fetch, and running it must still show Bob and Carol once
        // each, with no duplicate rows.
        runFetchService();

        assertEquals(Arrays.asList("Bob", "Carol"), shownNames(chooser.findViewById(R.id.menu_recycler_view)));
    }

    @Test
    public void listsOtherUsersFiltersAndOpensChatWithTappedUser() throws InterruptedException {
        // With the permission already granted, the chooser fetches right away and shows no dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ChooseUserChatActivity chooser = openNewChat().get();
        runFetchService();
        RecyclerView list = chooser.findViewById(R.id.menu_recycler_view);
        assertEquals(Arrays.asList("Bob", "Carol"), shownNames(list));
        // The chooser caches the fetched list through Helper. Its size is two because Me is
        // filtered out by the service.
        assertEquals(2, new Helper(app).getMyUsers().size());

        ((EditText) chooser.findViewById(R.id.searchContact)).setText("caR");
        // The typed text "caR" must match Carol case-insensitively. The filtered list may not show
        // right after setText, so the check is repeated until it holds or times out.
        waitFor(() -> shownNames(list).equals(Arrays.asList("Carol")));

        // After filtering, the only row is Carol, so child 0 is her row.
        list.getChildAt(0).performClick();
        Intent chat = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Carol", ((TextView) chatActivity.findViewById(R.id.chatName)).getText().toString());
        // Opening the chat must also finish the chooser.
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void onlineStripFollowsPresenceAndOpensChat() {
        new MainActivity(false, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView strip = main.findViewById(R.id.onlineUsers);
        // signIn writes no online flag, so Bob starts out unmarked.
        assertEquals(Arrays.asList("Bob", "Carol"), shownNames(strip));
        assertFalse(isMarkedOnline(row(strip, "Bob")));

        Helper helper = new Helper(app);
        // Acting as bob makes markWelcome and markByeBye write users/<bob id>/online. The strip
        // must follow each change after idle() delivers the database event.
        helper.setLoggedInUser(bob);
        helper.markWelcome();
        idle();
        assertTrue(isMarkedOnline(row(strip, "Bob")));
        helper.markByeBye();
        idle();
        assertFalse(isMarkedOnline(row(strip, "Bob")));

        // Tapping the user's image in the strip must open a chat named after that user.
        row(strip, "Bob").findViewById(R.id.user_image).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Bob", ((TextView) chatActivity.findViewById(R.id.chatName)).getText().toString());
    }

    private ActivityController<ChooseUserChatActivity> openNewChat() {
        new MainActivity(false, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicks the newChat menu item, which must start ChooseUserChatActivity.
        shadowOf(main).clickMenuItem(R.id.newChat);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseUserChatActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ChooseUserChatActivity> controller = Robolectric.buildActivity(ChooseUserChatActivity.class, next).setup();
        // Lets work posted during the chooser's startup run, such as a dialog or a service start.
        idle();
        return controller;
    }

    /** Starts the service the screen asked for, as the system would, and lets its answer arrive. */
    private void runFetchService() {
        // getNextStartedService removes the intent it returns, so each call handles one start
        // request.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FetchMyUsersService.class.getName(), service.getComponent().getClassName());
        // Runs onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(FetchMyUsersService.class, service).create().startCommand(0, 1);
        // Delivers the database answer and the local broadcast, so the list can fill.
        idle();
    }

    /** What a finished pull calls (its spinner animation does not run under Robolectric). */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // Reads the layout's private listener field by reflection, so this depends on that field's
        // name in the library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Sets the refreshing state first, as a real pull does, before the listener runs.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle();
    }

    private static boolean isMarkedOnline(View row) {
        GradientDrawable marker = (GradientDrawable) row.findViewById(R.id.onlineMarker).getBackground();
        // Only this exact ARGB fill counts as online, and any other solid color reads as offline.
        return marker.getColor().getDefaultColor() == 0xFF43A047;
    }

    private static List<String> shownNames(RecyclerView list) {
        // A RecyclerView creates its row views only after measure and layout. A 1080 by 1920 size
        // gives it room to lay out rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.username)).getText().toString());
        }
        // Names are sorted so the checks do not depend on the order in which rows appear.
        Collections.sort(names);
        return names;
    }

    private static View row(RecyclerView list, String name) {
        // Called only to measure and lay out the list, so its rows exist before they are searched.
        shownNames(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.username)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not shown");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Five-second limit. Each round lets the main looper run, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // Fails the test once the deadline has passed and the condition still does not hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
