package au.com.prinovan.smoothfm.analytics;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.appevents.internal.ActivityLifecycleTracker;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import au.com.prinovan.smoothfm.AppTestCase;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start-up calls to the Facebook SDK (facebook-core, the served package): sdkInitialize in the
 * application's onCreate, which takes the manifest's app id, and AppEventsLogger.activateApp on
 * each screen's resume; both have the SDK track the app's activities. Flurry's one call
 * (setLogEnabled in init) runs on the way.
 */
public class FacebookFlurryTest extends AppTestCase {

    @Test
    public void facebookIsInitialisedAndTracksTheApp() {
        Activity main = launch(null, SRMainActivity.class, 60000);
        assertTrue("reached " + main, main instanceof SRMainActivity);

        assertTrue(FacebookSdk.isInitialized());
        assertEquals("YOUR_FACEBOOK_APP_ID", FacebookSdk.getApplicationId());
        assertTrue(ActivityLifecycleTracker.isTracking());
        // SRActivity.onResume logs what AppEventsLogger.activateApp throws.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SRActivity")) {
            assertFalse(item.msg, item.msg.startsWith("Exception"));
        }
    }
}
