/*
 * Application-wide controller for the radio app: it extends the framework application to hold the
 * selected station, its content, playout, schedule and podcast feeds, live-stream start with a
 * one-time pre-roll advert, media notifications and push-reminder registration. Selecting a
 * station with changeStation saves its id, restarts the content, playout and schedule feeds from
 * that station's URLs, and restarts the stream. Feed changes come back through update(), which
 * redraws the notification by loading artwork with Picasso on the main thread. Favourites and show
 * reminders are stored through UserInfoManager, whose database is opened in init() and closed in
 * clean(). Registration runs on background threads: registerDevice checks the network and sender
 * id, registerInBackground gets a GCM id, stores it with the app version and a 7-day expiry, then
 * posts it with reminder flags to the configured URL.
 */
package au.com.prinovan.smoothfm.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.model.GeneralFeed;
import au.com.prinovan.smoothfm.model.GeneralListItem;
import au.com.prinovan.smoothfm.model.OtherAppFeed;
import au.com.prinovan.smoothfm.model.PodcastFeed;
import au.com.prinovan.smoothfm.model.PromoFeed;
import au.com.prinovan.smoothfm.model.ScheduleFeed;
import au.com.prinovan.smoothfm.model.ScheduleItem;
import au.com.prinovan.smoothfm.model.ShoutoutsFeed;
import au.com.prinovan.smoothfm.model.SongItem;
import au.com.prinovan.smoothfm.util.UserInfoManager;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.model.PlayoutItem;
import com.renvolia.framework.model.Station;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.AudioEventListener;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.utils.AlarmScheduler;
import com.renvolia.framework.utils.Installation;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.LogConfig;
import com.renvolia.framework.utils.Utils;
import com.renvolia.framework.view.TypefaceManager;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * SR main application class. Used to manage all global processes
 * 
 */
public class SRMainApplication extends MainApplication implements Observer, AudioEventListener {

  /**
   * Settings key whose true value adds the extra station FOC flag to the registration body in
   * sendAlertRegistrationHttpPost.
   */
  public static final String FOC_TAG = "foc";
  /**
   * Key for the GCM registration id in the preferences file returned by getGCMPreferences.
   */
  public static final String PROPERTY_REG_ID = "registration_id";
  public static final int SR_ALARM_ID = 0;

  /**
   * Key for the versionCode that was current when the id was saved; getRegistrationId discards the
   * id if it no longer matches.
   */
  private static final String PROPERTY_APP_VERSION = "appVersion";
  /**
   * Key for the absolute expiry time in epoch milliseconds; isRegistrationExpired treats a missing
   * value (read as -1) as expired.
   */
  private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";

  /* Registration expiry time in milliseconds. = 7 days */
  public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

  /**
   * Last registration id, written by registerDevice and then by the background thread in
   * registerInBackground.
   */
  private String regid;
  /**
   * Default shared preferences, reassigned from PreferenceManager by each method that reads
   * reminder settings.
   */
  private SharedPreferences prefs;
  /**
   * False until the first startStream call with a station; that call loads the pre-roll advert and
   * sets this, and later calls clear the pre-roll instead.
   */
  private boolean preRollSet;

  /**
   * Process-wide counts of resume and pause calls; isActivityVisible compares them instead of
   * tracking a single activity.
   */
  private static int activityResumed = 0;
  private static int activityPaused = 0;
  /**
   * Streaming flag kept apart from the player's own state; set by streaming() and cleared by
   * stopStream() and stopStreaming().
   */
  private static boolean isStreaming = false;

  /** AlarmScheduler **/
  public AlarmScheduler alarmScheduler;

  private AppInitialisedListener appInitialisedListener;

  /** Feeds */
  public ScheduleFeed scheduleFeed;
  public GeneralFeed generalFeed;
  public ShoutoutsFeed shoutoutsFeed = null;
  public PodcastFeed podcastFeed;
  public PromoFeed promoFeed;
  public OtherAppFeed otherAppFeed;
  public GeneralListItem currentPodcast = null;
  protected String mAdTag = null;

  /** Persistent list history items **/
  public HashMap<String, ArrayList<PlayoutItem>> playoutHistoryItems = new HashMap<String, ArrayList<PlayoutItem>>();
  public HashMap<String, ArrayList<GeneralListItem>> generalItems = new HashMap<String, ArrayList<GeneralListItem>>();

  /** Stations */
  public int currentStationIdx;

  /**
   * Created lazily, either in registerInBackground or after the background registration has been
   * started.
   */
  private GoogleCloudMessaging gcm;

  /** User Settings **/
  public UserInfoManager infoManager;

  /**
   * Favourites added since the last newFavouritesConsumed call; addFav increments it.
   */
  private int favouritesAdded;

  /**
   * Incremented by addShow.
   */
  private int showsAdded;

  /** Listener for app initialisation **/
  public interface AppInitialisedListener {
    public void onAppInitialised();
  }

  /**
   * Reads the current music-stream volume from the inherited audioManager.
   */
  public int getStreamVolume() {
    return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
  }

  /*
   * 
   * Station Selection
   */
  public void changeStation(Station station) {
    // Position of the station in the stations list; indexOf gives -1 when the station is not in
    // that list.
    currentStationIdx = stations.getStations().indexOf(station);

    currentStation = station;
    // The station id is saved so the selection persists.
    settings.set("CurrentStationID", currentStation.getValue("id"));
    settings.save();

    if (scheduleFeed != null) {
      scheduleFeed.stopFeed();
    }
    if (podcastFeed != null) {
      podcastFeed.stopFeed();
    }
    // Both feeds are set to null after stopping: refreshSchedule below builds a new schedule feed,
    // and refreshPodcasts builds a new podcast feed the next time it runs.
    scheduleFeed = null;
    podcastFeed = null;
    initGeneralFeed();
    initPlayoutFeed();
    refreshSchedule();
    // Stopping before starting makes startStream bring up the new station's stream instead of
    // finding the player already playing.
    stopStreaming();
    startStream();
    showDefaultNotification();
  }

