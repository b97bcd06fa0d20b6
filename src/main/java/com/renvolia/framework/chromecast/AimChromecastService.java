package com.renvolia.framework.chromecast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvolia.framework.controller.MainApplication;

/**
 * The service behind the cast notification's stop button: ACTION_STOP stops what the cast device
 * plays.
 */
public class AimChromecastService extends Service {

    public static final String ACTION_STOP = "com.renvolia.framework.chromecast.action.STOP";

    /**
     * With the new behaviour the cast notification is shown only through showNotification, i.e.
     * while the app is in the background. Otherwise it shows whenever something is cast.
     */
    public static boolean useNewNotificationBehaviour = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction()) && AimChromecast.getInstance().isConnected()) {
            // While casting, stopStreaming stops the cast device, whether it plays live or on demand.
            MainApplication.getInstance().stopStreaming();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
