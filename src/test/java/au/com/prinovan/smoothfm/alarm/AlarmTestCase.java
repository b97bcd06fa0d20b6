package au.com.prinovan.smoothfm.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import au.com.prinovan.smoothfm.AppTestCase;
import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.alarm.SRAlarmActivity;
import au.com.prinovan.smoothfm.controller.activity.alarm.SRAlarmRepeatActivity;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;
import au.com.prinovan.smoothfm.model.navdrawer.SRMenuItem;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app with its alarm sound known to the media player stand-in, and what the alarm tests drive:
 * the alarm screen opened from the drawer, its time picker and repeat-days screen, the alarms that
 * AlarmManager holds, and the activities and services the app asks Android to start.
 */
abstract class AlarmTestCase extends AppTestCase {

    static final boolean[] EVERY_DAY = {true, true, true, true, true, true, true};

    @Before
    public void knowTheAlarmSound() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts the app and opens the alarm screen from the drawer menu. */
    protected SRAlarmActivity openAlarmScreen() {
        SRMainActivity main = (SRMainActivity) launch(null, SRMainActivity.class, 60000);
        ListView drawer = main.findViewById(R.id.listDrawer);
        ListAdapter items = drawer.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            Object item = items.getItem(i);
            if (item instanceof SRMenuItem && main.getString(R.string.menu_alarm_reminder).equals(((SRMenuItem) item).title)) {
                drawer.performItemClick(null, i, i);
            }
        }
        Intent screen = nextActivity(SRAlarmActivity.class, 10000);
        assertNotNull("alarm screen started", screen);
        return (SRAlarmActivity) startActivity(screen);
    }

    /** Sets the alarm's time with the screen's time picker. */
    protected static void setTime(SRAlarmActivity screen, int hour, int minute) {
        tap(screen.findViewById(R.id.lytAlarmTimeRow));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Opens the repeat-days screen from the alarm screen, taps the given rows (0 = Sunday), closes
     * it and hands its result back. Returns the result.
     */
    protected Intent tapDays(SRAlarmActivity screen, int... rows) {
        tap(screen.findViewById(R.id.lytRepeatRow));
        ShadowActivity.IntentForResult request = nextForResult(screen, SRAlarmRepeatActivity.class);
        SRAlarmRepeatActivity repeat = Robolectric.buildActivity(SRAlarmRepeatActivity.class, request.intent).setup().get();
        RecyclerView days = repeat.findViewById(R.id.recyclerViewTags);
        for (int row : rows) {
            tap(days.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.chexBx));
        }
        tap(repeat.findViewById(R.id.imgBtClose));
        shadowOf(screen).receiveResult(request.intent, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        return shadowOf(repeat).getResultIntent();
    }

    /** Taps a view and lets the main looper run, as between a user's taps. */
    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest activity of this class the app asked to start, waiting up to timeoutMs for it. */
    protected Intent nextActivity(Class<?> cls, long timeoutMs) {
        Intent[] found = new Intent[1];
        runUntil(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) found[0] = next;
            }
            return found[0] != null;
        }, timeoutMs);
        return found[0];
    }

    /** The latest start for a result of this activity class that the activity asked for, or null. */
    protected ShadowActivity.IntentForResult nextForResult(Activity activity, Class<?> cls) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(cls.getName())) return next;
        }
        return null;
    }

    /** The latest start (or stop, when started is false) of this service class the app asked for, or null. */
    protected Intent nextService(Class<?> cls, boolean started) {
        for (Intent next; (next = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) return next;
        }
        return null;
    }

    protected ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm AlarmManager holds for the broadcast with this "AlarmId", or null. */
    protected ShadowAlarmManager.ScheduledAlarm scheduled(int alarmId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getIntExtra("AlarmId", -1) == alarmId) {
                return alarm;
            }
        }
        return null;
    }

    /** AlarmManager fires the alarm; its broadcast is delivered. */
    protected void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarmManager().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
