/*
 * Drives the schedule screen end to end against a WorkManager that runs its work on the calling
 * thread. Each test signs in, passes the screen its caller, channel and chat id through the
 * constructor, sets the date and time pickers, and taps the schedule button. The queued work is
 * then read back by the worker class's tag and through its stored WorkSpec. In one test the work
 * is started by id, so the value it posts to the party can be checked in the database. The
 * delegate installed before each test is cleared after it, so no test sees another test's queue.
 */
package com.galvotec.ztube.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.galvotec.ztube.AppTest;
import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ScheduleActivity;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.services.SchedulePartyWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Job 11: scheduling a channel for a chat's watch party. */
public class ScheduleTest extends AppTest {

    /**
     * The channel every test schedules; its name and link are set before each test, and the link
     * is what the due work must post.
     */
    private final Channels channel = new Channels();
    /**
     * A plain activity that the schedule screen receives as its caller, rebuilt before each test.
     */
    private Activity caller;

    @Before
    public void freshWorkManager() {
        // WorkManager keeps one instance per process; each test gets its own, running work at once.
        Configuration configuration = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // Once setDelegate has run, both WorkManager.getInstance and WorkManagerImpl.getInstance
        // return this instance, so the screen's enqueue and the test's queries use the same work
        // database.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        signIn("+15550000", "Me");
        channel.setChannelName("Kota Factory");
        channel.setChannelUrl("https://media.example/kota.m3u8");
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void dropWorkManager() {
        // Clearing the delegate drops this test's instance and its queued work before the next
        // test installs a fresh one.
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void pastTimeShowsErrorAndSchedulesNothing() throws Exception {
        // An hour ago is in the past even around midnight, because at moves the date along with
        // the time and the pickers are given both.
        ScheduleActivity schedule = openSchedule(at(-60));
        // The confirmation dialog is looked up by its fragment tag; the text in its message view
        // tells whether scheduling failed or succeeded.
        DialogFragment dialog = (DialogFragment) schedule.getSupportFragmentManager().findFragmentByTag("CONFIRM_TAG");
        assertEquals(schedule.getString(R.string.schedulePartyMsgError),
                ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString());
        assertTrue(scheduledWork().isEmpty());
    }

    @Test
    public void futureTimeIsQueuedAndPostsToThePartyWhenDue() throws Exception {
        // Three minutes ahead stays in the future even after the pickers drop the seconds.
        Calendar when = at(3);
        ScheduleActivity schedule = openSchedule(when);
        DialogFragment dialog = (DialogFragment) schedule.getSupportFragmentManager().findFragmentByTag("CONFIRM_TAG");
        assertEquals(schedule.getString(R.string.schedulePartyMsg),
                ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString());

        List<WorkInfo> work = scheduledWork();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        WorkSpec spec = workManager.getWorkDatabase()
                .workSpecDao().getWorkSpec(work.get(0).getId().toString());
        // The pickers carry only hours and minutes, so the screen's target can differ from when by
        // up to a minute. For example, with when at 12:03:40 and a target of 12:03:00, the two
        // delays differ by 40 000 ms. The 65 000 ms bound allows for that and for the time the
        // test itself takes.
        long expected = when.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(spec.initialDelay + " vs " + expected, Math.abs(spec.initialDelay - expected) < 65_000);
        // Until the work runs, nothing is written under the chat's value node.
        assertNull((Map<?, ?>) read("youtubenew/chat42/value").getValue());

        // The delay is met (as work-testing's TestDriver.setInitialDelayMet does it).
        workManager.startWork(spec.id);
        // Called before reading, so anything the started work left queued has run.
        idle();
        // The posted map must carry the channel's link and the chat id the screen was given.
        Map<?, ?> value = (Map<?, ?>) read("youtubenew/chat42/value").getValue();
        assertNotNull(value);
        assertEquals("https://media.example/kota.m3u8", value.get("link"));
        assertEquals("chat42", value.get("chatId"));
    }

    @Test
    public void dayPickedAfterTheTimeIsTheDayScheduled() throws Exception {
        // An hour before now, but on a date two days ahead. The time of day alone lies in the
        // past, so the schedule is in the future only if the picked day is used; the expected
        // delay is about 47 hours, roughly 169 200 000 ms.
        Calendar when = at(-60);
        when.add(Calendar.DAY_OF_MONTH, 2);
        // Same constructor hand-off as openSchedule, but here the time is set before the date.
        new ScheduleActivity(caller, channel, caller, new ArrayList<>(), null, "chat42");
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        TimePicker timePicker = schedule.findViewById(R.id.timePicker);
        timePicker.setHour(when.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(when.get(Calendar.MINUTE));
        ((DatePicker) schedule.findViewById(R.id.calendarView)).updateDate(
                when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        schedule.findViewById(R.id.displayTime).performClick();
        idle();
        WorkSpec spec = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).getWorkDatabase()
                .workSpecDao().getWorkSpec(scheduledWork().get(0).getId().toString());
        long expected = when.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(spec.initialDelay + " vs " + expected, Math.abs(spec.initialDelay - expected) < 65_000);
    }

    @Test
    public void openedWithoutItsCallerTheScreenCloses() {
        // With only nulls passed in, the screen built next has no caller, channel or chat id and
        // must already be finishing after create.
        new ScheduleActivity(null, null, null, null, null, null);
        assertTrue(Robolectric.buildActivity(ScheduleActivity.class).create().get().isFinishing());
    }

    /** Opens the screen as a channel's menu does, picks the time and taps schedule. */
    private ScheduleActivity openSchedule(Calendar when) {
        // The constructor runs first so that the screen built next has its caller, channel, list
        // and chat id; the built instance, not this one, is the one the test drives.
        new ScheduleActivity(caller, channel, caller, new ArrayList<>(), null, "chat42");
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class,
                new android.content.Intent(caller, ScheduleActivity.class)).setup().get();
        ((DatePicker) schedule.findViewById(R.id.calendarView)).updateDate(
                when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker timePicker = schedule.findViewById(R.id.timePicker);
        // Moving the minute away first makes the later setMinute a real change, so the picker's
        // change listener fires even when it already shows that minute.
        timePicker.setMinute((when.get(Calendar.MINUTE) + 1) % 60);
        timePicker.setHour(when.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(when.get(Calendar.MINUTE));
        // Taps the schedule button once both pickers hold the target date and time.
        schedule.findViewById(R.id.displayTime).performClick();
        idle();
        return schedule;
    }

    /**
     * Calendar.add carries over into hours and days: -60 at 00:30 gives 23:30 on the previous day.
     */
    private static Calendar at(int minutesFromNow) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutesFromNow);
        return calendar;
    }

    /**
     * Work requests built from a worker class carry that class's name as a tag, so this finds what
     * the screen enqueued; get blocks until the query's future completes.
     */
    private static List<WorkInfo> scheduledWork() throws Exception {
        return WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosByTag(SchedulePartyWorker.class.getName()).get();
    }
}