  public String getTimeZone() {
    // Used when the station list is not loaded or the current index has no station; otherwise the
    // station's timeZoneName value is returned, even if null.
    String timeZone = "Australia/Sydney";
    if (stations != null) {
      Station station = stations.getStation(currentStationIdx);
      if (station != null) {
        timeZone = stations.getStation(currentStationIdx).getValue("timeZoneName");
      }
    }
    return timeZone;
  }

  /**
   * Reports how many favourites were added since newFavouritesConsumed last reset the counter to
   * zero.
   */
  public int newFavouritesAdded() {
    return favouritesAdded;
  }

  public void newFavouritesConsumed() {
    favouritesAdded = 0;
  }

  public String getContactUsUrl() {
    // Fallback returned when there is no station or the station has no contactUrl value; the value
    // has no scheme.
    String url = "www.google.com";

    if (currentStation != null && currentStation.hasValue("contactUrl")) {
      url = currentStation.getValue("contactUrl");
    }

    return url;
  }

  /*
   * Check activity visible state
   */
  public static boolean isActivityVisible() {
    // Visible when resumes outnumber pauses; for example 3 resumes and 2 pauses give true, and 3
    // of each give false. Each screen must call activityResumed and activityPaused in pairs or the
    // count drifts.
    return activityResumed > activityPaused;
  }

  public static void activityResumed() {
    activityResumed++;
  }

  public static void activityPaused() {
    activityPaused++;
  }

  /**
   * Casts the framework's shared application instance; this is only valid while this class is the
   * running application.
   */
  public static SRMainApplication getInstance() {
    return (SRMainApplication) theApp;
  }

  public static boolean isStreaming() {
    return isStreaming;
  }

  public static void streaming() {
    isStreaming = true;
  }

  public static void stopStream() {
    isStreaming = false;
  }

  /**
   * With no station set, it skips the pre-roll and stream setup and only starts the player if it
   * is idle, then updates the notification.
   */
  public void startStream() {
    if (currentStation != null) {
      // first play sets the pre-roll from the adverts feed
      if (!preRollSet) {
        preRollSet = true;
        setPreRoll();
        // later plays stop and clear the pre-roll
      } else {
        // The pre-roll is stopped and its URL cleared so it plays once per process, not on every
        // restart.
        app.stopPreRoll();
        app.setPreRollUrl(null);
      }

      // Prepares the current station's stream; the two flags are passed to the framework's
      // initStream as they are.
      initStream(currentStation, true, false);
      streaming();
    }

    // startStreaming is called only when the player is not already playing, so a running stream is
    // left alone.
    if (!app.isPlaying()) {
      streaming();
      startStreaming();
    }

    updateNotification();
  }

