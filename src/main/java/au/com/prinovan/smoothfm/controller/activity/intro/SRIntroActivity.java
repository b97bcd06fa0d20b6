/*
 * Startup screen that configures the shared application object, picks a station (by location when
 * it can), starts the content feeds and waits for them before leaving. An online first start runs
 * startMainActivity(false) → initLocation, which asks for location permission and Play services
 * and then calls setLocation or initialiseContent. setLocation binds LocationService and may hold
 * back content until the first fix comes through mMessageReceiver. initialiseContent chooses the
 * station and starts the feeds, whose reports arrive in update() and set the readiness flags that
 * switchToNextActivityIfInitialised checks. A handler timer forces those flags if the feeds stay
 * silent, and nextActivityStarted makes sure only one next activity (main, deep-linked main or
 * splash advert) is launched.
 */
package au.com.prinovan.smoothfm.controller.activity.intro;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;
import au.com.prinovan.smoothfm.controller.activity.splash.SRSplashActivity;
import au.com.prinovan.smoothfm.receiver.AlarmReceiver;
import au.com.prinovan.smoothfm.receiver.OnDemandIntentReceiver;
import au.com.prinovan.smoothfm.receiver.ReminderReceiver;
import au.com.prinovan.smoothfm.receiver.StreamingIntentReceiver;
import au.com.prinovan.smoothfm.service.AlarmService;
import au.com.prinovan.smoothfm.service.LocationService;
import au.com.prinovan.smoothfm.service.SROnDemandService;
import au.com.prinovan.smoothfm.service.SRStreamingService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.controller.activity.IntroActivity;
import com.renvolia.framework.model.Station;
import com.renvolia.framework.model.okhttp3.AimAdvert;
import com.renvolia.framework.model.okhttp3.AimAdvertAdUnit;
import com.renvolia.framework.player.AudioService;
import com.renvolia.framework.player.OnDemandService;
import com.renvolia.framework.player.StreamingService;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;
import com.renvolia.framework.utils.WakeLocker;

import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Intro activity built on IntroActivity; it also acts as the feeds' observer through
 * update(Observable, Object), so feed reports and the fallback timer both funnel into the same
 * readiness check.
 */
public class SRIntroActivity extends IntroActivity {

    private final static String TAG = SRIntroActivity.class.getSimpleName();
    /**
     * Copied into smoothApp.appId in initConfig.
     */
    private final static String APP_ID = "YOUR_APP_ID";
    /**
     * Passed together with CONFIG_RESOURCE_ID to setConfigLocation, and also stored in the base
     * class's configUrl and configResId in initConfig.
     */
    private final static String DEFAULT_CONFIG_URL = Utils.configUrl("https://config.example/startup/app/android_config_5_0.xml");
    /**
     * Public so other classes can reuse it; passed with STATIONS_RESOURCE_ID to
     * setStationsLocation and stored in stationsUrl and stationsResId.
     */
    public final static String DEFAULT_STATIONS_URL = Utils.configUrl("http://config.example/startup/app/stations_5_0.xml");
    private final static int CONFIG_RESOURCE_ID = R.raw.android_config_5_0;
    public final static int STATIONS_RESOURCE_ID = R.raw.android_stations;
    public final static String APP_NAME = "smoothradio";
    public final static String APP_BUTTON = "app";
    public final static String ADS_BUTTON = "ads";
    /**
     * Feed address used only for shoutoutsFeed in initFeeds.
     */
    private final static String REQUEST_BUTTON_URL = Utils.configUrl("http://config.example/startup/feature/feature_requestbutton.xml");
    /**
     * Fallback delay in seconds; setFeedTimer multiplies by 1000, so 20 becomes a 20000 ms handler
     * delay.
     */
    private final static int UPDATE_INTERVAL = 20; // seconds
    protected String httpBasicAuthUsername=null;
    protected String httpBasicAuthPassword=null;
    /**
     * Both splash fields are set only while building the splash advert intent and are copied into
     * its bundle.
     */
    private String splashAudio = null;
    private String splashVideo = null;

    /**
     * Taken from the singleton when the activity is created and refreshed from it again in
     * startMainActivity.
     */
    protected SRMainApplication smoothApp = SRMainApplication.getInstance();

