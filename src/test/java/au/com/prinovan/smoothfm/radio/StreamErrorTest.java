/*
 * With the station server stopped after the main screen has loaded, a tap on play must end in the
 * "Unable to play the stream" toast. The toast may appear no sooner than 6 s after the tap, and
 * the player bar must then return to a stopped state with its Play button.
 */
package au.com.prinovan.smoothfm.radio;

import android.app.Activity;
import android.view.View;

import com.renvolia.framework.player.StreamingApplication.PlayerState;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import au.com.prinovan.smoothfm.AppTestCase;
import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StreamErrorTest extends AppTestCase {

    @Test
    public void aRefusedStreamIsRetriedThenReportedToTheUser() {
        Activity main = launch(null, SRMainActivity.class, 60000);
        // The station's server goes down: its stream URL now refuses connections.
        server.stop();
        server = null;

        long start = System.currentTimeMillis();
        View button = main.findViewById(R.id.btnPlayerPlayStop);
        button.performClick();
        assertTrue(runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 30000));
        assertEquals("Unable to play the stream", ShadowToast.getTextOfLatestToast());
        // Three retries 2 s apart give the lower bound: 3 × 2000 = 6000 ms from the tap.
        assertTrue("three retries, 2 s apart", System.currentTimeMillis() - start >= 6000);
        assertTrue(runUntil(() -> app.getPlayerState() == PlayerState.STOPPED && button.getVisibility() == View.VISIBLE
                && "Play".equals(String.valueOf(button.getContentDescription())), 5000));
    }
}
