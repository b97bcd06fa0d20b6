package com.renvolia.framework.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renvolia.framework.model.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the alarm clock entries and the show reminders, and arms them with AlarmManager.
 * <p>
 * Alarms live in the settings store "Alarms" (key: the id, value: the AlarmEntry string form). An
 * enabled alarm is a broadcast to the receiver class with the int extra "AlarmId": a one-off alarm
 * fires once at the next hour:minute; a repeating alarm first fires on the next chosen day at
 * hour:minute and then every day, and the receiver skips the days not chosen
 * (repeatDays[DAY_OF_WEEK - 1]).
 * <p>
 * Reminders live in the settings store "Reminders" (key: a number, value: the ReminderEntry string
 * form). Each is a one-shot broadcast to the receiver class at its time, with the string extras
 * "Id" (its key), "Title" and "Message".
 * <p>
 * Each alarm and reminder uses its key as the PendingIntent request code, so they do not replace
 * one another. The stores are read again on every call, since the receivers change them too.
 */
public class AlarmScheduler {

    private static final String ALARMS_STORE = "Alarms";
    private static final String REMINDERS_STORE = "Reminders";

    private static final String EXTRA_ALARM_ID = "AlarmId";
    private static final String EXTRA_REMINDER_ID = "Id";
    private static final String EXTRA_REMINDER_TITLE = "Title";
    private static final String EXTRA_REMINDER_MESSAGE = "Message";

    private final Context context;
    /**
     * The entries the last getAlarms() handed out, by id. enableAlarm and disableAlarm set their
     * enabled flag too, so a caller that holds an entry sees the change.
     */
    private final Map<Integer, AlarmEntry> handedOut = new HashMap<>();

    public AlarmScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    // ---- Alarms ----

    /**
     * The stored alarms in id order; empty when there are none.
     */
    public AlarmEntry[] getAlarms() {
        List<AlarmEntry> alarms = readAlarms(load(ALARMS_STORE));
        handedOut.clear();
        for (AlarmEntry alarm : alarms) {
            handedOut.put(alarm.id, alarm);
        }
        return alarms.toArray(new AlarmEntry[alarms.size()]);
    }

    /**
     * Stores a new, enabled alarm and arms it. The first alarm gets id 0, each later one the highest
     * id plus one.
     */
    public void addAlarm(Class receiver, Context ctx, boolean[] repeatDays, boolean oneOff, int hour, int minute, String stationId, int snoozeMins, String name) {
        Settings settings = load(ALARMS_STORE);
        int id = 0;
        for (AlarmEntry alarm : readAlarms(settings)) {
            id = Math.max(id, alarm.id + 1);
        }
        storeAndArm(settings, receiver, ctx, new AlarmEntry(id, true, repeatDays, oneOff, hour, minute, stationId, snoozeMins, name));
    }

    /**
     * Replaces the alarm with this id by the given values; it is enabled and armed again.
     */
    public void updateAlarm(Class receiver, Context ctx, int id, boolean[] repeatDays, boolean oneOff, int hour, int minute, String stationId, int snoozeMins, String name) {
        storeAndArm(load(ALARMS_STORE), receiver, ctx, new AlarmEntry(id, true, repeatDays, oneOff, hour, minute, stationId, snoozeMins, name));
    }

    public void enableAlarm(Class receiver, Context ctx, int id) {
        Settings settings = load(ALARMS_STORE);
        AlarmEntry alarm = findAlarm(settings, id);
        if (alarm != null) {
            alarm.enabled = true;
            storeAndArm(settings, receiver, ctx, alarm);
        }
        if (handedOut.containsKey(id)) {
            handedOut.get(id).enabled = true;
        }
    }

    public void disableAlarm(Class receiver, Context ctx, int id) {
        Settings settings = load(ALARMS_STORE);
        AlarmEntry alarm = findAlarm(settings, id);
        if (alarm != null) {
            alarm.enabled = false;
            settings.set(String.valueOf(id), alarm.toString());
            settings.save();
        }
        if (handedOut.containsKey(id)) {
            handedOut.get(id).enabled = false;
        }
        cancel(ctx, alarmIntent(ctx, receiver, id));
        Log.d("Alarm " + id + " disabled");
    }

    /**
     * Arms every enabled alarm again, e.g. after the device restarted.
     */
    void armEnabledAlarms(Class receiver) {
        for (AlarmEntry alarm : readAlarms(load(ALARMS_STORE))) {
            if (alarm.enabled) {
                arm(receiver, context, alarm);
            }
        }
    }

    private void storeAndArm(Settings settings, Class receiver, Context ctx, AlarmEntry alarm) {
        settings.set(String.valueOf(alarm.id), alarm.toString());
        settings.save();
        arm(receiver, ctx, alarm);
    }

