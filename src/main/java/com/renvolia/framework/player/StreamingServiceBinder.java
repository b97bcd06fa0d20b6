package com.renvolia.framework.player;

import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import com.renvolia.framework.model.MetaData;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * The live player's binder, handed out by StreamingService. This base class holds what every live
 * player shares: the selected stream (high and low quality, mime types, .pls/.m3u playlists), the
 * retries and the buffering watchdog, audio focus, wake and Wi-Fi locks, the notification and the
 * lock-screen controls, the queue of stream metadata and the audio pre-roll (a MediaPlayer). It has
 * no audio engine of its own: StreamingServiceBinderExo plays the stream.
 * <p>
 * State, metadata and the final error go to the streamingServiceListener (the application); audio
 * events go to the application when it is an AudioEventListener.
 */
public class StreamingServiceBinder extends PlayerBinder {

    /** The live notification's id. */
    public static final int NOTIFICATION_ID = 12345678;

    private static final int MAX_RETRIES = 3;
    private static final int RETRY_DELAY_MS = 2000;
    private static final int DEFAULT_BUFFERING_TIMEOUT_MS = 15000;
    private static final String LOCK_TAG = "renvolia:streaming";

    public static boolean useNewNotificationBehaviour = false;

    public boolean parseShoutcastMetaData = false;

    protected String mediaUrlLowQuality;
    protected String mediaUrlHighQuality;
    protected String mimeType;
    protected String mimeTypeLowQuality;
    protected String mimeTypeHighQuality;
    protected String preRollUrl;
    protected boolean highQuality = true;
    protected int playlistIdx = 0;
    protected Map<String, String> headers = null;

    /** The stream is not prepared while the pre-roll plays; finishPreRoll starts it afterwards. */
    protected boolean stopStreamDuringPreRoll = true;
    protected boolean remoteControlUpdated = false;
    protected boolean restartOnGainedAudioFocus = false;
    protected boolean onError = false;
    protected int retryCount = 0;
    protected int bufferingTimeoutMs = DEFAULT_BUFFERING_TIMEOUT_MS;
    protected long bufferStartTime = 0;
    protected long bufferTime = 0;

    protected Context appContext;
    protected AudioManager audioManager;
    protected Service streamingService;

    /** Stream metadata waiting until the audio it came with is heard. */
    protected ArrayList<MetaData> metaDataList = new ArrayList<MetaData>();
    /** Sends the oldest queued metadata; posted once per queued item, after the buffer time. */
    protected Runnable sendMetaDataTask = new Runnable() {
        @Override
        public void run() {
            sendMetaData(false);
        }
    };

    /** Set while a start is in progress or streaming; cleared by stopStreaming. */
    protected Thread streamer;
    protected StreamingServiceListener streamingServiceListener;

    private String notificationTitle;
    private String notificationSubtitle;

    private volatile boolean preRollActive = false;
    private MediaPlayer preRollPlayer;

