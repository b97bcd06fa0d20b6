/*
 * Holds the process-wide player state. onCreate publishes the instance in app and creates the
 * monitor; the setters record service and receiver classes; init starts and binds the services,
 * and the connections hand each binder its listener, pre-roll URL and remote control. The live
 * binder reports into volatile fields through streamingServiceListener, read by getPlayerState,
 * getMetadata and getError, while the on-demand binder reports to the listener given by
 * setOnDemandServiceListener. The forwarding methods do nothing, or return IDLE, 0, false or null,
 * while their binder is not connected.
 */
package com.renvolia.framework.player;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.renvolia.framework.utils.Log;

/**
 * The application side of the players. init() starts and binds the live and the on-demand
 * services (classes set by setStreamingService / setOnDemandService); their binders are
 * streamingServiceBinder and onDemandServiceBinder once connected. The live binder reports its
 * state, now-playing text and errors here, where StreamingServiceMonitor (monitor) polls them.
 * The methods below act on the local players; MainApplication routes them to a cast device when
 * one is connected.
 */
public class StreamingApplication extends Application {

    /**
     * Used both by streamingServiceListener and by OnDemandServiceListener.setState.
     */
    public enum PlayerState {
        IDLE,
        BUFFERING,
        PLAYING,
        PAUSED,
        STOPPED,
        NEXT,
        PREVIOUS
    }

    /** The application, set in onCreate. */
    public static StreamingApplication app;

    /**
     * Created in onCreate; startStreaming starts it, and stopStreaming and clean stop it.
     */
    public StreamingServiceMonitor monitor;

    public String appName;
    public String appId;

    /** The user wants the live stream playing. */
    protected boolean playing = false;

    /**
     * Set in onServiceConnected and reset to null on disconnect, the live one also by clean; every
     * method here tests for null before using them.
     */
    public StreamingServiceBinder streamingServiceBinder;
    public OnDemandServiceBinder onDemandServiceBinder;

    /**
     * Kept so that a binder connecting after setStreamingRemoteControl or setOnDemandRemoteControl
     * still gets its receiver in onServiceConnected.
     */
    protected Class streamingIntentReceiverClass;
    protected Class onDemandIntentReceiverClass;

    private Class streamingServiceClass;
    private Class onDemandServiceClass;
    /**
     * The result of the live bindService, so init binds only once and clean unbinds only what was
     * bound.
     */
    private boolean streamingServiceBound = false;

    /**
     * Volatile because the live binder writes these through the listener while other code reads
     * them, possibly on another thread.
     */
    private volatile PlayerState playerState = PlayerState.IDLE;
    private volatile String metadata;
    private volatile String error;
    /**
     * Remembered so that a live binder connecting after setPreRollUrl still receives the URL.
     */
    private String preRollUrl;
    /**
     * Handed to the on-demand binder whenever it connects; it may still be null at that point.
     */
    private OnDemandServiceListener onDemandServiceListener;

    private final StreamingServiceListener streamingServiceListener = new StreamingServiceListener() {
        @Override
        public void setState(PlayerState state) {
            // BUFFERING begins a new attempt, so getError stops returning the previous attempt's
            // error.
            if (state == PlayerState.BUFFERING) error = null;
            playerState = state;
        }

        @Override
        public void setMetadata(String text) {
            metadata = text;
        }

        @Override
        public void setError(String message) {
            error = message;
        }
    };

