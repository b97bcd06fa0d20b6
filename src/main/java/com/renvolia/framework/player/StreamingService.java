package com.renvolia.framework.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import com.renvolia.framework.utils.Log;

/**
 * The live radio service. Its binder is a StreamingServiceBinderExo with the EXO library (the
 * default), or the engine-less base StreamingServiceBinder otherwise. PLAY starts and STOP stops
 * the live stream through the application.
 */
public class StreamingService extends AudioService {

    private static AudioLibrary audioLibrary = AudioLibrary.EXO;

    private StreamingServiceBinder binder;

    public static void setAudioLibrary(AudioLibrary library) {
        audioLibrary = library;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            if (audioLibrary == AudioLibrary.EXO) {
                binder = new StreamingServiceBinderExo();
            } else {
                Log.e("No live player for " + audioLibrary + ": the stream will not play");
                binder = new StreamingServiceBinder();
            }
            binder.appContext = getApplicationContext();
            binder.streamingService = this;
            binder.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return binder;
    }

    @Override
    protected void onAction(StreamingApplication app, String action) {
        if (action.equals(actionName(ACTION_PLAY))) {
            app.startStreaming();
        } else if (action.equals(actionName(ACTION_STOP))) {
            app.stopStreaming();
        }
    }
}