    /**
     * Readiness flags, reset in initFeeds and set by update() or the fallback timer. The gate in
     * switchToNextActivityIfInitialised reads generalFeedUpdate, otherAppFeedUpdate,
     * playoutFeedUpdate, podcastFeedUpdate and menuInitialised; scheduleFeedUpdate is only logged
     * there.
     */
    private boolean generalFeedUpdate = false;
    private boolean podcastFeedUpdate = false;
    private boolean scheduleFeedUpdate = false;
    private boolean otherAppFeedUpdate = false;
    private boolean playoutFeedUpdate = false;
    /**
     * Set by addAppToMenu, which initialiseContent calls, so the gate cannot pass until content
     * setup has run at least once.
     */
    private boolean menuInitialised = false;

    /**
     * Lets the else branch of switchToNextActivityIfInitialised arm the fallback timer only on its
     * first miss; the permission result and the timer task call setFeedTimer directly and do not
     * touch it.
     */
    boolean feedTimerSet = false;
    /**
     * Several feeds and the timer all call switchToNextActivityIfInitialised, so this flag makes
     * sure only the first call that passes the gate launches an activity.
     */
    boolean nextActivityStarted = false;

    /**
     * Defaults to false and is only ever set to true, inside setLocation.
     */
    private boolean googlePlayServicesAvailable;
    public boolean isGooglePlayServicesAvailable() {
        return googlePlayServicesAvailable;
    }

    private void setGooglePlayServicesAvailable(boolean googlePlayServicesAvailable) {
        this.googlePlayServicesAvailable = googlePlayServicesAvailable;
    }

    /**
     * Stores each location broadcast on the application object. Only the first fix that arrives
     * while content setup is deferred starts it; later fixes just replace currentLocation.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LocationService.ACTION_LOCATION_UPDATED)) {
                Bundle b = intent.getExtras();
                if(b!=null && b.containsKey("location")) {
                    Location location = b.getParcelable("location");

                    // When the base class's app reference is null, the location goes on the
                    // framework singleton instead, so it is never dropped.
                    if (app != null) {
                        app.currentLocation = location;
                    } else {
                        MainApplication.getInstance().currentLocation = location;
                    }

                    // Cleared before initialiseContent so the gate can pass and later broadcasts
                    // do not run content setup a second time.
                    if (initialisingWaitingForLocation) {
                        initialisingWaitingForLocation = false;

                        initialiseContent();
                        switchToNextActivityIfInitialised();
                    }
                }
            }
        }
    };

    private ServiceConnection locationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is the service's own class, so the cast gives direct access to the
            // LocationService instance.
            LocationService.SMLocationServiceBinder binder = (LocationService.SMLocationServiceBinder) service;
            locationService = binder.getService();
            locationServiceIsBound = true;

            // Registered on connect rather than in onCreate, so updates are only received while
            // bound. It is unregistered again on disconnect or destroy.
            LocalBroadcastManager.getInstance(SRIntroActivity.this).registerReceiver(mMessageReceiver, new IntentFilter(LocationService.ACTION_LOCATION_UPDATED));

            // Tracking starts after the receiver is registered, so the first location broadcast
            // cannot arrive before anyone is listening.
            locationService.startTracking();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Pairs with the registration in onServiceConnected; onDestroy unregisters as well
            // when the service is still bound.
            LocalBroadcastManager.getInstance(SRIntroActivity.this).unregisterReceiver(mMessageReceiver);

            locationServiceIsBound = false;
        }
    };

    private LocationService locationService;
    /**
     * Becomes true only once the connection callback fires; onDestroy uses it to decide whether to
     * unregister the receiver and unbind.
     */
    private boolean locationServiceIsBound;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // keep the device awake
        WakeLocker.acquire(getApplicationContext());

        // Keeps the screen on and lets this window show over the lock screen while startup runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // choose the audio libraries for the player services
        StreamingService.setAudioLibrary(AudioService.AudioLibrary.EXO);
        // Streaming playback uses the EXO library and on-demand playback uses NATIVE; both are set
        // as static choices on the service classes.
        OnDemandService.setAudioLibrary(AudioService.AudioLibrary.NATIVE);

