package au.com.prinovan.smoothfm.analytics;

import com.renvolia.framework.model.Settings;

import org.junit.Test;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import au.com.prinovan.smoothfm.AppTestCase;
import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A crash is stored by the app's uncaught-exception handler and posted to config
 * misc/acraHttpPostUrl at the next start, once.
 */
public class CrashReportTest extends AppTestCase {

    @Test
    public void aCrashIsPostedAtTheNextStartOnce() throws Exception {
        crash(new IllegalStateException("crash for the report"));
        // Until it is sent, a later crash does not replace it.
        crash(new IllegalArgumentException("a later crash"));

        assertTrue(launch(null, SRMainActivity.class, 60000) instanceof SRMainActivity);

        assertEquals(1, server.received("crash").size());
        String report = URLDecoder.decode(server.received("crash").get(0), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("STACK_TRACE=java.lang.IllegalStateException: crash for the report"));
        assertTrue(report, report.contains("PACKAGE_NAME=au.com.prinovan.smoothfm"));
        assertFalse(report, report.contains("a later crash"));

        // What the start after this one reads: the app's settings, as saved.
        Settings next = new Settings();
        next.load(app, app.getString(R.string.app_name));
        assertFalse(next.contains("CrashReportStackTrace"));
    }

    /** An exception that nothing catches, on a thread of the app. */
    private static void crash(RuntimeException e) throws InterruptedException {
        Thread crashing = new Thread(() -> {
            throw e;
        }, "crashing");
        crashing.start();
        crashing.join();
    }
}