    private RemoteControl remoteControl;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private boolean hasAudioFocus = false;
    private boolean stoppingForFocusLoss = false;

    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            Log.d("retry " + retryCount + " (playlist entry " + playlistIdx + ")");
            stopStreaming();
            startStreaming();
        }
    };

    private final Runnable bufferingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Log.e("Still buffering after " + bufferingTimeoutMs + "ms");
            retryOnError();
        }
    };

    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (!preRollActive) unMute();
                    if (restartOnGainedAudioFocus) {
                        restartOnGainedAudioFocus = false;
                        startStreaming();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    mute();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isPlaying()) {
                        stoppingForFocusLoss = true;
                        stopStreaming();
                        stoppingForFocusLoss = false;
                        restartOnGainedAudioFocus = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    stopStreaming();
                    break;
            }
        }
    };

    public StreamingServiceBinder() {
        super(NOTIFICATION_ID);
    }

    // ---------------------------------------------------------------- stream selection

    public void setSelectedStream(String highQualityStream, String lowQualityStream, String stationName,
                                  String stationDesc, boolean hq) {
        mediaUrlHighQuality = highQualityStream;
        mediaUrlLowQuality = lowQualityStream;
        notificationLine1 = stationName;
        notificationLine2 = stationDesc;
        highQuality = hq;
        playlistIdx = 0;
        retryCount = 0;
    }

    /**
     * The selected stream's URL: the low quality one when it is set and high quality is not
     * selected, otherwise the high quality one.
     */
    public String getMediaUrl() {
        return (mediaUrlLowQuality != null && !highQuality) ? mediaUrlLowQuality : mediaUrlHighQuality;
    }

    public String getMimeType() {
        return (mediaUrlLowQuality != null && !highQuality) ? mimeTypeLowQuality : mimeTypeHighQuality;
    }

    public String getNotificationLine1() {
        return notificationLine1;
    }

    public String getNotificationLine2() {
        return notificationLine2;
    }

    /**
     * The URL to stream: for a .pls or .m3u playlist (when resolvePlaylist is set) its entry
     * playlistIdx, wrapping round; any other URL as it is.
     */
    protected String getStreamingUrl(String url, int playlistIdx, boolean resolvePlaylist) throws IOException {
        if (url == null || !resolvePlaylist) return url;

        String path = Uri.parse(url).getPath();
        String lower = path == null ? "" : path.toLowerCase(Locale.US);
        boolean pls = lower.endsWith(".pls");
        if (!pls && !lower.endsWith(".m3u")) return url;

        ArrayList<String> entries = new ArrayList<String>();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", getUserAgent());
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("Response code " + connection.getResponseCode() + " for " + url);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (pls) {
                    int equals = line.indexOf('=');
                    if (equals > 0 && line.toLowerCase(Locale.US).startsWith("file")) {
                        entries.add(line.substring(equals + 1).trim());
                    }
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    entries.add(line);
                }
            }
            reader.close();
        } finally {
            connection.disconnect();
        }

        if (entries.isEmpty()) throw new IOException("No stream in playlist " + url);
        String entry = entries.get(Math.abs(playlistIdx) % entries.size());
        return URI.create(url).resolve(entry).toString();
    }

    protected String getUserAgent() {
        String version = "";
        if (appContext != null) {
            try {
                PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                if (info.versionName != null) version = "/" + info.versionName;
            } catch (Exception e) {
                // No version to add.
            }
        }
        String app = appContext != null ? appContext.getPackageName() : "StreamingService";
        return app + version + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }

    // ---------------------------------------------------------------- playback

    public void startStreaming() {
        startStreaming(parseShoutcastMetaData);
    }

    /**
     * What every start does: remember whether to parse the stream's metadata and take the audio
     * focus. The engine (StreamingServiceBinderExo) does the rest.
     */
    public void startStreaming(boolean parseShoutcastMetaData) {
        this.parseShoutcastMetaData = parseShoutcastMetaData;
        requestAudioFocus();
    }

    public void stopStreaming() {
        if (handler != null) handler.removeCallbacks(retryTask);
        cancelBufferingTimer();
        stopPreRoll();
        if (!stoppingForFocusLoss) abandonAudioFocus();
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isPlayingOnly() {
        return isPlaying();
    }

    /**
     * How many ms of audio are buffered ahead of what is heard.
     */
    public long getBufferTime() {
        return 0;
    }

    public void mute() {
    }

    public void unMute() {
    }

    public void clean() {
        stopStreaming();
        lock(false);
        if (remoteControl != null) remoteControl.unregister();
        remoteControl = null;
        if (notify != null) notify.cancel(NOTIFICATION_ID);
        notify = null;
        if (streamingService != null) streamingService.stopSelf();
        notificationLargeImage = null;
        audioManager = null;
        appContext = null;
    }

    /**
     * On a failure: retries the stream (stop, then start) up to MAX_RETRIES times, each time with
     * the next entry of a playlist URL; after that it stops and reports the error.
     */
    protected void retryOnError() {
        onError = true;
        if (handler == null) return;
        if (retryCount < MAX_RETRIES) {
            retryCount++;
            playlistIdx++;
            handler.removeCallbacks(retryTask);
            handler.postDelayed(retryTask, RETRY_DELAY_MS);
        } else {
            retryCount = 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopStreaming();
                    if (streamingServiceListener != null) {
                        streamingServiceListener.setError("Unable to play the stream");
                    }
                }
            });
        }
    }

    /**
     * Restarts the stream (as a retry) if it is still buffering after bufferingTimeoutMs.
     */
    protected void startBufferingTimer() {
        if (handler == null) return;
        handler.removeCallbacks(bufferingTimeoutTask);
        handler.postDelayed(bufferingTimeoutTask, bufferingTimeoutMs);
    }

    protected void cancelBufferingTimer() {
        if (handler != null) handler.removeCallbacks(bufferingTimeoutTask);
    }

    protected void fireAudioEvent(PlayerState state) {
        StreamingApplication app = StreamingApplication.app;
        if (app instanceof AudioEventListener) {
            ((AudioEventListener) app).audioEventReceived(new AudioEvent(AudioEvent.AudioType.LIVE, state));
        }
    }

    /**
     * Holds (true) or lets go of (false) a partial wake lock and a Wi-Fi lock while streaming.
     */
    protected void lock(boolean lock) {
        if (lock && appContext != null) {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG);
                    wakeLock.setReferenceCounted(false);
                }
            }
            if (wifiLock == null) {
                WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, LOCK_TAG);
                    wifiLock.setReferenceCounted(false);
                }
            }
            if (wakeLock != null) wakeLock.acquire();
            if (wifiLock != null) wifiLock.acquire();
        } else if (!lock) {
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        }
    }

    private void requestAudioFocus() {
        if (audioManager != null && !hasAudioFocus) {
            hasAudioFocus = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null && hasAudioFocus) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        hasAudioFocus = false;
    }

    // ---------------------------------------------------------------- metadata

    /**
     * Stream metadata (e.g. from the ICY data source). This base class has no buffer to wait for,
     * so it is queued and sent at once.
     */
    public void playerMetadata(String metadata) {
        metaDataList.add(new MetaData(metadata, System.currentTimeMillis()));
        sendAllMetaData();
    }

    /**
     * Sends the newest queued metadata and empties the queue (e.g. when playback has just begun).
     */
    protected void sendAllMetaData() {
        sendMetaData(true);
    }

    private void sendMetaData(boolean all) {
        MetaData sent = null;
        while (!metaDataList.isEmpty()) {
            sent = metaDataList.remove(0);
            if (!all) break;
        }
        if (sent != null && streamingServiceListener != null) {
            streamingServiceListener.setMetadata(sent.text);
        }
    }

    // ---------------------------------------------------------------- pre-roll

    /**
     * Plays the audio advert at preRollUrl once (MediaPlayer) with the stream muted. When it ends
     * or fails the stream is unmuted, or, with stopStreamDuringPreRoll, started.
     */
    public void startPreRoll() {
        final String url = preRollUrl;
        if (url == null || preRollActive) return;
        preRollActive = true;
        mute();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (preRollActive && preRollPlayer == null) playPreRoll(url);
            }
        });
    }

    public void stopPreRoll() {
        if (!preRollActive) return;
        preRollActive = false;
        if (preRollPlayer != null) {
            try {
                preRollPlayer.release();
            } catch (Exception e) {
                // Already released.
            }
            preRollPlayer = null;
        }
        unMute();
    }

    private void playPreRoll(String url) {
        Log.d("pre-roll " + url);
        MediaPlayer player = new MediaPlayer();
        preRollPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp == preRollPlayer) mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == preRollPlayer) finishPreRoll();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("pre-roll error " + what + "/" + extra);
                if (mp == preRollPlayer) finishPreRoll();
                return true;
            }
        });
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("pre-roll: " + e.getMessage());
            finishPreRoll();
        }
    }

    private void finishPreRoll() {
        stopPreRoll();
        preRollUrl = null;
        if (stopStreamDuringPreRoll) {
            // The stream was left unprepared for the advert: start it now.
            stopStreaming();
            startStreaming();
        }
    }

    // ---------------------------------------------------------------- notification

    /**
     * Prepares the notification: tapping it opens introActivity; title and subtitle stand in for
     * the station's name and description until a stream is selected.
     */
    public void initNotification(Class introActivity, String title, String subtitle, boolean newNotificationBehaviour) {
        notificationTitle = title;
        notificationSubtitle = subtitle;
        useNewNotificationBehaviour = newNotificationBehaviour;
        if (notify == null && appContext != null) {
            notify = new PlayerNotification(appContext, streamingService != null ? streamingService.getClass() : null);
        }
        if (notify != null) notify.setContentActivity(introActivity);
    }

    /**
     * New text for the notification's second line, e.g. what is playing now.
     */
    public void updateNotification(String nowPlaying) {
        notificationLine2 = nowPlaying;
        refreshNotification();
    }

    /**
     * Refreshes the notification and the lock-screen state after a change of player state.
     */
    protected void refreshRemoteControls() {
        if (!remoteControlUpdated) return;
        remoteControlUpdated = false;

        boolean playing = isPlaying();
        if (remoteControl != null) remoteControl.setPlaying(playing);
        if (notify != null && (useNewNotificationBehaviour ? notify.isShowing(NOTIFICATION_ID) : playing)) {
            displayNotification();
        }
    }

    @Override
    protected void displayNotification() {
        if (notify == null) return;
        String title = notificationLine1 != null ? notificationLine1 : notificationTitle;
        String text = notificationLine2 != null ? notificationLine2 : notificationSubtitle;
        notify.createNotification(NOTIFICATION_ID, notificationSmallImageId, notificationLargeImage, title, text, null,
                isPlaying(), false);
    }

    @Override
    protected void artworkLoaded(Bitmap artwork) {
        updateRemoteControl(artwork, false);
    }

    // ---------------------------------------------------------------- remote control

    /**
     * Registers mediaButtonReceiver for the media buttons and sets up the lock-screen controls.
     */
    public void initRemoteControl(Class mediaButtonReceiver) {
        if (mediaButtonReceiver == null || appContext == null || audioManager == null) return;
        if (remoteControl != null) remoteControl.unregister();
        remoteControl = new RemoteControl(appContext, audioManager, mediaButtonReceiver);
        remoteControl.setPlaying(isPlaying());
    }

    /**
     * New lock-screen artwork, with the notification's text.
     *
     * @param startEmpty true to drop what was shown before
     */
    public void updateRemoteControl(Bitmap artwork, boolean startEmpty) {
        if (remoteControl != null) remoteControl.update(artwork, notificationLine1, notificationLine2, startEmpty);
    }
}
