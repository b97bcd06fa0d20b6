// Stand-in for the station's playout system (what is on air, from the clock) and the schedule's dates, for the stand-in station server.
package server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each station plays a fixed rotation of songs, each songMillis long, aligned to the epoch: the
 * song playing at time t is number floor(t / songMillis) of the endless rotation. The playout feed
 * and the stream titles both come from here, so they change together.
 */
final class Rotation {

    static final class Song {
        final String artist;
        final String name;

        Song(String artist, String name) {
            this.artist = artist;
            this.name = name;
        }
    }

    /** How many past songs the playout feed lists. */
    static final int HISTORY = 4;
    /** How many songs to come it lists: at 20 s a song, enough to last until the app's next poll (60 s). */
    static final int AHEAD = 3;

    private static final Map<String, String> NAMES = new HashMap<>();
    private static final Map<String, ZoneId> ZONES = new HashMap<>();
    private static final Map<String, Song[]> SONGS = new HashMap<>();
    static {
        NAMES.put("syd", "Smooth Sydney");
        NAMES.put("mel", "Smooth Melbourne");
        ZONES.put("syd", ZoneId.of("Australia/Sydney"));
        ZONES.put("mel", ZoneId.of("Australia/Melbourne"));
        SONGS.put("syd", new Song[] {
                new Song("Norah Jones", "Come Away With Me"),
                new Song("Michael Buble", "Home"),
                new Song("Adele", "Someone Like You"),
                new Song("Phil Collins", "Another Day In Paradise"),
                new Song("Simply Red", "Holding Back The Years"),
                new Song("Sade", "Smooth Operator"),
        });
        SONGS.put("mel", new Song[] {
                new Song("Celine Dion", "Because You Loved Me"),
                new Song("Lionel Richie", "Hello"),
                new Song("Whitney Houston", "I Will Always Love You"),
                new Song("Elton John", "Your Song"),
                new Song("Bee Gees", "How Deep Is Your Love"),
                new Song("Fleetwood Mac", "Dreams"),
        });
    }

    private Rotation() {
    }

    /** The station's name, or null for an unknown station id. */
    static String stationName(String id) {
        return NAMES.get(id);
    }

    static long songStart(long now, long songMillis) {
        return Math.floorDiv(now, songMillis) * songMillis;
    }

    static Song songAt(String id, long time, long songMillis) {
        Song[] songs = SONGS.get(id);
        return songs[(int) Math.floorMod(Math.floorDiv(time, songMillis), (long) songs.length)];
    }

    /** The playout document: HISTORY past songs, the one playing and AHEAD next ones, oldest first. */
    static String playoutXml(String id, long now, long songMillis) {
        long playing = songStart(now, songMillis);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<playout>\n");
        for (int i = -HISTORY; i <= AHEAD; i++) {
            long start = playing + i * songMillis;
            Song song = songAt(id, start, songMillis);
            String status = i < 0 ? "history" : i == 0 ? "playing" : "next";
            sb.append("<item status=\"").append(status)
                    .append("\" time=\"").append(start)
                    .append("\" duration=\"").append(songMillis / 1000)
                    .append("\" type=\"song\" artist=\"").append(xml(song.artist))
                    .append("\" name=\"").append(xml(song.name))
                    .append("\" imageUrl=\"/images/song.png\"/>\n");
        }
        return sb.append("</playout>\n").toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static final Pattern NODE = Pattern.compile("<node>.*?</node>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern START = Pattern.compile("<Start>(\\d{4}-\\d{2}-\\d{2})", Pattern.CASE_INSENSITIVE);
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    /**
     * The schedule file holds one reference week. Each node is moved by whole days (its Start and
     * End alike) so that it starts on the same weekday within today .. today+6 (dates in the
     * station's time zone, like the file's times); nothing else in the document changes.
     */
    static String redateSchedule(String id, String xml) {
        LocalDate today = LocalDate.now(ZONES.get(id));
        Matcher nodes = NODE.matcher(xml);
        StringBuffer out = new StringBuffer();
        while (nodes.find()) {
            String node = nodes.group();
            Matcher start = START.matcher(node);
            if (start.find()) {
                LocalDate from = LocalDate.parse(start.group(1));
                DayOfWeek day = from.getDayOfWeek();
                LocalDate to = today.plusDays(Math.floorMod(day.getValue() - today.getDayOfWeek().getValue(), 7));
                long shift = to.toEpochDay() - from.toEpochDay();
                Matcher dates = DATE.matcher(node);
                StringBuffer moved = new StringBuffer();
                while (dates.find()) {
                    dates.appendReplacement(moved, LocalDate.parse(dates.group()).plusDays(shift).toString());
                }
                dates.appendTail(moved);
                node = moved.toString();
            }
            nodes.appendReplacement(out, Matcher.quoteReplacement(node));
        }
        nodes.appendTail(out);
        return out.toString();
    }
}
