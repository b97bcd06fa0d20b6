/*
 * Drives the main screen's live player under Robolectric against the local server at PORT. Each
 * test launches the main activity and then acts through clicks, broadcasts or the app's own stream
 * calls. Because playback runs asynchronously, every outcome is polled with runUntil: the player
 * state, view visibility, the play/stop button's content description and the posted notification.
 * The main field holds the launched activity, and the view helpers at the end read it, so each
 * test sets it before calling them. streamTitle opens a second connection to the stream, so the
 * now-playing text can be compared with what the stream really sends.
 */
package au.com.prinovan.smoothfm.radio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer.upstream.DataSpec;
import com.renvolia.framework.model.PlayoutItem;
import com.renvolia.framework.player.IcyDataSource;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.player.StreamingServiceBinder;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import au.com.prinovan.smoothfm.AppTestCase;
import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.changestation.SRChangeStationActivity;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;
import au.com.prinovan.smoothfm.model.navdrawer.SRMenuItem;
import au.com.prinovan.smoothfm.receiver.StreamingIntentReceiver;
import au.com.prinovan.smoothfm.service.SRStreamingService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live radio from the main screen, against the station's stand-in server: play and stop, now
 * playing, the notification and media buttons, the audio pre-roll and changing station.
 */
public class LiveRadioTest extends AppTestCase {

    /** The station's audio pre-roll advert (the "audiopreroll" advert of the adverts feed). */
    private static final String ADVERT = "http://127.0.0.1:" + PORT + "/adverts/preroll.wav";

    /**
     * Set by each test's launch; onAirHeader, shown and playerButtonSays all read it.
     */
    private Activity main;

    @Before
    public void advertAudio() {
        // Robolectric's MediaPlayer plays only what it is told about: the advert lasts 1 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ADVERT), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void playFromTheOnAirPageAndPlayStopFromThePlayerBar() {
        main = launch(null, SRMainActivity.class, 60000);
        ((ViewPager) main.findViewById(R.id.pagerHome)).setCurrentItem(1);
        // The header row at adapter position 0 exists only once the pager has laid out the on-air
        // page, so this waits until onAirHeader stops returning null.
        assertTrue(runUntil(() -> onAirHeader() != null, 5000));

        // First the buffering state must show: the spinner is visible, the play/stop button is
        // hidden, and the header's loading indicator is visible. Only after that may the button
        // say Stop, with 15 s allowed for the stream to connect.
        onAirHeader().findViewById(R.id.imgOnAirControl).performClick();
        assertTrue("buffering", runUntil(() -> shown(R.id.prgBuffering) && !shown(R.id.btnPlayerPlayStop)
                && onAirHeader().findViewById(R.id.prgOnAirLoading).getVisibility() == View.VISIBLE, 5000));
        assertTrue("playing", runUntil(() -> playerButtonSays("Stop") && !shown(R.id.prgBuffering)
                && onAirHeader().findViewById(R.id.imgOnAirControl).getVisibility() == View.INVISIBLE, 15000));

        // A stop from the player bar must bring back the header's play control and put the app in
        // STOPPED.
        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        assertTrue("stopped", runUntil(() -> playerButtonSays("Play") && app.getPlayerState() == PlayerState.STOPPED
                && onAirHeader().findViewById(R.id.imgOnAirControl).getVisibility() == View.VISIBLE, 5000));

        // A second play and stop checks that the player can be started again after a stop.
        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        assertTrue("playing again", runUntil(() -> playerButtonSays("Stop") && app.getPlayerState() == PlayerState.PLAYING, 15000));
        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        assertTrue("stopped again", runUntil(() -> playerButtonSays("Play"), 5000));
    }

