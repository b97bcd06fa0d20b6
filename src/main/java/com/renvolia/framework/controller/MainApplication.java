/*
 * Boots the framework and routes playback either to the local streaming and on-demand service
 * binders or to a connected Chromecast session. initFramework arms a 60-second timeout and starts
 * a background thread. That thread waits for the network, then loads shared settings, config,
 * adverts and stations in that order, and ends by reporting one InitStatus through updateStatus,
 * which clears the listener so later outcomes are dropped. Most playback, state and notification
 * methods check AimChromecast.getInstance().isConnected() and forward to the cast device when it
 * is connected, otherwise to the superclass or the binders. Uncaught exceptions are saved in
 * settings and uploaded after the next config load, and push registration ids are cached in
 * preferences for one week.
 */
package com.renvolia.framework.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renvolia.framework.R;
import com.renvolia.framework.analytics.Analytics;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.model.DynamicHostManager;
import com.renvolia.framework.model.Settings;
import com.renvolia.framework.model.Station;
import com.renvolia.framework.model.okhttp3.AimAdvertFeed;
import com.renvolia.framework.model.okhttp3.AimAdvertManager;
import com.renvolia.framework.model.okhttp3.ConfigFeed;
import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.model.okhttp3.PlayoutFeed;
import com.renvolia.framework.model.okhttp3.SharedSettingsManager;
import com.renvolia.framework.model.okhttp3.StationsFeed;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.OnDemandServiceBinder;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.StreamingServiceBinder;
import com.renvolia.framework.utils.ActivityHistory;
import com.renvolia.framework.utils.Installation;
import com.renvolia.framework.utils.Utils;
import com.renvolia.framework.utils.Version;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so that checkChromecast can register it with AimChromecast, which lets
 * update() hand local playback over when a cast session connects.
 */
public class MainApplication extends StreamingApplication implements Observer {

    /**
     * Called once per init attempt with the outcome; data is the OTA JSON object for
     * STATUS_OTA_UPDATE_AVAILABLE and null for every other status reported here.
     */
    public interface FrameworkInitialisedListener {
        void onFrameworkInitialised(InitStatus status, Object data);
    }

    /**
     * Every value ends an init attempt: updateStatus stops the timeout and clears
     * frameworkInitialising whichever status is passed.
     */
    public enum InitStatus {
        STATUS_NO_NETWORK,
        STATUS_NO_STATIONS,
        STATUS_NO_CONFIG,
        STATUS_OTA_UPDATE_AVAILABLE,
        STATUS_FORCE_UPDATE,
        STATUS_DISABLED,
        STATUS_INITIALISED,
        STATUS_TIMEOUT,
        STATUS_UNEXPECTED_ERROR
    }

    /**
     * Saved in onCreate before the replacement handler is installed, so handleUncaughtException
     * can pass the crash on to it afterwards.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler = null;

    /**
     * Assigned at the start of onCreate; getInstance returns null before that, and
     * setBackground/setForeground dereference it.
     */
    protected static MainApplication theApp;

    /**
     * Milliseconds taken off the local on-demand position when playback moves to a newly connected
     * cast device; see update().
     */
    public int REWIND_INTERVAL_MSECS = 15000;

    public Settings settings;

    public ActivityHistory activityHistory = new ActivityHistory();

    /**
     * Replaced by each initStream call and read by the start/stop paths, which do nothing locally
     * while it is null.
     */
    public Station currentStation;
    public String stationName = null;
    public OnDemandItem currentOnDemand;
    public String onDemandName = null;

    public Analytics analytics = null;

    public StationsFeed stations = null;
    public ConfigFeed config = null;
    public AimAdvertFeed aimAdverts = null;

    public PlayoutFeed playoutFeed = null;
    public PlayoutFeed epgFeed = null;

    /**
     * Main timing handler for the init timeout, created when the application object is
     * constructed.
     */
    public Handler handler = new Handler();

    public AudioManager audioManager = null;

    /**
     * Set to true only on the two STATUS_INITIALISED paths of the init thread; clean() resets it.
     */
    public boolean frameworkInitialised = false;
    /**
     * Set to true at the start of initFramework and cleared by updateStatus, so it stays true
     * until some status (including a timeout) is reported.
     */
    public boolean frameworkInitialising = false;

    public boolean exiting = false;

    /**
     * Seconds before onInitTimerTask reports STATUS_TIMEOUT; setInitTimer turns 60 into a 60,000
     * ms post delay.
     */
    private static final int INIT_TIMEOUT_SECS = 60;
    /**
     * Used by buildClient as the read, write and connect timeout, so each phase of a request waits
     * at most 5 seconds.
     */
    private static final int OKHTTP_TIMEOUT_SECS = 5;

    public static final String EXTRA_MESSAGE = "message";

    /**
     * Preference key that stores the version code at registration time; getRegistrationId drops
     * the id when it no longer matches.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Preference key holding the absolute expiry time in milliseconds, written by
     * setRegistrationId.
     */
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";

    protected int aimAdvertsResourceId = R.raw.aim_adverts;

    protected String httpBasicAuthUsername = null;
    protected String httpBasicAuthPassword = null;

    private FrameworkInitialisedListener frameworkInitialisedListener;

    private GoogleCloudMessaging gcm;
    private String regid;

    /**
     * When left null, the init thread skips config, analytics, update checks, adverts and crash
     * upload, and config stays null.
     */
    private String configUrl = null;
    /**
     * Bundled raw resource passed to the feed loader together with the URL; -1 until
     * setConfigLocation is called.
     */
    private int configResourceId = -1;

    /**
     * When left null, no stations feed is loaded and stations stays null.
     */
    private String stationsUrl = null;
    private int stationsResourceId = -1;

    /**
     * Defaults to the built-in encrypted settings address and resource; setSharedSettingsLocation
     * replaces both.
     */
    private String sharedSettingsUrl = SHARED_SETTINGS_URL;
    private int sharedSettingsResourceId = R.raw.shared_settings_android_enc;

    /**
     * When false, init continues without a connection and ends as STATUS_INITIALISED with
     * offlineMode set.
     */
    private boolean networkRequired = true;
    private boolean offlineMode = false;

    protected String chromecastApplicationId;
    protected boolean useNewNotificationBehaviour;

    protected Class introActivityClass;
    protected Class chromecastServiceClass;

    private static final String SHARED_SETTINGS_URL = Utils.configUrl("https://config.example/startup/shared_settings_android.json.enc");

    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * 1000 * 3600 * 24 * 7 = 604,800,000 ms (seven days); this stays below the int limit, so the
     * int product does not overflow before it is widened to long.
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

    private static final String CHROMECAST_CONNECT = "Chromecast Connect";

    private Class alarmReceiverClass;
    private Class reminderReceiverClass;
    /**
     * Filled by setAndroidAdvertisingId; it stays null if the lookup fails, and then the #AAID#
     * placeholders are left in the advert URL.
     */
    private AdvertisingIdClient.Info advertisingIdClientInfo;

    private static final String CHROMECAST_ACTION = "Chromecast";
    private static final String CATEGORY_DEVICE = "Device";

    public Location currentLocation;
    public boolean locationPermissionAllow;

    public Class getChromecastServiceClass() {
        return chromecastServiceClass;
    }

    public void setChromecastServiceClass(Class chromecastServiceClass) {
        this.chromecastServiceClass = chromecastServiceClass;
    }

    public void setUseNewNotificationBehaviour(boolean useNewNotificationBehaviour) {
        this.useNewNotificationBehaviour = useNewNotificationBehaviour;
    }

    public boolean isUseNewNotificationBehaviour() {
        return useNewNotificationBehaviour;
    }

    public static MainApplication getInstance() {
        return theApp;
    }

    /**
     * Process-wide foreground state, mirrored into Feed.background by setBackground and
     * setForeground.
     */
    public static boolean background = false;
    /**
     * Epoch milliseconds when the app last went to the background; the notification timer waits
     * until one second after this value.
     */
    public static long backgroundStartTime = 0;
    public static long backgroundTime = 0;

