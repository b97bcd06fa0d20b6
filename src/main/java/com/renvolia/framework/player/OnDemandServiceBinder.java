/*
 * Plays the on-demand items that the selection methods put in playlist, with one new MediaPlayer
 * for each play, prepared asynchronously. Each player callback first checks that its player is
 * still mediaPlayer, so events from a player that was released and replaced are ignored. While
 * playing, progressTask runs on handler every second to save the position and report progress.
 * Completion moves to the next item, to the first item when looping, or else stops. Every state
 * change goes through setState to the remote control, the listener and the application.
 * OnDemandService.onBind must set appContext, audioManager and onDemandService first; until then
 * focus, wake lock, notification and remote control are skipped.
 */
package com.renvolia.framework.player;

import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The on-demand (podcast) player's binder, handed out by OnDemandService: a MediaPlayer playing
 * the selected item or playlist, with pause/resume and seek. It reports buffering, progress (once
 * a second), the playlist index, its state and errors to the OnDemandServiceListener, audio events
 * to the application when it is an AudioEventListener, and keeps the position reached per item
 * (OnDemandInfo, by the item's id, else its URL) so that a later play can resume.
 */
public class OnDemandServiceBinder extends PlayerBinder {

    /**
     * Passed to PlayerBinder and used here to show and cancel this binder's notification.
     */
    public static final int NOTIFICATION_ID = 12345679;

    private static final int PROGRESS_INTERVAL_MS = 1000;

    /**
     * Static, so initNotification sets it for every instance. When true, stopping refreshes the
     * notification instead of hiding it.
     */
    public static boolean useNewNotificationBehaviour = false;

    protected Context appContext;
    protected Service onDemandService;
    protected AudioManager audioManager;

    private OnDemandServiceListener onDemandServiceListener;

    /**
     * Holds a copy of the selected items: selectList copies them in, so later changes to the
     * caller's array or list do not affect it.
     */
    private final ArrayList<OnDemandItem> playlist = new ArrayList<OnDemandItem>();
    /**
     * May be out of range, because selectList does not check startIdx; currentItem() is then null
     * and startStreaming does nothing.
     */
    private int playlistIdx = 0;
    private boolean loop = false;
    /**
     * Saved positions keyed by keyOf(item).
     */
    private final HashMap<String, OnDemandInfo> onDemandInfo = new HashMap<String, OnDemandInfo>();

    private MediaPlayer mediaPlayer;
    /** The item mediaPlayer plays, which a new selection does not change. */
    private OnDemandItem playerItem;
    /**
     * True only from onPrepared until release, and getDuration, getPosition, seekTo and
     * savePosition all depend on it.
     */
    private boolean prepared = false;
    private PlayerState state = PlayerState.IDLE;

    private String notificationTitle;

    private RemoteControl remoteControl;
    private boolean hasAudioFocus = false;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (state != PlayerState.PLAYING || !prepared) return;
            savePosition();
            int duration = getDuration();
            if (duration > 0 && onDemandServiceListener != null) {
                // 100L avoids int overflow: at 30,000,000 ms, position × 100 exceeds the int
                // range. The result is capped at 99; for example, 59,500 of 60,000 ms gives 99.
                onDemandServiceListener.setProgressPercent(Math.min(99, (int) (getPosition() * 100L / duration)));
            }
            // Reschedules itself only while playing and prepared, so pausing or stopping ends the
            // chain.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                // Focus loss pauses, which keeps the player and its position. Ducking lowers the
                // volume to 20%, and regaining focus restores full volume.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (state == PlayerState.PLAYING) pauseResumeStreaming();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mediaPlayer != null) mediaPlayer.setVolume(0.2f, 0.2f);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mediaPlayer != null) mediaPlayer.setVolume(1f, 1f);
                    break;
            }
        }
    };

    public OnDemandServiceBinder() {
        super(NOTIFICATION_ID);
    }

    public void setOnDemandServiceListener(OnDemandServiceListener listener) {
        onDemandServiceListener = listener;
    }

    // ---------------------------------------------------------------- selection

    public void setSelectedStream(String url, String title, String description) {
        // The URL is used as both hqUrl and lqUrl, and id is null, so the position is saved under
        // the URL.
        selectList(Arrays.asList(new OnDemandItem(title, description, url, null, null)), 0, false);
    }

    public void setSelectedStreamList(OnDemandItem[] items, int startIdx, boolean loop) {
        selectList(Arrays.asList(items), startIdx, loop);
    }

    public void setSelectedStreamList(ArrayList<OnDemandItem> items, int startIdx, boolean loop) {
        selectList(items, startIdx, loop);
    }

    /**
     * Selection does not stop the current player; playerItem keeps the item that is actually
     * playing.
     */
    private void selectList(List<OnDemandItem> items, int startIdx, boolean loop) {
        playlist.clear();
        playlist.addAll(items);
        this.loop = loop;
        selectItem(startIdx);
    }

    /**
     * Resets the notification lines and drops the old large image. The listener is told idx even
     * when idx is out of range.
     */
    private void selectItem(int idx) {
        playlistIdx = idx;
        OnDemandItem item = currentItem();
        notificationLine1 = item != null ? item.title : null;
        notificationLine2 = item != null ? item.description : null;
        notificationLargeImage = null;
        if (onDemandServiceListener != null) onDemandServiceListener.setPlaylistIdx(idx);
    }

    private OnDemandItem currentItem() {
        return (playlistIdx >= 0 && playlistIdx < playlist.size()) ? playlist.get(playlistIdx) : null;
    }

    private static String urlOf(OnDemandItem item) {
        // Prefers hqUrl and falls back to lqUrl.
        return item.hqUrl != null ? item.hqUrl : item.lqUrl;
    }

    private static String keyOf(OnDemandItem item) {
        // Items without an id are keyed by their URL, so two items that share a URL share one
        // saved position.
        return item.id != null ? item.id : urlOf(item);
    }

    public int getPlaylistIdx() {
        return playlistIdx;
    }

    /**
     * Moves to playlist item idx and plays it from the start.
     */
    public void setPlaylistIdx(int idx) {
        // Indexes outside the playlist are ignored without an error.
        if (idx < 0 || idx >= playlist.size()) return;
        selectItem(idx);
        startStreaming(0);
    }

    /**
     * Records idx as the current playlist item without playing it.
     */
    public void updatePlaylistIdx(int idx) {
        if (idx < 0 || idx >= playlist.size()) return;
        selectItem(idx);
    }

    // ---------------------------------------------------------------- playback

    /**
     * Resumes the selected item if it is paused, or plays it from the start.
     */
    public void startStreaming() {
        // Resumes only when the paused player holds this very item instance; a different object,
        // even one with equal fields, restarts from 0.
        if (state == PlayerState.PAUSED && mediaPlayer != null && playerItem == currentItem()) {
            pauseResumeStreaming();
        } else {
            startStreaming(0);
        }
    }

    public void startStreaming(final int positionMs) {
        // Without a valid current item, nothing happens and the state is not changed.
        final OnDemandItem item = currentItem();
        if (item == null) return;

        // Saves the old item's position before release, because releasePlayer clears playerItem
        // and prepared.
        savePosition();
        releasePlayer();
        requestAudioFocus();
        setState(PlayerState.BUFFERING);

        final MediaPlayer player = new MediaPlayer();
        // The field is set before the listeners are added, so the check mp == mediaPlayer in each
        // one tells this player apart from older ones.
        mediaPlayer = player;
        playerItem = item;
        prepared = false;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                prepared = true;
                // A positionMs of 0 or less plays from the start.
                if (positionMs > 0) mp.seekTo(positionMs);
                mp.start();
                setState(PlayerState.PLAYING);
                // Removes any pending run before posting, so that only one progressTask chain is
                // active.
                handler.removeCallbacks(progressTask);
                handler.post(progressTask);
                refreshNotification();
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp == mediaPlayer && onDemandServiceListener != null) {
                    onDemandServiceListener.setBufferPercent(Math.min(99, percent));
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) itemCompleted(item);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) onPlayerError("MediaPlayer error " + what + "/" + extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });

        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (appContext != null) player.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);
            player.setDataSource(urlOf(item));
            // Returns at once; onPrepared or onError follows later.
            player.prepareAsync();
        } catch (Exception e) {
            // On failure the player is released and the method returns before the notification is
            // shown.
            onPlayerError(e.getMessage());
            return;
        }

        // Shown while BUFFERING, with the playing flag on.
        displayNotification();
    }

    public void stopStreaming() {
        // The position is saved before release, so that a later play can resume from it.
        savePosition();
        releasePlayer();
        abandonAudioFocus();
        setState(PlayerState.STOPPED);
        if (useNewNotificationBehaviour) refreshNotification();
        else hideNotification();
    }

    /**
     * Pauses a playing item, or resumes a paused one.
     */
    public void pauseResumeStreaming() {
        // Does nothing while preparing or when there is no player.
        if (mediaPlayer == null || !prepared) return;
        if (state == PlayerState.PLAYING) {
            mediaPlayer.pause();
            savePosition();
            handler.removeCallbacks(progressTask);
            setState(PlayerState.PAUSED);
            refreshNotification();
        } else if (state == PlayerState.PAUSED) {
            requestAudioFocus();
            mediaPlayer.start();
            setState(PlayerState.PLAYING);
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
            refreshNotification();
        }
    }

    /**
     * Playing, or preparing to play.
     */
    public boolean isPlaying() {
        // BUFFERING counts as playing.
        return state == PlayerState.PLAYING || state == PlayerState.BUFFERING;
    }

    public boolean isPaused() {
        return state == PlayerState.PAUSED;
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * @return the length of the item in ms, 0 until it is prepared
     */
    public int getDuration() {
        return (mediaPlayer != null && prepared) ? mediaPlayer.getDuration() : 0;
    }

    /**
     * @return the position in ms, 0 until the item is prepared
     */
    public int getPosition() {
        return (mediaPlayer != null && prepared) ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int positionMs) {
        if (mediaPlayer == null || !prepared) return;
        mediaPlayer.seekTo(positionMs);
        savePosition();
    }

    public OnDemandInfo getOnDemandInfo(String id) {
        // Saves first so that the playing item's entry is current. The id must be the key the item
        // was saved under (its id, else its URL); an unknown key gives null.
        savePosition();
        return onDemandInfo.get(id);
    }

    public void clearOnDemandInfo() {
        onDemandInfo.clear();
    }

    public void clean() {
        releasePlayer();
        abandonAudioFocus();
        // The state is set directly, not through setState, so the listener, the remote control and
        // the application are not told.
        state = PlayerState.STOPPED;
        if (remoteControl != null) remoteControl.unregister();
        remoteControl = null;
        if (notify != null) notify.cancel(NOTIFICATION_ID);
        notify = null;
        // Also stops the service, then drops the listener and the system references, so later
        // notification and remote-control setup does nothing.
        if (onDemandService != null) onDemandService.stopSelf();
        onDemandServiceListener = null;
        notificationLargeImage = null;
        audioManager = null;
        appContext = null;
    }

    private void itemCompleted(OnDemandItem item) {
        OnDemandInfo info = onDemandInfo.get(keyOf(item));
        if (info != null) info.position = 0;

        // With 3 items and index 2 finished, this goes to item 0 if loop is set, and otherwise
        // stops.
        if (playlistIdx + 1 < playlist.size()) {
            selectItem(playlistIdx + 1);
            startStreaming(0);
        } else if (loop && !playlist.isEmpty()) {
            selectItem(0);
            startStreaming(0);
        } else {
            releasePlayer();
            abandonAudioFocus();
            setState(PlayerState.STOPPED);
            if (useNewNotificationBehaviour) refreshNotification();
            else hideNotification();
        }
    }

    /**
     * Hides the notification whatever useNewNotificationBehaviour is, then passes the message to
     * the listener.
     */
    private void onPlayerError(String message) {
        Log.e("On-demand error: " + message);
        savePosition();
        releasePlayer();
        abandonAudioFocus();
        setState(PlayerState.STOPPED);
        hideNotification();
        if (onDemandServiceListener != null) onDemandServiceListener.setError(message);
    }

    private void setState(PlayerState newState) {
        state = newState;
        // Informs, in this order: the remote control (playing only for PLAYING), the listener,
        // then the application if it implements AudioEventListener.
        if (remoteControl != null) remoteControl.setPlaying(newState == PlayerState.PLAYING);
        if (onDemandServiceListener != null) onDemandServiceListener.setState(newState);
        StreamingApplication app = StreamingApplication.app;
        if (app instanceof AudioEventListener) {
            ((AudioEventListener) app).audioEventReceived(new AudioEvent(AudioEvent.AudioType.ON_DEMAND, newState));
        }
    }

    private void savePosition() {
        // Saves nothing until the player is prepared; the first save creates the entry.
        if (playerItem == null || mediaPlayer == null || !prepared) return;
        String key = keyOf(playerItem);
        OnDemandInfo info = onDemandInfo.get(key);
        if (info == null) {
            info = new OnDemandInfo();
            onDemandInfo.put(key, info);
        }
        info.position = mediaPlayer.getCurrentPosition();
    }

    private void releasePlayer() {
        // Stops progress updates before the player goes away. Release errors are ignored. Because
        // playerItem and prepared are cleared here, callers save the position before calling this.
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                // Already released.
            }
            mediaPlayer = null;
        }
        playerItem = null;
        prepared = false;
    }

    private void requestAudioFocus() {
        if (audioManager != null && !hasAudioFocus) {
            // Asks only when focus is not already held; the flag records whether the request was
            // granted.
            hasAudioFocus = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null && hasAudioFocus) audioManager.abandonAudioFocus(audioFocusListener);
        // Cleared even without an audioManager.
        hasAudioFocus = false;
    }

    // ---------------------------------------------------------------- notification

    /**
     * Prepares the notification: tapping it opens introActivity; title stands in for the item's
     * title if it has none.
     */
    public void initNotification(Class introActivity, String title, String subtitle, boolean newNotificationBehaviour) {
        notificationTitle = title;
        useNewNotificationBehaviour = newNotificationBehaviour;
        if (notify == null && appContext != null) {
            // Created only once, and only if onBind has already supplied appContext; it is given
            // the service's class.
            notify = new PlayerNotification(appContext, onDemandService != null ? onDemandService.getClass() : null);
        }
        if (notify != null) notify.setContentActivity(introActivity);
    }

    @Override
    protected void displayNotification() {
        if (notify == null) return;
        // Uses the item's title, else the title passed to initNotification.
        String title = notificationLine1 != null ? notificationLine1 : notificationTitle;
        notify.createNotification(NOTIFICATION_ID, notificationSmallImageId, notificationLargeImage, title,
                notificationLine2, null, state == PlayerState.PLAYING || state == PlayerState.BUFFERING, true);
    }

    @Override
    protected void artworkLoaded(Bitmap artwork) {
        // Artwork goes to the remote control together with the current notification lines.
        updateRemoteControl(artwork);
    }

    // ---------------------------------------------------------------- remote control

    public void initRemoteControl(Class mediaButtonReceiver) {
        // Needs appContext and audioManager from onBind. Any earlier remote control is
        // unregistered before it is replaced.
        if (mediaButtonReceiver == null || appContext == null || audioManager == null) return;
        if (remoteControl != null) remoteControl.unregister();
        remoteControl = new RemoteControl(appContext, audioManager, mediaButtonReceiver);
        remoteControl.setPlaying(state == PlayerState.PLAYING);
    }

    public void updateRemoteControl(Bitmap artwork) {
        if (remoteControl != null) remoteControl.update(artwork, notificationLine1, notificationLine2, false);
    }
}