    @Test
    public void nowPlayingIsWhatTheStreamSendsWithThePlayoutAround() throws IOException {
        main = launch(null, SRMainActivity.class, 60000);
        ((ViewPager) main.findViewById(R.id.pagerHome)).setCurrentItem(1);
        // Start with 8 s or more of the song to go, so that it is still on when the page is checked.
        assertTrue(runUntil(() -> timeLeft(app.playoutFeed.getCurrentPlayoutItem()) >= 8000, 20000));

        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        assertTrue(runUntil(() -> app.getPlayerState() == PlayerState.PLAYING && playerButtonSays("Stop"), 15000));

        // The header shows artist and title separately; joined with " - ", they must equal the
        // first StreamTitle read straight from the same media URL.
        View header = onAirHeader();
        String title = text(header, R.id.txtOnAirTitle);
        String artist = text(header, R.id.txtOnAirArtist);
        assertEquals(streamTitle(app.streamingServiceBinder.getMediaUrl()), artist + " - " + title);
        PlayoutItem next = app.playoutFeed.getPlayoutNextItem();
        View upNext = header.findViewById(R.id.lytUpNext);
        // The up-next row is GONE when the feed has no next item; otherwise it shows that item's
        // name.
        assertEquals(next == null ? View.GONE : View.VISIBLE, upNext.getVisibility());
        if (next != null) assertEquals(next.name, text(upNext, R.id.txtSongTitle));
        RecyclerView page = main.findViewById(R.id.recyclerOnAir);
        List<PlayoutItem> history = app.playoutFeed.getPlayoutHistoryItemsByTime();
        // The list holds the header and then one row per history item, so the first history item
        // is at position 1. Scrolling there binds its view holder before it is read.
        assertEquals(history.size() + 1, page.getAdapter().getItemCount());
        page.scrollToPosition(1);
        assertTrue(runUntil(() -> page.findViewHolderForAdapterPosition(1) != null, 2000));
        assertEquals(history.get(0).name, text(page.findViewHolderForAdapterPosition(1).itemView, R.id.txtSongTitle));

        Notification notification = liveNotification();
        assertEquals("Smooth Sydney", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification puts the title first and the artist on the next line, the reverse of
        // the header's " - " join.
        assertEquals(title + "\n" + artist, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void notificationWhilePlayingAndAMediaButtonStopsIt() {
        main = launch(null, SRMainActivity.class, 60000);
        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        // The notification counts only once its actions are set, because the first action's title
        // is read straight after.
        assertTrue(runUntil(() -> playerButtonSays("Stop") && liveNotification() != null
                && liveNotification().actions != null, 15000));
        assertEquals("Stop", liveNotification().actions[0].title.toString());

        // The system hands a media key to the receiver registered for the media buttons.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, StreamingIntentReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP)));
        shadowOf(getMainLooper()).idle();
        // Robolectric only records startService calls. The test checks that the receiver's intent
        // resolves to the streaming service, then hands the intent to onStartCommand itself.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(SRStreamingService.class.getName(),
                app.getPackageManager().resolveService(command, 0).serviceInfo.name);
        streamingService.onStartCommand(command, 0, 1);

        assertTrue(runUntil(() -> playerButtonSays("Play") && app.getPlayerState() == PlayerState.STOPPED, 5000));
        assertFalse(app.isPlaying());
        // Stopping must also remove the live notification.
        assertNull(liveNotification());
    }

    @Test
    public void theAdvertPlaysBeforeTheStream() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of every MediaPlayer the app creates, so the poll below can see which
        // one has started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        main = launch(null, SRMainActivity.class, 60000);

        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        boolean[] advertHeard = { false };
        // On each poll, any started player must be the advert, and the app must still be
        // BUFFERING. The wait ends only when the stream plays.
        assertTrue(runUntil(() -> {
            for (ShadowMediaPlayer advert : players) {
                if (advert.getState() == ShadowMediaPlayer.State.STARTED) {
                    assertEquals(DataSource.toDataSource(ADVERT), advert.getDataSource());
                    assertEquals("the stream waits for the advert", PlayerState.BUFFERING, app.getPlayerState());
                    advertHeard[0] = true;
                }
            }
            return app.getPlayerState() == PlayerState.PLAYING;
        }, 15000));
        assertTrue(advertHeard[0]);
        // The first player created is the advert, and it must have been released (END) by the time
        // the stream plays.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void changingStationPlaysTheOtherStation() {
        main = launch(null, SRMainActivity.class, 60000);
        ListView drawer = main.findViewById(R.id.listDrawer);
        // Clicks each drawer entry whose title is the select-station text; there is no break, so a
        // repeated title would be clicked twice.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof SRMenuItem && main.getString(R.string.menu_select_station).equals(((SRMenuItem) item).title)) {
                drawer.performItemClick(null, i, i);
            }
        }
        Intent[] opened = { null };
        // The assignment inside the condition keeps the intent that was found, so it can be
        // started once the wait ends.
        assertTrue(runUntil(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null, 2000));
        Activity change = startActivity(opened[0]);
        assertTrue(change instanceof SRChangeStationActivity);
        RecyclerView list = change.findViewById(R.id.recyChangeStation);
        // The list has two stations: Sydney at position 0 and Melbourne at position 1.
        assertTrue(runUntil(() -> list.getChildCount() == 2, 5000));
        View melbourne = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Smooth Melbourne", text(melbourne, R.id.txtStationTitle));
        View sydney = list.findViewHolderForAdapterPosition(0).itemView;