        // check whether an alarm has started the app
        checkAlarm();

        // If the framework was already set up, no layout is shown; startMainActivity(true) takes
        // its already-initialised branch straight to SRMainActivity.
        if (app.frameworkInitialised) {
            startMainActivity(true);
        } else {
            setContentView(R.layout.activity_srintro);

            TextView buildVersion = (TextView)findViewById(R.id.txtVersion);
            // Shows the version name prefixed with "v".
            buildVersion.setText("v" + Utils.getVersionName(getApplicationContext(), getClass()));

            ProgressBar prgLoading = (ProgressBar)findViewById(android.R.id.progress);
            // Tints the indeterminate spinner with the accent colour; SRC_ATOP keeps the
            // drawable's shape and replaces its colour.
            prgLoading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * initialise config and stations locations and the framework classes
     */
    @Override
    protected void initConfig() {
        // Each location is given both to smoothApp and, further down, to the base class fields, so
        // both sides see the same URLs and raw resources.
        smoothApp.setStationsLocation(DEFAULT_STATIONS_URL, STATIONS_RESOURCE_ID);
        smoothApp.setConfigLocation(DEFAULT_CONFIG_URL, CONFIG_RESOURCE_ID);
        smoothApp.setIntroActivityClass(getClass());
        smoothApp.setAlarmReceiverClass(AlarmReceiver.class);
        smoothApp.setReminderReceiverClass(ReminderReceiver.class);
        // Registers the app's own service and receiver subclasses, so framework code starts these
        // classes instead of its defaults.
        smoothApp.setStreamingService(SRStreamingService.class);
        smoothApp.setOnDemandService(SROnDemandService.class);
        smoothApp.setStreamingRemoteControl(StreamingIntentReceiver.class);
        smoothApp.setOnDemandRemoteControl(OnDemandIntentReceiver.class);
        smoothApp.appName = APP_NAME;
        smoothApp.appId = APP_ID;
        configUrl = DEFAULT_CONFIG_URL;
        stationsUrl = DEFAULT_STATIONS_URL;
        configResId = CONFIG_RESOURCE_ID;
        stationsResId = STATIONS_RESOURCE_ID;
        // Startup is allowed to go ahead without a network connection.
        smoothApp.setNetworkRequired(false);

    }

    @Override
    protected void startMainActivity(boolean alreadyInitialised) {
        Log.e("startMainActivity("+alreadyInitialised+")");

        // Does nothing when the application or its stations are not loaded yet.
        if (app!= null && app.stations != null) {
            smoothApp = SRMainApplication.getInstance();

            // Copies the optional misc/webUrlSuffix config value into persisted settings and saves
            // at once; when the key is absent, any stored value is left as it is.
            if (smoothApp.config.hasValue("misc", "webUrlSuffix")) {
                smoothApp.settings.set("webUrlSuffix", smoothApp.config.getValue("misc", "webUrlSuffix"));
                smoothApp.settings.save();
            }

            // Only an online first start goes through location and feeds. An already-initialised
            // or offline start goes straight to SRMainActivity.
            if (!alreadyInitialised && !app.isOfflineMode()) {
                initLocation();
                // Right after initLocation the feeds have usually not reported, so this call
                // normally just arms the fallback timer once through feedTimerSet.
                switchToNextActivityIfInitialised();
            } else {
                Log.d("App already initialised...");
                // An offline start skips initialiseContent, so the station is chosen here.
                if (smoothApp.currentStation == null) {
                    chooseStationByLocation();
                }
                // go to the main activity
                final Intent intent = new Intent(this, SRMainActivity.class);
                // A launchUrl deep link in this activity's extras is forwarded to the main
                // activity; without one, no extras are passed on.
                Bundle b = getIntent().getExtras();
                if(b!=null && b.containsKey("launchUrl") && b.getString("launchUrl")!=null){
                    b.putString("launchUrl",b.getString("launchUrl"));
                    intent.putExtras(b);
                }
                AlarmService.stop = true;
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing SRMainActivity in the task and
                // removes activities above it instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing removes the intro from the back stack, so Back from the main screen
                // does not return here.
                finish();
            }

        }
    }

    /**
     * True when either the GPS or the network provider is enabled. An exception from
     * isProviderEnabled is swallowed and counts as that provider being disabled.
     */
    public boolean checkLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        if (gps_enabled || network_enabled) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With a provider enabled, content setup is deferred until the first fix arrives through
     * mMessageReceiver, or the fallback timer fires first. Otherwise content starts at once without
     * a location. The service is bound in both cases.
     */
    private void setLocation() {
        if (checkLocationEnabled()) {
            initialisingWaitingForLocation = true;
        } else {
            initialiseContent();
        }

        // BIND_AUTO_CREATE creates the service if it is not running; the connection callback then
        // registers the receiver and starts tracking.
        Intent i = new Intent(getApplicationContext(), LocationService.class);
        bindService(i, locationServiceConnection, Context.BIND_AUTO_CREATE);
        setGooglePlayServicesAvailable(true);
    }

    private void initLocation() {
        // Three outcomes: with permission and Play services, setLocation; with permission but no
        // Play services, initialiseContent without location; without permission on API 23 or
        // later, a runtime request whose answer arrives in onRequestPermissionsResult.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
                setLocation();
            } else {
                initialiseContent();
            }
        } else {
            // requestPermissions exists only from API 23, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION }, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }
    }

