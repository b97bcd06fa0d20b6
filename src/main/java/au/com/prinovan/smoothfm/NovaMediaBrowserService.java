/*
 * Runs the media browser service for the Android Auto host. It builds a browse tree of navigation
 * tabs, stations, news and podcasts, plays the chosen stream through one static MediaPlayer, and
 * reports state through a static MediaSessionCompat. onCreate loads cached station metadata,
 * syncing when the last sync is a day old or the cache is empty, then starts the now-playing
 * fetch, wires the session callback and opens a WebSocket whose updates are merged into
 * nowPlayingMetadataMap on the main thread. A selected media id goes through onPlayFromMediaId,
 * which resolves the item, merges live now-playing data and calls handlePlay; the prepared
 * listener then takes audio focus and starts playback. Playback and connection events are sent to
 * the React Native side and logged with mParticle.
 */
package au.com.prinovan.smoothfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

import au.com.prinovan.smoothfm.auto.AutoBroadcastReceiver;
import au.com.prinovan.smoothfm.auto.AutoConfig;
import au.com.prinovan.smoothfm.auto.AutoPodcastNav;
import au.com.prinovan.smoothfm.auto.AutoPreferences;
import au.com.prinovan.smoothfm.auto.AutoTabNav;
import au.com.prinovan.smoothfm.auto.CacheStationListMetaData;
import au.com.prinovan.smoothfm.auto.networking.WebSocketManager;
import au.com.prinovan.smoothfm.auto.nowplayingresponse.Brand;
import au.com.prinovan.smoothfm.auto.nowplayingresponse.BrandService;
import au.com.prinovan.smoothfm.auto.nowplayingresponse.BrandsCallback;
import au.com.prinovan.smoothfm.auto.nowplayingresponse.NextElement;
import au.com.prinovan.smoothfm.auto.nowplayingresponse.NowPlayingDataFetcher;
import au.com.prinovan.smoothfm.auto.nowplayingresponse.NowPlayingResponse;
import au.com.prinovan.smoothfm.auto.nowplayingresponse.NowPlayingResponseBody;
import au.com.prinovan.smoothfm.auto.nowplayingresponse.SongCurrent;
import au.com.prinovan.smoothfm.auto.stationmodel.Station;
import au.com.prinovan.smoothfm.auto.stationmodel.StationAssets;
import au.com.prinovan.smoothfm.auto.stationmodel.StationCache;
import au.com.prinovan.smoothfm.auto.stationmodel.StationDataFetcher;
import au.com.prinovan.smoothfm.auto.stationmodel.StationLogos;
import au.com.prinovan.smoothfm.auto.stationmodel.Stream;
import au.com.prinovan.smoothfm.auto.stationmodel.Transmissions;
import au.com.prinovan.smoothfm.auto.subscribedstationmodel.AppConstant;
import au.com.prinovan.smoothfm.auto.subscribedstationmodel.FollowedStationCache;
import au.com.prinovan.smoothfm.auto.subscribedstationmodel.SubscribedStationDataFetcher;
import au.com.prinovan.smoothfm.auto.subscribedstationmodel.SubscribedStationItem;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.mparticle.MPEvent;
import com.mparticle.MParticle;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.Unit;

/**
 * NovaMediaBrowserService is a MediaBrowserService for Android, responsible for handling media browsing and playback.
 * It interacts with the Android AudioManager, MediaPlayer, and external APIs.
 *
 * @see MediaBrowserServiceCompat
 * @see MediaSessionCompat
 * @see AudioManager.OnAudioFocusChangeListener
 *
 * This service supports playback control via both touch and voice (Google Assistant / Android Auto).
 */
public class NovaMediaBrowserService extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener {
    // Define constants for media IDs and UI states


    private static final String STATION_MEDIA_ID_PREFIX = "STATIONS/";

    /**
     * Media id of the browsable node offered to logged-out users. When the host opens it,
     * onLoadChildren checks the login again and returns either the login prompt items or the full
     * navigation tabs followed by the station list.
     */
    private static final String RETRY_AUTH = "RETRY_AUTH";

    /**
     * Media id of the browsable login-required item. Loading it returns an exit item while the
     * user is still logged out, or the navigation tabs once the user is logged in.
     */
    private static final String login_required_final = "login_required_final";

    /**
     * Keys that buildFallbackMetadata reads from the "AUTO_PREFS" preferences file to rebuild a
     * station's metadata when the station is not in stationList.
     */
    private static final String LAST_STATION_URL = "LAST_STATION_URL";
    private static final String LAST_STATION_NAME = "LAST_STATION_NAME";
    private static final String LAST_STATION_IMAGE = "LAST_STATION_IMAGE";
    /**
     * Root id that onGetRoot returns for logged-out users. onLoadChildren answers it with a single
     * browsable RETRY_AUTH item.
     */
    private static final String UNAUTHENTICATED = "UNAUTHENTICATED";
    /**
     * Media id of the thank-you item that onLoadChildren returns under the EXIT parent.
     */
    private static final String goodbye = "goodbye";

    /**
     * Package name of the Android Auto host. onGetRoot returns a null root to every other client,
     * so only this host can browse the tree.
     */
    private static final String GEARHEAD = "com.google.android.projection.gearhead";

    //Android auto
    private static final String AA_CONNECTED = "AA_CONNECTED";

    /**
     * Keys in AA_PREFS. onUnbind stores the disconnect time and clears the connected and
     * reconnected flags. saveAAConnected sets reconnected only when a previous connect time exists
     * and no disconnect time has been stored.
     */
    private static final String AA_LAST_DISCONNECTED = "AA_LAST_DISCONNECTED";
    private static final String AA_RECONNECTED = "AA_RECONNECTED";

    private static final String AA_PREFS = "AA_PREFS";

    /**
     * Set first in onDestroy and checked by onWebSocketUpdate, so WebSocket batches already queued
     * on the main handler are dropped. It is volatile because the write and the reads can happen
     * on different threads.
     */
    private volatile boolean isServiceDestroyed = false;

    // Android Auto specific constants
    private String PROMPT_MESSAGE = "Please launch the Nova app on your phone.";
    /**
     * Error text that onPlayFromSearch puts in the playback state when no station title matches
     * the spoken query.
     */
    private String VOICE_COMMAND__NO_ITEM_FOUND_MESSAGE = "No media item found!";
    private String VOICE_COMMAND_ERROR_MESSAGE = "Media item not found!";

    /**
     * shouldSyncNow compares the stored millisecond timestamp with the current time. 24*60*60*1000
     * = 86,400,000 ms, so a start 86,400,000 ms or more after the stored time syncs again.
     */
    private static final String KEY_LAST_AA_SYNC_TIME = "last_android_auto_sync_time";
    private static final long SYNC_INTERVAL_MS = 24 * 60 * 60 * 1000; // 24 hours
    /**
     * Preferences file holding the last sync timestamp. It is separate from AA_PREFS, which holds
     * the connection flags.
     */
    private static final String PREFS_NAME = "NovaAutoPrefs";

    private static final String TAG = "NOVA AUTO MEDIASERVICE";
    /**
     * React event names. AndroidAutoIsPlaying carries "play" or "pause". isAndroidAutoConnected
     * carries true from onGetRoot and false from onUnbind.
     */
    private static final String AndroidAutoIsPlayingEvent = "AndroidAutoIsPlaying";
    private static final String isAndroidAutoConnected = "isAndroidAutoConnected";
/**
 * Media id of the exit item. When it is played, onPlayFromMediaId releases the session, stops the
 * service and broadcasts ACTION_CLOSE_APP. When it is opened as a parent, onLoadChildren returns
 * the goodbye item.
 */
private static final String EXIT = "EXIT";
/**
 * Station name put in the analytics attributes when the id is found neither in stationList nor in
 * StationCache. logMparticleEvent compares against it to decide whether to search StationCache.
 */
private static final String UNKNOWN_STATION = "Unknown Station";

    /**
     * Action of the broadcast sent after the exit item is played, once the session has been
     * released and stopSelf called.
     */
    public static final String ACTION_CLOSE_APP = "au.com.prinovan.smoothfm.ACTION_CLOSE_APP";

    /**
     * Main-thread handler created in onCreate. WebSocket batches and now-playing fetch results are
     * posted through it, so the metadata map and session updates run on the main thread. onDestroy
     * empties its queue.
     */
    private Handler mainHandler;

    /**
     * Action that AutoBroadcastReceiver is registered for in onCreate. On API 33 and above the
     * registration is marked not exported.
     */
    private static final String ACTION_UPDATE_MEDIA_RN = "au.com.prinovan.smoothfm.auto.ACTION_UPDATE_MEDIA_RN"; // Custom action for the broadcast

    /**
     * True from the moment onGetRoot accepts the Android Auto host until onUnbind.
     * showNoInternetMessage reports its error only while this is set.
     */
    private boolean isAndroidAutoClient = false;

    /**
     * Loaded from preferences in onCreate and changed by setUserAuthenticated. The login checks in
     * this class read autoPreferences.isUserLoggedIn() directly instead.
     */
    private boolean isUserAuthenticated = false;


    /**
     * Pattern for the local, second-precision timestamps that saveAAConnected and onUnbind write
     * to AA_PREFS. It has no zone or offset.
     */
    private static final String DATE_FORMATTER = "yyyy-MM-dd HH:mm:ss";

    /**
     * Static artwork URL of the last selected item. onPlayFromMediaId sets it, and the now-playing
     * fetch and the station list builder use it as fallback artwork. It holds the text "NO Image
     * available" when the selected item had no icon.
     */
    private static String currentStationImageUrl;

    /**
     * Listener details read once in onCreate from AutoPreferences. handlePlay appends them as
     * query parameters to every stream URL, so later changes to the preferences take effect only
     * after the service is created again.
     */
    private String listenerId;
    private String ppid;
    private String userGender;
    private String userAge;
    private String userIDValue;

    /**
     * Static title from the last selection. updateNowPlayingMetadataFromWebSocket uses it as the
     * station name when the update's station is not in stationList.
     */
    private static String nameOfTheStation = "";


    /**
     * Public static player. It is created in onCreate, reset before each stream in handlePlay, and
     * released and set to null in onDestroy, so every use checks it for null first.
     */
    public static MediaPlayer mMediaPlayer;
    private static final String NovaMusicService = "NovaMusicService"; // Tag for the media session

    /**
     * Two track fields. mCurrentTrack is the item that handlePlay streams and that the session
     * shows. currentTrack is copied from it on each selection, and onPlay restores from it when
     * mCurrentTrack is null.
     */
    private MediaMetadataCompat currentTrack = null;
    private MediaMetadataCompat mCurrentTrack; // Holds the metadata for the current track
    private AutoPreferences autoPreferences;