        melbourne.performClick();
        // A second tap before the list is laid out again finds no station and is ignored.
        sydney.performClick();
        assertTrue(runUntil(() -> app.getPlayerState() == PlayerState.PLAYING, 15000));
        // After the change, the media URL, the stored CurrentStationID and the playout feed's URL
        // must all point at Melbourne.
        assertTrue(app.streamingServiceBinder.getMediaUrl().endsWith("/stream/mel"));
        assertEquals("mel", app.settings.getString("CurrentStationID"));
        assertTrue(app.playoutFeed.getUrl().endsWith("/feeds/mel/playout.xml"));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgNowPlaying).getVisibility());
        // String.valueOf turns a missing title into "null", so the comparison is false and the
        // poll goes on instead of throwing.
        assertTrue(runUntil(() -> liveNotification() != null && "Smooth Melbourne".equals(
                String.valueOf(liveNotification().extras.getCharSequence(Notification.EXTRA_TITLE))), 5000));
    }

    @Test
    public void aStopWhileTheStationsPlaylistLoadsKeepsTheRadioStopped() throws IOException {
        main = launch(null, SRMainActivity.class, 60000);
        // The station's playlist answers a second after it is asked for.
        boolean[] served = { false };
        // A second server on a loopback port chosen by the system serves the playlist. Its
        // one-second delay leaves room for the stop to arrive while the load is still waiting.
        HttpServer playlists = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        playlists.createContext("/", exchange -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // When the server is stopped during the sleep, the handler returns without
                // answering, and served stays false.
                return;
            }
            // A one-entry .pls playlist whose File1 is the Sydney stream on the main server.
            byte[] body = ("[playlist]\nFile1=http://127.0.0.1:" + PORT + "/stream/syd\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Set only after the response is closed, so the wait below covers the whole answer.
            served[0] = true;
        });
        playlists.start();
        try {
            String playlist = "http://127.0.0.1:" + playlists.getAddress().getPort() + "/syd.pls";
            app.initStream("Smooth Sydney", "Smooth music for Sydney", playlist, playlist, true, false);
            app.startStreaming();
            // The stop comes straight after the start, before the playlist has answered.
            app.stopStreaming();
            assertTrue(runUntil(() -> served[0], 10000));
            // The check is assertFalse: the app must not play at any point in the 5 s after the
            // playlist arrives.
            assertFalse(runUntil(app::isPlaying, 5000));
        } finally {
            playlists.stop(0);
        }
    }

    /** The framework's own use of the stream's titles, for an app that asks for them. */
    @Test
    public void parsedStreamTitlesReachTheApp() {
        main = launch(null, SRMainActivity.class, 60000);
        List<Object> notices = new CopyOnWriteArrayList<>();
        // Observers may be called off the thread that polls, so the list is a
        // CopyOnWriteArrayList.
        app.monitor.addObserver((monitor, notice) -> notices.add(notice));

        app.initStream(app.currentStation, true, true);
        app.startStreaming();
        assertTrue(runUntil(() -> app.getMetadata() != null, 15000));
        // The metadata must equal the current playout item as "artist - name", and the same string
        // must have reached the monitor's observers.
        assertTrue(runUntil(() -> {
            PlayoutItem song = app.playoutFeed.getCurrentPlayoutItem();
            return app.getMetadata().equals(song.artist + " - " + song.name) && notices.contains(app.getMetadata());
        }, 5000));
    }

    // ---------------------------------------------------------------------------------------------

    private View onAirHeader() {
        RecyclerView page = main.findViewById(R.id.recyclerOnAir);
        // Null while the list is not inflated or its header is not bound; callers poll on it.
        RecyclerView.ViewHolder header = page == null ? null : page.findViewHolderForAdapterPosition(0);
        return header == null ? null : header.itemView;
    }

    /** Ms until the song ends, by the playout's times; a song without times does not end. */
    private static long timeLeft(PlayoutItem song) {
        // time is in ms and duration is in seconds. A 20 s song that started 5 s ago gives time +
        // 20000 - now = 15000 ms left.
        return song.duration <= 0 ? Long.MAX_VALUE : song.time + song.duration * 1000L - System.currentTimeMillis();
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean playerButtonSays(String description) {
        View button = main.findViewById(R.id.btnPlayerPlayStop);
        // String.valueOf makes a null content description compare as "null" instead of throwing; a
        // hidden button never matches.
        return button.getVisibility() == View.VISIBLE && description.equals(String.valueOf(button.getContentDescription()));
    }

    private Notification liveNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with the streaming binder's id is posted.
        return shadowOf(manager).getNotification(StreamingServiceBinder.NOTIFICATION_ID);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first StreamTitle that the stream at url sends, read through the framework's ICY source. */
    private static String streamTitle(String url) throws IOException {
        // A one-element array, so the callback lambda can set the value.
        String[] title = { null };
        IcyDataSource stream = new IcyDataSource("test", null);
        stream.setIcyMetadataCallback(metadata -> title[0] = metadata);
        stream.open(new DataSpec(Uri.parse(url)));
        byte[] buffer = new byte[4096];
        try {
            // Reads until the callback has given a title or the stream ends with -1. Idling the
            // main looper after each read lets queued callbacks run. If the stream ends before any
            // title, the method returns null.
            while (title[0] == null && stream.read(buffer, 0, buffer.length) != -1) {
                shadowOf(getMainLooper()).idle();
            }
        } finally {
            stream.close();
        }
        return title[0];
    }
}