    /**
     * True from setLocation (with a provider enabled) until the first fix or the fallback timer;
     * while true, the readiness gate cannot pass.
     */
    private boolean initialisingWaitingForLocation;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1000;

    /**
     * Called from every startup path: location fix, timer, permission denied, no Play services and
     * no provider. The station is chosen first because initFeeds reads the schedule and podcast
     * URLs from currentStation or currentStationIdx.
     */
    private void initialiseContent() {
        if(app.settings.contains("CurrentStationID")) {
            // Index and station are both looked up from the same saved station ID, so they stay
            // consistent.
            smoothApp.currentStationIdx = smoothApp.getStationIdxFromId(app.settings.getString("CurrentStationID"));
            smoothApp.currentStation = smoothApp.getStationFromId(app.settings.getString("CurrentStationID"));
        } else {
            chooseStationByLocation();
        }

        addAppToMenu();

        initFeeds();
    }

    /**
     * An alarm launch carries an AlarmId extra; when present and an alarm scheduler exists, the
     * alarm start flag and snooze minutes are persisted. Bundle.getInt returns 0 if SnoozeMins is
     * missing.
     */
    private void checkAlarm(){
        //see if the alarm has started the app
        Bundle b = getIntent().getExtras();
        if(b!=null && smoothApp.alarmScheduler != null) {
            //check alarm started the app
            if(b.containsKey("AlarmId")){
                app.settings.set("alarm_start_enabled", true);
                app.settings.set("snooze_time", b.getInt("SnoozeMins"));
                app.settings.save();
            }
        }
    }

