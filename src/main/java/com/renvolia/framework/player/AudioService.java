package com.renvolia.framework.player;

import android.app.Service;
import android.content.Intent;

/**
 * Base of the live and the on-demand player services. Each is bound by StreamingApplication and
 * also started, so that it outlives the binding while it plays; it acts on the intent actions
 * "&lt;package of the concrete service class&gt;.action.PLAY", ".action.STOP" (and, on demand,
 * ".action.PAUSE_ONDEMAND") sent by the media-button receivers and the notification.
 */
public abstract class AudioService extends Service {

    public enum AudioLibrary {
        EXO,
        NATIVE
    }

    public static final String ACTION_PLAY = "PLAY";
    public static final String ACTION_STOP = "STOP";
    public static final String ACTION_PAUSE_ONDEMAND = "PAUSE_ONDEMAND";

    /**
     * The full action string, e.g. "au.com.example.service.action.STOP" for ACTION_STOP.
     */
    protected String actionName(String name) {
        return getClass().getPackage().getName() + ".action." + name;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        StreamingApplication app = StreamingApplication.app;
        if (action != null && app != null) onAction(app, action);
        return START_NOT_STICKY;
    }

    /**
     * Acts on an intent action sent to the service.
     */
    protected abstract void onAction(StreamingApplication app, String action);
}