    /**
     * Receiver that pauses on network loss and calls handlePlay again on reconnect. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private NetworkChangeReceiver networkChangeReceiver; // Receiver to handle network state changes

    /**
     * Public static session. Each onCreate replaces it, and onDestroy releases it and sets it to
     * null. Static helpers such as setLastPlayedStationFromPhone reach it through this field.
     */
    public static MediaSessionCompat mSession; // Media session object for playback control

    /**
     * In-memory station metadata used by voice search, WebSocket merging, analytics and fallbacks.
     * onCreate, the RETRY_AUTH refresh and waitForCachedStationContent replace the whole list; it
     * is not changed in place.
     */
    private List<MediaMetadataCompat> stationList = new ArrayList<>(); //updating this list will update the for the following as they all use this list.

    /**
     * Records the last content section opened through onLoadChildren, starting at ROOT.
     */
    private String currentSection = "ROOT"; // Tracks the current section of the UI

    /**
     * Dynamic receiver for ACTION_UPDATE_MEDIA_RN. It is unregistered and set to null in
     * onDestroy.
     */
    private AutoBroadcastReceiver receiver; // Receiver for handling broadcast events

    /**
     * Top-level tabs returned for ROOT and login_required_final. They are built in onCreate and
     * rebuilt under RETRY_AUTH.
     */
    private List<MediaDescriptionCompat> navTabs; // Navigation tabs for the service UI

    /**
     * Podcast navigation entries returned as browsable children of the PODCASTS node.
     */
    private List<MediaDescriptionCompat> navPodcasts; // Navigation podcasts for the service UI

    // Map of station ID to its media metadata
    private Map<String, MediaMetadataCompat> nowPlayingMetadataMap = new HashMap<>();

    private static final String WEBSOCKET_URL = "wss://websocket.example/prod";
    /**
     * Created in onCreate with an updates callback, connected there, and connected again after
     * each now-playing fetch. onDestroy disconnects it and sets it to null.
     */
    private WebSocketManager webSocketManager;

    /**
     * instance is set in onCreate and cleared in onDestroy. isServiceReady is set in onCreate, and
     * setLastPlayedStationFromPhone checks it before touching the instance.
     */
    private static NovaMediaBrowserService instance;
    public static volatile boolean isServiceReady = false;

    /**
     * Last metadata pushed through updateMediaMetadata. onPlay uses it as a last resort when
     * neither mCurrentTrack nor currentTrack is set.
     */
    private MediaMetadataCompat mediaItemRN;

    /**
     * Prepared listener that runs after each prepareAsync in handlePlay. Playback starts there,
     * not in handlePlay.
     */
    private MediaPlayer.OnPreparedListener mediaPlayerPreparedListener;

    /**
     * Set by NetworkChangeReceiver when the network drops while audio is playing. It is cleared
     * after playback resumes on reconnect, or when the network drops while nothing is playing.
     */
    private boolean wasPlayingWhenDisconnected = false;

    private boolean suppressAutoResume = false;

    /**
     * Set by onPlayFromMediaId. onPlay returns early until this is true, so a play request from
     * the system before any selection does nothing.
     */
    private boolean userInitiatedPlay = false;

    /**
     * Value sent as the dist query parameter on every stream URL built in handlePlay.
     */
    private String dist = "neapps";

    /**
     * Returns null before onCreate runs and after onDestroy.
     */
    public static NovaMediaBrowserService getInstance() {
        return instance;
    }
    public static MediaSessionCompat getSession() {
        return mSession;
    }


    /**
     * Callback for one WebSocket batch. onCreate binds it to onWebSocketUpdate and runs it through
     * mainHandler.
     */
    public interface NowPlayingDataCallback {
        void onNowPlayingDataReceived(List<WebSocketManager.NowPlayingSongData> songDataList);
    }

    public void setUserAuthenticated(boolean authenticated) {
        this.isUserAuthenticated = authenticated;
    }

/**
 * Plays a station chosen by its bare id. For example, "12" becomes "STATIONS/12", which is matched
 * against the cached metadata list. If nothing matches, mCurrentTrack keeps its previous value and
 * handlePlay works with that.
 */
public void onPlayFromMediaItem(String stationId) {
    String fullMediaId = STATION_MEDIA_ID_PREFIX + stationId;

    // Searches the persisted station metadata rather than stationList, so a station that is cached
    // but not yet loaded into memory can still be found.
    for (MediaMetadataCompat item : CacheStationListMetaData.getCacheStationListMetaData(this)) {
        if (item.getDescription().getMediaId() != null &&
                item.getDescription().getMediaId().equals(fullMediaId)) {
            mCurrentTrack = item;
            break;
        }
    }

    // Copied into currentTrack so a later onPlay with a null mCurrentTrack can restore this
    // selection.
    currentTrack = mCurrentTrack;
    handlePlay();

}