    /**
     * initialise RSS feeds
     */
    public void initFeeds() {
        // Each feed registers this activity as observer, is configured, then is stopped and
        // started; reports come back through update(), which detaches the observer again.
        Log.d("initFeeds()");

        // init schedule feed
        scheduleFeedUpdate = false;
        smoothApp.scheduleFeed.addObserver(thisActivity);
        // The schedule feed gets the station index plus that station's scheduleUrl and
        // timeZoneName.
        smoothApp.scheduleFeed.setStationId(smoothApp.currentStationIdx);

        if (smoothApp.currentStation != null) {
            smoothApp.scheduleFeed.setUrl(smoothApp.currentStation.getValue("scheduleUrl"));
            smoothApp.scheduleFeed.setTimeZoneName(smoothApp.currentStation.getValue("timeZoneName"));
        } else {
            // With no station object, the same values are read from the stations list by index.
            smoothApp.scheduleFeed.setUrl(smoothApp.stations.getStation(smoothApp.currentStationIdx).getValue("scheduleUrl"));
            smoothApp.scheduleFeed.setTimeZoneName(smoothApp.stations.getStation(smoothApp.currentStationIdx).getValue("timeZoneName"));
        }
        smoothApp.scheduleFeed.setMaxLoadErrors(3);
        smoothApp.scheduleFeed.setBackgroundUpdate(true);
        smoothApp.scheduleFeed.stopFeed();
        smoothApp.scheduleFeed.startFeed();

        // init other app feed
        otherAppFeedUpdate = false;
        smoothApp.otherAppFeed.addObserver(this);
        // The other-app URL comes from the config's urls/otherAppUrl; when this feed reports,
        // update() also calls addAppToMenu.
        smoothApp.otherAppFeed.setUrl(app.config.getValue("urls", "otherAppUrl"));
        smoothApp.otherAppFeed.setMaxLoadErrors(3);
        smoothApp.otherAppFeed.setBackgroundUpdate(true);
        smoothApp.otherAppFeed.setCache(smoothApp, true);
        smoothApp.otherAppFeed.stopFeed();
        smoothApp.otherAppFeed.startFeed();

        // init promo feed
        smoothApp.promoFeed.addObserver(this);
        smoothApp.promoFeed.setUrl(app.config.getValue("urls", "tilesUrl"));
        // Only the promo feed sends HTTP authorization, using the credentials held in Utils.
        smoothApp.promoFeed.setHTTPAuthorization(Utils.username, Utils.password);
        smoothApp.promoFeed.setBackgroundUpdate(true);
        smoothApp.promoFeed.setMaxLoadErrors(3);
        smoothApp.promoFeed.setCache(smoothApp, true);
        smoothApp.promoFeed.stopFeed();
        smoothApp.promoFeed.startFeed();

        // The shoutouts report sets no readiness flag, so this feed never holds up the switch.
        smoothApp.shoutoutsFeed.addObserver(this);
        smoothApp.shoutoutsFeed.setUrl(REQUEST_BUTTON_URL);
        smoothApp.shoutoutsFeed.setBackgroundUpdate(true);
        smoothApp.shoutoutsFeed.setMaxLoadErrors(3);
        smoothApp.shoutoutsFeed.setCache(smoothApp, true);
        smoothApp.shoutoutsFeed.stopFeed();
        smoothApp.shoutoutsFeed.startFeed();

        // init playout feed
        playoutFeedUpdate = false;
        // The playout and general feeds are created by the application's init methods; this method
        // only attaches the observer and sets background updating for them.
        smoothApp.initPlayoutFeed();
        smoothApp.playoutFeed.addObserver(this);
        smoothApp.promoFeed.setBackgroundUpdate(true);

        // init general feed
        generalFeedUpdate = false;
        smoothApp.initGeneralFeed();
        smoothApp.generalFeed.addObserver(this);
        smoothApp.generalFeed.setBackgroundUpdate(true);

        // init podcast feed
        podcastFeedUpdate = false;
        // The podcast URL is read from the current station, or from the stations list by index,
        // the same way as the schedule feed.
        smoothApp.podcastFeed.addObserver(this);
        if (smoothApp.currentStation != null) {
            smoothApp.podcastFeed.setUrl(smoothApp.currentStation.getValue("podcastUrl"));
        } else {
            smoothApp.podcastFeed.setUrl(smoothApp.stations.getStation(smoothApp.currentStationIdx).getValue("podcastUrl"));
        }
        smoothApp.podcastFeed.setMaxLoadErrors(3);
        smoothApp.podcastFeed.setCache(smoothApp, true);
        smoothApp.podcastFeed.stopFeed();
        smoothApp.podcastFeed.startFeed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request code is handled; any other code is ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // Content starts only now, so the fallback timer counts from the answer.
                setFeedTimer(UPDATE_INTERVAL);
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setLocation();
                } else {
                    // On denial or cancellation the user is told, and content starts without
                    // location, so the station falls back to saved ID or index 0.
                    displayToast(getString(R.string.settings_streaming_locate_permission_error));
                    initialiseContent();
                }
                return;
            }
        }
    }

    /**
     * Posts to the UI thread, so callers on any thread can show the toast.
     */
    protected void displayToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SRIntroActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Marks the menu step done and rechecks the gate; called from initialiseContent and again when
     * the other-app feed reports.
     */
    public void addAppToMenu() {
        menuInitialised = true;
        switchToNextActivityIfInitialised();
    }

    @Override
    public void onDestroy() {
        // Unregistering and unbinding happen only after a successful connection, matching the
        // registration done in onServiceConnected.
        if (locationServiceIsBound) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            unbindService(locationServiceConnection);
        }

        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        Log.d("update()");

        // The base class handles the report first; the branches below match the sender by
        // identity.
        super.update(observable,data);

        if (observable != null) {
            if (observable == smoothApp.scheduleFeed) {
                Log.d("observable == smoothApp.scheduleFeed");
                // Each branch detaches this activity from its feed, so each feed reports here at
                // most once per registration.
                smoothApp.scheduleFeed.deleteObserver(this);

                // check reminders against the loaded schedule
                smoothApp.checkReminder();

                scheduleFeedUpdate = true;

                switchToNextActivityIfInitialised();

            } else if (observable == smoothApp.generalFeed) {
                Log.d("observable == smoothApp.generalFeed");

                String name;

                // The station name keys the offline caches; the first stored list for a name is
                // kept and later reports do not overwrite it.
                if (smoothApp.currentStation != null) {
                    name = smoothApp.currentStation.getValue("name");
                } else {
                    name = app.stations.getStation(smoothApp.currentStationIdx).getValue("name");
                }

                // Without a station name nothing is cached, but the flag is still set.
                if (name != null) {
                    // store some items from the current station, in case we need to go offline
                    if(!smoothApp.generalItems.containsKey(name)) {
                        smoothApp.generalItems.put(name, smoothApp.generalFeed.getItems());
                    }
                }

                smoothApp.generalFeed.deleteObserver(thisActivity);

                generalFeedUpdate = true;
                switchToNextActivityIfInitialised();

            } else if (observable == smoothApp.otherAppFeed) {
                Log.d("observable == smoothApp.newsFeed");
                smoothApp.otherAppFeed.deleteObserver(thisActivity);
                otherAppFeedUpdate = true;

                // This report also reruns the menu step, which rechecks the gate.
                addAppToMenu();

            } else if (observable == smoothApp.shoutoutsFeed) {
                Log.d("observable == smoothApp.shoutoutsFeed");
                smoothApp.shoutoutsFeed.deleteObserver(thisActivity);

            }else if (observable == smoothApp.podcastFeed) {
                Log.d("observable == smoothApp.podcastFeed");
                smoothApp.podcastFeed.deleteObserver(thisActivity);
                podcastFeedUpdate = true;
                switchToNextActivityIfInitialised();
            }  else if (observable == smoothApp.promoFeed) {
                Log.d("observable == smoothApp.promoFeed");
                smoothApp.promoFeed.deleteObserver(thisActivity);

            } else if (observable == smoothApp.playoutFeed) {
                Log.d("observable == smoothApp.playoutFeed");

                String name;
                if (smoothApp.currentStation != null) {
                    name = smoothApp.currentStation.getValue("name");
                } else {
                    name = app.stations.getStation(smoothApp.currentStationIdx).getValue("name");
                }

                if (name != null) {
                    // store some items from the current station, in case we need to go offline
                    if(!smoothApp.playoutHistoryItems.containsKey(name)) {
                        // The playout history is cached by station name, sorted by time, with the
                        // same first-write-wins rule as the general items.
                        smoothApp.playoutHistoryItems.put(name, app.playoutFeed.getPlayoutHistoryItemsByTime());
                    }
                }
                smoothApp.playoutFeed.deleteObserver(thisActivity);
                playoutFeedUpdate = true;

                switchToNextActivityIfInitialised();
            }else if (observable == smoothApp.podcastFeed) {
                Log.d("observable == smoothApp.podcastFeed");
                smoothApp.podcastFeed.deleteObserver(thisActivity);
                podcastFeedUpdate = true;
                switchToNextActivityIfInitialised();
            }
        }
    }



    /**
     * Stores the pre-roll URL. When it is not null, sends an analytics "advert appear" event for
     * the first advert of the pre-roll ad unit; a JSONException is only printed.
     */
    public void initPreRoll(String preRollUrl){
        Log.d("initPreRoll ()");
        app.setPreRollUrl(preRollUrl);

        if(preRollUrl!=null) {
            JSONArray preRolls = app.aimAdverts.getAdvertsById(smoothApp.getPrerollAddUnitId());
            try {
                app.analytics.sendAnalyticsAdvertAppear(preRolls.getJSONObject(0).getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches the next activity once all gated flags are set and no location wait is pending;
     * otherwise it arms the fallback timer on the first miss.
     */
    private void switchToNextActivityIfInitialised() {
        Log.d("switchToNextActivityIfInitialised()");

        if(generalFeedUpdate && menuInitialised && otherAppFeedUpdate && playoutFeedUpdate && !initialisingWaitingForLocation && podcastFeedUpdate ){
            //check for a deep link
            Bundle b = getIntent().getExtras();
            // A non-null launchUrl extra takes priority over splash adverts and goes straight to
            // the main activity with the extras.
            if(!nextActivityStarted && b!=null && b.containsKey("launchUrl") && b.getString("launchUrl") != null){
                // set flag so can't run again
                nextActivityStarted = true;
                // Cancels the pending fallback so it cannot fire after the next activity is
                // chosen.
                stopFeedTimer();

                //Go to run the main activity
                final Intent intent = new Intent(this, SRMainActivity.class);
                if(b!=null && b.containsKey("launchUrl") && b.getString("launchUrl") != null){
                    b.putString("launchUrl",b.getString("launchUrl"));
                    intent.putExtras(b);
                }
                startActivity(intent);
                finish();
                // Applies a slide-in-from-right transition to the launch.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }else if(!nextActivityStarted) {
                // set flag so can't run again
                nextActivityStarted = true;
                stopFeedTimer();

                // check for splash ads
                ArrayList<AimAdvertAdUnit> adUnits = app.aimAdverts.getAdUnits();

                ArrayList<AimAdvert> splashAds = null;
                //now check we have ads
                if (smoothApp.getSplashAddUnitId() != null && adUnits != null) {
                    for (int idx = 0; idx < adUnits.size(); idx++) {
                        if (adUnits.get(idx).getId().equals(smoothApp.getSplashAddUnitId()) && !adUnits.get(idx).getAdverts().isEmpty()) {
                            splashAds = adUnits.get(idx).getAdverts();
                        }
                    }
                }

                Log.d("ADS smoothApp.getSplashAddUnitId(): " + smoothApp.getSplashAddUnitId());

                if (splashAds != null && splashAds.size() > 0) {
                    // play spash ads
                    AimAdvert splashAd = splashAds.get(0);
                    Log.d("ADS :" + splashAd.toString());
                    Intent intent = new Intent(thisActivity, SRSplashActivity.class);
                    Bundle bundle = new Bundle();

                    // if splash is video then use video player
                    if(splashAd.hasVideo()){
                        splashVideo = splashAd.getVideoUrl();
                        if(splashVideo != null && splashVideo.length()>0) {
                            bundle.putString("videoUrl", splashVideo);
                        }
                        // i.e. standard image/audio splash advert
                    } else {

                        // use image
                        if (splashAd.hasImage()) {
                            bundle.putString("imageUrl", splashAd.getImageUrl());
                        }

                        if (splashAd.hasLink()) {
                            bundle.putString("link", splashAd.getLinkUrl());
                        }
                        if(!(splashAd.getDisplayTime()== null) && !splashAd.getDisplayTime().isEmpty()) {
                            // The display time is parsed with Integer.valueOf, so "15" becomes 15;
                            // a non-numeric string throws NumberFormatException.
                            bundle.putInt("displayTime", Integer.valueOf(splashAd.getDisplayTime()));
                        }

                    }

                    // if splash has audio, use audio player
                    if (splashAd.hasAudio()) {
                        splashAudio = splashAd.getAudioUrl();
                        if(splashAudio != null && splashAudio.length()>0) {
                            bundle.putString("audioUrl", splashAudio);
                        }
                    }

                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    // No splash ads available, so go to the main activity
                    AlarmService.stop = true;
                    Intent intent = new Intent(this, SRMainActivity.class);
                    // After an alarm start, FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
                    // SRMainActivity forward instead of creating another.
                    if (app.settings.contains("AlarmStart")) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        } else {
            // Only the first unmet check arms the timer; later misses leave the pending countdown
            // alone.
            if (!feedTimerSet) {
                feedTimerSet = true;
                setFeedTimer(UPDATE_INTERVAL);
            }

            Log.e("scheduleFeedUpdate = " + scheduleFeedUpdate);
            Log.e("otherAppFeedUpdate = " + otherAppFeedUpdate);
        }
    }

    /**
     * Choose a station by the current location
     */
    private void chooseStationByLocation() {
        // Picks the station closest to currentLocation using Location.distanceBetween in metres; a
        // strict less-than keeps the earlier station on ties, so distances 1200, 800, 800 select
        // index 1.
        ArrayList<Station> stations = app.stations.getStations();

        boolean foundDefaultStation = false;

        float[] minDistance = { Float.MAX_VALUE };

        if (app.currentLocation != null) {
            for (int stationIdx = 0; stationIdx < stations.size(); stationIdx++) {
                Station station = stations.get(stationIdx);

                // Coordinates are parsed with Double.parseDouble, which throws if a station lacks
                // a numeric latitude or longitude.
                double lat = Double.parseDouble(station.getValue("locationLatitude"));
                double lon = Double.parseDouble(station.getValue("locationLongitude"));

                float results[] = new float[1];
                Location.distanceBetween(app.currentLocation.getLatitude(), app.currentLocation.getLongitude(), lat,
                        lon, results);

                if (results[0] < minDistance[0]) {
                    minDistance[0] = results[0];
                    smoothApp.currentStationIdx = stationIdx;
                    smoothApp.currentStation = stations.get(stationIdx);
                    foundDefaultStation = true;
                }
            }
        }

        // With no location or no stations, the saved station ID is used; failing that, the first
        // station.
        if (!foundDefaultStation && app.settings.contains("CurrentStationID")) {
            smoothApp.currentStationIdx = smoothApp.getStationIdxFromId(app.settings.getString("CurrentStationID"));
            smoothApp.currentStation = smoothApp.getStationFromId(app.settings.getString("CurrentStationID"));
        } else if (!foundDefaultStation) {
            smoothApp.currentStationIdx = 0;
            smoothApp.currentStation = smoothApp.stations.getStation(0);
        }
    }

    /**
     * Fallback after UPDATE_INTERVAL seconds: forces the general, playout, schedule, podcast and
     * other-app flags (a feed that fails to load never reports), then rechecks. While still waiting
     * for a location fix, it instead starts the content without one, as the location receiver
     * would with a fix, and arms itself again for the feeds this starts.
     */
    private Runnable onFeedTimerTask = new Runnable() {
        public void run() {
            if (initialisingWaitingForLocation) {
                initialisingWaitingForLocation = false;
                initialiseContent();
                // Re-armed so the feeds started by initialiseContent get their own full interval
                // before being forced.
                setFeedTimer(UPDATE_INTERVAL);
                return;
            }

            if (!generalFeedUpdate) {
                generalFeedUpdate = true;
            }

            if (!playoutFeedUpdate) {
                playoutFeedUpdate = true;
            }

            if (!scheduleFeedUpdate) {
                scheduleFeedUpdate = true;
            }
            if (!podcastFeedUpdate) {
                podcastFeedUpdate = true;
            }
            // menuInitialised is not forced, so the gate still needs initialiseContent to have
            // run.
            otherAppFeedUpdate = true;

            switchToNextActivityIfInitialised();
        }
    };

    /**
     * Any pending run is removed first, so at most one timer is queued and each call restarts the
     * countdown; 20 seconds becomes 20000 ms.
     */
    protected void setFeedTimer(long delaySecs) {
        Log.d("setFeedTimer(" + delaySecs + ")");
        handler.removeCallbacks(onFeedTimerTask);
        handler.postDelayed(onFeedTimerTask, 1000 * delaySecs);
    }

    /**
     * Removes a pending fallback run; called once the next activity is chosen.
     */
    protected void stopFeedTimer() {
        Log.d("stopAlertTimer()");
        handler.removeCallbacks(onFeedTimerTask);
    }
}
