/*
 * Keeps one shared cast controller. initialise registers a session listener with the Cast
 * framework and picks up any running session, and the listener stores the session and tells
 * observers CONNECTED or DISCONNECTED. Playback calls look up the remote media client only while
 * that session is connected, and otherwise do nothing. The onDemand flag and onDemandId record
 * what was last loaded. Whenever on-demand media is replaced, paused or stopped, its approximate
 * position is saved in onDemandInfos under that id. Notification fields persist, so later updates
 * rebuild the notification, which is posted only while connected.
 */
package com.renvolia.framework.chromecast;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

import org.json.JSONObject;

/**
 * Casting through the Cast framework. Observers are told the ConnectionState when a cast session
 * starts or ends. While a session is connected, the playback calls load, pause, seek and stop the
 * media on the cast device's remote media player, and a cast notification is kept.
 */
public class AimChromecast extends Observable {

    public enum ConnectionState {
        CONNECTED,
        DISCONNECTED
    }

    private static final int NOTIFICATION_ID = 0xCA57;
    private static final String NOTIFICATION_CHANNEL_ID = "chromecast";
    private static final String ON_DEMAND_CONTENT_TYPE = "audio/mpeg";

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static AimChromecast instance;

    private Context context;
    private Class castServiceClass;
    /**
     * Written by the listener callbacks and cleanUp and read from other threads. Readers copy it
     * to a local first, so the null check and the use see the same session.
     */
    private volatile CastSession castSession;

    /**
     * True while the item on the cast device is on demand, false while it is live.
     */
    private boolean onDemand = false;
    /**
     * Key into onDemandInfos for the on-demand item now loaded; it is null after live media is
     * cast or after a stop.
     */
    private String onDemandId = null;
    /**
     * Every read and write synchronizes on the map itself.
     */
    private final HashMap<String, OnDemandInfo> onDemandInfos = new HashMap<String, OnDemandInfo>();
    private int onDemandPlaylistIdx = 0;

