/*
 * Start-up and navigation tests run against a local station server that AppTestCase keeps in
 * server on PORT; a test that stops it or changes what it serves restarts it in finally, so the
 * next test finds it running. The cases cover online, server-down and offline starts, init without
 * a config location, splash adverts, forced-update and disabled-app prompts, station choice by
 * location, drawer navigation and lifecycle cleanup. Screen checks read visible text through
 * texts, after page has picked a child fragment of the main content frame.
 */
package au.com.prinovan.smoothfm.start;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.renvolia.framework.controller.MainApplication.InitStatus;
import com.renvolia.framework.model.PlayoutItem;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import au.com.prinovan.smoothfm.AppTestCase;
import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.alarm.SRAlarmActivity;
import au.com.prinovan.smoothfm.controller.activity.changestation.SRChangeStationActivity;
import au.com.prinovan.smoothfm.controller.activity.favourites.SRFavouritesActivity;
import au.com.prinovan.smoothfm.controller.activity.intro.SRIntroActivity;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;
import au.com.prinovan.smoothfm.controller.activity.schedule.SRScheduleActivity;
import au.com.prinovan.smoothfm.controller.activity.social.SRSocialActivity;
import au.com.prinovan.smoothfm.controller.activity.splash.SRSplashActivity;
import au.com.prinovan.smoothfm.controller.activity.webview.SRWebViewActivity;
import au.com.prinovan.smoothfm.controller.fragment.category.SRCategoryFragment;
import au.com.prinovan.smoothfm.controller.fragment.home.SRHomeFragment;
import au.com.prinovan.smoothfm.controller.fragment.onair.SROnAirFragment;
import au.com.prinovan.smoothfm.controller.fragment.podcast.SRPodcastFragment;
import au.com.prinovan.smoothfm.model.GeneralFeed;
import au.com.prinovan.smoothfm.service.LocationService;
import au.com.prinovan.smoothfm.service.SRStreamingService;
import server.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends AppTestCase {

    @Test
    public void onlineStartShowsTheStationsStoriesAndOnAirPage() {
        Activity top = launch(null, SRMainActivity.class, 60000);
        assertTrue("reached " + top, top instanceof SRMainActivity);
        assertEquals("syd", app.currentStation.getValue("id"));
        assertTrue(texts(page(top, SRHomeFragment.class)).contains("Five smooth walks around Sydney Harbour"));
        List<String> onAir = texts(page(top, SROnAirFragment.class));
        // Either the current playout name or any name from the playout history counts; |= keeps a
        // match once one is found.
        boolean showsPlayout = onAir.contains(app.playoutFeed.getCurrentPlayoutItem().name);
        for (PlayoutItem item : app.playoutFeed.getPlayoutHistoryItemsByTime()) showsPlayout |= onAir.contains(item.name);
        assertTrue("on air shows " + onAir, showsPlayout);
    }

    @Test
    public void aStoryWithoutItsEarlyKeysIsFiledUnderNoCategory() throws Exception {
        GeneralFeed feed = new GeneralFeed();
        // org.json accepts the single quotes. The first story has only a title; the second has
        // every key and is filed under Life.
        feed.parseData(new JSONObject("{'verticals':[{'items':[{'title':'No link'},{'thumbUrl':'','mediumUrl':'','largeUrl':'',"
                + "'title':'Walks','link':'','author':'','guid':{},'pubDate':'','source':'','categories':'Life','filedUnder':'Life'}]}]}"));
        // The type is asked for in lower case for station syd, and the second story is the first
        // match.
        assertEquals("Walks", feed.getItemsByType("life", "syd").get(0).title);
        // Only Life has a story, so one of each of the two types gives a single item.
        assertEquals(1, feed.getOneOfEach(new ArrayList<>(Arrays.asList("Music", "Life"))).size());
    }

    @Test
    public void serverDownStartReachesTheMainScreenFromTheBundledFiles() throws Exception {
        // With the server down, start-up must use the files bundled with the app; finally restarts
        // the server on the same port for later tests.
        server.stop();
        try {
            Activity top = launch(null, SRMainActivity.class, 60000);
            assertTrue("reached " + top, top instanceof SRMainActivity);
            // The bundled station list has two stations.
            assertEquals(2, app.stations.getStations().size());
            assertEquals("syd", app.currentStation.getValue("id"));
        } finally {
            server = StationServer.start(PORT);
        }
    }

    @Test
    public void offlineStartGoesStraightToTheMainScreenWithAStation() throws Exception {
        server.stop();
        // A null active network makes the device report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try {
            Activity top = launch(null, SRMainActivity.class, 60000);
            assertTrue("reached " + top, top instanceof SRMainActivity);
            assertTrue(app.isOfflineMode());
            // Config values still come through from the bundled copy.
            assertEquals("CC1AD845", app.config.getValue("app", "chromecastApplicationId"));
            assertEquals("syd", app.currentStation.getValue("id"));
        } finally {
            server = StationServer.start(PORT);
        }
    }

    /** Config is optional: without its location init goes on, and a station can be set up to play. */
    @Test
    public void initWithoutAConfigLocationEndsInitialisedAndTakesAStation() {
        // Null and 0 leave no config location, which init must not require.
        app.setConfigLocation(null, 0);
        app.setStreamingService(SRStreamingService.class);
        // Single-element array so the callback lambda can store its status.
        InitStatus[] status = { null };
        app.initFramework((result, data) -> status[0] = result);
        // Both the callback and the bound streaming service are awaited, since the binder is read
        // below.
        assertTrue(runUntil(() -> status[0] != null && app.streamingServiceBinder != null, 30000));
        assertEquals(InitStatus.STATUS_INITIALISED, status[0]);
        String stream = "http://127.0.0.1:" + PORT + "/stream/syd";
        app.initStream("Smooth Sydney", "Smooth music for Sydney", stream, stream, true, false);
        // The binder reports the stream URL passed to initStream.
        assertEquals(stream, app.streamingServiceBinder.getMediaUrl());
    }

    @Test
    public void splashAdvertShowsItsImageForItsDisplayTimeThenTheMainScreen() {
        Activity splash = launch(null, SRSplashActivity.class, 60000);
        // Taken once the splash is up, as the start of its display time.
        long shown = System.currentTimeMillis();
        assertTrue("reached " + splash, splash instanceof SRSplashActivity);
        // The image link is handed to the splash in its intent.
        assertEquals("http://127.0.0.1:8765/images/splash_syd.png", splash.getIntent().getStringExtra("imageUrl"));
        ImageView image = splash.findViewById(R.id.imgSplashAds);
        assertTrue(runUntil(() -> image.getDrawable() != null, 5000));
        assertEquals(View.VISIBLE, image.getVisibility());

        Intent[] next = { null };
        // getNextStartedActivity removes the intent it returns, so the condition stores it in next
        // for the checks below.
        assertTrue(runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000));
        assertEquals(SRMainActivity.class.getName(), next[0].getComponent().getClassName());
        // At least 2500 ms pass between the splash appearing and the main screen starting.
        assertTrue(System.currentTimeMillis() - shown >= 2500);
    }

    /** A video advert stays until it ends; audio that fails to load falls back to the countdown. */
    @Test
    public void splashVideoPlaysToItsEndAndAudioThatFailsToLoadStillEnds() {
        Activity video = startActivity(new Intent(app, SRSplashActivity.class).putExtra("videoUrl", "http://127.0.0.1:8765/adverts/splash.mp4"));
        // runUntil must time out: for 3000 ms the playing video holds the splash.
        assertFalse(runUntil(() -> shadowOf(video).getNextStartedActivity() != null, 3000));
        // Fires the video view's completion listener as the end of playback would; the main screen
        // then starts at once.
        shadowOf((VideoView) video.findViewById(R.id.vidSplashAds)).getOnCompletionListener().onCompletion(null);
        assertEquals(SRMainActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());

        String audioUrl = "http://127.0.0.1:8765/adverts/splash.mp3";
        // The media player shadow throws on this data source, so the audio never loads;
        // displayTime is 1.
        ShadowMediaPlayer.addException(DataSource.toDataSource(audioUrl), new IOException("network unreachable"));
        Activity audio = startActivity(new Intent(app, SRSplashActivity.class).putExtra("audioUrl", audioUrl).putExtra("displayTime", 1));
        // The splash still moves on within 10000 ms.
        assertTrue(runUntil(() -> shadowOf(audio).getNextStartedActivity() != null, 10000));
    }

    @Test
    public void forceUpdateAndDisabledAppStopAtTheirPrompt() throws Exception {
        // The shipped config, read relative to the working directory, is the base that each case
        // edits.
        String shipped = new String(Files.readAllBytes(Paths.get("stubs/server/files/startup/app/android_config_5_0.xml")), "UTF-8");
        Path files = Files.createTempDirectory("station");
        Path config = files.resolve("startup/app/android_config_5_0.xml");
        Files.createDirectories(config.getParent());
        server.stop();
        // Set between stopping and restarting the server, so the restarted server gets the
        // temporary directory; finally clears it before the last restart.
        System.setProperty("station.files", files.toString());
        try {
            server = StationServer.start(PORT);
            // Turns forceUpdate on and replaces the version text 1.0.0 with 10.0, written after
            // the server is up and before the intro starts.
            Files.write(config, shipped.replace("<forceUpdate>false", "<forceUpdate>true").replace(">1.0.0<", ">10.0<").getBytes("UTF-8"));
            // null as the previous dialog means any dialog ends the wait.
            Activity intro = startUntilPrompt(null);
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Update required", texts(prompt.getWindow().getDecorView()).get(0));
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(runUntil(intro::isFinishing, 5000));
            // The positive button opens the store page for the app and finishes the intro.
            assertEquals("market://details?id=au.com.prinovan.smoothfm", shadowOf(intro).getNextStartedActivity().getDataString());
            assertTrue(intro.isFinishing());

            // Each edit starts from the shipped text, so forceUpdate is back to false and only
            // disableApp is on.
            Files.write(config, shipped.replace("<disableApp>false", "<disableApp>true").getBytes("UTF-8"));
            // The earlier prompt is passed so that only a new dialog ends the wait.
            intro = startUntilPrompt(prompt);
            assertEquals("Unavailable", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
            // The disabled-app prompt starts no activity.
            assertNull(shadowOf(intro).getNextStartedActivity());
        } finally {
            server.stop();
            System.clearProperty("station.files");
            server = StationServer.start(PORT);
        }
    }

    @Test
    public void firstStartPicksTheNearestStation() {
        setLocation(-37.9, 145.0);
        Activity top = launch(null, SRMainActivity.class, 60000);
        assertTrue("reached " + top, top instanceof SRMainActivity);
        // The station chosen for this location is mel, not the syd that the other starts end on.
        assertEquals("mel", app.currentStation.getValue("id"));
    }

    @Test
    public void firstStartWithTheLocationPermissionDeniedMovesOn() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The intro is built directly so its permission request can be answered by hand.
        Activity intro = Robolectric.buildActivity(SRIntroActivity.class, new Intent(app, SRIntroActivity.class)).setup().get();
        assertTrue(runUntil(() -> shadowOf(intro).getLastRequestedPermission() != null, 30000));
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // Robolectric does not answer the request itself, so a denial is delivered to the intro.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent[] next = { null };
        // Intents with no component are taken off and skipped, so the wait ends at the explicit
        // start of the next screen.
        assertTrue(runUntil(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null && next[0].getComponent() != null, 30000));
        assertEquals(SRSplashActivity.class.getName(), next[0].getComponent().getClassName());
        // Without a location the station stays syd.
        assertEquals("syd", app.currentStation.getValue("id"));
    }

    /** Indoors: the GPS is on but no fix ever comes. */
    @Test
    public void firstStartWithNoLocationFixMovesOn() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) shadowOf(manager).setLastKnownLocation(provider, null);
        // Given 90000 ms, longer than the other launches, as this start gets no fix.
        Activity top = launch(null, SRMainActivity.class, 90000);
        assertTrue("reached " + top, top instanceof SRMainActivity);
        assertEquals("syd", app.currentStation.getValue("id"));
    }

    @Test
    public void theLocationServiceDisconnectsFromPlayServicesWhenDestroyed() {
        ServiceController<LocationService> location = Robolectric.buildService(LocationService.class).create();
        location.get().startTracking(); // as the intro does once bound
        // The client is read from the service's private field.
        GoogleApiClient client = ReflectionHelpers.getField(location.get(), "mGoogleApiClient");
        // Connected before destroy, so the check below sees a change.
        assertTrue(runUntil(client::isConnected, 5000));
        location.destroy(); // as Android does once the intro unbinds
        assertFalse(client.isConnected());
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        Activity main = launch(null, SRMainActivity.class, 60000);
        List<Class<?>> screens = new ArrayList<>();
        // Drawer order: podcasts, one category page per vertical in the general feed, then six
        // activity screens; each position must match this list.
        screens.add(SRPodcastFragment.class);
        for (int i = 0; i < app.generalFeed.verticals.size(); i++) screens.add(SRCategoryFragment.class);
        screens.addAll(Arrays.asList(SRChangeStationActivity.class, SRFavouritesActivity.class, SRSocialActivity.class,
                SRScheduleActivity.class, SRAlarmActivity.class, SRWebViewActivity.class));
        ListView list = main.findViewById(R.id.listDrawer);
        Intent started = null;
        // Each pass opens the drawer before its tap.
        for (int position = 0; position < screens.size(); position++) {
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
            list.performItemClick(null, position, position);
            Class<?> expected = screens.get(position);
            Intent[] next = { null };
            // Either an activity start is captured into next or the content frame already holds
            // the expected fragment; a start captured on one poll is kept by the first test of the
            // condition.
            assertTrue("drawer entry " + position, runUntil(() -> next[0] != null || (next[0] = shadowOf(main).getNextStartedActivity()) != null
                    || expected.isInstance(((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame)), 20000));
            started = next[0];
            // The screen is the started activity's class, or else the class of the fragment now in
            // the content frame.
            Class<?> screen = started != null ? startedClass(started)
                    : ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass();
            assertEquals("drawer entry " + position, screens.get(position), screen);
        }
        // started comes from the last entry, the web view, which gets the contact page link.
        assertEquals("http://127.0.0.1:8765/pages/contact.html", started.getStringExtra("url"));
    }

    @Test
    public void mainScreenTakesTheMonitorsOtherNotices() {
        Activity main = launch(null, SRMainActivity.class, 60000);
        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        // The radio must be playing before the network changes.
        assertTrue(runUntil(() -> app.getPlayerState() == PlayerState.PLAYING, 30000));
        // The device joins Wi-Fi while the radio plays: the monitor reports it with a Boolean.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A condition that never holds just lets 1000 ms of work run.
        runUntil(() -> false, 1000);
        // The Wi-Fi notice leaves the player playing.
        assertEquals(PlayerState.PLAYING, app.getPlayerState());
    }

    @Test
    public void returningToTheAppLeavesOneVolumeObserver() {
        Activity main = launch(null, SRMainActivity.class, 60000);
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Observers on the system settings URI are counted before the app leaves and returns.
        int observers = resolver.getContentObservers(Settings.System.CONTENT_URI).size();
        // The shadow's private controller drives this same activity through its lifecycle.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        // The app goes to the background and comes back.
        controller.pause().stop().restart().resume();
        // The count must be the same after the round trip.
        assertEquals(observers, resolver.getContentObservers(Settings.System.CONTENT_URI).size());
    }

    private Activity startUntilPrompt(Dialog previous) {
        // Builds and sets up the intro, then waits up to 30000 ms for a dialog other than
        // previous.
        Activity intro = Robolectric.buildActivity(SRIntroActivity.class, new Intent(app, SRIntroActivity.class)).setup().get();
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != previous, 30000));
        return intro;
    }

    private static Class<?> startedClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is rethrown unchecked so the helper can sit inside an
            // expression.
            throw new RuntimeException(e);
        }
    }

    /** The view of the main screen's page of the given class. */
    private static View page(Activity main, Class<? extends Fragment> pageClass) {
        // The main content frame's fragment holds the pages as its children.
        Fragment mainFragment = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The first child fragment of the class gives the view; when there is none, an
        // AssertionError naming the class is thrown.
        for (Fragment fragment : mainFragment.getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + pageClass.getSimpleName());
    }

    /** The texts of the shown TextViews under the view, in tree order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so nothing beneath it is collected.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Children are visited in index order after their parent, giving tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
