/*
 * Lets the user pick a day and time, then enqueues a one-time WorkManager job for
 * SchedulePartyWorker, delayed until that moment. The six-argument constructor puts the caller's
 * data into static fields, and onCreate reads them later in the instance Android creates. The time
 * listener and the schedule button share the date field. A past moment shows an error dialog.
 * Otherwise the job is queued and a confirmation dialog closes both activities.
 */
package com.galvotec.ztube.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.galvotec.ztube.R;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.models.User;
import com.galvotec.ztube.utils.ConfirmationDialogFragment;
import com.galvotec.ztube.services.SchedulePartyWorker;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ScheduleActivity extends AppCompatActivity {

    /**
     * These are static, so values set through the constructor outlast that object and are seen by
     * the system-created instance; each constructor call overwrites them for all instances.
     */
    private static Channels channels;
    private TextView schedule, cancel;
    User userMe;
    private static Context context;
    private static Activity activity;
    private static List<String> userPlayerIds;
    private static Object object;
    private static String chatId;
    /**
     * Null until the time picker changes; the schedule tap uses that null to choose the date-only
     * path.
     */
    private Date date;
    private DatePicker datePicker;
    private TimePicker  timePicker;
    private Helper helper;
    private BroadcastReceiver closeReceiver;

    public ScheduleActivity(Context context, Channels channels, Activity activity, List<String> userPlayerIds, Object object, String chatId) {
        this.channels = channels;
        this.context = context;
        this.activity = activity;
        this.userPlayerIds = userPlayerIds;
        this.object = object;
        this.chatId = chatId;
    }

    public ScheduleActivity() {
    }

    /**
     * Puts a ';' after every id, so [p1, p2] gives "p1;p2;"; an empty list gives an empty string.
     */
    private String getPlayerIdString(List<String> userPlayerIds) {
        String temp = "";
        for (int i = 0; i < userPlayerIds.size(); i++) {
            temp = temp + userPlayerIds.get(i) + ";";

        }
        return temp;
    }

    /**
     * Calendar.getInstance keeps the current seconds and milliseconds, so picking 18:30 at
     * 14:05:42.123 gives 18:30:42.123 on the chosen day; DatePicker and Calendar both count months
     * from zero, so the month passes through unchanged.
     */
    private Date getDateFromPicker(DatePicker datePicker, int hour, int minute) {

        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        return calendar.getTime();
    }

    /**
     * Only the day changes and the time of day stays at the current clock time, so choosing today
     * lands at or just before the instant the tap compares against.
     */
    private Date getDateFromPickerWithoutTime(DatePicker datePicker) {

        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar.getTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.markWelcome();
    }

    @Override
    protected void onUserLeaveHint() {
        helper.markByeBye();
        super.onUserLeaveHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        String theme = sharedPreferenceHelper.getStringPreference("theme");
        // The theme is applied before super.onCreate so the inflated views use it; a missing or
        // unknown value keeps the manifest theme.
        if ("light".equalsIgnoreCase(theme)) {
            setTheme(R.style.lightTheme);
        } else if ("dark".equalsIgnoreCase(theme)) {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        // activity is set only by the six-argument constructor, so without it the screen ends
        // before inflating the layout or registering the receiver.
        if (activity == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_schedule);

        helper = new Helper(this);

        userMe = helper.getLoggedInUser();

        schedule = findViewById(R.id.displayTime);
        cancel = findViewById(R.id.cancel);
        datePicker = findViewById(R.id.calendarView);
        timePicker = findViewById(R.id.timePicker);
        final FragmentManager manager = getSupportFragmentManager();


        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int i, int i1) {

                // A time change sets date; the day is read from the picker again at the tap.
                date = getDateFromPicker(datePicker, i, i1);
            }
        });


        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                    helper.markByeBye();

                }
            }
        }, intentFilter);

        schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null date means the time was never touched, so only the day is used; otherwise
                // both pickers are read again, so a later day change is not lost.
                if (date == null)
                    date = getDateFromPickerWithoutTime(datePicker);
                else
                    date = getDateFromPicker(datePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());

                Date date1 = new Date();

                // A past moment can't be used as a delay, so both dialog buttons close only this
                // screen, and the return skips enqueuing.
                if(date.before(date1)){

                    ConfirmationDialogFragment confirmDialog = ConfirmationDialogFragment.newConfirmInstance(getString(R.string.scheduleParty),getString(R.string.schedulePartyMsgError), getString(R.string.okay), getString(R.string.cancel), v -> {



                        finish();

                    }, v -> {
                        finish();

                    });

                    confirmDialog.show(manager, "CONFIRM_TAG");
                    return;
                }

                // The difference becomes the initial delay: a target 10 minutes ahead gives 600000
                // ms.
                long time = date.getTime();

                long curTime = date1.getTime();

                WorkManager mWorkManager = WorkManager.getInstance();


                // Every value is a String: object and userMe as Gson JSON, and the ids in the
                // ';'-joined form; WorkManager's Data.Builder.build throws when the serialized
                // payload exceeds its size limit.
                Map<String,Object> urlHash = new HashMap<>();

                urlHash.put("chatId",chatId);
                urlHash.put("url",channels.getChannelUrl());
                urlHash.put("object",new Gson().toJson(object));
                urlHash.put("userPlayerIds",getPlayerIdString(userPlayerIds));
                urlHash.put("userMe",new Gson().toJson(userMe));
                urlHash.put("myPlayerId",helper.getMyPlayerId());
                urlHash.put("channelName",channels.getChannelName());


                Data data = new Data.Builder().putAll(urlHash).build();
                mWorkManager.enqueue(new OneTimeWorkRequest.Builder(SchedulePartyWorker.class)
                        .setInitialDelay(time - curTime, TimeUnit.MILLISECONDS).setInputData(data).build());

                // Shown after the job is enqueued; either button closes the caller activity and
                // this one, and the queued job is left in place.
                ConfirmationDialogFragment confirmDialog = ConfirmationDialogFragment.newConfirmInstance(getString(R.string.scheduleParty),getString(R.string.schedulePartyMsg), getString(R.string.okay), getString(R.string.cancel), v -> {



                    // activity is the static one passed to the constructor.
                    activity.finish();
                    finish();

                }, v -> {
                    activity.finish();
                    finish();

                });

                confirmDialog.show(manager, "CONFIRM_TAG");

            }
        });


        // Closes the caller activity as well as this screen without queuing anything.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early finish in onCreate, which returns before the receiver is
        // registered.
        if (closeReceiver != null)
            unregisterReceiver(closeReceiver);
    }
}
