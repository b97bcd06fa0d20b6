/*
 * Wraps the deprecated RemoteControlClient API for one player. The constructor registers the
 * media-button receiver component and a client whose PendingIntent broadcasts ACTION_MEDIA_BUTTON
 * to that receiver; setPlaying and update then push state and metadata, and unregister undoes both
 * registrations. If setup throws, client stays null, so setPlaying and update do nothing while
 * unregister still unregisters the receiver.
 */
package com.renvolia.framework.player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;

import com.renvolia.framework.utils.Log;

/**
 * The media buttons and lock-screen controls of a player: the app's media-button receiver is
 * registered with the AudioManager, and a RemoteControlClient carries the playing state, the text
 * and the artwork.
 */
@SuppressWarnings("deprecation")
final class RemoteControl {

    private final AudioManager audioManager;
    private final ComponentName receiver;
    /**
     * Null after a failed setup or after unregister; each method that uses it checks for null
     * first.
     */
    private RemoteControlClient client;

    RemoteControl(Context context, AudioManager audioManager, Class receiverClass) {
        this.audioManager = audioManager;
        this.receiver = new ComponentName(context, receiverClass);
        // Both registrations and the client creation share one try, so a failure at any step
        // leaves client null, even if the receiver was already registered.
        try {
            audioManager.registerMediaButtonEventReceiver(receiver);

            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(receiver);
            // The intent names the receiver component, so the broadcast goes to that receiver
            // alone.
            client = new RemoteControlClient(PendingIntent.getBroadcast(context, 0, mediaButtonIntent,
                    PendingIntent.FLAG_IMMUTABLE));
            // These flags choose which buttons the controls offer: play, pause, play/pause and
            // stop, with no next or previous.
            client.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
            audioManager.registerRemoteControlClient(client);
        } catch (RuntimeException e) {
            Log.e("Remote control not available: " + e.getMessage());
            client = null;
        }
    }

    void setPlaying(boolean playing) {
        if (client == null) return;
        try {
            // Only two states are reported: any call with false, including a pause, shows as
            // stopped.
            client.setPlaybackState(playing ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_STOPPED);
        } catch (RuntimeException e) {
            Log.e("Remote control state: " + e.getMessage());
        }
    }

    /**
     * @param startEmpty true to drop the text and artwork set before
     */
    void update(Bitmap artwork, String title, String artist, boolean startEmpty) {
        if (client == null) return;
        try {
            // editMetadata(true) starts from empty, so fields not put here are cleared; with
            // false, a null argument leaves the earlier value in place. apply() commits the
            // changes together.
            RemoteControlClient.MetadataEditor editor = client.editMetadata(startEmpty);
            if (title != null) editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title);
            if (artist != null) editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
            if (artwork != null) {
                editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, artwork);
            }
            editor.apply();
        } catch (RuntimeException e) {
            Log.e("Remote control metadata: " + e.getMessage());
        }
    }

    void unregister() {
        try {
            // The receiver is unregistered even when no client exists, since the constructor
            // registers it before anything that can fail afterwards.
            if (client != null) audioManager.unregisterRemoteControlClient(client);
            audioManager.unregisterMediaButtonEventReceiver(receiver);
        } catch (RuntimeException e) {
            Log.e("Remote control: " + e.getMessage());
        }
        // Afterwards setPlaying and update return at once.
        client = null;
    }
}
