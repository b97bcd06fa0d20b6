package com.renvolia.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Arms the enabled alarms again once the device has started, since AlarmManager forgets them on a
 * restart. The subclass names the alarm receiver.
 */
public abstract class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d("Boot completed: arming the enabled alarms");
            new AlarmScheduler(context).armEnabledAlarms(getAlarmReceiverClass());
        }
    }

    /**
     * The receiver that the alarms are broadcast to.
     */
    public abstract Class getAlarmReceiverClass();
}
