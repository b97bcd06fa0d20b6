package com.renvolia.framework.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the device and keeps it awake (used when an alarm starts the app).
 */
public class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public static synchronized void acquire(Context context) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "framework:WakeLock");
        wakeLock.acquire();
    }
}
