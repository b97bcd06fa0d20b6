/*
 * Checks the ICY data source against the station server on a free port: the Sydney stream is
 * opened with songs shortened to one second, and 48,000 bytes are read. Every byte must fit the
 * frame pattern, which shows that no metadata block was left in the audio. The callback must get
 * at least two titles, each in the form "A - B" and each different from the one before.
 */
package au.com.prinovan.smoothfm.radio;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSpec;
import com.renvolia.framework.player.IcyDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.StationServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IcyDataSourceTest {

    /** The stand-in stream's audio: silent MP3 frames of 384 bytes, each a 4-byte header and zeros. */
    private static final byte[] FRAME_HEADER = { (byte) 0xFF, (byte) 0xFB, (byte) 0x94, (byte) 0xC4 };

    @Test
    public void metadataIsAskedForStrippedFromTheAudioAndEachTitleReported() throws Exception {
        // setProperty returns the previous value, or null if there was none, so the property is
        // changed only while the server starts and is then restored or cleared for later tests.
        String songSeconds = System.setProperty("station.songSeconds", "1");
        StationServer server = StationServer.start(0);
        if (songSeconds == null) System.clearProperty("station.songSeconds");
        else System.setProperty("station.songSeconds", songSeconds);

        List<String> titles = new ArrayList<>();
        byte[] audio = new byte[48000];  // 3 s: the stream's first burst and 2 s more, titles every 0.5 s
        IcyDataSource stream = new IcyDataSource("test", null);
        stream.setIcyMetadataCallback(titles::add);
        try {
            stream.open(new DataSpec(Uri.parse("http://127.0.0.1:" + server.port() + "/stream/syd")));
            // A read may return fewer bytes than asked for, so reads repeat until the buffer is
            // full; a read of 0 or -1 fails the assertion rather than looping.
            for (int done = 0, read; done < audio.length; done += read) {
                read = stream.read(audio, done, audio.length - done);
                assertTrue(read > 0);
            }
        } finally {
            stream.close();
            server.stop();
        }
        shadowOf(getMainLooper()).idle();

        for (int i = 0; i < audio.length; i++) {
            // The pattern repeats every 384 bytes. Byte 385 gives 385 % 384 = 1, so it must equal
            // FRAME_HEADER[1]; byte 390 is past the 4 header bytes, so it must be 0.
            byte expected = i % 384 < 4 ? FRAME_HEADER[i % 384] : 0;
            assertEquals("audio byte " + i, expected, audio[i]);
        }
        assertTrue(titles.toString(), titles.size() >= 2);
        for (int i = 0; i < titles.size(); i++) {
            // The regex asks for two non-empty parts without an apostrophe, joined by " - ".
            assertTrue(titles.get(i), titles.get(i).matches("[^']+ - [^']+"));
            if (i > 0) assertNotEquals("only changes are sent", titles.get(i - 1), titles.get(i));
        }
    }
}
