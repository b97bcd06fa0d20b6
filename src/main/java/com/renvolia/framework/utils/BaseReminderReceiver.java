package com.renvolia.framework.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;

/**
 * Base of the app's show-reminder receiver, which AlarmScheduler.addReminder targets. The
 * subclass sets the activity its notification opens and posts the notification.
 */
public abstract class BaseReminderReceiver extends BroadcastReceiver {

    /**
     * The activity the reminder notification opens.
     */
    protected Class introClass;

    protected NotificationManager notificationManager;
}