  /**
   * Uses only the first "audiopreroll" advert. The URL is set only when it has audioUrl. A missing
   * id field throws after the URL is already set, and the catch leaves that URL in place.
   */
  private void setPreRoll() {
    if (aimAdverts != null) {
      JSONArray advertPreRollJsonArr = aimAdverts.getAdvertsByType("audiopreroll");
      if (advertPreRollJsonArr != null && advertPreRollJsonArr.length() > 0) {
        try {
          JSONObject preRollJson = advertPreRollJsonArr.getJSONObject(0);

          if (preRollJson.has("audioUrl")) {
            app.setPreRollUrl(preRollJson.getString("audioUrl"));
            // The pre-roll advert's appearance is reported to analytics.
            analytics.sendAnalyticsAdvertAppear(preRollJson.getString("id"));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * delay is in minutes and the timer length is computed as an int, so 2 gives 120000 ms with
   * ticks every 60000 ms. Values up to 35791 stay within int range.
   */
  public void startStreamingWithDelay(final int delay) {
    Handler mainHandler = new Handler(getMainLooper());
    // CountDownTimer is created on the main looper so its callbacks run on the main thread
    // whatever thread calls this method.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // 1 min timer interval
        CountDownTimer mPreRollTimer = new CountDownTimer(delay * 1000 * 60, 60000) {
          @Override
          public void onTick(long millisUntilFinished) {
          }

          @Override
          public void onFinish() {
            // When the timer ends, the current station's stream is prepared and started, with no
            // pre-roll handling and no notification update.
            initStream(currentStation, true, false);
            startStreaming();
          }
        };
        mPreRollTimer.start();
      }
    });
  }

  @Override
  public void stopStreaming() {
    // Also clears the static streaming flag so isStreaming() matches the stopped player.
    super.stopStreaming();
    stopStream();
  }

  @Override
  public void onCreate() {
    super.onCreate();

    Log.e("init()");

    // Logging is set up with no muted packages, a null class mute set and level 0.
    Log.init(this, new LogConfig() {

      public HashSet<String> getPackagesToMute() {
        return new HashSet<String>();
      }

      public HashSet<Class<?>> getClassesToMute() {
        return null;
      }

      public byte getLogLevel() {
        return 0;
      }
    });

    infoManager = new UserInfoManager(this);

    // Runs only on the first launch: show reminders are turned on in the default preferences once,
    // and the flag written next stops this from running again.
    if (!settings.getBoolean("first_launch")) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      prefs.edit().putBoolean("show reminders enabled", true).apply();
    }
    settings.set("first_launch", true);

    // Facebook SDK initialisation runs last in onCreate.
    FacebookSdk.sdkInitialize(getApplicationContext());

  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex.install must run here, before any class from a secondary dex file is loaded.
    MultiDex.install(this);
  }

  @Override
  public void init() {
    httpBasicAuthUsername = "example_user";
    httpBasicAuthPassword = "YOUR_PASSWORD";

    Utils.username = "example_user";
    Utils.password =  "YOUR_PASSWORD";

    // The feeds, alarm scheduler and database below are created after super.init() returns, so
    // those fields stay at their earlier values until then.
    super.init();

    TypefaceManager.addTypeface(getApplicationContext(), "Georgia Bold.ttf");
    TypefaceManager.addTypeface(getApplicationContext(), "Georgia.ttf");
    TypefaceManager.addTypeface(getApplicationContext(), "GothamRnd-Bold.otf");
    TypefaceManager.addTypeface(getApplicationContext(), "GothamRnd-Book.otf");
    TypefaceManager.addTypeface(getApplicationContext(), "Univers LT 67 Condensed Bold.ttf");

    alarmScheduler = new AlarmScheduler(this);
    // Each feed is only created here; none is started until the init or refresh methods for that
    // station run.
    scheduleFeed = new ScheduleFeed();
    generalFeed = new GeneralFeed();
    otherAppFeed = new OtherAppFeed();
    shoutoutsFeed = new ShoutoutsFeed();
    podcastFeed = new PodcastFeed();
    promoFeed = new PromoFeed();

    Utils.username = "example_user";
    Utils.password = "YOUR_PASSWORD";
    // Opens the favourites and shows database that clean() later closes.
    infoManager.openDb();

    // turn off flurry logging
    FlurryAgent.setLogEnabled(false);

    AccessibilityManager am = (AccessibilityManager) SRMainApplication.this
        .getSystemService(Context.ACCESSIBILITY_SERVICE);
  }

  /**
   * If reminders are on, it registers with full flags only when at least one day group and at
   * least one time slot are on; with the defaults (weekdays, early, mornings, afternoons true)
   * this happens. If reminders are off, it registers with empty flags. If reminders are on but no
   * day or time is chosen, nothing is sent.
   */
  public void sendRegistrationOrRemoveRegistration() {
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    if (prefs.getBoolean("song_reminders_enabled", true)) {
      if (prefs.getBoolean("song_reminders_enabled", true)
          && (prefs.getBoolean("song_reminders_weekdays", true) || prefs.getBoolean(
              "song_reminders_weekends", false))
          && (prefs.getBoolean("song_reminders_bright_early", true)
              || prefs.getBoolean("song_reminders_mornings", true)
              || prefs.getBoolean("song_reminders_afternoons", true)
              || prefs.getBoolean("song_reminders_nights", false) || prefs.getBoolean(
              "song_reminders_late_nights", false))) {
        registerDevice(false);
      }
    } else {
      registerDevice(true);
    }
  }

  /**
   * Stores the favourite, then re-registers with full flags under the same day and time conditions
   * as sendRegistrationOrRemoveRegistration, so the reminder list on the server includes it. No
   * registration is sent when reminders are off.
   */
  public void addFav(String title, String artist, String artWork, boolean reminder, String fileName) {
    infoManager.addFav(title, artist, artWork, reminder, fileName);

    // If added, send registration id and registration flags to backend to
    // receive push notifications
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    if (prefs.getBoolean("song_reminders_enabled", true)) {
      if (prefs.getBoolean("song_reminders_enabled", true)
          && (prefs.getBoolean("song_reminders_weekdays", true) || prefs.getBoolean(
              "song_reminders_weekends", false))
          && (prefs.getBoolean("song_reminders_bright_early", true)
              || prefs.getBoolean("song_reminders_mornings", true)
              || prefs.getBoolean("song_reminders_afternoons", true)
              || prefs.getBoolean("song_reminders_nights", false) || prefs.getBoolean(
              "song_reminders_late_nights", false))) {
        registerDevice(false);
      }
    }

    // Counted even when no registration was sent.
    favouritesAdded++;
  }

  public void updateReminderFav(String id) {
    infoManager.updateReminderFav(id);
  }

  public void removeFav(String id) {
    infoManager.deleteFav(id);
  }

  public ArrayList<SongItem> getFaves() {
    return infoManager.getFaves();
  }

  public void addShow(ScheduleItem item, boolean series) {
    // The show is stored by title, time range text, start text, time zone name, thumbnail and the
    // series flag; removeShow and containsShow then look it up by title.
    infoManager.addShow(item.title, item.getTimeFromTo(), item.startText, item.timeZoneName, item.thumbnailUrl, series);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);

    showsAdded++;
  }

  public void removeShow(String showTitle) {
    infoManager.deleteShow(showTitle);
  }

  public boolean containsShow(String title) {
    return infoManager.containsShow(title);
  }

  public ArrayList<ScheduleItem> getShowReminders() {
    return infoManager.getShows();
  }

  /**
   * Sets reminderEnabled on each programme whose title and start time match an alarm held by
   * alarmScheduler; it never clears the flag. scheduleFeed must be non-null, which clean() does
   * not leave it.
   */
  public void checkReminder() {
    if (scheduleFeed.getProgrammes() != null) {
      for (ScheduleItem s : scheduleFeed.getProgrammes()) {
        if ((alarmScheduler.containsReminder(s.title, s.startTime))) {
          s.reminderEnabled = true;
        }
      }
    }
  }

  @SuppressWarnings("deprecation")
  public void setStreamingRemoteControl() {
    Log.d("setRemoteControl ()");
    // Each remote-control method does nothing until the matching service binder is connected.
    if (streamingServiceBinder != null) {
      streamingServiceBinder.initRemoteControl(streamingIntentReceiverClass);
    }
  }

  @Override
  @SuppressWarnings("deprecation")
  public void updateStreamingRemoteControl(final Bitmap bm) {
    Log.d("updateRemoteControl ()");
    if (streamingServiceBinder != null) {
      // The false argument is passed as it is to the binder's updateRemoteControl.
      streamingServiceBinder.updateRemoteControl(bm, false);
    }
  }

  @SuppressWarnings("deprecation")
  public void setOnDemandRemoteControl() {
    Log.d("setOnDemandRemoteControl ()");
    if (onDemandServiceBinder != null && onDemandIntentReceiverClass != null) {
      onDemandServiceBinder.initRemoteControl(onDemandIntentReceiverClass);
    }
  }