    @Override
    public void onCreate() {
        super.onCreate(); // Call the superclass's onCreate to ensure proper initialization
        autoPreferences = new AutoPreferences(this);
        // Runs before the session and player are created in this call, so its session and player
        // steps act only on objects still held in the static fields.
        stopDefaultPlaybackIfLoggedOut();

        // Published before the session exists. Static callers such as
        // setLastPlayedStationFromPhone also check mSession and isServiceReady.
        instance = this;  // Save the active service instance
        mSession = new MediaSessionCompat(this, NovaMusicService); // Create a new media session with the tag

        isServiceReady = true;
        // The session stays inactive in STATE_NONE until its callback and flags are set further
        // down, and only then is it activated.
        mSession.setActive(false);
        mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_NONE));
        mainHandler = new Handler(Looper.getMainLooper()); // Initialize mainHandler

        // Initialize and register a dynamic broadcast receiver
        IntentFilter filter = new IntentFilter(ACTION_UPDATE_MEDIA_RN);
        receiver = new AutoBroadcastReceiver(); // Instantiate your custom broadcast receiver
        // From API 33 a receiver for a non-system broadcast must be registered as exported or not
        // exported, so the three-argument overload is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Check for Android 13 (API 33) or higher
            // For Android 13 and above, specify RECEIVER_NOT_EXPORTED
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // For older Android versions, use the standard registration
            registerReceiver(receiver, filter);
        }

        // Retrieve user preferences (listener ID, PPID, gender, age)
        listenerId = autoPreferences.getListenerID(); // Get the listener ID from preferences
        ppid = autoPreferences.getPpid(); // Get the PPID from preferences
        userGender = autoPreferences.getUserGender(); // Get the user's gender from preferences
        userAge = autoPreferences.getUserage(); // Get the user's age from preferences
        // Read once here. onGetRoot, RETRY_AUTH and the other login checks query the preferences
        // again each time.
        isUserAuthenticated = autoPreferences.isUserLoggedIn();
        userIDValue = autoPreferences.getUserID(); // Get the user's ID from preferences


        // isNetworkUnavailable() is true when there is no connection. An offline start shows the
        // message, skips the sync and goes on with the cached list, so the player, the session
        // callback and the network receiver are still set up.
        if (isNetworkUnavailable()) {
            showNoInternetMessage();
            stationList = CacheStationListMetaData.getCacheStationListMetaData(this);
        } else if (shouldSyncNow()) {
            // The station fetch starts whether or not a user id exists. Its result reaches this
            // class through the caches that later reads use.
            new StationDataFetcher().fetchStations();

            // Without a user id the sync time is not saved, so the next start syncs again; the
            // cached list is used meanwhile.
            if (userIDValue == null || userIDValue.isEmpty()) {
                stationList = CacheStationListMetaData.getCacheStationListMetaData(this);
            } else {
                // The callback reloads stationList from the metadata cache, which the
                // subscribed-station fetcher is expected to have refreshed, and returns Unit for
                // the Kotlin function type.
                new SubscribedStationDataFetcher().getSubscribedStations(this, userIDValue, updatedItems -> {
                    stationList = CacheStationListMetaData.getCacheStationListMetaData(this);
                    return Unit.INSTANCE;
                });
                // The sync time is saved as soon as the fetch starts, without waiting for the
                // callback. A failed fetch therefore still delays the next sync by a day unless
                // the cache is empty.
                updateLastSyncTime();
            }
        } else {
            stationList = CacheStationListMetaData.getCacheStationListMetaData(this);
        }


        // The fetch runs on its own thread, and its callbacks are posted through mainHandler,
        // which already exists at this point.
        new Thread(this::fetchAndSetNowPlayingData).start(); // Run in background

        // Initialize navigation tabs and podcasts for the service UI
        navTabs = new AutoTabNav().CreateNavItems();

        // Both navigation lists must be built before onLoadChildren serves ROOT or PODCASTS,
        // because those branches iterate them without null checks.
        navPodcasts = new AutoPodcastNav().CreateNavItems();

        // Initialize the media player
        mMediaPlayer = new MediaPlayer();

        // Set up the media player's prepared listener (this runs when media is ready to play)
        mediaPlayerPreparedListener = mediaPlayer -> {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); // Get the audio manager
            // Uses the stream-based requestAudioFocus with permanent gain. The service itself is
            // the listener, so onAudioFocusChange handles later changes.
            int audioFocusRequestResult = audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN); // Request audio focus for media
            if (audioFocusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) { // If audio focus is granted
                mMediaPlayer.start(); // Start media playback
                mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_PLAYING)); // Update media session state to playing
                sendEventToReact(AndroidAutoIsPlayingEvent, "play");//phone tracking play

            } else {
                // The prepared stream stays idle when focus is refused. The session shows
                // STATE_ERROR, which playbackStateErrorMessage then replaces with an error state
                // that carries the message.
                mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_ERROR)); // Update state to error if audio focus is lost
                playbackStateErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, "Audio focus not granted.");
            }
        };

        // Set the prepared listener to the media player
        mMediaPlayer.setOnPreparedListener(mediaPlayerPreparedListener);

        // Network change receiver to automatically resume or pause playback based on connectivity
        networkChangeReceiver = new NetworkChangeReceiver();
        // Uses the connectivity broadcast, which the receiver's onReceive filters again by action.
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, networkFilter);


        // The brand artwork arrives asynchronously. Until it does, defaultImageUrl is null, and
        // WebSocket merges without station artwork carry no image.
        loadBrandArtworks();


        // Transport callbacks from the host. Selection goes through onPlayFromMediaId, voice goes
        // through onPlayFromSearch, and play, pause and stop act on the existing player.
        mSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                // Marks the selection as the user's, which unlocks onPlay. It also clears the
                // phone flag so a later onPause gives up audio focus.
                userInitiatedPlay = true;
                isPhoneInitiatedPlayback = false;

                // The exit item tears down the session and the service rather than playing
                // anything, and notifies React and the app through the broadcast.
                if (EXIT.equals(mediaId)) {
                    mSession.setActive(false);
                    mSession.release();
                    NovaMediaBrowserService.this.stopSelf();
                    sendEventToReact("exitAndroidAuto", true);//phone tracking

                    Intent intent = new Intent(ACTION_CLOSE_APP);
                    sendBroadcast(intent);
                    return;
                }

                // When the same id is already playing, the stream is not restarted; the session is
                // only given the current metadata and a PLAYING state again.
                if (currentlyPlayingStationId != null && currentlyPlayingStationId.equals(mediaId) && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    // Already playing this station, just update session if needed
                    if (mCurrentTrack != null) {

                        mSession.setMetadata(mCurrentTrack);
                        mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_PLAYING));
                    }
                    return;
                }

                //  If a previous station was playing Stop logging (with old currentlyPlayingStationId)
                if (currentlyPlayingStationId != null && !currentlyPlayingStationId.equals(mediaId)) {

                    // Switching from one station to another logs a stop for the old id and tells
                    // React it paused, before the play of the new id is logged.
                    logMparticleEvent("STOP_RADIO", currentlyPlayingStationId);

                    sendEventToReact("AndroidAutoIsPlaying", "pause");//phone tracking

                }

                // The play is logged and reported before the item is resolved, so a later error
                // return still leaves it logged and currentlyPlayingStationId set.
                logMparticleEvent("PLAY_RADIO", mediaId);
                sendEventToReact("AndroidAutoIsPlaying", "play");//phone tracking

                // Holds the full media id, for example "STATIONS/12". getCurrentlyPlayingStationId
                // strips the prefix for callers.
                currentlyPlayingStationId = mediaId;

                // React receives the bare station id. For "STATIONS/12" it receives "12".
                if (mediaId.startsWith(STATION_MEDIA_ID_PREFIX))
                    sendEventToReact("AndroidAutoStationSelected", mediaId.substring(STATION_MEDIA_ID_PREFIX.length()));//phone tracking



                // Example mediaId format: STATIONS/<id>, PODCASTS/<category>, EPISODES/<episodeId>
                String[] parts = mediaId.split("/");
                // For "STATIONS/12", mediaType is "STATIONS" and mediaItemId is "12". An id
                // without a slash gives a null mediaItemId, which skips the now-playing merge
                // below.
                String mediaType = parts[0];
                String mediaItemId = parts.length > 1 ? parts[1] : null;

                List<MediaMetadataCompat> sourceList;
                boolean isLiveStream = true;

                // Stations come from the persisted cache and are the only live type. News and all
                // podcast-related types are on-demand, and all podcast types resolve against the
                // EPISODES content list.
                switch (mediaType) {
                    case "STATIONS":
                        sourceList = CacheStationListMetaData.getCacheStationListMetaData(NovaMediaBrowserService.this);
                        break;
                    case "NEWS":
                        sourceList = AutoConfig.getInstance().getContent("NEWS");
                        isLiveStream = false;
                        break;
                    case "PODCAST_LATEST":
                        sourceList = AutoConfig.getInstance().getContent("PODCAST_LATEST");
                        isLiveStream = false;
                        break;
                    case "PODCAST_PLAYLIST":
                    case "PODCAST_FEATURED":
                    case "EPISODES":
                    case "PODCASTS":  // navigation node for podcasts
                        sourceList = AutoConfig.getInstance().getContent("EPISODES");
                        isLiveStream = false;
                        break;
                    default:
                        playbackStateErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, "Unknown content type.");
                        return;
                }

                // Empty or unavailable content ends the request with an error state before any
                // player call.
                if (sourceList == null || sourceList.isEmpty()) {
                    playbackStateErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, "Content not available.");
                    return;
                }

                // Find the selected item by mediaId
                mCurrentTrack = null;
                // Items are matched on the full media id, so the source list must store ids with
                // the same type prefix that the host sent.
                for (MediaMetadataCompat item : sourceList) {
                    if (item.getDescription().getMediaId() != null &&
                            item.getDescription().getMediaId().equals(mediaId)) {
                        mCurrentTrack = item;
                        break;
                    }
                }

                if (mCurrentTrack == null) {
                    playbackStateErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, "Media item not found for playback.");
                    return;
                }

                // Remembers the item's own icon so the now-playing fetch and station list building
                // can fall back to it.
                String displayIconUri = mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI);
                if (displayIconUri != null && !displayIconUri.isEmpty()) {
                    currentStationImageUrl = displayIconUri;
                } else {
                    currentStationImageUrl = "NO Image available";
                }
                // Set playback metadata, customizing duration if needed
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(mCurrentTrack);

                // On-demand items are given a duration of 0 in the session metadata. Live stations
                // keep whatever duration the item had.
                if (!isLiveStream) {
                    builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0);
                }

                // nowPlayingMetadataMap is keyed by the full media id, for example "STATIONS/12".
                if (mediaItemId != null && nowPlayingMetadataMap.containsKey(mediaId)) {                    // Update metadata with fresh now playing data if available
                    // The entry stored by the fetch or by the WebSocket merge replaces the title,
                    // artist, album and artwork of the selected item. Artwork prefers the
                    // now-playing image, then the item's own icon.
                    MediaMetadataCompat nowPlayingItem = nowPlayingMetadataMap.get(mediaId);
                    if (nowPlayingItem != null) {
                        // Both now-playing sources put the station name in the display title, so
                        // nameOfTheStation ends up holding the station name here.
                        String title = nowPlayingItem.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE);
                        nameOfTheStation = title;
                        String subtitle = nowPlayingItem.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
                        String album = nowPlayingItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
                        String albumArtUri = nowPlayingItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);

                        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
                        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle);
                        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album);
                        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title);
                        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle);
                        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, "");

