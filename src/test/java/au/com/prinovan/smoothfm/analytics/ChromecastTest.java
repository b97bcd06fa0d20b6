/*
 * Checks that casting takes over playback, using the CastContext in the test classpath and the
 * requests its RemoteMediaClient records as strings. Each test starts the radio or a podcast,
 * connects a device named "TV" and checks the load request sent to it. It also checks that the
 * phone's player has stopped and that the app reports the cast device as playing.
 */
package au.com.prinovan.smoothfm.analytics;

import android.app.Activity;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import org.junit.After;
import org.junit.Test;

import java.util.List;

import au.com.prinovan.smoothfm.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Casting (config app/chromecastEnabled): a cast device that connects while something plays takes
 * the playback over, and the player's controls act on it while it stays connected.
 */
public class ChromecastTest extends MediaTestCase {

    /**
     * connectDevice and disconnectDevice are static, so a device connected by one test is
     * disconnected before the next test starts.
     */
    @After
    public void castDeviceGoesAway() {
        CastContext.disconnectDevice();
    }

    @Test
    public void theRadioMovesToACastDeviceThatConnectsAndStopsThere() {
        Activity main = startApp();
        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        assertTrue("playing", runUntil(() -> app.getPlayerState() == PlayerState.PLAYING, 15000));

        RemoteMediaClient tv = CastContext.connectDevice("TV").getRemoteMediaClient();

        // The radio is loaded with an empty content type, streamType=2 and position 0, and starts
        // playing.
        assertEquals(List.of("load http://127.0.0.1:" + PORT + "/stream/syd type= streamType=2 autoplay=true position=0"), tv.getRequests());
        assertFalse("the phone stopped", app.streamingServiceBinder.isPlaying());
        assertTrue("the app reports the cast device playing", app.isPlaying());

        // While the device is connected, the play/stop button sends stop to the device, and the
        // phone's player stays stopped.
        main.findViewById(R.id.btnPlayerPlayStop).performClick();

        assertEquals("stop", tv.getRequests().get(tv.getRequests().size() - 1));
        assertFalse(app.isPlaying());
        assertFalse("the phone stays stopped", app.streamingServiceBinder.isPlaying());
    }

    @Test
    public void aPodcastMovesToACastDeviceFromJustBeforeWhereItWas() {
        Activity main = startApp();
        openPodcasts(main).getChildAt(0).findViewById(R.id.wrapPodcastRow).performClick();
        assertTrue("podcast playing", runUntil(() -> app.getOnDemandState() == PlayerState.PLAYING, 10000));
        // The podcast is moved to 60 s, and the test waits until its position gets there before
        // connecting.
        app.seekOnDemand(60000);
        assertTrue("at 60 s", runUntil(() -> app.getOnDemandPosition() >= 60000, 5000));

        RemoteMediaClient tv = CastContext.connectDevice("TV").getRemoteMediaClient();

        String load = tv.getRequests().get(0);
        assertTrue(load, load.startsWith("load http://127.0.0.1:" + PORT + "/audio/episode1.wav type=audio/mpeg streamType=1 autoplay=true position="));
        // The start position is the number after the last '=' in the load request.
        int position = Integer.parseInt(load.substring(load.lastIndexOf('=') + 1));
        // The podcast resumes a little before where it was: after the seek to 60000 ms, the load
        // must start between 45000 and 49999 ms.
        assertTrue(load, position >= 45000 && position < 50000);
        assertFalse("the phone stopped", app.onDemandServiceBinder.isPlaying());
        assertTrue("the app reports the cast device playing", app.isOnDemandPlaying());
    }
}