  @Override
  @SuppressWarnings("deprecation")
  public void updateOnDemandRemoteControl(final Bitmap bm) {
    Log.d("updateOnDemandRemoteControl ()");
    if (onDemandServiceBinder != null) {
      onDemandServiceBinder.updateRemoteControl(bm);
    }
  }

  // //////////////////////////////////////////////////////////////////////////////////////
  // -------------------------------- STATIONS/FEEDS ---------------------------------//
  // //////////////////////////////////////////////////////////////////////////////////////
  /*
   * 
   * Initialise General Feed Model
   */
  public void initGeneralFeed() {
    Log.d("initGeneralFeed()");

    String feedUrl = null;
    if (currentStation != null) {
      feedUrl = currentStation.getValue("contentUrl");
    } else {
      feedUrl = stations.getStation(currentStationIdx).getValue("contentUrl");
    }

    if (feedUrl != null) {
      // The feed is stopped before its URL and settings change and again just before start, so
      // startFeed always begins from a stopped feed.
      generalFeed.stopFeed();
      generalFeed.setUrl(feedUrl);
      // Each feed set up in this class allows 3 load errors.
      generalFeed.setMaxLoadErrors(3);
      generalFeed.setCache(this, true);
      generalFeed.addObserver(this);
      generalFeed.stopFeed();
      generalFeed.startFeed();
    }
  }

  /*
   * 
   * Initialise Playout Feed Model
   */
  public void initPlayoutFeed() {
    Log.d("update()");

    String feedUrl = null;
    if (currentStation != null) {
      feedUrl = currentStation.getValue("playoutFeedUrl");
    } else {
      feedUrl = stations.getStation(currentStationIdx).getValue("playoutFeedUrl");
    }

    if (feedUrl != null) {
      playoutFeed.clean();
      playoutFeed.stopFeed();

      if (currentStation != null) {
        currentStation.getValue("lowQualityStreamDelay");
        currentStation.getValue("highQualityStreamDelay");
        currentStation.getValue("playoutFeedDelay");
      } else {
        stations.getStation(currentStationIdx).getValue("lowQualityStreamDelay");
        stations.getStation(currentStationIdx).getValue("highQualityStreamDelay");
        stations.getStation(currentStationIdx).getValue("playoutFeedDelay");
      }

      playoutFeed.setMaxLoadErrors(3);
      playoutFeed.setUrl(feedUrl);
      playoutFeed.addObserver(this);
      // The playout feed gets an update interval of 60 and default items taken from the station
      // list at the current index before it starts.
      playoutFeed.setUpdateInterval(60);
      playoutFeed.initDefaultItems(stations, currentStationIdx);
      playoutFeed.ignoreDurationEnabled(false);
      playoutFeed.stopFeed();
      playoutFeed.startFeed();
    }
  }

  /**
   * Reuses the schedule feed or creates one if changeStation or clean set it to null. Nothing
   * happens when no station is selected.
   */
  public void refreshSchedule() {
    if (currentStation != null) {
      if (scheduleFeed == null) {
        scheduleFeed = new ScheduleFeed();
      } else {
        scheduleFeed.stopFeed();
      }

      // The feed is given the station's index, schedule URL and time zone name, so refreshSchedule
      // must run after currentStationIdx is updated.
      scheduleFeed.setStationId(currentStationIdx);
      scheduleFeed.setUrl(currentStation.getValue("scheduleUrl"));
      scheduleFeed.setTimeZoneName(currentStation.getValue("timeZoneName"));
      scheduleFeed.setMaxLoadErrors(3);
      scheduleFeed.addObserver(this);
      scheduleFeed.stopFeed();
      scheduleFeed.startFeed();
    }
  }

  /**
   * Reuses the podcast feed or creates one, points it at the station's podcastUrl and restarts it
   * with caching on. Nothing happens without a current station.
   */
  public void refreshPodcasts() {
    if (currentStation != null) {
      if (podcastFeed == null) {
        podcastFeed = new PodcastFeed();
      } else {
        podcastFeed.stopFeed();
      }
      if (currentStation != null) {
        podcastFeed.setUrl(currentStation.getValue("podcastUrl"));
      } else {
        podcastFeed.setUrl(stations.getStation(currentStationIdx).getValue("podcastUrl"));
      }

      podcastFeed.setMaxLoadErrors(3);
      podcastFeed.setCache(this, true);
      podcastFeed.stopFeed();
      podcastFeed.startFeed();
    }
  }

  // ///////////////////////////////////////////////////////////////////////////////////////
  // --------------------------------- CLEAN UP -----------------------------------//
  // ///////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void clean() {
    super.clean();
    stopOnDemand();
    stopStreaming();

    if (scheduleFeed != null) {
      scheduleFeed.stopFeed();
      scheduleFeed = null;
    }

    if (otherAppFeed != null) {
      otherAppFeed.stopFeed();
      otherAppFeed = null;
    }

    if (generalFeed != null) {
      generalFeed.stopFeed();
    }

    if (podcastFeed != null) {
      podcastFeed.stopFeed();
    }

