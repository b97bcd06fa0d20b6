package au.com.prinovan.smoothfm.start;

import android.app.Activity;

import org.junit.Test;

import au.com.prinovan.smoothfm.AppTestCase;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartUpTest extends AppTestCase {

    @Test
    public void onlineStartReachesTheMainScreen() {
        Activity top = launch(null, SRMainActivity.class, 60000);
        assertTrue("reached " + top, top instanceof SRMainActivity);
        assertEquals("syd", app.currentStation.getValue("id"));
    }
}