    protected ServiceConnection streamingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of another type is logged and ignored, and streamingServiceBinder keeps its
            // previous value.
            if (!(service instanceof StreamingServiceBinder)) {
                Log.e("Not a streaming service binder: " + name);
                return;
            }
            streamingServiceBinder = (StreamingServiceBinder) service;
            streamingServiceBinder.streamingServiceListener = streamingServiceListener;
            // Copied only when non-null, so a binder keeps its own value if none was set here.
            if (preRollUrl != null) streamingServiceBinder.preRollUrl = preRollUrl;
            if (streamingIntentReceiverClass != null) {
                streamingServiceBinder.initRemoteControl(streamingIntentReceiverClass);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener stays attached to the old binder; a reconnect assigns it to the new
            // one.
            streamingServiceBinder = null;
        }
    };

    protected ServiceConnection onDemandServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (!(service instanceof OnDemandServiceBinder)) {
                Log.e("Not an on-demand service binder: " + name);
                return;
            }
            onDemandServiceBinder = (OnDemandServiceBinder) service;
            // This may pass null when no listener has been set yet; setOnDemandServiceListener
            // passes it on later.
            onDemandServiceBinder.setOnDemandServiceListener(onDemandServiceListener);
            if (onDemandIntentReceiverClass != null) {
                onDemandServiceBinder.initRemoteControl(onDemandIntentReceiverClass);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            onDemandServiceBinder = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the monitor is built, so anything the monitor's constructor reaches can
        // already use app.
        app = this;
        monitor = new StreamingServiceMonitor(this);
    }

    // ---------------------------------------------------------------- setup

    public void setStreamingService(Class streamingService) {
        streamingServiceClass = streamingService;
    }

    public void setOnDemandService(Class onDemandService) {
        onDemandServiceClass = onDemandService;
    }

    /**
     * The media-button receiver for live playback.
     */
    public void setStreamingRemoteControl(Class receiver) {
        streamingIntentReceiverClass = receiver;
        // A connected binder gets the receiver at once; otherwise onServiceConnected applies it.
        if (streamingServiceBinder != null) streamingServiceBinder.initRemoteControl(receiver);
    }

    /**
     * The media-button receiver for on-demand playback.
     */
    public void setOnDemandRemoteControl(Class receiver) {
        onDemandIntentReceiverClass = receiver;
        if (onDemandServiceBinder != null) onDemandServiceBinder.initRemoteControl(receiver);
    }

    /**
     * Starts and binds the player services that are not bound yet.
     */
    public void init() {
        if (streamingServiceClass != null && !streamingServiceBound) {
            Intent intent = new Intent(this, streamingServiceClass);
            // Starting before binding keeps the service running once it is unbound, instead of
            // ending with its last client.
            startService(intent);
            // bindService returns false when the service cannot be bound; the flag then stays
            // false and the next init tries again.
            streamingServiceBound = bindService(intent, streamingServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The on-demand side keeps no bound flag; it counts as bound once its binder has
        // connected.
        if (onDemandServiceClass != null && onDemandServiceBinder == null) {
            Intent intent = new Intent(this, onDemandServiceClass);
            startService(intent);
            bindService(intent, onDemandServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Tears down the live side: stops and cleans the live binder, unbinds its service and stops the
     * monitor. The on-demand side is left to the subclass (MainApplication.clean).
     */
    public void clean() {
        if (streamingServiceBinder != null) {
            // The player is stopped before the binder cleans up. The field is nulled here because
            // unbindService does not call onServiceDisconnected.
            streamingServiceBinder.stopStreaming();
            streamingServiceBinder.clean();
            streamingServiceBinder = null;
        }
        if (streamingServiceBound) {
            unbindService(streamingServiceConnection);
            streamingServiceBound = false;
        }
        if (monitor != null) monitor.stopMonitor();
    }

    // ---------------------------------------------------------------- live

    public void startStreaming() {
        // playing records the request even when no binder has connected yet; the monitor starts
        // first, and the request reaches the service only through a connected binder.
        playing = true;
        if (monitor != null) monitor.startMonitor();
        if (streamingServiceBinder != null) streamingServiceBinder.startStreaming();
    }

    public void stopStreaming() {
        // The reverse of startStreaming: the player stops first, then the monitor.
        playing = false;
        if (streamingServiceBinder != null) streamingServiceBinder.stopStreaming();
        if (monitor != null) monitor.stopMonitor();
    }

    /**
     * Whether the local live player is playing (or starting).
     */
    public boolean isPlaying() {
        return streamingServiceBinder != null && streamingServiceBinder.isPlaying();
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    /**
     * The latest now-playing text from the stream, or null.
     */
    public String getMetadata() {
        return metadata;
    }

    /**
     * The live player's error, once: it is cleared when read.
     */
    public String getError() {
        // Read and clear: after setError("timeout"), the first call returns "timeout" and the next
        // returns null until a new error arrives.
        String message = error;
        error = null;
        return message;
    }

    public void setMimeType(String mimeTypeHighQuality, String mimeTypeLowQuality) {
        // Only a connected binder receives the types; they are not stored here, so a call made
        // before connection has no effect.
        if (streamingServiceBinder != null) {
            streamingServiceBinder.mimeTypeHighQuality = mimeTypeHighQuality;
            streamingServiceBinder.mimeTypeLowQuality = mimeTypeLowQuality;
        }
    }

    /**
     * The audio advert to play before the live stream (null for none).
     */
    public void setPreRollUrl(String url) {
        // Both stored and copied, so setting it before or after the binder connects leaves the
        // binder with the same URL.
        preRollUrl = url;
        if (streamingServiceBinder != null) streamingServiceBinder.preRollUrl = url;
    }

    public void stopPreRoll() {
        if (streamingServiceBinder != null) streamingServiceBinder.stopPreRoll();
    }

    // ---------------------------------------------------------------- on demand

    public void startOnDemand() {
        if (onDemandServiceBinder != null) onDemandServiceBinder.startStreaming();
    }

    public void stopOnDemand() {
        if (onDemandServiceBinder != null) onDemandServiceBinder.stopStreaming();
    }

    public void pauseResumeOnDemand() {
        if (onDemandServiceBinder != null) onDemandServiceBinder.pauseResumeStreaming();
    }

    public void setOnDemandServiceListener(OnDemandServiceListener listener) {
        onDemandServiceListener = listener;
        // Stored as well, so a binder that connects later receives the same listener.
        if (onDemandServiceBinder != null) onDemandServiceBinder.setOnDemandServiceListener(listener);
    }

    /**
     * What is kept of an on-demand item (its position), by the item's id, or null.
     */
    public OnDemandInfo getOnDemandInfo(String id) {
        return onDemandServiceBinder != null ? onDemandServiceBinder.getOnDemandInfo(id) : null;
    }

    public void clearOnDemandInfo() {
        if (onDemandServiceBinder != null) onDemandServiceBinder.clearOnDemandInfo();
    }

    public PlayerState getOnDemandState() {
        // Without a binder, the on-demand player reads as IDLE, with duration, position and
        // playlist index 0 and not playing or paused.
        return onDemandServiceBinder != null ? onDemandServiceBinder.getState() : PlayerState.IDLE;
    }

    public int getOnDemandDuration() {
        return onDemandServiceBinder != null ? onDemandServiceBinder.getDuration() : 0;
    }

    public int getOnDemandPosition() {
        return onDemandServiceBinder != null ? onDemandServiceBinder.getPosition() : 0;
    }

    public void seekOnDemand(int positionMs) {
        // The position is in milliseconds and is passed through unchanged.
        if (onDemandServiceBinder != null) onDemandServiceBinder.seekTo(positionMs);
    }

    public boolean isOnDemandPlaying() {
        return onDemandServiceBinder != null && onDemandServiceBinder.isPlaying();
    }

    public boolean isOnDemandPaused() {
        return onDemandServiceBinder != null && onDemandServiceBinder.isPaused();
    }

    public int getOnDemandPlaylistIdx() {
        return onDemandServiceBinder != null ? onDemandServiceBinder.getPlaylistIdx() : 0;
    }

    public void setOnDemandPlaylistIdx(int idx) {
        if (onDemandServiceBinder != null) onDemandServiceBinder.setPlaylistIdx(idx);
    }

    public void updateOnDemandPlaylistIdx(int idx) {
        if (onDemandServiceBinder != null) onDemandServiceBinder.updatePlaylistIdx(idx);
    }

    // ---------------------------------------------------------------- notifications

    public void updateStreamingNotification(int smallImageRes, int largeImageRes, String line1, String line2) {
        // decodeResource runs on the calling thread and returns null for a resource that is not a
        // bitmap, which leaves the notification without a large image.
        updateStreamingNotification(smallImageRes, BitmapFactory.decodeResource(getResources(), largeImageRes), line1, line2);
    }

    public void updateStreamingNotification(int smallImageRes, Bitmap largeImage, String line1, String line2) {
        // The Bitmap forms also pass the image to the lock-screen controls; the URL forms leave
        // that to PlayerBinder, which calls artworkLoaded once the download succeeds.
        if (streamingServiceBinder != null) streamingServiceBinder.updateNotification(smallImageRes, largeImage, line1, line2);
        updateStreamingRemoteControl(largeImage);
    }

    public void updateStreamingNotification(int smallImageRes, int largeImageRes) {
        updateStreamingNotification(smallImageRes, BitmapFactory.decodeResource(getResources(), largeImageRes));
    }

    public void updateStreamingNotification(int smallImageRes, Bitmap largeImage) {
        if (streamingServiceBinder != null) streamingServiceBinder.updateNotification(smallImageRes, largeImage);
        updateStreamingRemoteControl(largeImage);
    }

    public void updateStreamingNotification(int smallImageRes, String largeImageUrl) {
        // Passing null lines keeps the notification's current text, as PlayerBinder skips null
        // lines.
        if (streamingServiceBinder != null) streamingServiceBinder.updateNotification(smallImageRes, largeImageUrl, null, null);
    }

    public void updateStreamingNotification(int smallImageRes, String largeImageUrl, String line1, String line2) {
        if (streamingServiceBinder != null) streamingServiceBinder.updateNotification(smallImageRes, largeImageUrl, line1, line2);
    }

    public void updateOnDemandNotification(int smallImageRes, Bitmap largeImage, String line1, String line2) {
        if (onDemandServiceBinder != null) onDemandServiceBinder.updateNotification(smallImageRes, largeImage, line1, line2);
        updateOnDemandRemoteControl(largeImage);
    }

    public void updateOnDemandNotification(int smallImageRes, Bitmap largeImage) {
        if (onDemandServiceBinder != null) onDemandServiceBinder.updateNotification(smallImageRes, largeImage);
        updateOnDemandRemoteControl(largeImage);
    }

    public void updateOnDemandNotification(int smallImageRes, String largeImageUrl) {
        if (onDemandServiceBinder != null) onDemandServiceBinder.updateNotification(smallImageRes, largeImageUrl, null, null);
    }

    public void updateOnDemandNotification(int smallImageRes, String largeImageUrl, String line1, String line2) {
        if (onDemandServiceBinder != null) onDemandServiceBinder.updateNotification(smallImageRes, largeImageUrl, line1, line2);
    }

    /**
     * Called with new artwork for the live player's lock-screen controls.
     */
    public void updateStreamingRemoteControl(Bitmap bitmap) {
        if (streamingServiceBinder != null) streamingServiceBinder.updateRemoteControl(bitmap, false);
    }

    /**
     * Called with new artwork for the on-demand player's lock-screen controls.
     */
    public void updateOnDemandRemoteControl(Bitmap bitmap) {
        if (onDemandServiceBinder != null) onDemandServiceBinder.updateRemoteControl(bitmap);
    }
}
