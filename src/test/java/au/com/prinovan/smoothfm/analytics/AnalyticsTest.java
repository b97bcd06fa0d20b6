/*
 * Checks the AIM analytics events that the app posts to the local server under "sqs". The first
 * test runs a session through MediaTestCase: start, volume, radio, podcast and exit. It then
 * parses every recorded XML batch into one map per event, keeping only events timed at or after
 * this test's start, and checks their order, their fields and the fields every event shares. The
 * other two tests build Analytics directly from a parsed ConfigFeed. They check that sending app
 * stop returns while the server stays silent, and that a config missing either setting turns AIM
 * analytics off.
 */
package au.com.prinovan.smoothfm.analytics;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.renvolia.framework.analytics.Analytics;
import com.renvolia.framework.model.okhttp3.ConfigFeed;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.Installation;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import au.com.prinovan.smoothfm.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AIM analytics from the app's start to its exit, as the stand-in SQS queue receives them.
 */
public class AnalyticsTest extends MediaTestCase {

    /**
     * JUnit creates an instance for each test method, so this is that test's start. events() uses
     * it to drop events stamped earlier, such as those posted late by earlier tests' apps.
     */
    private final long testStart = System.currentTimeMillis();

    @Test
    public void aSessionsEventsReachTheQueue() {
        Activity main = startApp();

        // Volume up, then down, with the on-air page's volume bar.
        SeekBar volume = main.findViewById(R.id.skVolume);
        volume.setProgress(10);
        // setProgress does not fire the listener, so the end of a drag is called by hand. Going to
        // 10 and then to 4 gives one volume.up and one volume.down.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        volume.setProgress(4);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);

        // The radio: play, then stop.
        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        // Waiting until the radio is playing before stopping it means both stream.start and
        // stream.stop are sent.
        assertTrue("playing", runUntil(() -> app.getPlayerState() == PlayerState.PLAYING, 15000));
        main.findViewById(R.id.btnPlayerPlayStop).performClick();

        // The podcasts page and its first episode.
        RecyclerView podcasts = openPodcasts(main);
        // The first podcast row plays episode1.wav, the URL checked in podcast.start and
        // podcast.stop.
        podcasts.getChildAt(0).findViewById(R.id.wrapPodcastRow).performClick();
        assertTrue("podcast playing", runUntil(() -> app.getOnDemandState() == PlayerState.PLAYING, 10000));

        // What the exit dialog's Exit button runs before its System.exit(0), which would end the
        // test's JVM.
        app.stopOnDemand();
        // Both players are stopped before exit, and exit is what sends app.stop.
        app.stopStreaming();
        app.exit();

        // Events reach the server asynchronously, so the test polls for up to 30 s until app.stop
        // arrives before reading the full list.
        assertTrue("app.stop received", runUntil(() -> types(events()).contains("app.stop"), 30000));
        List<Map<String, String>> events = events();
        List<String> types = types(events);
        assertEquals("app.start", types.get(0));
        assertEquals("app.stop", types.get(types.size() - 1));
        // Pages are compared in the order they appeared.
        assertEquals(List.of("SRMainFragment", "SRHomeFragment", "SROnAirFragment", "SRPodcastFragment Podcasts"),
                values(events, "page.didAppear", "pageId"));
        // The new volume as a fraction of the maximum, 15.
        assertEquals(List.of(String.valueOf(10 / 15f)), values(events, "volume.up", "volume"));
        assertEquals(List.of(String.valueOf(4 / 15f)), values(events, "volume.down", "volume"));
        assertEquals(List.of("syd-preroll-1"), values(events, "advert.didAppear", "advertId"));
        // Start and stop name the station alike.
        assertEquals(List.of("Smooth Sydney"), values(events, "stream.start", "streamName"));
        // stream.stop is compared as a set, so it may be sent more than once as long as each names
        // Smooth Sydney.
        assertEquals(new HashSet<>(List.of("Smooth Sydney")), new HashSet<>(values(events, "stream.stop", "streamName")));
        String episode = "http://127.0.0.1:" + PORT + "/audio/episode1.wav";
        assertEquals(List.of(episode), values(events, "podcast.start", "podcastUrl"));
        assertEquals(List.of(episode), values(events, "podcast.stop", "podcastUrl"));

        // The fields every event carries.
        HashSet<String> eventIds = new HashSet<>();
        for (Map<String, String> event : events) {
            assertEquals(event.toString(), "Android", event.get("osName"));
            assertEquals(event.toString(), "YOUR_APP_ID", event.get("appId"));
            assertEquals(event.toString(), Installation.id(app), event.get("deviceId"));
            // The time needs a four-digit year, milliseconds and a numeric offset such as +1000,
            // the form events() parses with SSSZ.
            assertTrue(event.toString(), event.get("time").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d{4}"));
            // HashSet.add returns false for a duplicate, so every eventId must be unique.
            assertTrue(event.toString(), eventIds.add(event.get("eventId")));
        }
        // The device manufacturer is checked only on the first event, app.start.
        assertEquals("robolectric", events.get(0).get("deviceManufacturer"));
    }

    /**
     * App stop is sent from clean(), on the main thread: the post must not hold the main thread
     * until the queue answers. Here the queue takes the connection and never answers.
     */
    @Test
    public void appStopDoesNotHoldTheMainThreadOnTheNetwork() throws Exception {
        // The acceptor thread adds to this list while the test thread reads it, hence a
        // copy-on-write list.
        List<Socket> connections = new CopyOnWriteArrayList<>();
        // Port 0 picks any free port. The server accepts connections but never reads or replies,
        // so a post that waited for an answer would block.
        try (ServerSocket silentQueue = new ServerSocket(0)) {
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) connections.add(silentQueue.accept());
                } catch (Exception e) {
                    // closed
                }
            });
            // As a daemon, the acceptor cannot keep the JVM alive. Closing the server socket makes
            // accept() throw, which ends its loop.
            acceptor.setDaemon(true);
            acceptor.start();
            ConfigFeed config = new ConfigFeed();
            // Enables AIM analytics with the queue URL pointing at the silent server.
            config.parseData(new ByteArrayInputStream(("<config><analytics><aimAnalyticsEnabled>true</aimAnalyticsEnabled>"
                    + "<aimAnalyticsQueueUrl>http://127.0.0.1:" + silentQueue.getLocalPort() + "/sqs/000000000000/analytics"
                    + "</aimAnalyticsQueueUrl></analytics></config>").getBytes(StandardCharsets.UTF_8)));
            Analytics analytics = new Analytics(app, config);
            analytics.configureAnalytics();

            long start = System.currentTimeMillis();
            analytics.sendAnalyticsStop();

            // Returning within 10 s shows that sending app stop does not wait for the server's
            // answer.
            assertTrue(System.currentTimeMillis() - start < 10000);
            // A connection must still arrive, so the send was made rather than skipped.
            assertTrue("the post reached the queue", runUntil(() -> !connections.isEmpty(), 30000));
        } finally {
            // Sockets accepted by the acceptor are closed here. The server socket itself is closed
            // by try-with-resources.
            for (Socket socket : connections) socket.close();
        }
    }

    /** AIM analytics needs both aimAnalyticsEnabled "true" and a queue URL; else every send is a no-op. */
    @Test
    public void withoutBothQueueSettingsNothingIsQueued() {
        // Each config lacks one requirement: the first has the URL but enabled is false, and the
        // second is enabled but has no URL.
        for (String settings : new String[]{
                "<aimAnalyticsEnabled>false</aimAnalyticsEnabled><aimAnalyticsQueueUrl>http://127.0.0.1:" + PORT + "/sqs/000000000000/analytics</aimAnalyticsQueueUrl>",
                "<aimAnalyticsEnabled>true</aimAnalyticsEnabled>"}) {
            ConfigFeed config = new ConfigFeed();
            config.parseData(new ByteArrayInputStream(("<config><analytics>" + settings + "</analytics></config>").getBytes(StandardCharsets.UTF_8)));
            Analytics analytics = new Analytics(app, config);
            analytics.configureAnalytics();

            // The failure message is the settings text, naming the config that failed.
            assertFalse(settings, analytics.useAimAnalytics);
            // Every send is called with analytics off, and none of them may throw.
            analytics.sendAnalyticsStreamStart("Smooth Sydney");
            analytics.sendAnalyticsStreamStop("Smooth Sydney");
            analytics.sendAnalyticsOnDemandStart("http://127.0.0.1:" + PORT + "/audio/episode1.wav");
            analytics.sendAnalyticsOnDemandStop("http://127.0.0.1:" + PORT + "/audio/episode1.wav");
            analytics.sendAnalyticsAdvertAppear("syd-preroll-1");
            analytics.sendAnalyticsPageView(null, "SRHomeFragment", null);
            analytics.sendAnalyticsStop();
        }
    }

    /**
     * Every event since this test began in the batches the queue received, oldest first, as
     * element name to text. (The apps of earlier tests in this JVM post what they still hold.)
     */
    private List<Map<String, String>> events() {
        // Each body must parse as XML. Every <event> element becomes a map of its child elements'
        // names to their text, kept in document order. Text between elements is skipped by the
        // Element check.
        List<Map<String, String>> events = new ArrayList<>();
        for (String body : server.received("sqs")) {
            try {
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))
                        .getDocumentElement().getElementsByTagName("event");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Map<String, String> event = new LinkedHashMap<>();
                    for (Node field = nodes.item(i).getFirstChild(); field != null; field = field.getNextSibling()) {
                        if (field instanceof Element) event.put(field.getNodeName(), field.getTextContent());
                    }
                    // An event with no time, or an unparseable time, throws here, so it fails the
                    // test as not an events batch.
                    if (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(event.get("time")).getTime() >= testStart) {
                        events.add(event);
                    }
                }
            } catch (Exception e) {
                // Any batch that cannot be read fails the test and shows the body.
                throw new AssertionError("not an events batch: " + body, e);
            }
        }
        return events;
    }

    private static List<String> types(List<Map<String, String>> events) {
        // Event types in event order; an event with no eventType gives null.
        return events.stream().map(e -> e.get("eventType")).collect(Collectors.toList());
    }

    private static List<String> values(List<Map<String, String>> events, String type, String field) {
        // The named field of each event of the given type, in event order.
        return events.stream().filter(e -> type.equals(e.get("eventType"))).map(e -> e.get(field)).collect(Collectors.toList());
    }
}
