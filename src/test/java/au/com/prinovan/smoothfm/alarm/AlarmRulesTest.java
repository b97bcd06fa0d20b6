/*
 * Checks when AlarmManager is asked to fire an alarm and what the receiver does when it fires.
 * Each test adds alarms set to the current minute through the app's AlarmScheduler, then edits
 * them through AlarmUtil. It reads back what was booked with scheduled() and what was started with
 * nextService() and nextActivity(). The alarm ids follow the order in which the alarms were added,
 * so the first is 0 and the second is 1. Expected trigger times come from now, which is reset
 * before each test.
 */
package au.com.prinovan.smoothfm.alarm;

import android.app.AlarmManager;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import au.com.prinovan.smoothfm.controller.activity.intro.SRIntroActivity;
import au.com.prinovan.smoothfm.receiver.AlarmReceiver;
import au.com.prinovan.smoothfm.service.AlarmService;
import au.com.prinovan.smoothfm.util.AlarmUtil;

import com.renvolia.framework.utils.AlarmEntry;
import com.renvolia.framework.utils.AlarmScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * When an alarm goes off: its first time and its repeats, a one-off alarm, an edit of a disabled
 * alarm, and the days on which the receiver lets it ring.
 */
public class AlarmRulesTest extends AlarmTestCase {

    /**
     * The current time with seconds and milliseconds cleared, so that times derived from it equal
     * the minute-exact triggerAtTime values.
     */
    private Calendar now;

    @Before
    public void scheduler() {
        // A fresh scheduler is set on the app before each test, and the tests read its ids
        // starting from 0.
        app.alarmScheduler = new AlarmScheduler(app);
        now = Calendar.getInstance();
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Adds an alarm at now's hour and minute on the given days; the last three arguments are the
     * same for every alarm the tests add.
     */
    private void add(boolean[] days, boolean oneOff) {
        app.alarmScheduler.addAlarm(AlarmReceiver.class, app, days, oneOff, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), "syd", 0, "smoothradio");
    }

    /** This minute of the day, the given number of days from today. */
    private long daysAhead(int days) {
        // The clone leaves now unchanged. Adding to DAY_OF_YEAR carries into the next year, so two
        // days from 31 December at 10:15 is 2 January at 10:15.
        Calendar at = (Calendar) now.clone();
        at.add(Calendar.DAY_OF_YEAR, days);
        return at.getTimeInMillis();
    }

    /**
     * Seven flags indexed by DAY_OF_WEEK - 1, so index 0 is Sunday; a Wednesday (DAY_OF_WEEK 4)
     * sets only days[3].
     */
    private static boolean[] onlyOn(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        boolean[] days = new boolean[7];
        days[day.get(Calendar.DAY_OF_WEEK) - 1] = true;
        return days;
    }

    @Test
    public void repeatingAlarmFirstGoesOffOnTheNextChosenDayThenDaily() {
        // Only the day after tomorrow is chosen, so today and tomorrow are skipped and the first
        // trigger is exactly this minute two days on. The repeat interval is one day, not one
        // week.
        add(onlyOn(daysAhead(2)), false);
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled(0);
        assertEquals(daysAhead(2), alarm.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    }

    @Test
    public void alarmLeftWithNoDayGoesOffOnceAtTheNextTimeAndEditsKeepADisabledAlarmOff() {
        // Clearing every repeat day of a saved alarm and saving it turns the alarm into a one-off.
        add(onlyOn(daysAhead(2)), false);
        AlarmEntry alarm = AlarmUtil.getAlarm(app, 0);
        alarm.repeatDays = new boolean[7];
        AlarmUtil.updateAlarm(app, alarm, AlarmReceiver.class);
        assertTrue(AlarmUtil.getAlarm(app, 0).oneOff);
        // This minute has begun, so the next one is tomorrow's, and it does not repeat.
        assertEquals(daysAhead(1), scheduled(0).triggerAtTime);
        assertEquals(0, scheduled(0).interval);

        // After the alarm is disabled, an unrelated edit such as the snooze length must leave it
        // disabled and must not book it again with AlarmManager.
        AlarmUtil.disableAlarm(app, alarm, AlarmReceiver.class);
        alarm = AlarmUtil.getAlarm(app, 0);
        alarm.snoozeMins = 10;
        AlarmUtil.updateAlarm(app, alarm, AlarmReceiver.class);
        assertFalse(AlarmUtil.getAlarm(app, 0).enabled);
        assertNull(scheduled(0));
    }

    @Test
    public void receiverRingsOnlyOnChosenDaysAndTurnsAOneOffAlarmOff() {
        // Flipping the only true flag for today chooses every day except today, so alarm 0 repeats
        // but must not ring when it fires today.
        boolean[] notToday = onlyOn(daysAhead(0));
        for (int i = 0; i < 7; i++) notToday[i] = !notToday[i];
        add(notToday, false);
        // Alarm 1 is a one-off with no days chosen.
        add(new boolean[7], true);

        // Firing alarm 0 today must start neither AlarmService nor the intro screen.
        fire(scheduled(0));
        assertNull(nextService(AlarmService.class, true));
        assertNull(nextActivity(SRIntroActivity.class, 0));

        // The one-off alarm rings. AlarmService starts, and the intro screen is launched with
        // alarm id 1 and a snooze of 0.
        fire(scheduled(1));
        assertNotNull(nextService(AlarmService.class, true));
        Intent launch = nextActivity(SRIntroActivity.class, 0);
        assertEquals(1, launch.getIntExtra(AlarmReceiver.ALARM_ID_EXTRA, -1));
        assertEquals(0, launch.getIntExtra(AlarmReceiver.SNOOZE_MIN_EXTRA, -1));
        // Once it has rung, the one-off alarm is removed from the stored alarms and from
        // AlarmManager.
        assertNull(AlarmUtil.getAlarm(app, 1));
        assertNull(scheduled(1));
    }
}