    infoManager.closeDb();
  }

  // ///////////////////////////////////////////////////////////////////////////////////////
  // **************************************************************************************************************//
  // ******************************************** STRINGS ***********************************************************//
  // **************************************************************************************************************//
  // ///////////////////////////////////////////////////////////////////////////////////////

  /*
   * 
   * Notification Methods
   */
  public String getOnAirImageUrl(ScheduleItem cItem) {
    return (cItem != null && cItem.thumbnailUrl != null && cItem.thumbnailUrl
        .contains("http")) ? cItem.thumbnailUrl : null;
  }

  /**
   * Falls back to the station's defaultNowPlayingTitle, or "", when the item is null or its title
   * is null or empty.
   */
  public String getOnAirTitle(ScheduleItem cItem) {
    if (cItem == null) {
      return getDefaultOnAirTitle();
    } else {
      return (cItem.title != null && cItem.title.length() > 0) ?
              cItem.title : getDefaultOnAirTitle();
    }
  }

  private String getDefaultOnAirTitle() {
    String value = "";
    if (currentStation != null && currentStation.hasValue("defaultNowPlayingTitle")) {
        value = currentStation.getValue("defaultNowPlayingTitle");
    }

    return value;
  }

  /**
   * Uses the item's description as the artist line, falling back to the station tagline or "".
   */
  public String getOnAirArtist(ScheduleItem cItem) {
    if (cItem == null) {
      return getDefaultOnAirArtist();
    } else {
      return cItem.description != null && cItem.description.length() > 0 ?
              cItem.description : getDefaultOnAirArtist();
    }
  }

  private String getDefaultOnAirArtist() {
    String value = "";
    if (currentStation != null && currentStation.hasValue("tagline")) {
        value = currentStation.getValue("tagline");
    }

    return value;
  }

  /**
   * Null when the playout feed has no current item; otherwise the current item's image URL as
   * resolved by getSongImageUrl.
   */
  public String getNowPlayingImageUrl() {
    return hasCurrentPlayoutItem() ? getSongImageUrl(playoutFeed.getCurrentPlayoutItem())
            : null;
  }

  /*
   * 
   * Song Item Methods
   */
  public String getSongImageUrl(PlayoutItem cItem) {
    String value = null;
    if (cItem != null && cItem.imageUrl != null) {
      value = cItem.imageUrl.startsWith("http") ? cItem.imageUrl
              : getDefaultSongImageUrl(cItem);
    }

    return value;
  }

  /**
   * Same resolution as the PlayoutItem version, applied to a favourite's artWork.
   */
  public String getSongImageUrl(SongItem item) {
    String value = null;
    if (item != null && item.artWork != null) {
      value = item.artWork.startsWith("http") ? item.artWork
              : getDefaultSongImageUrl(item);
    }
    return value;
  }

  private String getDefaultSongImageUrl(PlayoutItem cItem) {
    String value = null;
    if (currentStation != null && cItem != null) {
      // With no baseImageUrl value, the concatenation puts "null" before the relative path.
      value = currentStation.getValue("baseImageUrl") + cItem.imageUrl;
    }
    return value;
  }

  private String getDefaultSongImageUrl(SongItem item) {
    String value = null;
    if (currentStation != null && item != null) {
      value = currentStation.getValue("baseImageUrl") + item.artWork;
    }
    return value;
  }

  /**
   * True only when the playout feed exists and has a current item; the now-playing getters check
   * this before using the item.
   */
  public boolean hasCurrentPlayoutItem() {
    return playoutFeed != null && playoutFeed.getCurrentPlayoutItem() != null;
  }

  public String getNowPlayingTrack() {
    return hasCurrentPlayoutItem() ? playoutFeed.getCurrentPlayoutItem().name
            : getDefaultNowPlayingTrack();
  }

  public boolean isSongPlaying(){
    // True when the current item's type is "song"; a null type with a current item would throw.
    return hasCurrentPlayoutItem() && playoutFeed.getCurrentPlayoutItem().type.equals("song");
  }

  /**
   * When there is a current item, its artist is used if non-empty, else the station tagline, or ""
   * without a station. When there is no item, getDefaultNowPlayingArtist gives the same tagline
   * fallback.
   */
  public String getNowPlayingArtist() {
    return hasCurrentPlayoutItem() ? playoutFeed.getCurrentPlayoutItem().artist != null
            && !playoutFeed.getCurrentPlayoutItem().artist.isEmpty() ? playoutFeed
            .getCurrentPlayoutItem().artist : (currentStation == null) ? "" : currentStation
            .getValue("tagline") : getDefaultNowPlayingArtist();
  }

  private String getDefaultNowPlayingArtist() {
    return (currentStation == null) ? "" : currentStation.getValue("tagline");
  }

  /*
   * 
   * Station Item Methods
   */
  private String getDefaultNowPlayingTrack() {
    // "" without a station; otherwise defaultNowPlayingTitle if it is set and non-empty, else the
    // station name.
    return (currentStation == null) ? ""
            : (currentStation.getValue("defaultNowPlayingTitle") == null || currentStation
            .getValue("defaultNowPlayingTitle").isEmpty()) ? currentStation.getValue("name")
            : currentStation.getValue("defaultNowPlayingTitle");
  }

  @Override
  public void update(Observable observable, Object data) {
    // The framework moves playback to a cast device when one connects.
    super.update(observable, data);

    // Only playout feed changes redraw the notification here; other feeds only reach the
    // framework's handling.
    if (observable == playoutFeed) {
      updateNotification();
    }
  }

  /*
   * 
   * Update Notification methods
   */
  public void updateNotification() {
    if (app.isPlaying()) {
      // Posted to the main looper because Picasso's into() must be called from the main thread.
      Handler mainHandler = new Handler(getMainLooper());
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          String imgUrl = getNowPlayingImageUrl();
          // With no artwork URL, the bundled no-art drawable is loaded through the same target, so
          // the notification update always goes through one path.
          if (imgUrl == null || imgUrl.isEmpty()) {
            Picasso
                    .with(app)
                    .load(R.drawable.smooth_noart)
                    .into((Target) new LiveStreamNotificationUpdateTarget(app));
          } else {
            Picasso
                    .with(app)
                    .load(imgUrl)
                    .into((Target) new LiveStreamNotificationUpdateTarget(app));
          }
        }
      });
    }
  }

  /**
   * Same artwork loading as updateNotification but without the playing check, so a notification is
   * shown right after a station change.
   */
  public void showDefaultNotification() {
    Handler mainHandler = new Handler(getMainLooper());
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        String imgUrl = getNowPlayingImageUrl();
        if (imgUrl == null || imgUrl.isEmpty()) {

          Picasso.with(app)
              .load(R.drawable.smooth_noart)
              .into((Target) new LiveStreamNotificationUpdateTarget(app));

        } else {

          Picasso.with(app)
              .load(imgUrl)
              .into((Target) new LiveStreamNotificationUpdateTarget(app));

        }
      }
    });
  }

  /**
   * Two lines, track then artist, when a playout item exists; otherwise the station tagline; ""
   * when there is neither.
   */
  private String getNotificationNowPlaying() {
    String nowPlaying = "";
    if (hasCurrentPlayoutItem()) {
      nowPlaying = getNowPlayingTrack() + "\n" + getNowPlayingArtist();
    } else if (currentStation != null) {
      nowPlaying = currentStation.getValue("tagline");
    }
    return nowPlaying;
  }

  /**
   * Picasso target that turns a loaded or failed artwork into a streaming notification update,
   * with the station name taken from the station at currentStationIdx.
   */
  private class LiveStreamNotificationUpdateTarget extends ImageView implements Target {

    public LiveStreamNotificationUpdateTarget(Context context) {
      super(context);
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
      String stationName = stations.getOption(currentStationIdx, "name");
      // On failure the bundled no-art image is decoded so the notification still updates with
      // text.
      Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.smooth_noart);
      app.updateStreamingNotification(R.drawable.status, bm, stationName, getNotificationNowPlaying());
      Log.d("LiveStreamNotificationUpdateTarget: notification image Failed");
    }

    @Override
    public void onBitmapLoaded(Bitmap bm, Picasso.LoadedFrom loadedFrom) {
      String stationName = stations.getOption(currentStationIdx, "name");
      app.updateStreamingNotification(R.drawable.status, bm, stationName, getNotificationNowPlaying());
      Log.d("LiveStreamNotificationUpdateTarget: notification image Loaded");
    }

    /**
     * Nothing is shown while loading; the notification changes only when the load succeeds or
     * fails.
     */
    @Override
    public void onPrepareLoad(Drawable drawable) {
    }
  }

  @SuppressWarnings("unused")
  private class OnDemandNotificationUpdateTarget extends ImageView implements Target {

    public OnDemandNotificationUpdateTarget(Context context) {
      super(context);
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
      Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.smooth_noart);
      app.updateOnDemandNotification(R.drawable.status, bm);
    }

    @Override
    public void onBitmapLoaded(Bitmap bm, Picasso.LoadedFrom loadedFrom) {
      app.updateOnDemandNotification(R.drawable.status, bm);
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
    }

  }

  /**
   * Gets the pre-roll tag that is used for ads when playing stream or ad
   * 
   * @return AdUnit string for vast tag request
   */
  public String getPrerollAddUnitId() {
    // The tag is the fixed prefix, the station id and "_preroll"; with no current station the
    // result is an empty string.
    StringBuilder adTag = new StringBuilder();
    if (currentStation != null) {
      adTag.append("nova_");
      adTag.append(currentStation.getValue("id"));
      adTag.append("_preroll");
      Log.d("AdUnitId: " + adTag.toString());
    }
    return adTag.toString();
  }

  /**
   * Gets the splash-advert tag that is used
   * 
   * @return AdUnit string for vast tag request
   */
  public String getSplashAddUnitId() {
    // Built like the pre-roll tag but ending in "_splash"; empty when there is no station.
    StringBuilder adTag = new StringBuilder();
    if (currentStation != null) {
      adTag.append("nova_");
      adTag.append(currentStation.getValue("id"));
      adTag.append("_splash");
      Log.d("AdUnitId: " + adTag.toString());
    }
    return adTag.toString();
  }

  /**
   * Gets the splash-advert tag that is used
   * 
   * @return AdUnit string for vast tag request
   */
  public String getAddUnitId() {
    // Two splash tags for the same station joined by a comma, followed by a "?format=json" suffix;
    // empty when there is no station.
    StringBuilder adTag = new StringBuilder();
    if (currentStation != null) {
      adTag.append("nova_");
      adTag.append(currentStation.getValue("id"));
      adTag.append("_splash,nova_");
      adTag.append(currentStation.getValue("id"));
      adTag.append("_splash?format=json");
      Log.d("AdUnitId: " + adTag.toString());
    }
    return adTag.toString();
  }

  /**
   * Runs on a new thread. Offline, it switches the app to offline mode. Online and with a
   * configured sender id, it clears the stored id when the saved sender id is missing or differs
   * (compared ignoring case), saves the new sender id, then starts a fresh registration if Play
   * Services is available. sendEmptyFlags is passed through to the registration post.
   */
  public void registerDevice(final boolean sendEmptyFlags) {
    Thread registerThread = new Thread() {
      @Override
      public void run() {
        boolean connected = Utils.isNetworkConnected(app);
        if (connected) {
          if (config.hasValue("gcm","gcmSenderId")) {
            // Replace registration id (regid) if the configured sender id has changed
            if (settings.contains("gcmSenderId")) {
              String gcmSenderId = settings.getString("gcmSenderId");
              if (!config.getValue("gcm","gcmSenderId").equalsIgnoreCase(gcmSenderId)) {
                clearRegistrationId(getBaseContext());
                settings.set("gcmSenderId", config.getValue("gcm","gcmSenderId"));
                settings.save();
              }
            } else {
              clearRegistrationId(getBaseContext());
              settings.set("gcmSenderId", config.getValue("gcm","gcmSenderId"));
              settings.save();
            }

            try {
              if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
                // The stored id is read here, but registerInBackground asks GCM for an id again
                // whatever this returns.
                regid = getRegistrationId(getBaseContext());

                // Perform GCM registration in the background
                registerInBackground(config.getValue("gcm","gcmSenderId"), sendEmptyFlags);

                gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
              } else {
                Log.e("Google Play Services not available: Add <meta-data android:name=\"com.google.android.gms.version\" android:value=\"@integer/google_play_services_version\" /> to Manifest");
              }
            } catch (Exception e) {
              // registration errors are ignored
            }

          }
        } else {
          // Offline mode is set only when there is no network; a missing sender id leaves
          // everything unchanged.
          setOfflineMode(true);
        }
      }
    };
    registerThread.start();
  }

  /**
   * Clears the registration id on the device and the app.
   * 
   * @param context
   *          application's context.
   */
  private void clearRegistrationId(Context context) {
    final SharedPreferences prefs = getGCMPreferences(context);
    int appVersion = getAppVersion(context);
    Log.d("Deleting regId on app version " + appVersion);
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
   * Gets the current registration id for application on GCM service.
   * <p>
   * If result is empty, the registration has failed.
   * 
   * @return registration id, or empty string if the registration is not complete.
   */
  private String getRegistrationId(Context context) {
    final SharedPreferences prefs = getGCMPreferences(context);
    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
    if (registrationId.length() == 0) {
      Log.d("Registration not found.");
      return "";
    }
    // discard the registration id if the app was updated or it has expired
    int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    int currentVersion = getAppVersion(context);
    if (registeredVersion != currentVersion || isRegistrationExpired()) {
      Log.d("App version changed or registration expired.");
      return "";
    }

    return registrationId;
  }

  /**
   * Registers the application with GCM servers asynchronously.
   * <p>
   * Stores the registration id, app versionCode, and expiration time in the application's shared preferences.
   */
  private void registerInBackground(final String gcmSenderId, final boolean sendEmptyFlags) {
    Thread registerThread = new Thread() {
      @Override
      public void run() {
        try {
          if (gcm == null) {
            gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
          }
          regid = gcm.register(gcmSenderId);
          Log.d("Device registered");

          // Persist the regID - no need to register again.
          setRegistrationId(getApplicationContext(), regid);

          sendAlertRegistrationHttpPost(regid, sendEmptyFlags);
        } catch (IOException ex) {
          Log.d("Registration failed: " + ex.getMessage());
        }
      }
    };
    registerThread.start();
  }

  /**
   * versionCode of this package; NameNotFoundException becomes a RuntimeException, which stops the
   * registration thread that called it.
   */
  private static int getAppVersion(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      throw new RuntimeException("Could not get package name: " + e);
    }
  }

  /**
   * An id saved at time T expires after T + 604800000 ms (7 days). The -1 default makes a missing
   * expiry count as expired.
   */
  private boolean isRegistrationExpired() {
    final SharedPreferences prefs = getGCMPreferences(this.getApplicationContext());
    // checks if the information is not stale
    long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
    return System.currentTimeMillis() > expirationTime;
  }

  private SharedPreferences getGCMPreferences(Context context) {
    // The context argument is not used. This is the framework's file ("IntroActivity"), so the
    // framework's registration and this one keep a single id.
    return getSharedPreferences("IntroActivity", Context.MODE_PRIVATE);
  }

  /**
   * Stores the registration id, app versionCode, and expiration time in the application's {@code SharedPreferences}.
   * 
   * @param context
   *          application's context.
   * @param regId
   *          registration id
   */
  private void setRegistrationId(Context context, String regId) {
    final SharedPreferences prefs = getGCMPreferences(context);
    int appVersion = getAppVersion(context);
    Log.d("Saving regId on app version " + appVersion);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(PROPERTY_REG_ID, regId);
    editor.putInt(PROPERTY_APP_VERSION, appVersion);
    long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

    Log.d("Setting registration expiry time to " + new Timestamp(expirationTime));
    editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
    editor.commit();
  }

  /**
   * Posts the token, the installation uid, the reminder flags and station flags as JSON. With
   * sendEmptyFlags, put with a null value leaves out the jsonflags key in org.json. Nothing is
   * sent for a null or empty id.
   */
  protected void sendAlertRegistrationHttpPost(String registrationId, boolean sendEmptyFlags) {
    Log.d("sendAlertRegistrationHttpPost()");
    if (registrationId != null && registrationId.length() > 0) {

      JSONObject registrationPostJson = new JSONObject();
      String postStr = "";
      try {
        registrationPostJson.put("token", registrationId);
        registrationPostJson.put("uid", Installation.id(this));

        if (sendEmptyFlags) {
          registrationPostJson.put("jsonflags", null);
        } else {
          registrationPostJson.put("jsonflags", prepareFlagsFromPush().toString());
        }

        JSONArray flagsArray = new JSONArray();

        // Add station reminder flag
        if (currentStation != null) {
          // The station id is upper-cased, so id "abc" gives "STATION.ABC", plus "STATION.ABC.FOC"
          // when the FOC setting is true.
          flagsArray.put("STATION." + currentStation.getValue("id").toUpperCase());

          // Add FoC station reminder flag
          if (settings.contains(FOC_TAG) && settings.getBoolean(FOC_TAG)) {
            flagsArray.put("STATION." + currentStation.getValue("id").toUpperCase() + ".FOC");
          }
        }

        try {
          registrationPostJson.put("flags", flagsArray);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        postStr = registrationPostJson.toString();
      } catch (JSONException e) {
        // If the JSON cannot be built, nothing is posted.
        return;
      }

      DefaultHttpClient client = new DefaultHttpClient();

      String umlRegisterUrl = config.getValue("gcm","pushNotificationRegistrationUrl");

      // "#PACKAGE#" in the configured URL is replaced by this app's package name.
      umlRegisterUrl = umlRegisterUrl.replace("#PACKAGE#", getApplicationContext().getPackageName());
      HttpPost httppost = new HttpPost(umlRegisterUrl);
      Log.d("pushNotificationRegistrationUrl: " + umlRegisterUrl);

      httppost.setHeader("Content-Type", "application/json");
      httppost.setHeader("Accept", "application/json");

      try {
        StringEntity postEntity = null;

        postEntity = new StringEntity(postStr, "UTF-8");

        httppost.setEntity(postEntity);

        HttpResponse response = client.execute(httppost);

        // Only an HTTP 200 reply is recorded in settings as a successful registration; other codes
        // and exceptions leave the earlier settings in place.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
          settings.set("AlertsRegisteredWithAIM", true);
          settings.set("AlertsRegistrationID", registrationId);
          settings.save();
        }

        response.getEntity().consumeContent();
      } catch (Exception e2) {
      }
      // Runs after success or a caught failure, so the client's connections are always released.
      client.getConnectionManager().shutdown();
    } else {
      Log.d("registrationId == null");
    }
  }

  /**
   * Builds the reminder filter: station id, the title and artist of favourites with reminder set,
   * the device's default time zone id (not the station's), and day and time-slot arrays. With
   * default preferences the days are mon to fri and the times are early, mornings and afternoons.
   */
  public JSONObject prepareFlagsFromPush() {

    JSONObject featureFlags = new JSONObject();
    prefs = PreferenceManager.getDefaultSharedPreferences(this);

    // stationid
    if (currentStation != null) {
      try {
        featureFlags.put("station", currentStation.getValue("id"));
      } catch (JSONException e1) {
        e1.printStackTrace();
      }
    }
    String currentTimezone = TimeZone.getDefault().getID();

    // getFaves is read twice, once for the null check and once for the loop; without favourites
    // the tracks key is left out.
    if (getFaves() != null) {
      JSONArray tracksArray = new JSONArray();

      for (SongItem song : getFaves()) {
        if (song.reminder) {
          JSONObject songItem = new JSONObject();
          try {
            songItem.put("title", song.title);
            songItem.put("artist", song.artist);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          tracksArray.put(songItem);
        }
      }

      try {
        featureFlags.put("tracks", tracksArray);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    try {
      featureFlags.put("timezone", currentTimezone);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    JSONArray daysArray = new JSONArray();

    if (prefs.getBoolean("song_reminders_weekdays", true)) {
      daysArray.put("mon");
      daysArray.put("tue");
      daysArray.put("wed");
      daysArray.put("thu");
      daysArray.put("fri");
    }

    if (prefs.getBoolean("song_reminders_weekends", false)) {
      daysArray.put("sat");
      daysArray.put("sun");
    }

    try {
      featureFlags.put("days", daysArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    JSONArray timesArray = new JSONArray();
    if (prefs.getBoolean("song_reminders_bright_early", true)) {
      timesArray.put("early");
    }

    if (prefs.getBoolean("song_reminders_mornings", true)) {
      timesArray.put("mornings");
    }

    if (prefs.getBoolean("song_reminders_afternoons", true)) {
      timesArray.put("afternoons");
    }

    if (prefs.getBoolean("song_reminders_nights", false)) {
      timesArray.put("nights");
    }

    if (prefs.getBoolean("song_reminders_late_nights", false)) {
      timesArray.put("late");
    }

    try {
      featureFlags.put("times", timesArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return featureFlags;
  }

  /**
   * Linear scan comparing names while ignoring case; the first match's id is returned, or null if
   * none matches.
   */
  public String getStationIdFromName(String stationName) {
    String stationId = null;
    ArrayList<Station> stationsArray = stations.getStations();

    for (int i = 0; i < stationsArray.size(); i++) {
      Station station = stationsArray.get(i);
      if ((station.getValue("name")).equalsIgnoreCase(stationName)) {
        stationId = station.getValue("id");
        break;
      }
    }
    return stationId;
  }

  /**
   * Linear scan by id ignoring case; null when no station matches.
   */
  public String getStationNameFromId(String stationId) {
    String stationName = null;
    ArrayList<Station> stationsArray = stations.getStations();

    for (int i = 0; i < stationsArray.size(); i++) {
      Station station = stationsArray.get(i);
      if (station.getValue("id").equalsIgnoreCase(stationId)) {
        stationName = station.getValue("name");
        break;
      }
    }
    return stationName;
  }

  /**
   * Index of the first station whose id matches ignoring case, or -1, a value changeStation's
   * indexOf can also produce.
   */
  public int getStationIdxFromId(String stationId) {

    ArrayList<Station> stationsArray = stations.getStations();
    int stationIdx = -1;
    for (int i = 0; i < stationsArray.size(); i++) {
      Station station = stationsArray.get(i);
      if (station.getValue("id").equalsIgnoreCase(stationId)) {
        stationIdx = i;
        break;
      }
    }
    return stationIdx;
  }

  /**
   * First station whose id matches ignoring case, or null.
   */
  public Station getStationFromId(String stationId) {
    ArrayList<Station> stationsArray = stations.getStations();
    Station retStation = null;
    for (int i = 0; i < stationsArray.size(); i++) {
      Station station = stationsArray.get(i);
      if (station.getValue("id").equalsIgnoreCase(stationId)) {
        retStation = station;
        break;
      }
    }
    return retStation;
  }

  /**
   * Last player state seen, shared by live and on-demand events and starting at IDLE.
   */
  StreamingApplication.PlayerState previousAction = StreamingApplication.PlayerState.IDLE;

  @Override
  public void audioEventReceived(AudioEvent event) {
    Log.d("STR audioEventReceived()");
    if (event.type == AudioEvent.AudioType.LIVE) {
      switch (event.state) {
        case NEXT:
          if (previousAction != event.state) {
            previousAction = event.state;
            Log.d("STR state: " + event.state.name());
          }
          break;
        case PREVIOUS:
          if (previousAction != event.state) {
            previousAction = event.state;
            Log.d("STR state: " + event.state.name());
          }
          break;
        default:
          previousAction = event.state;
          break;
      }
    } else if (event.type == AudioEvent.AudioType.ON_DEMAND) {
      switch (event.state) {
        case NEXT:
          if (previousAction != event.state) {
            previousAction = event.state;
            Log.d("STR state: " + event.state.name());
          }
          break;
        case PREVIOUS:
          if (previousAction != event.state) {
            previousAction = event.state;
            Log.d("STR state: " + event.state.name());
          }
          break;
        default:
          previousAction = event.state;
          break;

      }
    }
  }

}
