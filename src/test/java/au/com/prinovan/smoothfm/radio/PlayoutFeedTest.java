/*
 * Tests the playout feed alone. One test parses in-memory XML whose times are set relative to now,
 * so the current and next items must come from the clock rather than from the status attributes.
 * The other test points the feed at a closed port and waits for an Exception notice to reach an
 * observer.
 */
package au.com.prinovan.smoothfm.radio;

import com.renvolia.framework.model.okhttp3.PlayoutFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import au.com.prinovan.smoothfm.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayoutFeedTest {

    @Test
    public void currentAndNextFollowTheClockBetweenPolls() {
        // Polled 45 s ago: the song then playing and the first one after it have ended since.
        long now = System.currentTimeMillis();
        PlayoutFeed feed = new PlayoutFeed(null, 0);
        feed.parseData(new ByteArrayInputStream(("<playout>"
                + item("history", now - 65000, "Before")
                + item("playing", now - 45000, "Then")
                + item("next", now - 25000, "After")
                + item("next", now - 5000, "Now")
                + item("next", now + 15000, "Later")
                + "</playout>").getBytes(StandardCharsets.UTF_8)));

        // Every item lasts 20 s. "Then" ends 25 s ago and "After" ends 5 s ago. "Now" runs from 5
        // s ago until 15 s from now, so it is current even though it is marked next, and "Later"
        // follows it.
        assertEquals("Now", feed.getCurrentPlayoutItem().name);
        assertEquals("Later", feed.getPlayoutNextItem().name);
        assertEquals("Before", feed.getPlayoutHistoryItemsByTime().get(0).name);
    }

    @Test
    public void aFeedWhoseLoadsKeepFailingTellsItsObservers() {
        // Nothing listens at the feed's address.
        PlayoutFeed feed = new PlayoutFeed(null, 0);
        feed.setUrl("http://127.0.0.1:1/feeds/syd/playout.xml");
        // A short update interval lets failed loads repeat within the 40 s wait.
        feed.setUpdateInterval(1);
        List<Object> notices = new CopyOnWriteArrayList<>();
        feed.addObserver((observable, notice) -> notices.add(notice));
        feed.startFeed();
        assertTrue(AppTestCase.runUntil(() -> !notices.isEmpty(), 40000));
        // The first notice must be the failure itself, as an Exception.
        assertTrue(notices.get(0) instanceof Exception);
    }

    private static String item(String status, long time, String name) {
        // duration is in seconds, and each item carries the same artist, so only the name tells
        // items apart.
        return "<item status=\"" + status + "\" time=\"" + time + "\" duration=\"20\" type=\"song\" artist=\"A\" name=\"" + name + "\"/>";
    }
}