    private static void arm(Class receiver, Context ctx, AlarmEntry alarm) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = alarmIntent(ctx, receiver, alarm.id);
        long at = nextAlarmTime(alarm, Calendar.getInstance());
        if (alarm.oneOff) {
            setExact(alarmManager, at, operation);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, at, AlarmManager.INTERVAL_DAY, operation);
        }
        Log.d("Alarm " + alarm.id + " armed for " + new Date(at));
    }

    /**
     * The next hour:minute after now that falls on a chosen day; any day for a one-off alarm or one
     * with no day chosen.
     */
    static long nextAlarmTime(AlarmEntry alarm, Calendar now) {
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, alarm.hour);
        next.set(Calendar.MINUTE, alarm.minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        if (!alarm.oneOff && hasAnyDay(alarm.repeatDays)) {
            while (!alarm.repeatDays[next.get(Calendar.DAY_OF_WEEK) - 1]) {
                next.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        return next.getTimeInMillis();
    }

    private static boolean hasAnyDay(boolean[] days) {
        if (days != null && days.length == 7) {
            for (boolean day : days) {
                if (day) {
                    return true;
                }
            }
        }
        return false;
    }

    private static PendingIntent alarmIntent(Context ctx, Class receiver, int id) {
        Intent intent = new Intent(ctx, receiver);
        intent.putExtra(EXTRA_ALARM_ID, id);
        return PendingIntent.getBroadcast(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmEntry findAlarm(Settings settings, int id) {
        for (AlarmEntry alarm : readAlarms(settings)) {
            if (alarm.id == id) {
                return alarm;
            }
        }
        return null;
    }

    private static List<AlarmEntry> readAlarms(Settings settings) {
        List<AlarmEntry> alarms = new ArrayList<>();
        for (Object value : settings.getAll().values()) {
            alarms.add(new AlarmEntry((String) value));
        }
        Collections.sort(alarms, new Comparator<AlarmEntry>() {
            @Override
            public int compare(AlarmEntry a, AlarmEntry b) {
                return a.id < b.id ? -1 : (a.id == b.id ? 0 : 1);
            }
        });
        return alarms;
    }

    // ---- Reminders ----

    public ReminderEntry[] getReminders() {
        Map<String, ?> all = load(REMINDERS_STORE).getAll();
        List<ReminderEntry> reminders = new ArrayList<>();
        for (Object value : all.values()) {
            reminders.add(new ReminderEntry((String) value));
        }
        return reminders.toArray(new ReminderEntry[reminders.size()]);
    }

    /**
     * Stores a reminder for the show with this title starting at this time, and arms it when that
     * time is still ahead. Adding it again re-arms the stored one with the new message.
     */
    public void addReminder(Class receiver, Context ctx, String title, String message, Date time) {
        Settings settings = load(REMINDERS_STORE);
        String key = findReminderKey(settings, title, time);
        if (key == null) {
            int next = 0;
            for (String k : settings.getAll().keySet()) {
                next = Math.max(next, Integer.parseInt(k) + 1);
            }
            key = String.valueOf(next);
            settings.set(key, new ReminderEntry(title, time).toString());
            settings.save();
        }

        if (time.after(new Date())) {
            Intent intent = new Intent(ctx, receiver);
            intent.putExtra(EXTRA_REMINDER_ID, key);
            intent.putExtra(EXTRA_REMINDER_TITLE, title);
            intent.putExtra(EXTRA_REMINDER_MESSAGE, message);
            PendingIntent operation = PendingIntent.getBroadcast(ctx, Integer.parseInt(key), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            setExact((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE), time.getTime(), operation);
            Log.d("Reminder " + key + " '" + title + "' armed for " + time);
        }
    }

    /**
     * Disarms the reminder of the show with this title and start time and deletes it.
     */
    public void cancelReminder(Class receiver, Context ctx, String title, Date time) {
        Settings settings = load(REMINDERS_STORE);
        String key = findReminderKey(settings, title, time);
        if (key != null) {
            cancel(ctx, PendingIntent.getBroadcast(ctx, Integer.parseInt(key), new Intent(ctx, receiver),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            settings.delete(key);
            settings.save();
            Log.d("Reminder " + key + " '" + title + "' cancelled");
        }
    }

    public boolean containsReminder(String title, Date time) {
        return findReminderKey(load(REMINDERS_STORE), title, time) != null;
    }

    private static String findReminderKey(Settings settings, String title, Date time) {
        for (Map.Entry<String, ?> entry : settings.getAll().entrySet()) {
            if (new ReminderEntry((String) entry.getValue()).matches(title, time)) {
                return entry.getKey();
            }
        }
        return null;
    }

    // ---- Shared ----

    private Settings load(String store) {
        Settings settings = new Settings();
        settings.load(context, store);
        return settings;
    }

    private static void setExact(AlarmManager alarmManager, long at, PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, at, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, at, operation);
        }
    }

    private static void cancel(Context ctx, PendingIntent operation) {
        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
        operation.cancel();
    }
}
