/*
 * Checks how ScheduleFeed parses schedule XML and which programme it reports as on air, plus the
 * order of the app's show reminders after a delete. Every feed goes through the parse helper,
 * which names the feed's zone before parseData runs. The on-air cases shift the JVM default zone
 * so that the real clock reads a chosen local time, and restoreZone puts the earlier zone back
 * after each test.
 */
package au.com.prinovan.smoothfm.schedule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.model.ScheduleFeed;
import au.com.prinovan.smoothfm.model.ScheduleItem;

import static au.com.prinovan.smoothfm.AppTestCase.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The schedule feed's parse and its show-on-air rule. Times are set by choosing the device's time
 * zone, so that "now" falls where a case needs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    /**
     * Captured once per test, since JUnit builds a new instance for each test method.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, a zone set by onAirAt would stay the default for every later test in the
        // same JVM.
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void parseKeepsEveryProgrammeWhateverItsLayout() {
        String node = "<node><Title>Show</Title><Start>2024-01-15 06:00</Start><End>2024-01-15 10:00</End></node>";
        // The same node three times with no text between elements, then with newlines and indents
        // between them; both layouts must give three programmes.
        assertEquals(3, parse("<nodes>" + node + node + node + "</nodes>", "UTC").size());
        assertEquals(3, parse("<nodes>\n  " + node + "\n  " + node + "\n  " + node + "\n</nodes>", "UTC").size());
    }

    @Test
    public void aProgrammeWhoseTimeDoesNotParseIsLeftOut() {
        String node = "<node><Title>Show</Title><Start>2024-01-15 06:00</Start><End>2024-01-15 10:00</End></node>";
        // Of the four nodes, the second has a day/month/year start and the third an end that is a
        // word; both are dropped and the two good nodes stay.
        ScheduleFeed feed = parse("<nodes>" + node + "<node><Title>Odd</Title><Start>15/01/2024 10:00</Start><End>2024-01-15 11:00</End></node>"
                + "<node><Title>Odd</Title><Start>2024-01-15 11:00</Start><End>noon</End></node>" + node + "</nodes>", "UTC");
        assertEquals(2, feed.size());
        // None of the kept programmes is on air at the real current time, so null is expected.
        assertNull(feed.getCurrentProgram(false));
    }

    @Test
    public void aShowAddedAfterADeleteKeepsEveryOtherShow() {
        SRMainApplication app = (SRMainApplication) RuntimeEnvironment.getApplication();
        // Reminders are reached through the application's infoManager, whose database is opened
        // here and closed at the end of the test.
        app.infoManager.openDb();
        // All three shows share one time slot, so only the title filled in through %s tells them
        // apart.
        String node = "<node><Title>%s</Title><Start>2024-01-15 06:00</Start><End>2024-01-15 10:00</End></node>";
        ScheduleItem[] shows = parse("<nodes>" + String.format(node, "A") + String.format(node, "B") + String.format(node, "C") + "</nodes>", "UTC").getProgrammes();
        app.addShow(shows[0], false);
        // Each change is awaited through runUntil with a 5000 ms limit rather than read at once.
        assertTrue(runUntil(() -> app.getShowReminders().size() == 1, 5000));
        app.addShow(shows[1], false);
        assertTrue(runUntil(() -> app.getShowReminders().size() == 2, 5000));
        app.removeShow("A");
        assertTrue(runUntil(() -> app.getShowReminders().size() == 1, 5000));
        app.addShow(shows[2], false);
        assertTrue(runUntil(() -> app.getShowReminders().size() == 2, 5000));
        List<String> titles = new ArrayList<String>();
        for (ScheduleItem show : app.getShowReminders()) titles.add(show.title);
        // B then C: the show added after the delete must neither replace B nor drop it.
        assertEquals("[B, C]", titles.toString());
        app.infoManager.closeDb();
    }

    @Test
    public void showRunningPastMidnightIsOnAirEitherSideOfMidnight() {
        // 23:30 on the show's first day, then 00:15 on the next day.
        assertEquals("Late", onAirAt(23 * HOUR + HOUR / 2, 0));
        // 15 * HOUR / 60 is 900,000 ms, 00:15; with lateShowDay -DAY the schedule's day is
        // yesterday, so Late started at 23:00 yesterday and ends at 00:30 today.
        assertEquals("Late", onAirAt(15 * HOUR / 60, -DAY));
        // After it has ended (00:45), the show that starts then is on.
        assertEquals("Overnight", onAirAt(45 * HOUR / 60, -DAY));
        // A show of the same day is on only between its start and end.
        assertEquals("Days", onAirAt(11 * HOUR, 0));
        // 16:00 is after Days ends at 15:00 and before Late starts at 23:00.
        assertNull(onAirAt(16 * HOUR, 0));
    }

    /**
     * Puts the device at this time of day and returns the show on air, from a schedule of a day with
     * "Days" 10:00-15:00 and "Late" 23:00-00:30, and "Overnight" from 00:30 the day after.
     */
    private String onAirAt(long timeOfDay, long lateShowDay) {
        long now = System.currentTimeMillis();
        // now % DAY is the UTC time of day, and the offset moves it to timeOfDay, floored to whole
        // minutes. At 14:00 UTC with a target of 00:15, the difference is -49,500,000 ms, floorMod
        // gives 36,900,000, and the zone becomes GMT+10:15.
        long offset = Math.floorMod(timeOfDay - now % DAY, DAY) / 60000 * 60000;
        String zone = String.format("GMT+%02d:%02d", offset / HOUR, offset % HOUR / 60000);
        // The SimpleDateFormat below takes the default zone when it is built, so the dates it
        // writes are local dates in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The schedule's day is today or, with -DAY, yesterday; next is always the following date,
        // since a fixed GMT offset has no daylight saving.
        String day = format.format(new Date(now + lateShowDay));
        String next = format.format(new Date(now + lateShowDay + DAY));
        // The feed reads its times in the zone the device now uses, so 10:00 in the XML is 10:00
        // on the shifted clock.
        ScheduleFeed feed = parse("<nodes>"
                + "<node><Title>Days</Title><Start>" + day + " 10:00</Start><End>" + day + " 15:00</End></node>"
                + "<node><Title>Late</Title><Start>" + day + " 23:00</Start><End>" + next + " 00:30</End></node>"
                + "<node><Title>Overnight</Title><Start>" + next + " 00:30</Start><End>" + next + " 06:00</End></node>"
                + "</nodes>", zone);
        ScheduleItem onAir = feed.getCurrentProgram(true);
        return onAir == null ? null : onAir.title;
    }

    private static ScheduleFeed parse(String xml, String zone) {
        ScheduleFeed feed = new ScheduleFeed();
        feed.setTimeZoneName(zone);
        feed.parseData(new InputSource(new StringReader(xml)));
        return feed;
    }
}