    private Class notificationActivityClass;
    private String notificationLine1;
    private String notificationLine2;
    /**
     * Used until an updateNotification call sets another icon.
     */
    private int notificationSmallImageRes = android.R.drawable.ic_media_play;
    private Bitmap notificationLargeImage;
    /**
     * refreshNotification reposts only while this is true, so updates made before the notification
     * was first shown just change the fields.
     */
    private boolean notificationShowing = false;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized AimChromecast getInstance() {
        if (instance == null) {
            instance = new AimChromecast();
        }
        return instance;
    }

    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            Log.d("onSessionStarted(" + sessionId + ")");
            castSession = session;
            setChanged();
            notifyObservers(ConnectionState.CONNECTED);
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            Log.d("onSessionEnded(" + error + ")");
            // The end of a session other than the stored one is ignored, so observers are not told
            // DISCONNECTED for a session that was already replaced.
            if (castSession == session) {
                castSession = null;
                // Clearing the flag makes the on-demand state queries report stopped.
                onDemand = false;
                hideNotification();
                setChanged();
                notifyObservers(ConnectionState.DISCONNECTED);
            }
        }
    };

    /**
     * The cast application id is the receiver the Cast framework launches on the device.
     * castServiceClass handles the notification's stop button; null means AimChromecastService.
     */
    public void initialise(Context context, String castAppId, Class castServiceClass) {
        Log.d("initialise(" + castAppId + ")");
        // The application context is kept so the shared instance holds no activity.
        this.context = context.getApplicationContext();
        this.castServiceClass = castServiceClass != null ? castServiceClass : AimChromecastService.class;

        SessionManager sessionManager = CastContext.getSharedInstance(this.context).getSessionManager();
        sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
        // Picks up a session already running when the listener is added; null if there is none.
        castSession = sessionManager.getCurrentCastSession();
    }

    /**
     * Ends the cast session, stopping the cast device, and stops listening for sessions.
     */
    public void cleanUp() {
        if (context != null) {
            SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
            // The listener is removed before the session ends, so ending it here does not reach
            // onSessionEnded and observers are not told DISCONNECTED.
            sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
            sessionManager.endCurrentSession(true);
        }
        hideNotification();
        castSession = null;
        onDemand = false;
    }

    public boolean isConnected() {
        CastSession session = castSession;
        return session != null && session.isConnected();
    }

    private RemoteMediaClient getRemoteMediaClient() {
        CastSession session = castSession;
        // Null when there is no connected session; every caller treats null as nothing to do.
        return session != null && session.isConnected() ? session.getRemoteMediaClient() : null;
    }

    /**
     * Live playing on the cast device.
     */
    public boolean isPlaying() {
        RemoteMediaClient client = getRemoteMediaClient();
        // Requiring onDemand to be false means this and isOnDemandPlaying are never true together.
        return client != null && !onDemand && client.isPlaying();
    }

    public boolean isOnDemandPlaying() {
        RemoteMediaClient client = getRemoteMediaClient();
        return client != null && onDemand && client.isPlaying();
    }

    public boolean isPaused() {
        RemoteMediaClient client = getRemoteMediaClient();
        // Only on-demand pauses count, so paused live media reports false.
        return client != null && onDemand && client.isPaused();
    }

    public boolean isStopped() {
        // Checks only the on-demand states, so live media that is playing also reports stopped.
        return !isOnDemandPlaying() && !isPaused();
    }

    public void cast(MediaInfo mediaInfo, boolean autoplay, long position, JSONObject customData) {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            // The outgoing on-demand position must be saved before onDemand and onDemandId are
            // cleared, because saveOnDemandPosition writes only while both are set.
            saveOnDemandPosition(client);
            onDemand = false;
            onDemandId = null;
            client.load(mediaInfo, autoplay, position, customData);
            // With the new notification behaviour, loading does not post the notification.
            if (!AimChromecastService.useNewNotificationBehaviour) {
                showCastNotification();
            }
        }
    }

    public void stop() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            saveOnDemandPosition(client);
            // The position is saved before the stop request and before the fields below are
            // cleared.
            client.stop();
        }
        onDemand = false;
        onDemandId = null;
        // Runs even when no client is connected.
        hideNotification();
    }

    /**
     * Casts the application's current on-demand item, starting at positionMs.
     */
    public void castOnDemand(boolean autoplay, int positionMs, JSONObject customData) {
        RemoteMediaClient client = getRemoteMediaClient();
        OnDemandItem item = MainApplication.getInstance().currentOnDemand;
        // Without a connected session or a current on-demand item, nothing is loaded and the state
        // fields stay as they were.
        if (client == null || item == null) {
            return;
        }

        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, item.title);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, item.description);
        // An image is attached only for a non-empty URL.
        if (item.imageUrl != null && item.imageUrl.length() > 0) {
            mediaMetadata.addImage(new WebImage(Uri.parse(item.imageUrl)));
        }

        // The cast device fetches the media itself, so it gets the high-quality URL.
        MediaInfo mediaInfo = new MediaInfo.Builder(item.hqUrl)
                .setContentType(ON_DEMAND_CONTENT_TYPE)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .build();

        // Saves the previous item's position under its old id before onDemandId switches to the
        // new item.
        saveOnDemandPosition(client);
        onDemand = true;
        // The same key MainApplication uses for getOnDemandInfo.
        onDemandId = item.id == null ? item.hqUrl : item.id;
        client.load(mediaInfo, autoplay, positionMs, customData);
        if (!AimChromecastService.useNewNotificationBehaviour) {
            showCastNotification();
        }
    }

    public void setSelectedStreamList(OnDemandItem[] onDemandPlaylist, int startIdx, boolean loop) {
        onDemandPlaylistIdx = startIdx;
    }

    public void setSelectedStreamList(ArrayList<OnDemandItem> onDemandPlaylist, int startIdx, boolean loop) {
        onDemandPlaylistIdx = startIdx;
    }

    public int getOnDemandPlaylistIdx() {
        return onDemandPlaylistIdx;
    }

    public void setOnDemandPlaylistIdx(int idx) {
        onDemandPlaylistIdx = idx;
    }

    public void updateOnDemandPlaylistIdx(int idx) {
        onDemandPlaylistIdx = idx;
    }

    public void pauseResumeOnDemand() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null && onDemand) {
            // Pausing first means the saved position is the one reported right after the pause
            // request.
            if (client.isPlaying()) {
                client.pause();
                saveOnDemandPosition(client);
            } else if (client.isPaused()) {
                client.play();
            }
        }
    }

    public void seekTo(int positionMs) {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null && onDemand) {
            // Live media is never seeked; the call is ignored unless on-demand media is loaded.
            client.seek(positionMs);
        }
    }

    /**
     * The position reached on the cast device for an on-demand item id, or null if it was never
     * cast.
     */
    public OnDemandInfo getOnDemandInfo(String id) {
        RemoteMediaClient client = getRemoteMediaClient();
        // Asking about the item now on the device refreshes its entry first, so the result is
        // current rather than from the last pause or switch.
        if (client != null && id != null && id.equals(onDemandId)) {
            saveOnDemandPosition(client);
        }
        synchronized (onDemandInfos) {
            // Null for an id never saved; a null id finds nothing, since entries are written only
            // with a non-null key.
            return onDemandInfos.get(id);
        }
    }

    public void clearOnDemandInfo() {
        synchronized (onDemandInfos) {
            onDemandInfos.clear();
        }
    }

    private void saveOnDemandPosition(RemoteMediaClient client) {
        if (onDemand && onDemandId != null) {
            OnDemandInfo info = new OnDemandInfo();
            // The millisecond position is narrowed to int, which holds up to Integer.MAX_VALUE ms,
            // about 596 hours.
            info.position = (int) client.getApproximateStreamPosition();
            synchronized (onDemandInfos) {
                // Replaces any earlier entry for the same id.
                onDemandInfos.put(onDemandId, info);
            }
        }
    }

    /**
     * Playing is checked before paused, and anything else, including live playback, gives STOPPED.
     */
    public PlayerState getOnDemandState() {
        if (isOnDemandPlaying()) {
            return PlayerState.PLAYING;
        } else if (isPaused()) {
            return PlayerState.PAUSED;
        }
        return PlayerState.STOPPED;
    }

    public int getOnDemandDuration() {
        RemoteMediaClient client = getRemoteMediaClient();
        // 0 while live media is loaded or no session is connected.
        return client != null && onDemand ? (int) client.getStreamDuration() : 0;
    }

    public int getOnDemandPosition() {
        RemoteMediaClient client = getRemoteMediaClient();
        return client != null && onDemand ? (int) client.getApproximateStreamPosition() : 0;
    }

    public void initNotification(Class activityClass, String title, String subtitle, boolean useNewNotificationBehaviour) {
        notificationActivityClass = activityClass;
        notificationLine1 = title;
        notificationLine2 = subtitle;
    }

    public void initNotificationOnDemand(Class activityClass, String title, String description) {
        initNotification(activityClass, title, description, AimChromecastService.useNewNotificationBehaviour);
    }

    public void initNotificationOnDemand(Class activityClass, String title, String description, boolean useNewNotificationBehaviour) {
        initNotification(activityClass, title, description, useNewNotificationBehaviour);
    }

    public void updateNotification() {
        refreshNotification();
    }

    public void updateNotification(String nowPlaying) {
        // Only the second line changes, and it is reposted only if already showing.
        notificationLine2 = nowPlaying;
        refreshNotification();
    }

    public void updateNotification(int smallImageRes, Bitmap largeImage) {
        notificationSmallImageRes = smallImageRes;
        notificationLargeImage = largeImage;
        refreshNotification();
    }

    public void updateNotification(int smallImageRes, Bitmap largeImage, String line1, String line2) {
        notificationLine1 = line1;
        notificationLine2 = line2;
        updateNotification(smallImageRes, largeImage);
    }

    public void updateNotification(int smallImageRes, String largeImageUrl) {
        notificationSmallImageRes = smallImageRes;
        // Reposts at once with the previous large image; the new image replaces it once it has
        // downloaded.
        refreshNotification();
        loadNotificationImage(largeImageUrl);
    }

    public void updateNotification(int smallImageRes, String largeImageUrl, String line1, String line2) {
        notificationLine1 = line1;
        notificationLine2 = line2;
        updateNotification(smallImageRes, largeImageUrl);
    }

    public void showNotification(String title) {
        // Unlike the update calls, this posts even if the notification was not showing, as long as
        // a session is connected.
        notificationLine1 = title;
        showCastNotification();
    }

    public void hideNotification() {
        // Before initialise there is nothing to cancel, but the flag is still cleared.
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
        notificationShowing = false;
    }

    private void refreshNotification() {
        if (notificationShowing) {
            showCastNotification();
        }
    }

    private void loadNotificationImage(final String imageUrl) {
        // A null or empty URL keeps the current image.
        if (imageUrl == null || imageUrl.length() == 0) {
            return;
        }
        new Thread() {
            public void run() {
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    try {
                        // decodeStream gives null for data it cannot decode, which leaves the
                        // notification with no large image.
                        notificationLargeImage = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    // The refresh runs on this background thread.
                    refreshNotification();
                } catch (Exception e) {
                    // Any failure, such as a bad URL or a network error, is only logged, and the
                    // notification is left as it was.
                    Log.e("Exception: " + e.getMessage());
                }
            }
        }.start();
    }

    private void showCastNotification() {
        // Nothing is posted before initialise or while no session is connected.
        if (context == null || !isConnected()) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later require a channel; creating one that already exists again is
            // harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Chromecast", NotificationManager.IMPORTANCE_LOW));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(notificationSmallImageRes)
                .setLargeIcon(notificationLargeImage)
                .setContentTitle(notificationLine1)
                .setContentText(notificationLine2)
                .setOngoing(true);
        if (notificationActivityClass != null) {
            // Tapping opens the activity given to initNotification; without one, tapping does
            // nothing.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, notificationActivityClass),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The Stop action sends ACTION_STOP to the service class chosen in initialise.
        Intent stopIntent = new Intent(context, castServiceClass).setAction(AimChromecastService.ACTION_STOP);
        builder.addAction(android.R.drawable.ic_media_pause, "Stop",
                PendingIntent.getService(context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // The same id is used each time, so a repost replaces the notification rather than adding
        // another.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        notificationShowing = true;
    }
}