// Prioritize: albumArtUri > displayIconUri > fallback image

                        if (albumArtUri != null && !albumArtUri.isEmpty()) {
                            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArtUri);
                            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, albumArtUri);
                        } else if (displayIconUri != null && !displayIconUri.isEmpty()) {
                            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, displayIconUri);
                            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, displayIconUri);

                        } else {
                            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArtUri);
                            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, albumArtUri);

                        }

                    }
                } else {
                    // Fallback: use metadata from the original media item (podcast, episode, etc.)
                    String title = mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                    // Without now-playing data the item's own title, artist and icon are used, and
                    // the title is also used as the album.
                    nameOfTheStation = title;
                    String artist = mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
                    String artUri = mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI);
                    currentStationImageUrl = artUri;
                    String album = title;

                    builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
                    builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
                    builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album);
                    builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title);
                    builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artist);
                    builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, "");

                    if (artUri != null && !artUri.isEmpty()) {
                        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artUri);
                        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, artUri);
                    } else {
                        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, currentStationImageUrl);
                        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, currentStationImageUrl);
                    }
                }

                // The merged copy replaces mCurrentTrack. The source list keeps the original item.
                mCurrentTrack = builder.build();
                currentTrack = mCurrentTrack;

                // handlePlay reads the stream URL from the merged metadata, which keeps the
                // MEDIA_URI of the original item because the builder started from it.
                handlePlay();
            }

            // Unlike onPlayFromMediaId, this sets neither userInitiatedPlay nor currentTrack, logs
            // no analytics, and searches stationList instead of the cache.
            @Override
            public void onPlayFromSearch(String query, Bundle bundle) { // Google Assistant voice commands

                // A station found here goes straight to handlePlay without the now-playing
                // metadata merge.
                MediaMetadataCompat foundItem = findMediaItemByTitle(query);
                if (foundItem != null) {
                    mCurrentTrack = foundItem;
                    handlePlay();
                } else {
                    playbackStateErrorMessage(9, VOICE_COMMAND__NO_ITEM_FOUND_MESSAGE);

                }
            }

            /**
             * Find a station by spoken title. This search is:
             * - Case-insensitive
             * - Word-order insensitive
             * - Token-based (matches partial keywords of the station title)
             */
            private MediaMetadataCompat findMediaItemByTitle(String query) {
                // The search runs in two steps. App-reference phrases are removed from the lowered
                // query, and then the first station in stationList whose lowered title contains
                // any remaining word is returned.
                if (query == null || query.trim().isEmpty()) return null;

                String lowerQuery = query.toLowerCase().trim();

                // Remove common voice command suffixes ("on player app", "from my app", etc.)
                String appName = getPackageManager()
                        .getApplicationLabel(getApplicationInfo())
                        .toString()
                        .toLowerCase();


                // Phrases that name the app, including the app's own label with "from" or "on" in
                // front, are stripped so they cannot match a station title.
                String[] commonAppReferences = {
                        "from this app",
                        "from my app",
                        "on this app",
                        "on player app",
                        "from player app",
                        "via your app",
                        "from " + appName,
                        "on " + appName
                };

                // replace removes every occurrence of each phrase, in the order listed.
                for (String ref : commonAppReferences) {
                    lowerQuery = lowerQuery.replace(ref, "");
                }

                lowerQuery = lowerQuery.trim();

                // Split spoken phrase into tokens
                String[] queryTokens = lowerQuery.split("\\s+");

                // The order of stationList decides ties. For example, with tokens ["smooth",
                // "relax"] and titles ["Nova", "Smooth Relax"], the second station is returned. A
                // query made only of an app phrase leaves a single empty token, which every title
                // contains, so the first titled station is returned.
                for (MediaMetadataCompat item : stationList) {
                    if (item != null && item.getDescription() != null && item.getDescription().getTitle() != null) {
                        String itemTitle = item.getDescription().getTitle().toString().toLowerCase();

                        for (String token : queryTokens) {
                            if (itemTitle.contains(token)) {
                                return item;
                            }
                        }
                    }
                }

                return null;
            }


            @Override
            public void onPlay() {
                // Play requests are refused until a selection has set userInitiatedPlay.
                if (!userInitiatedPlay) return; // Prevent auto play by system
                // If nothing is set, the selection copy is restored first, then the React-provided
                // item.
                if (mCurrentTrack == null) {
                    if (currentTrack != null) {
                        mCurrentTrack = currentTrack;
                    } else if (mediaItemRN != null) {
                        mCurrentTrack = mediaItemRN;
                    }
                }

                if (mCurrentTrack != null && mMediaPlayer != null) {

                    // A stopped or paused player goes through handlePlay, which resets and
                    // prepares the stream from the start. A playing player is started again and
                    // its state reported.
                    if (!mMediaPlayer.isPlaying()) {
                        handlePlay();
                    } else {
                        mMediaPlayer.start();
                        mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_PLAYING));
                    }

                    // If the player is actually playing now, notify React
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        // React is told "play" only when the player is already playing, which
                        // after handlePlay happens only once the prepared listener has run.
                        sendEventToReact("AndroidAutoIsPlaying", "play");
                    }

                } else {
                    Log.d(TAG, "onPlay() called but no mCurrentTrack set. Ignoring play request.");
                }
            }

            @Override
            public void onPause() {
                // A pause while playing reports PAUSED, tells React, logs a stop for the current
                // station and clears currentlyPlayingStationId, which lets the next selection of
                // that station restart it.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_PAUSED));
                    sendEventToReact("AndroidAutoIsPlaying", "pause");//phone tracking

                    if (currentlyPlayingStationId != null)
                        logMparticleEvent("STOP_RADIO", currentlyPlayingStationId);
                    currentlyPlayingStationId = null;
                }
                // When playback was not handed over from the phone, audio focus is given up. A
                // granted result pauses and reports PAUSED again; any other result reports
                // STATE_ERROR.
                if (!isPhoneInitiatedPlayback) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int result = audioManager.abandonAudioFocus(NovaMediaBrowserService.this);
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        mMediaPlayer.pause();
                        mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_PAUSED));
                        sendEventToReact("AndroidAutoIsPlaying", "pause");//phone tracking

                        if (currentlyPlayingStationId != null) {
                            logMparticleEvent("STOP_RADIO", currentlyPlayingStationId);
                            currentlyPlayingStationId = null;
                        }
                    } else {
                        mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_ERROR)); // Handle error
                    }
                }

            }

            // Stop is handled exactly as pause; the player is neither stopped nor released.
            @Override
            public void onStop() {
                onPause(); // Call onPause to handle pausing the media player
            }
        });

        // The flags let the session receive media buttons and transport controls from the host.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS); // Enable media button and transport control handling
        mSession.setActive(true); // Activate the media session
        // The token lets connected browsers reach this session, so it must be set after the
        // session is fully configured.
        setSessionToken(mSession.getSessionToken()); // Set the session token for communication with Android Auto

        // Initialize and connect WebSocketManager
        NowPlayingDataCallback nowPlayingDataCallback = this::onWebSocketUpdate;
        // WebSocket data arrives on the manager's own thread and is posted to the main thread. The
        // lambda returns Unit because the callback is a Kotlin function type.
        webSocketManager = new WebSocketManager(WEBSOCKET_URL, data -> {
            mainHandler.post(() -> nowPlayingDataCallback.onNowPlayingDataReceived(data));
            return Unit.INSTANCE;
        });
        // The connection is opened last, after the session and the metadata map are ready to
        // receive updates.
        webSocketManager.connect();
    }


    /**
     * Each entry in the batch is merged into nowPlayingMetadataMap. A match is found when the
     * current media id ends with the update's station id, for example "STATIONS/12" with "12".
     * After the whole batch, the merged entry for the current id is pushed to the session once.
     */
    private void onWebSocketUpdate(List<WebSocketManager.NowPlayingSongData> data) {
        if (isServiceDestroyed) return; // Don't update if destroyed
        boolean updated = false;
        for (WebSocketManager.NowPlayingSongData songData : data) {
            updateNowPlayingMetadataFromWebSocket(songData);

            // If WebSocket update matches current track, update MediaSession
            if (mCurrentTrack != null &&
                    mCurrentTrack.getDescription().getMediaId() != null &&
                    mCurrentTrack.getDescription().getMediaId().endsWith(songData.getStationId())) {
                updated = true;
            }
        }
        // The session is updated only when the current track is among the updates and a merged
        // entry exists for its full media id.
        if (updated && mCurrentTrack != null) {
            MediaMetadataCompat trackFromMap = nowPlayingMetadataMap.get(mCurrentTrack.getDescription().getMediaId());
            if (mSession != null && trackFromMap != null) {
                mSession.setMetadata(trackFromMap);
            }
        }
    }
    /**
     * Matches a title against the partner list by a case-insensitive substring test. For example,
     * a title "Partner FM Sydney" matches a list entry "partner fm". A null or blank title is
     * never a partner.
     */
    public boolean isPartnerStation(String stationTitle) {
        if (stationTitle == null || stationTitle.trim().isEmpty()) {
            return false;
        }

        String lowerCaseTitle = stationTitle.toLowerCase().trim();

        for (String partnerStation : AppConstant.PARTNER_STATIONS) {
            if (lowerCaseTitle.contains(partnerStation.toLowerCase())) {
                return true;
            }
        }

        return false;
    }


    /**
     * Rebuilds the now-playing entry for one station from a WebSocket update. The station name and
     * tagline come from stationList, the subtitle comes from the song or show, and the artwork
     * comes from the update, the station's icon or the brand default, in that order.
     */
    private void updateNowPlayingMetadataFromWebSocket(WebSocketManager.NowPlayingSongData songData) {
        // Missing fields become empty strings, so the branch checks below need no null tests.
        String newTitle = (songData.getTitle() != null) ? songData.getTitle().trim() : "";
        String newArtist = (songData.getArtist() != null) ? songData.getArtist().trim() : "";
        String newImageUrl = (songData.getImageUrl() != null) ? songData.getImageUrl().trim() : "";
        String mediaId = STATION_MEDIA_ID_PREFIX + songData.getStationId();

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

        // Looks up the station by full media id to get its name, tagline and icon. An unknown
        // station falls back to nameOfTheStation and an empty tagline.
        MediaMetadataCompat stationItem = null;
        if (stationList != null) {
            for (MediaMetadataCompat meta : stationList) {
                if (mediaId.equals(meta.getDescription().getMediaId())) {
                    stationItem = meta;
                    break;
                }
            }
        }

        String stationName;
        String currentArtistFromStationList;
        if (stationItem != null) {
            stationName = stationItem.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            currentArtistFromStationList = stationItem.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
        } else {
            stationName = nameOfTheStation;
            currentArtistFromStationList = "";
        }

        // Station icon from the station list, used as fallback artwork
        String currentImageFromStationList = "";
        if (stationItem != null) {
            String displayImageUrl = stationItem.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI);
            if (displayImageUrl != null) {
                currentImageFromStationList = displayImageUrl;
            }
        }

        // The fallback artwork is the station's own icon when it has one, otherwise the brand
        // default loaded by loadBrandArtworks, which may still be null.
        String defaultImage = !currentImageFromStationList.isEmpty()
                ? currentImageFromStationList
                : defaultImageUrl;

        // Three cases, traced by example. A title "Song" with artist "Band" gives "Song - Band". A
        // title "Breakfast" with artist "Show" (any case) keeps "Breakfast". Anything else, such
        // as a title with no artist, shows the station tagline instead.
        String subtitle = newTitle;

        // An image that is empty, or that is the literal text "null", is replaced by the fallback
        // artwork.
        if (!newTitle.isEmpty() && !newArtist.isEmpty()) {
            subtitle = newTitle + " - " + newArtist;
            if (newImageUrl.isEmpty() || "null".equalsIgnoreCase(newImageUrl)) {
                newImageUrl = defaultImage;
            }
        } else if (!"show".equalsIgnoreCase(newArtist) || newTitle.isEmpty()) {
            // No song information: fall back to the station's own subtitle and artwork
            if (isPartnerStation(stationName) && !currentImageFromStationList.isEmpty()) {
                newImageUrl = currentImageFromStationList;
            } else {
                newImageUrl = defaultImage;
            }
            subtitle = currentArtistFromStationList;
        } else {
            if (!newArtist.equalsIgnoreCase("Show") && !newArtist.isEmpty()) {
                subtitle = newTitle + " - " + newArtist;
            }
            if (newImageUrl.isEmpty() || "null".equalsIgnoreCase(newImageUrl)) {
                newImageUrl = defaultImage;
            }
        }


        // A new entry is built from scratch and replaces any earlier one for the id.
        // METADATA_KEY_ARTIST holds the tagline, and the display subtitle holds the song line.
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId);
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, stationName);
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentArtistFromStationList);
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, stationName);
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle);
        // Only add the image if it is not null/empty
        if (newImageUrl != null && !newImageUrl.isEmpty()) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, newImageUrl);
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, newImageUrl);
        }

        // The map is read by onPlayFromMediaId at selection time and by onWebSocketUpdate to
        // refresh the current track.
        nowPlayingMetadataMap.put(mediaId, builder.build());
    }



    // Helper method to release audio focus
    private void releaseAudioFocus() {
        // Gives up the focus requested in the prepared listener, using the same listener object.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
    }



    /**
     * Teardown order matters. The flag and the handler queue are cleared first, so no queued
     * update touches objects released below; receivers, focus, player and session follow;
     * super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {
        isServiceDestroyed = true;
        // removeCallbacksAndMessages(null) drops every pending runnable on this handler, including
        // queued WebSocket batches and fetch results.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (webSocketManager != null) {
            webSocketManager.disconnect();
            webSocketManager = null;
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
        // Focus is released before the player, so focus changes arriving during release find no
        // player to act on.
        releaseAudioFocus();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSession != null) {
            mSession.release();
            mSession = null;
        }
        instance = null; // Clear reference
        super.onDestroy();
    }


    // Build the playback state based on the current playback progress and state
    public PlaybackStateCompat buildState(int state) {
        // Builds the session state for the given state code. The position comes from the player
        // when it can be read, and the speed is 1 only while playing.
        boolean isPlaying = state == PlaybackStateCompat.STATE_PLAYING;


        if (mCurrentTrack != null && mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) != null) {
            if (mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID).contains("STATIONS")) {
            }
        }

        // Declare `position` using long type
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        // getCurrentPosition throws IllegalStateException in some player states. The position then
        // stays PLAYBACK_POSITION_UNKNOWN.
        try {
            if (mMediaPlayer != null) {
                position = mMediaPlayer.getCurrentPosition();

            }

        } catch (IllegalStateException e) {
            // Handle exception if needed
            e.printStackTrace();
        }
        // Every state advertises play, play/pause, play-from-search and play-from-media-id. The
        // update time comes from elapsedRealtime, so hosts can extrapolate the position from it.
        float playbackSpeed = isPlaying ? 1.0f : 0.0f;
        // Build the playback state with the current position and playback speed
        return new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH |
                                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                .setState(state, position, playbackSpeed, SystemClock.elapsedRealtime())
                .build();
    }

    // Handle the play action
    private void handlePlay() {
        // Streams mCurrentTrack from its MEDIA_URI. The player is reset, checks run, the URL gets
        // listener parameters, and prepareAsync is called; playback starts later in the prepared
        // listener.
        if (mMediaPlayer != null) {

            // reset returns the player to idle from any state, which setDataSource requires. It
            // runs before the network check, so an offline request still stops the current stream.
            mMediaPlayer.reset();

            // Offline, the error is reported only when the Android Auto host is connected, and the
            // player stays idle.
            if (isNetworkUnavailable()) {

                showNoInternetMessage();
                return;
            }

            // Without a track there is nothing to stream, so the session shows a plain error
            // state.
            if (mCurrentTrack == null) {
                mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_ERROR));
                return;
            }

            // The stream URL must be in METADATA_KEY_MEDIA_URI. Items without it stop here with an
            // error.
            String mediaUrl = mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
            if (mediaUrl == null || mediaUrl.isEmpty()) {
                playbackStateErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, "Stream URL missing from metadata.");
                return;
            }

            // BUFFERING is shown while the stream prepares, and the prepared listener changes it
            // to PLAYING.
            if (mSession != null) {
                mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_BUFFERING));
            }

            try {
                // Update media session metadata
                if (mSession != null) {
                    mSession.setMetadata(mCurrentTrack);
                }

                // Construct URL with query params
                StringBuilder dataSourceURLWithParams = new StringBuilder(mediaUrl);
                // The parameters are appended to the URL as given. For example, a stream
                // ".../live" becomes
                // ".../live?dist=neapps&dev=AndroidAuto&lsid=...&agent-device-family=car", with
                // each listener value from onCreate.
                dataSourceURLWithParams.append("?dist=").append(dist);
                dataSourceURLWithParams.append("&dev=AndroidAuto");
                dataSourceURLWithParams.append("&lsid=").append(listenerId);
                dataSourceURLWithParams.append("&ppid=").append(ppid);
                dataSourceURLWithParams.append("&gender=").append(userGender);
                dataSourceURLWithParams.append("&age=").append(userAge);
                dataSourceURLWithParams.append("&agent-device=android-auto");
                dataSourceURLWithParams.append("&agent-device-family=car");

                // The audio attributes are set before preparing, as the player requires.
                mMediaPlayer.setDataSource(this, Uri.parse(dataSourceURLWithParams.toString()));
                mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
                // prepareAsync returns at once, and the prepared listener starts playback when the
                // stream is ready.
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                playbackStateErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, "Playback error (IO).");
            } catch (IllegalStateException e) {
                playbackStateErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, "Playback error (state).");
            }
        }
    }


    /**
     * Replaces the session state with STATE_ERROR, an unknown position and the given code and
     * message. It uses mSession directly, so it expects the session to exist.
     */
    private void playbackStateErrorMessage(int code, String msg) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

        // Set the playback state to STATE_ERROR
        stateBuilder.setState(PlaybackStateCompat.STATE_ERROR, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f);
        stateBuilder.setErrorMessage(code, msg);


        mSession.setPlaybackState(stateBuilder.build());
    }

    // Helper method to update now playing metadata
    private void updateNowPlayingMetadata(String mediaId, String title, String artist, String album, String imageUrl) {
        // Stores a fetched entry by media id. The caller passes the station title as both title
        // and album, and the display line as artist, so the title key holds the station name and
        // the subtitle holds the song or show line.
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, album)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, imageUrl)

                .build();

        nowPlayingMetadataMap.put(mediaId, metadata);
    }

    // Method to fetch and set now playing data
    private void fetchAndSetNowPlayingData() {
        // Requests now-playing data for all stations. Results are posted through mainHandler, so
        // the map and session updates happen on the main thread even though this runs on a
        // background thread.
        new NowPlayingDataFetcher().fetchNowPlayingData(new NowPlayingDataFetcher.NowPlayingCallback() {
            @Override
            public void onNowPlayingDataFetched(NowPlayingResponse nowPlayingResponse) {
                // Entries without a station id or a station title are skipped.
                mainHandler.post(() -> {
                    // A response without a body stores nothing, but the playback state is still
                    // refreshed below.
                    if (nowPlayingResponse != null && nowPlayingResponse.getBody() != null) {
                        for (NowPlayingResponseBody body : nowPlayingResponse.getBody()) {
                            if (body.getStationID() != null && body.getStationTitle() != null) {
                                String mediaId = STATION_MEDIA_ID_PREFIX + body.getStationID();
                                String stationTitle = body.getStationTitle();
                                String title;
                                String artist = "";
                                String imageUrl = currentStationImageUrl;
                                // Check for audio track first
                                if (body.getSong() != null &&
                                        body.getSong().getCurrent() != null &&
                                        !body.getSong().getCurrent().isEmpty() &&
                                        body.getSong().getCurrent().get(0).getTitle() != null &&
                                        !body.getSong().getCurrent().get(0).getTitle().trim().isEmpty()) {
                                    // The first current song wins. Its title and artist become
                                    // "Title - Artist", or whichever of the two is present. Its
                                    // image replaces the last selection's artwork when it has one.
                                    SongCurrent current = body.getSong().getCurrent().get(0);
                                    title = current.getTitle().trim();
                                    artist = (current.getArtist() != null) ? current.getArtist().trim() : "";
                                    imageUrl = (current.getImage() != null) ? current.getImage() : currentStationImageUrl;
                                    // Now set display title
                                    if (!title.isEmpty() && !artist.isEmpty()) {
                                        title = title + " - " + artist;
                                    } else {
                                        title = title.isEmpty() ? artist : title;
                                    }
                                } else {
                                    // Fallback to show info
                                    boolean showFound = false;
                                    // Without a song, the current show's title becomes the display
                                    // line and its hero image becomes the artwork.
                                    if (body.getShow() != null && body.getShow().getCurrent() != null) {
                                        NextElement current = body.getShow().getCurrent();
                                        if (current.getTitle() != null) {
                                            artist = current.getTitle().trim();
                                        }
                                        imageUrl = (current.getImageHeroURL() != null) ? current.getImageHeroURL() : currentStationImageUrl;
                                        showFound = !artist.isEmpty();
                                    }

                                    // Otherwise fall back to the cached station subtitle and artwork
                                    if (!showFound && stationList != null) {
                                        // Without a show title, the cached station tagline and
                                        // icon are used, matched on the full media id.
                                        for (MediaMetadataCompat meta : stationList) {
                                            String metaId = meta.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                                            if (metaId.equals(mediaId)) {
                                                artist = meta.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
                                                String cachedImageUrl = meta.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI);
                                                if (cachedImageUrl != null && !cachedImageUrl.isEmpty()) {
                                                    imageUrl = cachedImageUrl;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // The show title, the cached tagline or an empty string ends
                                    // up as the display line in this branch.
                                    title = artist;
                                }

                                // Save to metadata map
                                updateNowPlayingMetadata(mediaId, stationTitle, title, stationTitle, imageUrl);
                            }
                        }
                    }
                    // After each fetch the state becomes PLAYING when the player is playing,
                    // otherwise NONE.
                    if (mSession != null) {
                        mSession.setPlaybackState(buildState(mMediaPlayer != null && mMediaPlayer.isPlaying()
                                ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_NONE));
                    } else {
                        Log.w(TAG, "Tried to set playback state but mediaSession is null");
                    }
                });
            }


            @Override
            public void onNowPlayingDataFailed(String error) {
                // A failed fetch reports an error only when nothing is playing, so an active
                // stream keeps its PLAYING state.
                mainHandler.post(() -> {
                    if (mSession != null && (mMediaPlayer == null || !mMediaPlayer.isPlaying())) {
                        mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_ERROR));
                        playbackStateErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, "Failed to load Now Playing data.");
                    }
                });
            }
        });
        // Connects the WebSocket after the request is issued; if onCreate has not created the
        // manager yet, this call does nothing.
        if (webSocketManager != null) {
            webSocketManager.connect();
        }
    }

    /**
     * Stores metadata pushed from the React side for onPlay to fall back to and shows it on the
     * session. It expects the session to exist.
     */
    public void updateMediaMetadata(MediaMetadataCompat metadata) {
        this.mediaItemRN = metadata;

        mSession.setMetadata(metadata);

    }

    // Handle audio focus changes (for both user initiated and system initiated)
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus gain restarts a stopped player when a track is set. Permanent and transient losses
        // pause it. Other changes, such as may-duck losses, are ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: // If audio focus is gained
                if (mMediaPlayer != null && !mMediaPlayer.isPlaying() && mCurrentTrack != null) {
                    mMediaPlayer.start();
                    mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_PLAYING));
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS: // If audio focus is lost
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // Temporary loss of focus
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_PAUSED));
                }
                break;
        }
    }

    /**
     * When the app's task is removed, playback is stopped if the user is logged out.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent); // Call the superclass's onTaskRemoved method
    
        // This only pauses and deactivates; the service keeps running.
        stopDefaultPlaybackIfLoggedOut();
    }

    /**
     * Records a host connection in AA_PREFS. For example, a first connection has no stored connect
     * time, so reconnected is false. A connection after a stored connect time with no stored
     * disconnect time gives true. Once onUnbind has stored a disconnect time, the check is false
     * while that key remains.
     */
    private void saveAAConnected(String nowISO) {
        SharedPreferences aaPrefs = getSharedPreferences(AA_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = aaPrefs.edit();

        // The connect key is written as a literal string, not through a constant, so any reader
        // must use the same text.
        String lastConnected = aaPrefs.getString("AA_LAST_CONNECTED", null);
        String lastDisconnected = aaPrefs.getString(AA_LAST_DISCONNECTED, null);

        // Default to false
        editor.putBoolean(AA_RECONNECTED, false);

        // If we previously connected, but no disconnect was recorded since then, treat as reconnect
        if (lastConnected != null && lastDisconnected == null) {
            // Reconnected is written false first and set true only when this condition holds, so
            // every connection writes the flag.
            editor.putBoolean(AA_RECONNECTED, true);
        }

        // Set connected flag and timestamp
        editor.putBoolean(AA_CONNECTED, true);
        editor.putString("AA_LAST_CONNECTED", nowISO);

        // Apply asynchronously
        editor.apply();

        // A logged-out user gets any pre-existing playback paused at connection time.
        if (!autoPreferences.isUserLoggedIn()) {
            stopAAPrePlayback();
        }
    }



    /**
     * Pauses through the session's own transport controls, which route into the callback's
     * onPause, then deactivates the session and forgets the station ids.
     */
    private void stopAAPrePlayback() {
        if (mSession != null) {
            mSession.getController().getTransportControls().pause();
            mSession.setActive(false);
        }
        lastPlayedStationId = null;
        currentlyPlayingStationId = null;
    }
    /**
     * isPhoneInitiatedPlayback is set by setLastPlayedStationFromPhone and cleared by
     * onPlayFromMediaId. While it is set, onPause keeps audio focus.
     */
    private boolean isPhoneInitiatedPlayback = false;
    /**
     * Static last-played id, cleared on logout checks and before pre-playback stops.
     */
    private static String lastPlayedStationId = null;
    /**
     * Full media id of the playing station, such as "STATIONS/12". It is set on selection and
     * cleared on pause or logout, and it drives the STOP_RADIO analytics.
     */
    private String currentlyPlayingStationId = null;

    /**
     * Grants the browse root. The Android Auto host alone is accepted; its connection is recorded
     * and reported to React; logged-out users get the UNAUTHENTICATED root and everyone else gets
     * ROOT.
     */
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        
        // A null root denies the connection to any other package.
        if (!GEARHEAD.equals(clientPackageName)) {
            return null; // Prevent logic for other clients
        }

        // The timestamp uses the local clock with DATE_FORMATTER, so it carries no time zone.
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern(DATE_FORMATTER));

        saveAAConnected(now);
        
        isAndroidAutoClient = true;

        sendEventToReact(isAndroidAutoConnected, true);

        // A logged-out user sees an error state and the UNAUTHENTICATED root, whose only child is
        // the retry item.
        if (!autoPreferences.isUserLoggedIn()) {
            playbackStateErrorMessage(401, "Please login to access content.");
            return new BrowserRoot(UNAUTHENTICATED, null);
        }

        // An empty station list still returns ROOT but shows the prompt message as an error.
        if (stationList == null || stationList.isEmpty()) {
            playbackStateErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, PROMPT_MESSAGE);
        }
        return new BrowserRoot("ROOT", null);
    }

    /**
     * Runs when the user is logged out. It pauses through the session controls, deactivates the
     * session, forgets the station ids and pauses the player if it is playing.
     */
    private void stopDefaultPlaybackIfLoggedOut() {
        if (!autoPreferences.isUserLoggedIn()) {
            if (mSession != null) {
                mSession.getController().getTransportControls().pause();
                mSession.setActive(false);
            }
            
            lastPlayedStationId = null;
            currentlyPlayingStationId = null;

            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
    }


    // Create a navigation item list for browsing stations
    private List<MediaDescriptionCompat> createStationNavItems(List<MediaMetadataCompat> stationList) {
        // Turns station metadata into browse descriptions, using the album art URI as the icon. A
        // null list gives an empty result.
        List<MediaDescriptionCompat> items = new ArrayList<>();
        if (stationList == null) return items;

        for (MediaMetadataCompat station : stationList) {
            items.add(new MediaDescriptionCompat.Builder()
                    .setMediaId(station.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                    .setTitle(station.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                    .setSubtitle(station.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                    .setIconUri(station.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI) != null
                            ? Uri.parse(station.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))
                            : null)
                    .build());
        }
        return items;
    }

    /**
     * Two items are shown to logged-out users: a browsable login-required node that rechecks the
     * login, and a playable EXIT item that triggers the exit path in onPlayFromMediaId.
     */
    private List<MediaBrowserCompat.MediaItem> loginPromptItems() {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        items.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                .setMediaId(login_required_final)
                .setTitle(getString(R.string.auto_login_required_title))
                .setSubtitle(getString(R.string.auto_retry_button))
                .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        items.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                .setMediaId(EXIT)
                .setTitle(getString(R.string.auto_exit_button))
                .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        return items;
    }

    // Load children for a given media ID
    @Override
    public void onLoadChildren(final String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Serves children for each parent id. Login, exit and retry nodes are answered at once,
        // ROOT and PODCASTS from the nav lists, and content sections on worker threads after
        // detach.
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        // The pending result is also handed to AutoConfig, which keeps the most recent one.
        AutoConfig.getInstance().setMResult(result);

        String actualParentId = parentId;
        // For an id like "PODCASTS/abc" the second segment "abc" is used; for "A/B/C" it is "B".
        // Ids without a slash are used whole.
        if (parentId.contains("/")) {
            actualParentId = parentId.split("/")[1];
        }

        // The logged-out root shows one browsable entry that leads to RETRY_AUTH.
        if (UNAUTHENTICATED.equals(actualParentId)) {
            List<MediaBrowserCompat.MediaItem> unauthenticatedItems = new ArrayList<>();
            String titlePlayer = getString(R.string.auto_login_title) + " " +  getString(R.string.app_name);

            unauthenticatedItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                    .setMediaId(RETRY_AUTH)
                    .setTitle(titlePlayer)
                    .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            result.sendResult(unauthenticatedItems);
        } else if (EXIT.equals(actualParentId)) {
                List<MediaBrowserCompat.MediaItem> exitItems = new ArrayList<>();
                exitItems.add(new MediaBrowserCompat.MediaItem(
                    new MediaDescriptionCompat.Builder()
                            .setMediaId(goodbye)
                            .setTitle(getString(R.string.auto_exit_thank_you_title))
                            .setSubtitle(getString(R.string.auto_exit_thank_you_subtitle))
                            .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                result.sendResult(exitItems);
            
        } else if (RETRY_AUTH.equals(actualParentId)) {
            // The retry node first stops any playback if the user is still logged out, then
            // returns the login prompt in that case.
            stopDefaultPlaybackIfLoggedOut();
            List<MediaBrowserCompat.MediaItem> retryItems = new ArrayList<>();

            if (!autoPreferences.isUserLoggedIn()) {
                retryItems.addAll(loginPromptItems());
                result.sendResult(retryItems);
                return;
            }

            // Show nav immediately once logged in
            if (stationList == null || stationList.isEmpty()) {
                // The cached list replaces an empty in-memory list, so the logged-in view shows
                // stations at once.
                List<MediaMetadataCompat> cachedStations = CacheStationListMetaData.getCacheStationListMetaData(this);
                if (cachedStations != null && !cachedStations.isEmpty()) {
                    stationList = cachedStations;
                }
            }

            // Set before the nav is rebuilt; the flag is meant to keep music from starting again
            // on reconnect.
            suppressAutoResume = true; // prevent music auto-start on reconnect
            navTabs = new AutoTabNav().CreateNavItems();
            navPodcasts = new AutoPodcastNav().CreateNavItems();

            for (MediaDescriptionCompat navTab : navTabs) {
                retryItems.add(new MediaBrowserCompat.MediaItem(navTab, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            }
            for (MediaDescriptionCompat mediaItem : createStationNavItems(stationList)) {
                retryItems.add(new MediaBrowserCompat.MediaItem(mediaItem, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
            // The result is sent before the refresh, so the host shows content immediately and
            // gets updates later through notifyChildrenChanged("STATIONS").
            result.sendResult(retryItems);

            // Now fetch fresh stations in the background (for updated list)
            new StationDataFetcher().fetchStations();

            // With a user id the list is reloaded after the subscribed-station fetch completes.
            // Without one it is reloaded from the cache straight away.
            String userId = autoPreferences.getUserID();
            if (userId != null && !userId.isEmpty()) {
                new SubscribedStationDataFetcher().getSubscribedStations(this, userId, stations -> {

                    // Update in-memory list silently
                    stationList = CacheStationListMetaData.getCacheStationListMetaData(this);

                    // Notify to refresh station list
                    notifyChildrenChanged("STATIONS");

                    return Unit.INSTANCE;
                });
            } else {
                // Update in-memory list silently (non-subscribed)
                stationList = CacheStationListMetaData.getCacheStationListMetaData(this);

                // Notify to refresh station list
                notifyChildrenChanged("STATIONS");
            }
        } else if (login_required_final.equals(actualParentId)) {
            List<MediaBrowserCompat.MediaItem> loginRequiredItems = new ArrayList<>();
            if (!autoPreferences.isUserLoggedIn()) {
                loginRequiredItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                        .setMediaId(EXIT)
                        .setTitle(getString(R.string.auto_login_required_title))
                        .setSubtitle(getString(R.string.auto_exit_button))
                        .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            } else {
                for (MediaDescriptionCompat navTab : navTabs) {
                    loginRequiredItems.add(new MediaBrowserCompat.MediaItem(navTab, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                }
            }
            result.sendResult(loginRequiredItems);
        } else {
            // ROOT and PODCASTS are answered synchronously from the nav lists. Content sections
            // and every other id are answered on new threads.
            switch (actualParentId) {
                case "ROOT":
                    for (MediaDescriptionCompat navTab : navTabs) {
                        mediaItems.add(new MediaBrowserCompat.MediaItem(navTab, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                    }
                    result.sendResult(mediaItems);
                    break;


                case "PODCASTS":
                    List<MediaBrowserCompat.MediaItem> podcastsItems = new ArrayList<>();
                    for (MediaDescriptionCompat navPodcast : navPodcasts) {
                        podcastsItems.add(new MediaBrowserCompat.MediaItem(navPodcast, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                    }
                    result.sendResult(podcastsItems);
                    break;

                case "STATIONS":
                case "NEWS":
                case "PODCAST_FEATURED":
                case "PODCAST_PLAYLIST":
                case "PODCAST_LATEST":
                    currentSection = actualParentId;
                    // detach must be called before returning without a result, otherwise
                    // MediaBrowserServiceCompat throws. The worker thread sends the result later.
                    result.detach();

                    final String finalParentId = actualParentId;
                    Runnable showContent = new Runnable() {

                        @Override
                        public void run() {
                            if (finalParentId.equals("STATIONS")) {
                                waitForCachedStationContent(result);
                            } else if (finalParentId.equals("NEWS")) {
                                AutoConfig.getInstance().waitForNewsContent(result);
                            } else if (finalParentId.equals("PODCAST_FEATURED")) {
                                AutoConfig.getInstance().waitForPodcastContent(result);
                            } else if (finalParentId.equals("PODCAST_PLAYLIST")) {
                                AutoConfig.getInstance().waitForPodcastPlaylistContent(result);
                            } else if (finalParentId.equals("PODCAST_LATEST")) {
                                AutoConfig.getInstance().waitForPodcastLatestContent(result);
                            }
                        }
                    };
                    Thread t = new Thread(showContent);
                    t.start();
                    break;

                //PODCASTS AND EPISODES
                default:
                    // Any other id is treated as a podcast whose episodes AutoConfig loads, keyed
                    // by the id segment.
                    result.detach();

                    final String episodesParentId = actualParentId;
                    Runnable showPodcasts = new Runnable() {
                        @Override
                        public void run() {
                            AutoConfig.getInstance().waitForEpisodesContent(result, episodesParentId);
                        }
                    };
                    Thread tPodcast = new Thread(showPodcasts);
                    tPodcast.start();
            }
        }
    }

    /**
     * Builds station menu items on a worker thread. It reads StationCache, or saved metadata when
     * that cache is empty, sorts the stations, picks a stream and logo for each, updates the
     * caches and sends the result.
     */
    public void waitForCachedStationContent(final Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        List<MediaMetadataCompat> newStationList = new ArrayList<>();

        // The in-memory station cache is filled by the station fetches started in onCreate or
        // under RETRY_AUTH.
        List<Station> cachedStations = StationCache.INSTANCE.getStationList();

        // An empty cache falls back to saved metadata. When that list is not empty, its
        // descriptions are sent as playable items and the method returns early.
        if (cachedStations == null || cachedStations.isEmpty()) {
            // Fallback to saved raw metadata
            List<MediaMetadataCompat> rawMetaList = CacheStationListMetaData.getCacheStationListMetaData(this);
            if (rawMetaList != null && !rawMetaList.isEmpty()) {
                for (MediaMetadataCompat meta : rawMetaList) {
                    MediaDescriptionCompat description = meta.getDescription();
                    mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                }
                result.sendResult(mediaItems);
                return;
            }
        }


        // Followed stations are read so they can be sorted to the top.
        FollowedStationCache followedStations = FollowedStationCache.INSTANCE;
        List<SubscribedStationItem> followed = followedStations.getFollowedStationList();

        // The brand tag "smooth" is passed so this app's stations rank first among the
        // non-followed ones.
        List<Station> sortedStations = sortStations(cachedStations, followed, "smooth");

        for (Station station : sortedStations) {
            String stationName = station.getName();
            String stationTagline = station.getTagline();
            String stationId = station.getId();
            // Get stream URL, preferring HLS over MP3
            String streamUrl = null;
            String streamUrlMP3 = null;
            // Only "ip" transmissions are read. Within them the last HLS stream, by type or
            // ".m3u8" in the URL, wins; otherwise the last MP3 stream is used. For example, [mp3
            // A, hls B] gives B and [mp3 A] gives A.
            List<Transmissions> transmissions = station.getTransmissions();
            if (transmissions != null) {
                for (Transmissions transmission : transmissions) {
                    if ("ip".equals(transmission.getType())) {
                        List<Stream> streams = transmission.getStreams();
                        if (streams != null && !streams.isEmpty()) {
                            for (Stream stream : streams) {
                                if (stream.getUrl() != null) {
                                    if ("hls".equals(stream.getType()) || stream.getUrl().contains(".m3u8")) {
                                        streamUrl = stream.getUrl();
                                    }
                                    else if ("mp3".equals(stream.getType()) || stream.getUrl().contains(".mp3")){
                                        streamUrlMP3 = stream.getUrl();
                                    }
                                }
                            }
                        }
                    }
                }
                // MP3 is used only when no HLS URL was found in any transmission.
                if (streamUrl == null) {
                    if ( streamUrlMP3 != null) {
                        streamUrl = streamUrlMP3;
                    }
                }
            }

            // The first car logo in the station's assets becomes the menu icon.
            StationAssets stationAssets = station.getAssets();
            String displayIconUri = null;
            if (stationAssets != null) {
                StationLogos logos = stationAssets.getLogos();
                if (logos != null && logos.getCarPlay() != null && !logos.getCarPlay().isEmpty()) {
                    displayIconUri = logos.getCarPlay().get(0);
                }
            }

            String safeTagline;
            // Taglines over 40 characters are cut to 39 and given an ellipsis, making 40 in total.
            // For example, a 45-character tagline keeps its first 39. A tagline of exactly 40 is
            // kept whole, and null becomes empty.
            if (stationTagline != null && stationTagline.length() > 40) {
                safeTagline = stationTagline.substring(0, 39) + "\u2026";
            } else if (stationTagline == null) {
                safeTagline = "";
            } else {
                safeTagline = stationTagline;
            }

            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, STATION_MEDIA_ID_PREFIX + stationId)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, stationName)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, safeTagline)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, stationName);

            // A station without a stream URL is left out of both the saved metadata and the menu
            // items.
            if (streamUrl != null) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, streamUrl);
            if (stationTagline != null) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, stationTagline);
            }
            if (displayIconUri != null) {
                builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, displayIconUri);
            }

                newStationList.add(builder.build());

                // Menu item
                MediaDescriptionCompat.Builder stationDescription = new MediaDescriptionCompat.Builder()
                        .setMediaId(STATION_MEDIA_ID_PREFIX + stationId)
                        .setTitle(stationName);
                if (!safeTagline.isEmpty()) {
                    stationDescription.setSubtitle(safeTagline);
                }

                // Without a car logo the menu item uses the last selection's artwork, when that is
                // set.
                if (displayIconUri != null && !displayIconUri.isEmpty()) {
                    builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, displayIconUri);
                    stationDescription.setIconUri(Uri.parse(displayIconUri));
                } else if (currentStationImageUrl != null) {
                    builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, currentStationImageUrl);
                    stationDescription.setIconUri(Uri.parse(currentStationImageUrl));
                }

                if (streamUrl != null) {
                    stationDescription.setMediaUri(Uri.parse(streamUrl));
                }

                mediaItems.add(new MediaBrowserCompat.MediaItem(stationDescription.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }

        // Update cache and current list
        CacheStationListMetaData.setCacheStationListMetaData(getApplicationContext(), newStationList);
        // The sorted list replaces both the saved metadata and stationList, so voice search,
        // WebSocket merges and analytics see the same order.
        stationList = newStationList;

        // After sending, ROOT is marked changed so the host reloads the top level.
        result.sendResult(mediaItems);
        notifyChildrenChanged("ROOT");
    }

    /**
     * Orders stations as follows: followed stations (not deleted) A to Z, then non-followed
     * stations grouped by brand in priority order, each A to Z, then stations with other brands.
     * For example, tag "smooth" gives the order smooth, nova, star, fiveaa, partners.
     */
    public List<Station> sortStations(
            List<Station> allStations,
            List<SubscribedStationItem> followedStations,
            String appBrandTag
    ) {
        // A null tag becomes empty, which keeps the default priority.
        String currentBrand = (appBrandTag != null) ? appBrandTag.toLowerCase(Locale.ROOT) : "";

        // Master brand priority
        List<String> brandPriority = new ArrayList<>(Arrays.asList("nova", "smooth", "star", "fiveaa", "partners"));
        // A known brand tag is moved to the front of the priority list; an unknown tag leaves the
        // list unchanged.
        if (!currentBrand.isEmpty() && brandPriority.contains(currentBrand)) {
            brandPriority.remove(currentBrand);
            brandPriority.add(0, currentBrand); // current brand always on top
        }

        // Build set of followed station IDs
        Set<String> followedIds = followedStations.stream()
                .filter(s -> Boolean.FALSE.equals(s.isDeleted()))
                .map(SubscribedStationItem::getStationId)
                .collect(Collectors.toSet());

        // Containers
        List<Station> followedStationList = new ArrayList<>();
        // Only followed items whose isDeleted is exactly FALSE count, so a null flag is treated
        // like a deleted one.
        Map<String, List<Station>> brandNonFollowedMap = new LinkedHashMap<>();
        List<Station> unknownStations = new ArrayList<>();

        for (String brand : brandPriority) {
            brandNonFollowedMap.put(brand, new ArrayList<>());
        }

        Set<String> seenIds = new HashSet<>();

        // Brands come from the enum name in lower case, and a null brand becomes "unknown", which
        // falls into the last group.
        for (Station station : allStations) {
            String id = station.getId();
            String brand = (station.getBrandTag() != null)
                    ? station.getBrandTag().name().toLowerCase(Locale.ROOT)
                    : "unknown";

            // Duplicates by id keep their first occurrence; later copies are dropped.
            if (seenIds.contains(id)) continue;

            if (followedIds.contains(id)) {
                followedStationList.add(station);
            } else if (brandNonFollowedMap.containsKey(brand)) {
                brandNonFollowedMap.get(brand).add(station);
            } else {
                unknownStations.add(station); // partner or other
            }

            seenIds.add(id);
        }

        // Sort everything alphabetically by name
        Comparator<Station> byNameAZ = Comparator.comparing(Station::getName, String.CASE_INSENSITIVE_ORDER);
        // Names are compared without regard to case, so "nova" and "Nova" sort together.
        Collections.sort(followedStationList, byNameAZ);
        for (List<Station> group : brandNonFollowedMap.values()) {
            Collections.sort(group, byNameAZ);
        }
        Collections.sort(unknownStations, byNameAZ);

        // Final ordered list
        List<Station> finalList = new ArrayList<>();
        // The groups are appended in order, and getOrDefault covers a brand with no list.
        finalList.addAll(followedStationList);  // Followed stations first (alphabetical)
        for (String brand : brandPriority) {
            finalList.addAll(brandNonFollowedMap.getOrDefault(brand, Collections.emptyList()));
        }
        finalList.addAll(unknownStations); // Unknown stations last

        return finalList;
    }


    /**
     * Emits to React only while the React context has an active instance; otherwise the event is
     * dropped silently.
     */
    private void sendEventToReact(String eventName, boolean isPlaying) {
        ReactApplicationContext reactContext = AutoConfig.getInstance().getReactContext();
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, isPlaying);  // Emit the event
        }
    }

    /**
     * Static twin that emits a string payload such as "play" or "pause", with the same drop rule.
     */
    private static void sendEventToReact(String eventName, String action) {
        ReactApplicationContext reactContext = AutoConfig.getInstance().getReactContext();
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, action);  // Emit the event
        }
    }

    /**
     * Always reports that developer support is off.
     */
    public boolean getUseDeveloperSupport() {
        return false;
    }

    public void onMediaLoad(ReadableArray mediaList) {
    }

    /**
     * Returns true when there is no connected active network.
     */
    private boolean isNetworkUnavailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork == null || !activeNetwork.isConnected();
        }
        // A missing ConnectivityManager is treated as no network.
        return true;
    }

    /**
     * Report a no-internet error state to Android Auto.
     */
    private void showNoInternetMessage() {

        // The error is shown only while the Android Auto host is connected, because the message
        // targets its screen.
        if (isAndroidAutoClient) {
            playbackStateErrorMessage(
                    1001, getString(R.string.auto_check_internet_connection));
        }
    }

    /**
     * Logs a radio event to mParticle with the station name and id. The method returns at once
     * when the SDK has no instance.
     */
    private void logMparticleEvent(String eventName, String stationId) {
        if (MParticle.getInstance() == null) {
            return;
        }

        // Ids are stored bare, so "STATIONS/12" is logged as "12".
        if (stationId != null && stationId.startsWith(STATION_MEDIA_ID_PREFIX)) {
            stationId = stationId.substring(STATION_MEDIA_ID_PREFIX.length());
        }


        // Try to find the station name
        String stationName = UNKNOWN_STATION;
        // The name is looked up in stationList first, by bare id, and then in StationCache.
        if (stationList != null) {
            for (MediaMetadataCompat station : stationList) {
                String id = station.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);

                if (id != null && id.startsWith(STATION_MEDIA_ID_PREFIX)) {
                    id = id.substring(STATION_MEDIA_ID_PREFIX.length());
                }

                if (stationId != null && stationId.equals(id)) {
                    stationName = station.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                    break;
                }
            }
        }

        // If not found in stationList, check StationCache
        if (stationName.equals(UNKNOWN_STATION)) {
            // StationCache ids are compared bare. A station id that is still null is passed to
            // equals as the argument, which matches nothing.
            List<Station> cachedStations = StationCache.INSTANCE.getStationList();
            if (cachedStations != null) {
                for (Station station : cachedStations) {
                    if (station.getId().equals(stationId)) {
                        stationName = station.getName();
                        break;
                    }
                }
            }
        }


        // Prepare attributes
        Map<String, String> attributes = new HashMap<>();
        // The attribute keys include their trailing colon and space as written, so reports group
        // on those exact strings.
        attributes.put("Selected station Name: ", stationName);
        attributes.put("Selected Station ID: ", stationId);
        attributes.put("ne_source","App");
        String appName;
        try {
            appName = getString(R.string.app_name);
        } catch (Exception e) {
            appName = "Player";
        }
        attributes.put("ne_brand", appName);
        attributes.put("ne_playout", "android_auto");

        // Log the event
        MPEvent event = new MPEvent.Builder(eventName, MParticle.EventType.Other)
                .customAttributes(attributes).build();
        // The event is sent with type Other and the custom attributes.
        MParticle.getInstance().logEvent(event);

    }

    /**
     * brandArtworkMap maps a lower-case brand tag to its first artwork URL. defaultImageUrl is the
     * artwork used when a station has none.
     */
    private final Map<String, String> brandArtworkMap = new HashMap<>();
    private String stationArtworkUrl = null;
    private String brandTag = null;
    String defaultImageUrl = null;

    /**
     * Fetches the brand list and stores each brand's first artwork by lower-case tag. It then
     * picks this app's brand artwork as defaultImageUrl, falling back to the nova artwork for a
     * partner brand.
     */
    private void loadBrandArtworks() {
        BrandService.INSTANCE.fetchBrands(new BrandsCallback() {
            @Override
            public void onBrandsDataFetched(List<Brand> brands) {
                // Brands without artworks are skipped, so they stay absent from the map.
                for (Brand brand : brands) {
                    List<String> artworks = brand.getAssets().getArtworks();
                    if (artworks != null && !artworks.isEmpty()) {
                        brandArtworkMap.put(brand.getTag().toLowerCase(Locale.ROOT), artworks.get(0));
                    }
                }

                // Core brands
                List<String> coreBrands = Arrays.asList("nova", "smooth", "star", "fiveaa");

                // This app's brand
                brandTag = "smooth".toLowerCase(Locale.ROOT);

                // The app's tag is fixed to "smooth", which is in the core list, so
                // defaultImageUrl is the smooth artwork or null if it is missing.
                if (coreBrands.contains(brandTag)) {
                    // It's a core brand -> use its artwork
                    defaultImageUrl = brandArtworkMap.get(brandTag);
                    if (defaultImageUrl == null) {
                        Log.e(TAG, "No artwork URL found for core brand: " + brandTag);
                    }
                } else {
                    // It's a partner brand -> use its artwork, falling back to the nova artwork
                    defaultImageUrl = brandArtworkMap.get(brandTag);
                    if (defaultImageUrl == null) {
                        Log.e(TAG, "No partner logo found for brand tag: " + brandTag);
                        defaultImageUrl = brandArtworkMap.get("nova");
                    }
                }
            }

            @Override
            public void onBrandsDataFailed(String error) {
                Log.e(TAG, "Failed to load brand artwork data: " + error);
            }
        });
    }

    /**
     * Mirrors a station started on the phone into the session: metadata is set and the state is
     * PLAYING or PAUSED, depending on the player. It does not start playback itself.
     */
    public static void setLastPlayedStationFromPhone(String stationId, String title, String streamUrl, String imageUrl) {
        // Every argument must be present and the service ready; otherwise the call is ignored.
        if (!isServiceReady || instance == null || mSession == null) return;
        if (stationId == null || title == null || streamUrl == null || imageUrl == null) return;
        if (stationId.isEmpty()) return;

        // Mark playback as started from the phone
        instance.isPhoneInitiatedPlayback = true;

        // Build full metadata
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, STATION_MEDIA_ID_PREFIX + stationId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, streamUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, imageUrl)
                .build();

        // The phone's station becomes the current track, so a later onPlay or network resume
        // streams it.
        instance.mCurrentTrack = metadata;

        mSession.setMetadata(metadata);

        // Determine correct playback state
        int state = PlaybackStateCompat.STATE_PAUSED;
        // The state follows the static player, so this reports PAUSED whenever this service's
        // player is not playing.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            state = PlaybackStateCompat.STATE_PLAYING;
        }

        PlaybackStateCompat playbackState = instance.buildState(state);
        if (playbackState != null) {
            mSession.setPlaybackState(playbackState);
        }
    }

    /**
     * Builds metadata for a station id. The in-memory list is tried first, then the last station
     * saved in "AUTO_PREFS"; null is returned when no URL was saved.
     */
    private MediaMetadataCompat buildFallbackMetadata(String stationId) {
        // 1. Try from in-memory station list
        if (stationList != null && !stationList.isEmpty()) {
            for (MediaMetadataCompat item : stationList) {
                String fullId = STATION_MEDIA_ID_PREFIX + stationId;
                if (item.getDescription().getMediaId().equals(fullId)) {
                    return item;
                }
            }
        }

        // 2. Try from SharedPreferences
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AUTO_PREFS", Context.MODE_PRIVATE);
        // The name defaults to "Unknown Station" and the image may be null. Only the URL is
        // required.
        String lastUrl = prefs.getString(LAST_STATION_URL, null);
        String lastName = prefs.getString(LAST_STATION_NAME, "Unknown Station");
        String lastImage = prefs.getString(LAST_STATION_IMAGE, null);

        if (lastUrl != null) {
            return new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, STATION_MEDIA_ID_PREFIX + stationId)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, lastName)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, lastUrl)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, lastImage)
                    .build();
        }

        // 3. Could not provide fallback
        return null;
    }

    /**
     * Handles the host leaving. The host flag is cleared, React is told it disconnected, and the
     * disconnect is recorded in AA_PREFS.
     */
    @Override
    public boolean onUnbind(Intent intent) {

        // Clearing this stops showNoInternetMessage from showing errors after disconnection.
        isAndroidAutoClient = false;
        
        sendEventToReact(isAndroidAutoConnected, false);

        String nowISO = LocalDateTime.now().format(DateTimeFormatter.ofPattern(DATE_FORMATTER));

        SharedPreferences aaPrefs = getSharedPreferences(AA_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = aaPrefs.edit();

        // Update state to reflect disconnection
        editor.putBoolean(AA_CONNECTED, false);
        // The disconnect time is kept, which makes saveAAConnected report later connections as not
        // reconnected.
        editor.putString(AA_LAST_DISCONNECTED, nowISO);
        editor.putBoolean(AA_RECONNECTED, false); // no reconnection when disconnected

        // Apply async save
        editor.apply();

        return super.onUnbind(intent);
    }

    /**
     * Returns the playing station's bare id, for example "12" from "STATIONS/12". Other ids are
     * returned unchanged, and null is returned when the service or the station is absent.
     */
    public static String getCurrentlyPlayingStationId() {
        if (instance != null && instance.currentlyPlayingStationId != null) {
            String mediaId = instance.currentlyPlayingStationId;

            // Strip "STATIONS/" prefix if present
            if (mediaId.startsWith("STATIONS/")) {
                return mediaId.substring("STATIONS/".length());
            }

            return mediaId;
        }

        return null; // No station is playing
    }

    /**
     * Pauses on network loss and remembers that audio was playing; on reconnect it restarts the
     * stream through handlePlay if it was playing before.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // Connecting counts as connected here, while isNetworkUnavailable requires a full
                // connection, so handlePlay can still report no internet just after this.
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                if (isConnected) {
                    if (wasPlayingWhenDisconnected) {
                        Log.d(TAG, "Reconnected to network, resuming playback...");
                        // PLAYING is reported before handlePlay, which replaces it with BUFFERING.
                        // The flag is cleared only when a track exists to resume.
                        mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_PLAYING));
                        if (mCurrentTrack != null) {
                            handlePlay();
                            wasPlayingWhenDisconnected = false;
                        }
                    } else {
                        Log.d(TAG, "Reconnected but was not playing before, skipping auto-resume.");
                    }
                } else {
                    // Only an actually playing player is marked for resume; otherwise the flag is
                    // cleared.
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        Log.d(TAG, "Lost network, pausing and marking for resume on reconnect.");
                        wasPlayingWhenDisconnected = true;
                        mMediaPlayer.pause();
                        mSession.setPlaybackState(buildState(PlaybackStateCompat.STATE_PAUSED));
                    } else {
                        wasPlayingWhenDisconnected = false;
                        Log.d(TAG, "Lost network but nothing was playing, no auto-resume needed.");
                    }
                }
            }
        }
    }

    /**
     * Syncs when no time is stored, when a day has passed, or when the cache is empty. For
     * example, stored 0 gives true; a gap of 90,000,000 ms is at least 86,400,000 and gives true;
     * a gap of 3,600,000 ms with a non-empty cache gives false.
     */
    private boolean shouldSyncNow() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        long lastSync = prefs.getLong(KEY_LAST_AA_SYNC_TIME, 0);
        long now = System.currentTimeMillis();
        List<MediaMetadataCompat> cached = CacheStationListMetaData.getCacheStationListMetaData(this);
        boolean isCacheEmpty = cached.isEmpty();
        // The empty-cache check forces a sync whatever the stored time.
        return lastSync == 0 || (now - lastSync >= SYNC_INTERVAL_MS) || isCacheEmpty;
    }

    /**
     * Stores the current millisecond time as the last sync. apply writes it asynchronously.
     */
    private void updateLastSyncTime() {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .edit()
                .putLong(KEY_LAST_AA_SYNC_TIME, System.currentTimeMillis())
                .apply();
    }



}
