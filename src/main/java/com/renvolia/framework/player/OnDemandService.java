package com.renvolia.framework.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import com.renvolia.framework.utils.Log;

/**
 * The on-demand (podcast) service; its binder is the MediaPlayer-based OnDemandServiceBinder
 * (the NATIVE library, the default and only on-demand player). PLAY starts, STOP stops and
 * PAUSE_ONDEMAND pauses or resumes the on-demand item through the application.
 */
public class OnDemandService extends AudioService {

    private static AudioLibrary audioLibrary = AudioLibrary.NATIVE;

    private OnDemandServiceBinder binder;

    public static void setAudioLibrary(AudioLibrary library) {
        audioLibrary = library;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            if (audioLibrary != AudioLibrary.NATIVE) {
                Log.e("No on-demand player for " + audioLibrary + ": using the native one");
            }
            binder = new OnDemandServiceBinder();
            binder.appContext = getApplicationContext();
            binder.onDemandService = this;
            binder.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return binder;
    }

    @Override
    protected void onAction(StreamingApplication app, String action) {
        if (action.equals(actionName(ACTION_PLAY))) {
            app.startOnDemand();
        } else if (action.equals(actionName(ACTION_STOP))) {
            app.stopOnDemand();
        } else if (action.equals(actionName(ACTION_PAUSE_ONDEMAND))) {
            app.pauseResumeOnDemand();
        }
    }
}