    public static boolean isBackground() {
        return background;
    }

    public static long getBackgroundTime() {
        return backgroundTime;
    }

    /**
     * backgroundStartTime is stamped here and is not reset on return to the foreground;
     * getInstance() must be non-null, so this requires onCreate to have run.
     */
    public static void setBackground() {
        background = true;
        Feed.background = true;
        backgroundStartTime = new Date().getTime();
        getInstance().appGoingIntoBackground();
    }

    public void appGoingIntoBackground() {
    }

    public static void setForeground() {
        background = false;
        Feed.background = false;
        // Example: going to the background at 10,000 ms and returning at 13,500 ms gives
        // backgroundTime 3,500; if the app was never in the background, the value is 0.
        if (backgroundStartTime > 0) {
            backgroundTime = new Date().getTime() - backgroundStartTime;
        } else {
            backgroundTime = 0;
        }
        getInstance().appComingToForeground();
    }

    public void appComingToForeground() {
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // Reads versionCode for this package; NameNotFoundException is rethrown unchecked, so
        // callers get no fallback value.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Used as both the initial delay and the repeat period of the notification timer, in
     * milliseconds.
     */
    private static final int NOTIFICATION_UPDATE_RATE = 500;
    private Timer notificationTimer;
    private TimerTask notificationTimerTask;

    /**
     * Creates a fresh task each time because a cancelled TimerTask cannot be scheduled again; its
     * notificationShowing flag lives inside the task, so it starts false for every new timer.
     */
    private void initializeNotificationTimerTask() {
        notificationTimerTask = new TimerTask() {
            public boolean notificationShowing;
            @Override
            public void run() {
                // Does nothing until a full second has passed since the last move to the
                // background; e.g. with backgroundStartTime 50,000, a tick at 50,400 is skipped
                // and the one at 51,000 proceeds.
                if ((System.currentTimeMillis() - backgroundStartTime) >= (1000)) {
                    // Shows the notifications once per background period; the flag stops repeats
                    // on later ticks until the foreground branch resets it.
                    if (isBackground() && (!isNotificationShowing())) {
                        // Both notifications can be shown in one tick if live and on-demand
                        // playback report playing together; a missing item gives an empty title.
                        if (isOnDemandPlaying()) {
                            showOnDemandNotification(currentOnDemand == null ? "" : currentOnDemand.title);
                        }
                        if (isPlaying()) {
                            showStreamingNotification(currentStation == null ? "" : currentStation.getValue("name"));
                        }
                        setNotificationShowing(true);
                    } else if (!isBackground()) {
                        hideOnDemandNotification();
                        hideStreamingNotification();
                        setNotificationShowing(false);
                    }
                }
            }

            private boolean isNotificationShowing() {
                return notificationShowing;
            }

            public void setNotificationShowing(boolean notificationShowing) {
                this.notificationShowing = notificationShowing;
            }
        };
    }

    @Override
    public void onCreate() {
        // Assigned first so that getInstance works for everything that follows, including the
        // crash handler and super.onCreate.
        theApp = this;

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Settings are loaded before the crash handler is installed, so handleUncaughtException
        // normally finds them ready; it reloads them itself if they are null.
        settings = new Settings();
        settings.load(getApplicationContext(), getString(R.string.app_name));

        // Must be captured before setDefaultUncaughtExceptionHandler, otherwise the new handler
        // would chain to itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });

        Log.d("MainApplication", "Aim Framework v282");

        super.onCreate();
    }

    public void setInitialisedListener(FrameworkInitialisedListener listener) {
        frameworkInitialisedListener = listener;
    }

    /**
     * The location setters only store fields that the init thread reads, so they take effect only
     * if called before initFramework.
     */
    public void setSharedSettingsLocation(String url, int resourceId) {
        com.renvolia.framework.utils.Log.d("setSharedSettingsLocation(" + url + ", " + resourceId + ")");
        sharedSettingsUrl = url;
        sharedSettingsResourceId = resourceId;
    }

    public void setConfigLocation(String url, int resourceId) {
        com.renvolia.framework.utils.Log.d("setConfigLocation(" + url + ", " + resourceId + ")");
        configUrl = url;
        configResourceId = resourceId;
    }

    public void setStationsLocation(String url, int resourceId) {
        com.renvolia.framework.utils.Log.d("setStationsLocation(" + url + ", " + resourceId + ")");
        stationsUrl = url;
        stationsResourceId = resourceId;
    }

    public void setIntroActivityClass(Class IntroActivityClass) {
        this.introActivityClass = IntroActivityClass;
    }

    public void setAlarmReceiverClass(Class alarmReceiverClass) {
        this.alarmReceiverClass = alarmReceiverClass;
    }

    public void setReminderReceiverClass(Class reminderReceiverClass) {
        this.reminderReceiverClass = reminderReceiverClass;
    }

    public Class getAlarmReceiverClass() {
        return alarmReceiverClass;
    }

    public Class getReminderReceiverClass() {
        return reminderReceiverClass;
    }

    /**
     * stopTimers runs first so that a repeated call does not leave two notification timers
     * running. This variant always enables standard analytics events.
     */
    public void initFramework(final FrameworkInitialisedListener listener) {
        stopTimers();
        if (useNewNotificationBehaviour) {
            initializeNotificationTimerTask();
            notificationTimer = new Timer();
            notificationTimer.schedule(notificationTimerTask,
                    NOTIFICATION_UPDATE_RATE, NOTIFICATION_UPDATE_RATE);
        }
        // Delegates with useStandardAnalytics true.
        initFramework(listener, true);
    }

    private void stopTimers() {
        if (notificationTimer != null) {
            notificationTimer.cancel();
            notificationTimer = null;
        }
    }

    /**
     * Runs on the caller's thread only up to starting the worker thread; every InitStatus is
     * delivered later through updateStatus.
     */
    public void initFramework(FrameworkInitialisedListener listener, final boolean useStandardAnalytics) {
        frameworkInitialising = true;

        // The superclass init runs before the listener and the binders' notification flags are
        // set.
        init();

        frameworkInitialisedListener = listener;

        // Copies the notification mode into static fields on both service binders and the cast
        // service, so they follow the choice made before this call.
        StreamingServiceBinder.useNewNotificationBehaviour = useNewNotificationBehaviour;
        OnDemandServiceBinder.useNewNotificationBehaviour = useNewNotificationBehaviour;
        AimChromecastService.useNewNotificationBehaviour = useNewNotificationBehaviour;

        // Fresh playout and EPG feeds are created on every init, bound to the main handler with 0
        // as their second argument.
        playoutFeed = new PlayoutFeed(handler, 0);
        epgFeed = new PlayoutFeed(handler, 0);

        // The timeout is armed before the thread starts; whichever of the timer and the thread
        // reaches updateStatus first delivers the status.
        setInitTimer(INIT_TIMEOUT_SECS);
        DynamicHostManager.getInstance().initHosts(this);
        new Thread() {
            public void run() {
                try {
                    int nCount = 0;

                    // Polls up to five times, two seconds apart, so it waits at most about ten
                    // seconds; an interrupt is ignored and still counts as one attempt.
                    while (nCount < 5 && !Utils.isNetworkConnected(getApplicationContext())) {
                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {

                        }
                        nCount++;
                    }

                    // Checked once more after the loop, using the app field as context; this value
                    // is then passed to each loader to choose between network and bundled data.
                    final boolean networkConnected = Utils.isNetworkConnected(app);
                    // Without a network this only fails if networkRequired is true; otherwise it
                    // falls through with networkConnected false.
                    if (!networkConnected && networkRequired) {
                        updateStatus(InitStatus.STATUS_NO_NETWORK, null);
                        return;
                    } else {
                        // All feeds send the system http.agent property as their default
                        // User-Agent.
                        Feed.setDefaultUserAgent(System.getProperty("http.agent"));

                        SharedSettingsManager sharedSettingsManager = SharedSettingsManager.getInstance();
                        // Shared settings load first because they supply the username and password
                        // used by the config, advert and stations requests below.
                        sharedSettingsManager.load(getApplicationContext(), sharedSettingsUrl, sharedSettingsResourceId, networkConnected);

                        if (configUrl != null) {
                            com.renvolia.framework.utils.Log.d("configUrl != null");
                            config = new ConfigFeed();
                            config.setHTTPAuthorization(sharedSettingsManager.getConfigUsername(), sharedSettingsManager.getConfigPassword());

                            // A false result (nothing loaded from the network or from
                            // configResourceId) ends init with STATUS_NO_CONFIG.
                            boolean success = config.load(getApplicationContext(), configUrl, configResourceId, networkConnected);

                            if (!success) {
                                updateStatus(InitStatus.STATUS_NO_CONFIG, null);
                                return;
                            } else {
                                // Analytics exists only when a config has loaded, which is why the
                                // later analytics calls check for null.
                                analytics = new Analytics(getApplicationContext(), config);
                                analytics.setAppName(appName);
                                analytics.configureAnalytics();
                                analytics.setStandardEvents(useStandardAnalytics);

                                // The forced-update check runs before the disabled check, so an
                                // app that is both out of date and disabled reports
                                // STATUS_FORCE_UPDATE.
                                if (checkAppUpdated()) {
                                    updateStatus(InitStatus.STATUS_FORCE_UPDATE, null);
                                    return;
                                }

                                if (checkAppDisabled()) {
                                    updateStatus(InitStatus.STATUS_DISABLED, null);
                                    return;
                                }

                                // Fetched on this worker thread because the advertising id lookup
                                // blocks; the advert URL below needs its result.
                                setAndroidAdvertisingId();

                                // Adverts are only set up when the config defines this URL;
                                // otherwise aimAdverts stays null and AimAdvertManager gets no
                                // feed.
                                String aimAdvertsUrl = config.getValue("ads", "aimAdvertsUrl");
                                if (aimAdvertsUrl != null) {
                                    // Country choice: SIM ISO, then network ISO, then the default
                                    // locale; any value that is not exactly two characters moves
                                    // to the next source. Example: SIM gives "" and network gives
                                    // "gb", so "gb" is used.
                                    String country = Locale.getDefault().getCountry();
                                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                                    if (tm != null) {
                                        country = tm.getSimCountryIso();
                                        if (country == null || country.length() != 2) {
                                            country = tm.getNetworkCountryIso();
                                            if (country == null || country.length() != 2) {
                                                country = Locale.getDefault().getCountry();
                                            }
                                        }
                                    }

                                    // Placeholders are substituted with plain string replacement;
                                    // the country is lower-cased, so a locale value "GB" becomes
                                    // "gb".
                                    aimAdvertsUrl = aimAdvertsUrl.replace("#COUNTRY#", country.toLowerCase());
                                    aimAdvertsUrl = aimAdvertsUrl.replace("#BUNDLE_ID#", getPackageName());

                                    if (advertisingIdClientInfo != null) {
                                        aimAdvertsUrl = aimAdvertsUrl.replace("#AAID#", advertisingIdClientInfo.getId());
                                        aimAdvertsUrl = aimAdvertsUrl.replace("#AAID_LIMIT_TRACKING#", String.valueOf(advertisingIdClientInfo.isLimitAdTrackingEnabled()));
                                    }

                                    aimAdverts = new AimAdvertFeed();
                                    aimAdverts.setHTTPAuthorization(sharedSettingsManager.getConfigUsername(), sharedSettingsManager.getConfigPassword());
                                    // Unlike the config and stations loads, this call does not
                                    // receive networkConnected and its result is not checked, so
                                    // advert failures never stop init.
                                    aimAdverts.load(getApplicationContext(), aimAdvertsUrl, aimAdvertsResourceId);

                                    AimAdvertManager aimAdvertManager = AimAdvertManager.getInstance();
                                    aimAdvertManager.setAdvertFeed(aimAdverts);
                                }

                                // Uploads a crash trace saved by handleUncaughtException on an
                                // earlier run. The key is deleted whether or not the post
                                // succeeds, because sendCrashReport catches its own errors.
                                if (settings.contains("CrashReportStackTrace")) {
                                    sendCrashReport(settings.getString("CrashReportStackTrace"), settings.getString("CrashReportTime"));
                                    settings.delete("CrashReportStackTrace");
                                    settings.save();
                                }
                            }
                        }

                        if (stationsUrl != null) {
                            com.renvolia.framework.utils.Log.d("stationsUrl != null");
                            stations = new StationsFeed();
                            stations.setHTTPAuthorization(sharedSettingsManager.getConfigUsername(), sharedSettingsManager.getConfigPassword());

                            // A false result ends init with STATUS_NO_STATIONS, even if config has
                            // already loaded.
                            boolean success = stations.load(getApplicationContext(), stationsUrl, stationsResourceId, networkConnected);

                            if (!success) {
                                updateStatus(InitStatus.STATUS_NO_STATIONS, null);
                                return;
                            }
                        }

                        checkStrictMode();

                        // checkChromecast is posted to the main looper so that the cast setup runs
                        // on the main thread, not on this worker.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkChromecast();
                            }
                        });

                        // Turning on WebView debugging needs both the config flag and a listener
                        // that is a FragmentActivity, whose UI thread runs the call; any Exception
                        // or Error is swallowed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && config != null &&
                                config.hasValue("misc", "webViewDebugEnable") &&
                                config.getValue("misc", "webViewDebugEnable").equalsIgnoreCase("true")) {
                            try {
                                if (frameworkInitialisedListener != null && frameworkInitialisedListener instanceof FragmentActivity) {
                                    ((FragmentActivity) frameworkInitialisedListener).runOnUiThread(new Runnable() {
                                        @Override
                                        @SuppressLint("NewApi")
                                        public void run() {
                                            WebView.setWebContentsDebuggingEnabled(true);
                                        }
                                    });
                                }
                            } catch (Exception | Error e) {
                            }
                        }

                        // Online: register for push and check for OTA. Offline (allowed only when
                        // networkRequired is false): mark offlineMode and report success without
                        // either step.
                        if (networkConnected) {
                            initGoogleCloudMessaging();

                            JSONObject otaJsonObject = checkAppUpdate();

                            // checkAppUpdate returns null, so this path reports
                            // STATUS_INITIALISED.
                            if (otaJsonObject != null) {
                                updateStatus(InitStatus.STATUS_OTA_UPDATE_AVAILABLE, otaJsonObject);
                            } else {
                                frameworkInitialised = true;
                                updateStatus(InitStatus.STATUS_INITIALISED, null);
                            }
                        } else {
                            offlineMode = true;
                            frameworkInitialised = true;
                            updateStatus(InitStatus.STATUS_INITIALISED, null);
                        }
                    }
                } catch (Exception e) {
                    updateStatus(InitStatus.STATUS_UNEXPECTED_ERROR, null);
                }
            }
        }.start();
    }

    @Override
    public void init() {
        super.init();
    }

    public boolean isNetworkRequired() {
        return networkRequired;
    }

    public void setNetworkRequired(boolean networkRequired) {
        this.networkRequired = networkRequired;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    /**
     * Does nothing when there is no config or it has no sender id.
     */
    private void initGoogleCloudMessaging() {
        if (config != null && config.hasValue("gcm", "gcmSenderId")) {
            initGoogleCloudMessaging(config.getValue("gcm", "gcmSenderId"));
        }
    }

    /**
     * A stored sender id that differs from this one clears the registration, so a new one is
     * requested. When no id was stored, the registration is cleared and this id is saved.
     */
    public void initGoogleCloudMessaging(String gcmSenderId) {
        if (gcmSenderId != null) {
            if (settings.contains("gcmSenderId")) {
                final String currentGcmSenderId = settings.getString("gcmSenderId");
                if (!gcmSenderId.equalsIgnoreCase(currentGcmSenderId)) {
                    clearRegistrationId();
                }
            } else {
                clearRegistrationId();
                settings.set("gcmSenderId", gcmSenderId);
                settings.save();
            }

            try {
                // Registers only when Play Services report SUCCESS and getRegistrationId returns
                // "", meaning no id is stored, the app version changed, or the id expired. Any
                // exception here is swallowed.
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                    regid = getRegistrationId();
                    if (regid.length() == 0) {
                        // registerBackground starts before gcm is assigned below; its thread
                        // fetches its own instance if gcm is still null.
                        registerBackground(gcmSenderId);
                    }
                    gcm = GoogleCloudMessaging.getInstance(this);
                } else {
                    com.renvolia.framework.utils.Log.e("Google Play Services not available: Add <meta-data android:name=\"com.google.android.gms.version\" android:value=\"@integer/google_play_services_version\" /> to Manifest");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the main thread (posted from init). The config value replaces any
     * chromecastApplicationId a subclass set, and the observer registration feeds update().
     */
    private void checkChromecast() {
        if (config != null && config.hasValue("app", "chromecastEnabled") &&
                config.getValue("app", "chromecastEnabled").equalsIgnoreCase("true")) {
            if (config.hasValue("app", "chromecastApplicationId")) {
                chromecastApplicationId = config.getValue("app", "chromecastApplicationId");
            }

            AimChromecast.getInstance().initialise(this, chromecastApplicationId, chromecastServiceClass);
            AimChromecast.getInstance().addObserver(this);
        }
    }

    /**
     * Always null here, so the online init path never reports STATUS_OTA_UPDATE_AVAILABLE.
     */
    private JSONObject checkAppUpdate() {
        return null;
    }

    @SuppressLint("NewApi")
    private void checkStrictMode() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        }
    }

    /**
     * Splits the version name at its last dot, e.g. "2.4.17" gives version "2.4" and build "17",
     * and sends both with the package and device id as query parameters.
     */
    private JSONObject otaUpdateStatus() {
        String fullVersion = Utils.getVersionName(getApplicationContext(), getClass());
        String version = fullVersion.substring(0, fullVersion.lastIndexOf('.'));
        String buildNo = fullVersion.substring(fullVersion.lastIndexOf('.') + 1);
        String otaUrl = config.getValue("app", "autoUpdateBaseUrl") +
                "ota/startup?platform=android" +
                "&bundleid=" + getPackageName() +
                "&udid=" + Utils.getUdid(getApplicationContext()) +
                "&version=" + version +
                "&build=" + buildNo;

        try {
            Request request = new Request.Builder()
                    .url(otaUrl)
                    .build();

            // A synchronous call, so it must run off the main thread; the client comes from
            // buildClient with its 5-second timeouts.
            Response response = buildClient().newCall(request).execute();

            if (response.isSuccessful()) {
                final String otaJSON = response.body().string();
                response.body().close();
                if (otaJSON != null) {
                    try {
                        JSONObject object = new JSONObject(otaJSON);
                        // The object is returned only when CanUseThisBuild is true and DownloadUrl
                        // is present and not the literal text "null"; every other case returns
                        // null.
                        if (object.getBoolean("CanUseThisBuild")) {
                            String downloadUrl = object.getString("DownloadUrl");
                            if (downloadUrl != null && !downloadUrl.equalsIgnoreCase("null")) {
                                return object;
                            }
                        }
                    } catch (JSONException e) {
                        com.renvolia.framework.utils.Log.e("Failed to parse JSON");
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Synchronized because the timeout runs on the handler's thread while the other statuses come
     * from the init thread. The listener is called on whichever thread arrives first and is then
     * nulled, so it gets exactly one status per registration.
     */
    private synchronized void updateStatus(InitStatus status, Object data) {
        stopInitTimer();

        this.frameworkInitialising = false;

        if (frameworkInitialisedListener != null) {
            frameworkInitialisedListener.onFrameworkInitialised(status, data);
            frameworkInitialisedListener = null;
        }
    }

    /**
     * A single stored Runnable, so removeCallbacks can find and cancel the same instance.
     */
    private final Runnable onInitTimerTask = new Runnable() {
        public void run() {
            updateStatus(InitStatus.STATUS_TIMEOUT, null);
        }
    };

    /**
     * Removes any pending timeout before posting, so re-arming replaces the old deadline rather
     * than adding a second one.
     */
    protected void setInitTimer(long delaySecs) {
        handler.removeCallbacks(onInitTimerTask);
        handler.postDelayed(onInitTimerTask, delaySecs * 1000);
    }

    protected void stopInitTimer() {
        handler.removeCallbacks(onInitTimerTask);
    }

    /**
     * Station-building overloads: each wraps its arguments in a Station and delegates; the
     * mime-type variants then also call setMimeType.
     */
    public void initStream(String stationName, String stationDesc, String hqStream, String lqStream,
                           boolean hq, boolean parseShoutcastMetaData, String imageUrl, String mimeTypeHq, String mimeTypeLq) {
        initStream(new Station(stationName, stationDesc, hqStream, lqStream, imageUrl, mimeTypeHq, mimeTypeLq),
                hq, parseShoutcastMetaData);
        this.setMimeType(mimeTypeHq, mimeTypeLq);
    }

    public void initStream(String stationName, String stationDesc, String hqStream, String lqStream,
                           boolean hq, boolean parseShoutcastMetaData, String imageUrl, String mimeType) {
        initStream(new Station(stationName, stationDesc, hqStream, lqStream, imageUrl, mimeType, mimeType),
                hq, parseShoutcastMetaData);
        this.setMimeType(mimeType, mimeType);
    }

    public void initStream(String stationName, String stationDesc, String hqStream, String lqStream,
                           boolean hq, boolean parseShoutcastMetaData) {
        initStream(new Station(stationName, stationDesc, hqStream, lqStream, "", "", ""),
                hq, parseShoutcastMetaData);
    }

    /**
     * HQ URL order: highQualityStreamUrl, then streamUrl, then lowQualityStreamUrl; the LQ URL
     * mirrors it. Example: a station with only streamUrl uses it for both, and one with only a
     * low-quality URL uses that for both.
     */
    public void initStream(Station station, boolean hq, boolean parseShoutcastMetaData) {
        currentStation = station;

        String hqStreamUrl = currentStation.getValue("highQualityStreamUrl");
        if (hqStreamUrl == null) {
            hqStreamUrl = currentStation.getValue("streamUrl");

            if (hqStreamUrl == null) {
                hqStreamUrl = currentStation.getValue("highQualityStreamUrl");

                if (hqStreamUrl == null) {
                    hqStreamUrl = currentStation.getValue("lowQualityStreamUrl");
                }
            }
        }

        String lqStreamUrl = currentStation.getValue("lowQualityStreamUrl");
        if (lqStreamUrl == null) {
            lqStreamUrl = currentStation.getValue("streamUrl");

            if (lqStreamUrl == null) {
                lqStreamUrl = currentStation.getValue("lowQualityStreamUrl");

                if (lqStreamUrl == null) {
                    lqStreamUrl = currentStation.getValue("highQualityStreamUrl");
                }
            }
        }

        // Without a bound streaming binder, only currentStation changes; nothing is configured and
        // the monitor is not started.
        if (streamingServiceBinder != null) {
            // The notification is set up on whichever side will play the stream: the cast device
            // when connected, otherwise the local binder.
            if (AimChromecast.getInstance().isConnected()) {
                AimChromecast.getInstance().initNotification(introActivityClass, appName, null, useNewNotificationBehaviour);
            } else {
                streamingServiceBinder.initNotification(introActivityClass, appName, null, useNewNotificationBehaviour);
            }

            streamingServiceBinder.setSelectedStream(
                    hqStreamUrl,
                    lqStreamUrl,
                    currentStation.getValue("name"),
                    currentStation.hasValue("description") ? currentStation.getValue("description") : currentStation.getValue("name"),
                    hq);
            streamingServiceBinder.parseShoutcastMetaData = parseShoutcastMetaData;

            monitor.startMonitor();

            if (analytics != null) {
                // Analytics records the station by its id here, while the stream-start event uses
                // its name.
                analytics.setStationName(currentStation.getValue("id"));
            }
        }
    }

    /**
     * playing is set before either branch, even when nothing starts because no station is
     * selected.
     */
    public void startStreaming() {
        playing = true;

        AimChromecast chromecast = AimChromecast.getInstance();

        if (monitor != null) {
            monitor.startMonitor();
        }

        // The cast branch reads its title, subtitle, URL and mime type from
        // streamingServiceBinder, so initStream must have run with a bound binder first.
        if (chromecast.isConnected()) {
            if (currentStation != null) {
                MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);

                mediaMetadata.putString(MediaMetadata.KEY_TITLE, streamingServiceBinder.getNotificationLine1());
                mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, streamingServiceBinder.getNotificationLine2());

                if (currentStation.hasValue("imageUrl")) {
                    mediaMetadata.addImage(new WebImage(Uri.parse(currentStation.getValue("imageUrl"))));
                }

                // Sent as a live stream, with the mime type normalised for the receiver by
                // generateChromcastMimeType.
                MediaInfo mediaInfo = new MediaInfo.Builder(streamingServiceBinder.getMediaUrl())
                        .setContentType(generateChromcastMimeType(streamingServiceBinder.getMimeType()))
                        .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                        .setMetadata(mediaMetadata)
                        .build();


                AimChromecast.getInstance().initNotification(introActivityClass, appName, null, useNewNotificationBehaviour);
                chromecast.cast(mediaInfo, true, 0, null);
            }
        } else {
            if (streamingServiceBinder != null && currentStation != null) {
                streamingServiceBinder.initNotification(introActivityClass, appName, null, useNewNotificationBehaviour);
                streamingServiceBinder.startStreaming();

                if (analytics != null && analytics.getStandardEventsEnabled()) {
                    analytics.sendAnalyticsStreamStart(currentStation.getValue("name"));
                }
            }
        }
    }

    /**
     * While cast is connected, the cast device's state is reported instead of the local player's;
     * update() and the notification task rely on this split.
     */
    @Override
    public boolean isPlaying() {
        AimChromecast chromecast = AimChromecast.getInstance();

        if (chromecast.isConnected()) {
            return chromecast.isPlaying();
        }

        return super.isPlaying();
    }

    /**
     * Null becomes ""; any type containing "x-mpegurl" in any case, e.g. "audio/x-mpegURL",
     * becomes "application/x-mpegurl"; anything else is passed on unchanged.
     */
    private String generateChromcastMimeType(String mimeType) {
        String result = mimeType;

        if (mimeType == null) {
            result = "";
        } else if (mimeType.toLowerCase().contains("x-mpegurl")) {
            result = "application/x-mpegurl";
        }

        return result;
    }

    /**
     * playing is cleared first, then only the active target (cast or local) is told to stop.
     */
    public void stopStreaming() {
        playing = false;

        AimChromecast chromecast = AimChromecast.getInstance();

        if (chromecast.isConnected()) {
            stopChromecast();
        } else {
            stopStreamingInternalPlayer();
        }
    }

    /**
     * Used for both live and on-demand stops while cast is connected; no analytics stop event is
     * sent on this path.
     */
    private void stopChromecast() {
        AimChromecast chromecast = AimChromecast.getInstance();

        chromecast.stop();

        if (monitor != null) {
            monitor.stopMonitor();
        }

    }

    /**
     * Does nothing unless a binder is bound and a station was selected; the stop event records the
     * station id.
     */
    private void stopStreamingInternalPlayer() {
        if (streamingServiceBinder != null && currentStation != null) {
            streamingServiceBinder.stopStreaming();

            if (monitor != null) {
                monitor.stopMonitor();
            }

            if (analytics != null && analytics.getStandardEventsEnabled()) {
                analytics.sendAnalyticsStreamStop(currentStation.getValue("id"));
            }
        }
    }

    /**
     * Kept for older callers; passes empty image URL and mime type.
     */
    @Deprecated
    public void initOnDemand(String stationName, String stationDesc, String stream) {
        initOnDemand(new OnDemandItem(
                stationName,
                stationDesc,
                stream,
                "",
                ""
        ));
    }

    public void initOnDemand(String stationName, String stationDesc, String stream, String imageUrl, String mimeType) {
        initOnDemand(new OnDemandItem(
                stationName,
                stationDesc,
                stream,
                imageUrl,
                mimeType
        ));
    }

    /**
     * Picks the high-quality URL on Wi-Fi and the low-quality one otherwise. Any exception,
     * including an unbound binder, is printed and leaves currentOnDemand already replaced.
     */
    public void initOnDemand(OnDemandItem onDemandItem) {
        try {
            currentOnDemand = onDemandItem;

            AimChromecast chromecast = AimChromecast.getInstance();

            if (chromecast.isConnected()) {
                chromecast.initNotificationOnDemand(introActivityClass, appName, null);
            }

            onDemandServiceBinder.setSelectedStream(
                    Utils.isNetworkWiFi(this) ? currentOnDemand.hqUrl : currentOnDemand.lqUrl,
                    currentOnDemand.title,
                    currentOnDemand.description);
            // The notification is only initialised when nothing is playing, so ongoing playback
            // keeps its current notification.
            if (!onDemandServiceBinder.isPlaying()) {
                onDemandServiceBinder.initNotification(introActivityClass, appName, null, useNewNotificationBehaviour);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the cast device and the local binder receive the playlist, so either can continue it
     * after a switch. An out-of-range startIdx throws inside the try and is only printed.
     */
    public void initOnDemand(OnDemandItem[] onDemandPlaylist, int startIdx, boolean loop) {
        try {
            currentOnDemand = onDemandPlaylist[startIdx];

            AimChromecast chromecast = AimChromecast.getInstance();
            chromecast.setSelectedStreamList(onDemandPlaylist, startIdx, loop);

            if (chromecast.isConnected()) {
                chromecast.initNotificationOnDemand(introActivityClass, appName, null, useNewNotificationBehaviour);
            }

            onDemandServiceBinder.setSelectedStreamList(onDemandPlaylist, startIdx, loop);
            if (!onDemandServiceBinder.isPlaying()) {
                onDemandServiceBinder.initNotification(introActivityClass, appName, null, useNewNotificationBehaviour);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the array overload, for a list; get(startIdx) throws IndexOutOfBoundsException for a
     * bad index, which is caught.
     */
    public void initOnDemand(ArrayList<OnDemandItem> onDemandPlaylist, int startIdx, boolean loop) {
        try {
            currentOnDemand = onDemandPlaylist.get(startIdx);

            AimChromecast chromecast = AimChromecast.getInstance();
            chromecast.setSelectedStreamList(onDemandPlaylist, startIdx, loop);

            if (chromecast.isConnected()) {
                chromecast.initNotificationOnDemand(introActivityClass, appName, null, useNewNotificationBehaviour);
            }

            onDemandServiceBinder.setSelectedStreamList(onDemandPlaylist, startIdx, loop);
            if (!onDemandServiceBinder.isPlaying()) {
                onDemandServiceBinder.initNotification(introActivityClass, appName, null, useNewNotificationBehaviour);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cast path: stops the local player first unless it is already stopped, so audio does not play
     * in both places, then casts from the start and restarts the monitor.
     */
    public void startOnDemand() {
        AimChromecast chromecast = AimChromecast.getInstance();

        if (chromecast.isConnected()) {
            if (currentOnDemand != null) {

                if (!isLocalOnDemandStopped()) {
                    stopOnDemandInternalPlayer();
                }

                AimChromecast.getInstance().initNotificationOnDemand(introActivityClass, currentOnDemand.title, currentOnDemand.description, useNewNotificationBehaviour);
                chromecast.castOnDemand(true, 0, null);
                AimChromecast.getInstance().updateNotification();
                monitor.startMonitor();
            }
        } else {
            // Local path: if the binder is already playing, nothing happens, including no
            // analytics event.
            if (onDemandServiceBinder != null && currentOnDemand != null) {
                if (!onDemandServiceBinder.isPlaying()) {
                    onDemandServiceBinder.initNotification(introActivityClass, appName, null, useNewNotificationBehaviour);
                    onDemandServiceBinder.startStreaming();

                    if (analytics != null && analytics.getStandardEventsEnabled()) {
                        // The start event reports the URL chosen by the same Wi-Fi rule as
                        // initOnDemand.
                        analytics.sendAnalyticsOnDemandStart(Utils.isNetworkWiFi(this) ? currentOnDemand.hqUrl : currentOnDemand.lqUrl);
                    }
                }
            }
        }
    }

    /**
     * Same as startOnDemand(), but begins at positionMsecs on either target; update() calls it to
     * resume a handed-over item on the cast device.
     */
    public void startOnDemand(int positionMsecs) {
        AimChromecast chromecast = AimChromecast.getInstance();

        if (chromecast.isConnected()) {
            if (currentOnDemand != null) {
                if (!isLocalOnDemandStopped()) {
                    stopOnDemandInternalPlayer();
                }

                AimChromecast.getInstance().initNotificationOnDemand(introActivityClass, currentOnDemand.title, currentOnDemand.description, useNewNotificationBehaviour);
                chromecast.castOnDemand(true, positionMsecs, null);
                AimChromecast.getInstance().updateNotification();
                monitor.startMonitor();
            }
        } else {
            if (onDemandServiceBinder != null && currentOnDemand != null) {
                if (!onDemandServiceBinder.isPlaying()) {
                    onDemandServiceBinder.initNotification(introActivityClass, appName, null, useNewNotificationBehaviour);
                    onDemandServiceBinder.startStreaming(positionMsecs);

                    if (analytics != null && analytics.getStandardEventsEnabled()) {
                        analytics.sendAnalyticsOnDemandStart(Utils.isNetworkWiFi(this) ? currentOnDemand.hqUrl : currentOnDemand.lqUrl);
                    }
                }
            }
        }
    }

    /**
     * Routes to the cast device or the local player, matching how startOnDemand chose.
     */
    public void stopOnDemand() {
        AimChromecast chromecast = AimChromecast.getInstance();

        if (chromecast.isConnected()) {
            stopChromecast();
        } else {
            stopOnDemandInternalPlayer();
        }
    }

    /**
     * The binder is stopped even with no current item; the analytics stop is skipped when
     * currentOnDemand is null.
     */
    private void stopOnDemandInternalPlayer() {
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.stopStreaming();
            if (analytics != null && analytics.getStandardEventsEnabled() && currentOnDemand != null) {
                analytics.sendAnalyticsOnDemandStop(Utils.isNetworkWiFi(this) ? currentOnDemand.hqUrl : currentOnDemand.lqUrl);
            }
        }
    }

    /**
     * With cast connected, the current item is set up again before toggling; initOnDemand also
     * reselects the stream on the local binder.
     */
    public void pauseResumeOnDemand() {
        if (AimChromecast.getInstance().isConnected()) {
            initOnDemand(currentOnDemand);
            AimChromecast.getInstance().pauseResumeOnDemand();
        } else {
            if (onDemandServiceBinder != null) {
                onDemandServiceBinder.pauseResumeStreaming();
            }
        }
    }

    /**
     * The getters and setters from here on all follow one rule: the cast device answers while
     * connected, otherwise the superclass local player.
     */
    @Override
    public OnDemandInfo getOnDemandInfo(String id) {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().getOnDemandInfo(id);
        }

        return super.getOnDemandInfo(id);
    }

    @Override
    public void clearOnDemandInfo() {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().clearOnDemandInfo();
        } else {
            super.clearOnDemandInfo();
        }
    }

    @Override
    public StreamingApplication.PlayerState getOnDemandState() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().getOnDemandState();
        }

        return super.getOnDemandState();
    }

    @Override
    public int getOnDemandDuration() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().getOnDemandDuration();
        } else {
            return super.getOnDemandDuration();
        }

    }

    @Override
    public int getOnDemandPosition() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().getOnDemandPosition();
        }

        return super.getOnDemandPosition();
    }

    @Override
    public void seekOnDemand(int position) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().seekTo(position);
        } else {
            super.seekOnDemand(position);
        }
    }

    @Override
    public boolean isOnDemandPlaying() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().isOnDemandPlaying();
        }

        return super.isOnDemandPlaying();
    }

    @Override
    public boolean isOnDemandPaused() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().isPaused();
        }

        return super.isOnDemandPaused();
    }

    /**
     * A cast session reports its own stopped flag; locally, stopped means neither paused nor
     * playing.
     */
    public boolean isOnDemandStopped() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().isStopped();
        }
        return isLocalOnDemandStopped();
    }

    /**
     * Uses the Local variants, which skip the cast override, so it describes the phone's player
     * even during a cast session.
     */
    public boolean isLocalOnDemandStopped() {
        return !isLocalOnDemandPaused() && !isLocalOnDemandPlaying();
    }

    /**
     * Calls super directly to bypass the cast-aware override; update() and the start methods need
     * the local state while cast is connected.
     */
    public boolean isLocalOnDemandPaused() {
        return super.isOnDemandPaused();
    }

    public boolean isLocalOnDemandPlaying(){
        return super.isOnDemandPlaying();
    }

    @Override
    public int getOnDemandPlaylistIdx() {
        if (AimChromecast.getInstance().isConnected()) {
            return AimChromecast.getInstance().getOnDemandPlaylistIdx();
        }

        return super.getOnDemandPlaylistIdx();
    }

    @Override
    public void setOnDemandPlaylistIdx(int idx) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().setOnDemandPlaylistIdx(idx);
        } else {
            super.setOnDemandPlaylistIdx(idx);
        }
    }

    @Override
    public void updateOnDemandPlaylistIdx(int idx) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateOnDemandPlaylistIdx(idx);
        } else {
            super.updateOnDemandPlaylistIdx(idx);
        }
    }

    @Override
    public void updateOnDemandNotification(int smallImageRes, Bitmap largeImage, String line1, String line2) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(smallImageRes, largeImage, line1, line2);
        } else {
            super.updateOnDemandNotification(smallImageRes, largeImage, line1, line2);
        }
    }

    @Override
    public void updateOnDemandNotification(int smallImageRes, Bitmap largeImage) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(smallImageRes, largeImage);
        } else {
            super.updateOnDemandNotification(smallImageRes, largeImage);
        }
    }

    @Override
    public void updateOnDemandNotification(int smallImageRes, String largeImageUrl) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(smallImageRes, largeImageUrl);
        } else {
            super.updateOnDemandNotification(smallImageRes, largeImageUrl);
        }
    }

    /**
     * The cast notification takes a Bitmap rather than a resource id, so the resource is decoded
     * at full size (sample size 1) in RGB_565, which uses two bytes per pixel.
     */
    @Override
    public void updateStreamingNotification(int smallImageRes, int largeImageRes, String line1, String line2) {
        if (AimChromecast.getInstance().isConnected()) {
            BitmapFactory.Options bfOption = new BitmapFactory.Options();
            bfOption.inPreferredConfig = Bitmap.Config.RGB_565;
            bfOption.inPurgeable = true;
            bfOption.inSampleSize = 1;
            Bitmap largeImage = BitmapFactory.decodeResource(getResources(), largeImageRes, bfOption);
            AimChromecast.getInstance().updateNotification(smallImageRes, largeImage, line1, line2);
        } else {
            super.updateStreamingNotification(smallImageRes, largeImageRes, line1, line2);
        }
    }

    @Override
    public void updateStreamingNotification(int smallImageRes, Bitmap largeImage, String line1, String line2) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(smallImageRes, largeImage, line1, line2);
        } else {
            super.updateStreamingNotification(smallImageRes, largeImage, line1, line2);
        }
    }

    @Override
    public void updateStreamingNotification(int smallImageRes, int largeImageRes) {
        if (AimChromecast.getInstance().isConnected()) {
            BitmapFactory.Options bfOption = new BitmapFactory.Options();
            bfOption.inPreferredConfig = Bitmap.Config.RGB_565;
            bfOption.inPurgeable = true;
            bfOption.inSampleSize = 1;
            Bitmap largeImage = BitmapFactory.decodeResource(getResources(), largeImageRes, bfOption);
            AimChromecast.getInstance().updateNotification(smallImageRes, largeImage);
        } else {
            super.updateStreamingNotification(smallImageRes, largeImageRes);
        }
    }

    @Override
    public void updateStreamingNotification(int smallImageRes, Bitmap largeImage) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(smallImageRes, largeImage);
        } else {
            super.updateStreamingNotification(smallImageRes, largeImage);
        }
    }

    @Override
    public void updateStreamingNotification(int smallImageRes, String largeImageUrl) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(smallImageRes, largeImageUrl);
        } else {
            super.updateStreamingNotification(smallImageRes, largeImageUrl);
        }
    }

    /**
     * Unlike the other overloads, this one updates the streaming binder's notification whenever
     * the binder exists, then also forwards to the cast device or the superclass.
     */
    @Override
    public void updateStreamingNotification(int smallImageRes, String largeImageUrl, String line1, String line2) {
        if (streamingServiceBinder != null) {
            streamingServiceBinder.updateNotification(smallImageRes, largeImageUrl, line1, line2);
        }
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(smallImageRes, largeImageUrl, line1, line2);
        } else {
            super.updateStreamingNotification(smallImageRes, largeImageUrl, line1, line2);
        }
    }

    /**
     * Without a cast session, app.streamingServiceBinder is used without a null check, so the
     * streaming service must already be bound.
     */
    public void updateStreamingNotification(String nowPlaying) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().updateNotification(nowPlaying);
        } else {
            app.streamingServiceBinder.updateNotification(nowPlaying);
        }
    }

    /**
     * Same precondition as above: the local branch needs a bound streaming binder; the
     * notification timer calls this while in the background.
     */
    public void showStreamingNotification(String stationName) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().showNotification(stationName);
        } else {
            app.streamingServiceBinder.showNotification(stationName);
        }
    }

    public void showOnDemandNotification(String showName) {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().showNotification(showName);
        } else {
            app.onDemandServiceBinder.showNotification(showName);
        }
    }

    /**
     * The hide methods check the binder for null, so they can run before the services are bound,
     * e.g. from the foreground branch of the notification timer.
     */
    public void hideStreamingNotification() {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().hideNotification();
        } else if (app.streamingServiceBinder != null) {
            app.streamingServiceBinder.hideNotification();
        }
    }

    public void hideOnDemandNotification() {
        if (AimChromecast.getInstance().isConnected()) {
            AimChromecast.getInstance().hideNotification();
        } else if (app.onDemandServiceBinder != null) {
            app.onDemandServiceBinder.hideNotification();
        }
    }

    /**
     * super.clean runs first, then timers, analytics, observers, feeds and cast are shut down.
     * frameworkInitialised is cleared at the end, so initFramework must run again before use.
     */
    @Override
    public void clean() {
        super.clean();
        stopTimers();

        if (analytics != null && analytics.getStandardEventsEnabled()) {
            analytics.sendAnalyticsStop();
        }

        // The observer is removed before the monitor stops, so it is not notified of the stop.
        if (monitor != null) {
            monitor.deleteObserver(this);
            monitor.stopMonitor();
        }

        if (playoutFeed != null) {
            playoutFeed.deleteObservers();
            playoutFeed.stopFeed();
        }

        if (epgFeed != null) {
            epgFeed.deleteObservers();
            epgFeed.stopFeed();
        }

        AimChromecast.getInstance().cleanUp();

        // The field is nulled before unbinding, so the null checks elsewhere treat the on-demand
        // service as gone from this point.
        if (onDemandServiceBinder != null) {
            onDemandServiceBinder.clean();
            onDemandServiceBinder = null;
            unbindService(onDemandServiceConnection);
        }

        frameworkInitialised = false;
    }

    /**
     * Stores only the first trace until it is uploaded and deleted; a later crash does not
     * overwrite it. The crash is then passed to the saved default handler so normal termination
     * continues.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        com.renvolia.framework.utils.Log.e("handleUncaughtException (" + e.getMessage() + ")");

        try {
            // Settings may be null if the crash happens before onCreate has loaded them; they are
            // loaded here so the trace can be saved.
            if (settings == null) {
                settings = new Settings();
                settings.load(getApplicationContext(), appName);
            }

            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            final String stackTrace = sw.toString();

            if (stackTrace != null && !settings.contains("CrashReportStackTrace")) {
                settings.set("CrashReportStackTrace", stackTrace);
                // Milliseconds divided by 1000 give whole seconds since the epoch, stored as text
                // for the TIME form field.
                settings.set("CrashReportTime", String.valueOf((int) (new Date().getTime() / 1000L)));
                settings.save();
            }
        } catch (Exception e2) {
            com.renvolia.framework.utils.Log.e("Exception (" + e2.getMessage() + ")");
        }

        defaultHandler.uncaughtException(thread, e);
    }

    /**
     * Posts the trace and device details as a form. config must be non-null; a null config ends in
     * the outer catch and only logs.
     */
    public void sendCrashReport(String crashReportStackTrace, String timeSinceEpoch) {
        try {
            com.renvolia.framework.utils.Log.e("sendCrashReport ()");
            com.renvolia.framework.utils.Log.e(crashReportStackTrace);

            final String acraHttpPostUrl = config.getValue("misc", "acraHttpPostUrl");

            if (acraHttpPostUrl != null) {
                try {
                    RequestBody formBody = new FormBody.Builder()
                            .add("PACKAGE_NAME", getPackageName())
                            .add("PHONE_MODEL", Build.MODEL)
                            .add("MANUFACTURER", Build.MANUFACTURER)
                            .add("TIME", timeSinceEpoch)
                            .add("BUILD", "")
                            .add("STACK_TRACE", crashReportStackTrace)
                            .add("ANDROID_VERSION", Utils.getOsVersion())
                            .add("APP_VERSION_NAME", Utils.getVersionName(getApplicationContext(), getClass()))
                            .add("APP_VERSION_CODE", String.valueOf(Utils.getVersionCode(getApplicationContext(), getClass())))
                            .add("INSTALLATION_ID", Installation.id(this))
                            .build();

                    Request request = new Request.Builder()
                            .url(acraHttpPostUrl)
                            .post(formBody)
                            .build();

                    // Only the body is closed; the status code is not checked, so a rejected
                    // upload looks the same as a successful one to the caller.
                    Response response = buildClient().newCall(request).execute();

                    response.body().close();
                } catch (Exception e) {
                    com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                com.renvolia.framework.utils.Log.e("acraHttpPostUrl not defined");
            }
        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs clean() and then sets exiting.
     */
    public void exit() {
        com.renvolia.framework.utils.Log.e("exit ()");

        clean();

        exiting = true;

    }

    /**
     * All three config conditions must hold: forceUpdate present, equal to "true" ignoring case,
     * and a minimum version given. An update is required only when the installed version compares
     * below that minimum.
     */
    private boolean checkAppUpdated() {
        boolean appUpdateRequired = false;

        if (config != null && config.hasValue("app", "forceUpdate") &&
                config.getValue("app", "forceUpdate").equalsIgnoreCase("true") &&
                config.hasValue("app", "forceUpdateMinSupportedAppVersion")) {
            Version currentVersion = new Version(Utils.getVersionName(getApplicationContext(), getClass()));
            Version minVersion = new Version(config.getValue("app", "forceUpdateMinSupportedAppVersion"));

            if (currentVersion.compareTo(minVersion) < 0) {
                appUpdateRequired = true;
            }
        }

        return appUpdateRequired;
    }

    /**
     * A stored id is reused only if the saved version code equals the current one and it has not
     * expired. A missing version defaults to Integer.MIN_VALUE, and a missing expiry defaults to
     * -1, which counts as expired.
     */
    private String getRegistrationId() {
        final SharedPreferences prefs = getGCMPreferences(getApplicationContext());
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            registrationId = "";
        } else {
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(getApplicationContext());
            if (registeredVersion != currentVersion || isRegistrationExpired()) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    /**
     * Always returns the preferences file named "IntroActivity" on this application, whatever
     * context is passed in.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences("IntroActivity", Context.MODE_PRIVATE);
    }

    private boolean isRegistrationExpired() {
        final SharedPreferences prefs = getGCMPreferences(getApplicationContext());
        long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
        // Example: registered at T, expiry T + 604,800,000; any check after that returns true and
        // forces re-registration.
        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * gcm.register blocks on the network, so it runs on its own thread. An IOException is dropped,
     * leaving no id stored, so the next init tries again.
     */
    private void registerBackground(final String senderId) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }

                    regid = gcm.register(senderId);

                    setRegistrationId(regid);

                    sendAlertRegistrationHttpPost(regid);

                } catch (IOException ex) {
                }
            }
        };

        thread.start();
    }

    /**
     * Saves the id with the current version code and an expiry seven days from now; commit()
     * writes synchronously on this thread.
     */
    private void setRegistrationId(String regId) {
        final SharedPreferences prefs = getGCMPreferences(getApplicationContext());
        int appVersion = getAppVersion(getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);

        long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
        editor.commit();
    }

    /**
     * Removes all three preference keys and the two settings entries written by
     * sendAlertRegistrationHttpPost, so the registration is treated as absent.
     */
    private void clearRegistrationId() {
        final SharedPreferences prefs = getGCMPreferences(getApplicationContext());
        getAppVersion(getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(PROPERTY_REG_ID);
        editor.remove(PROPERTY_APP_VERSION);
        editor.remove(PROPERTY_ON_SERVER_EXPIRATION_TIME);
        editor.commit();

        settings.delete("AlertsRegisteredWithAIM");
        settings.delete("AlertsRegistrationID");
        settings.save();
    }

    /**
     * Runs on the registration thread. config must be non-null, because the URL lookup comes
     * before any check.
     */
    protected void sendAlertRegistrationHttpPost(String registrationId) {
        String pushNotificationRegistrationUrl = config.getValue("gcm", "pushNotificationRegistrationUrl");
        if (pushNotificationRegistrationUrl == null) {
            com.renvolia.framework.utils.Log.e("AIM Alert Registration URL not defined");
            return;
        }

        // #PACKAGE# is replaced with this app's package name.
        pushNotificationRegistrationUrl = pushNotificationRegistrationUrl.replace("#PACKAGE#", getApplicationContext().getPackageName());

        // A null or empty id sends nothing.
        if (registrationId == null || registrationId.length() <= 0) {
            return;
        }

        JSONObject postJsonObject = new JSONObject();
        String postJson;
        try {
            postJsonObject.put("token", registrationId);
            postJsonObject.put("uid", Installation.id(this));
            postJson = postJsonObject.toString();
        } catch (JSONException ex) {
            return;
        }

        try {
            Request request = new Request.Builder()
                    .url(pushNotificationRegistrationUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .post(RequestBody.create(MediaType.parse("application/json"), postJson))
                    .build();

            Response response = buildClient().newCall(request).execute();

            // The registered flag and id are saved only on a 2xx response, so a failed post leaves
            // settings unchanged.
            if (response.isSuccessful()) {
                settings.set("AlertsRegisteredWithAIM", true);
                settings.set("AlertsRegistrationID", registrationId);
                settings.save();
            }

            response.body().close();

        } catch (Exception e) {
            com.renvolia.framework.utils.Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Called only after config has loaded; true only when disableApp equals "true", ignoring case.
     */
    private boolean checkAppDisabled() {
        return config.hasValue("app", "disableApp") &&
                config.getValue("app", "disableApp").equalsIgnoreCase("true");
    }

    /**
     * Blocking lookup called from the init thread. Any failure is swallowed and leaves the field
     * as it was, null on first use.
     */
    private void setAndroidAdvertisingId() {
        com.renvolia.framework.utils.Log.d("setAndroidAdvertisingId()");

        try {
            advertisingIdClientInfo = AdvertisingIdClient.getAdvertisingIdInfo(app);
            com.renvolia.framework.utils.Log.d("AndroidAdvertisingId: " + advertisingIdClientInfo.getId());
            com.renvolia.framework.utils.Log.d("LimitAdTrackingEnabled: " + advertisingIdClientInfo.isLimitAdTrackingEnabled());
        } catch (Exception e) {
        }
    }

    public AdvertisingIdClient.Info getAndroidAdvertisingId() {
        return advertisingIdClientInfo;
    }

    /**
     * Built from Feed's shared client through newBuilder, so it shares that client's connection
     * pool and dispatcher, then changes only the timeouts and authenticator.
     */
    public OkHttpClient buildClient() {
        SharedSettingsManager sharedSettingsManager = SharedSettingsManager.getInstance();

        OkHttpClient.Builder builder = Feed.getOkHttpClient().newBuilder();
        builder.readTimeout(OKHTTP_TIMEOUT_SECS, TimeUnit.SECONDS);
        builder.writeTimeout(OKHTTP_TIMEOUT_SECS, TimeUnit.SECONDS);
        builder.connectTimeout(OKHTTP_TIMEOUT_SECS, TimeUnit.SECONDS);

        // The authenticator is added only if both credentials exist when the client is built; it
        // reads them again when a challenge arrives.
        if (sharedSettingsManager.getConfigUsername() != null &&
                sharedSettingsManager.getConfigPassword() != null) {
            builder.authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    SharedSettingsManager sharedSettingsManager = SharedSettingsManager.getInstance();
                    String credential = Credentials.basic(sharedSettingsManager.getConfigUsername(), sharedSettingsManager.getConfigPassword());

                    return response.request().newBuilder()
                            .header("Authorization", credential)
                            .build();
                }
            });
        }

        return builder.build();
    }

    /**
     * Reacts only to the cast CONNECTED state. Live local playback restarts on the cast device;
     * otherwise on-demand that is playing and not paused resumes there near its local position.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable == AimChromecast.getInstance() && data != null && data.getClass() == AimChromecast.ConnectionState.class) {
            if (data == AimChromecast.ConnectionState.CONNECTED) {
                if (analytics != null) {
                    analytics.sendAnalyticsEvent(CATEGORY_DEVICE, CHROMECAST_ACTION, CHROMECAST_CONNECT, 0L);
                }

                // super.isPlaying checks the local player, because the overridden isPlaying would
                // already ask the now-connected cast device.
                if (super.isPlaying()) {
                    stopStreamingInternalPlayer();
                    stopOnDemandInternalPlayer();
                    // startStreaming now takes the cast branch, using the station and binder state
                    // set up by the earlier initStream.
                    startStreaming();
                } else if (isLocalOnDemandPlaying() && !isLocalOnDemandPaused()) {
                    stopOnDemandInternalPlayer();

                    if (currentOnDemand != null) {
                        // The on-demand info is looked up by the item id, or by its high-quality
                        // URL when the item has no id, from the local player (super): the cast
                        // device is connected by now and knows no position yet.
                        OnDemandInfo onDemandInfo = super.getOnDemandInfo(currentOnDemand.id == null ? currentOnDemand.hqUrl : currentOnDemand.id);
                        // Stays 0 when no info is stored, so the cast starts from the beginning.
                        // Example: a local position of 95,000 ms becomes 80,000; 12,000 or exactly
                        // 15,000 becomes 0.
                        int startPosition = 0;
                        if (onDemandInfo != null) {
                            startPosition = onDemandInfo.position;

                            // rewind a little so the cast device resumes slightly before the local position
                            if (startPosition > REWIND_INTERVAL_MSECS) {
                                startPosition -= REWIND_INTERVAL_MSECS;
                            } else {
                                startPosition = 0;
                            }
                        }
                        startOnDemand(startPosition);
                    }
                }
            }
        }
    }

}
