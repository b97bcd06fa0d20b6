/*
 * Checks how the app registers its push token with the server, and what it does with incoming
 * pushes and reminders. pushes() returns the requests the test server recorded under "push", each
 * a path, a newline and a JSON body. The tests count from the size found at their start, so
 * earlier entries do not matter. Stale ids come from raising the package's versionCode in
 * Robolectric's package manager.
 */
package au.com.prinovan.smoothfm.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renvolia.framework.utils.Installation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import au.com.prinovan.smoothfm.AppTestCase;
import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;
import au.com.prinovan.smoothfm.controller.activity.webview.SRWebViewActivity;
import au.com.prinovan.smoothfm.receiver.ReminderReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {
    private static final String SENDER_ID = "123456789012";
    private static final String STORY = WebPagesTest.PAGES + "stories/syd-2.html";

    @Test
    public void theStartAndTheAppBothRegisterTheDeviceWithTheServer() throws Exception {
        int before = pushes().size();
        SRMainActivity main = (SRMainActivity) launch(null, SRMainActivity.class, 60000);
        assertTrue(runUntil(() -> pushes().size() == before + 1, 10000));
        // Splits at the first newline only, into the request path and the JSON body.
        String[] post = pushes().get(before).split("\n", 2);
        assertEquals("/push/register?app=au.com.prinovan.smoothfm", post[0]);
        JSONObject body = new JSONObject(post[1]);
        String token = body.getString("token");
        // The token has to begin with the sender id followed by a colon.
        assertTrue(token, token.startsWith(SENDER_ID + ":"));
        assertEquals(Installation.id(app), body.getString("uid"));
        // The token sent to the server must also end up stored in the settings.
        assertTrue(runUntil(() -> token.equals(app.settings.getString("AlertsRegistrationID")), 5000));

        // leaving the in-app browser sends the id again, with this device's flags
        ActivityController<? extends Activity> contact = WebPagesTest.open(WebPagesTest.drawerEntry(main, "Contact us"));
        contact.get().findViewById(R.id.imgBtClose).performClick();
        // Pausing and stopping the closed browser screen is what makes the second registration go
        // out.
        contact.pause().stop();
        assertTrue(runUntil(() -> pushes().size() == before + 2, 10000));
        body = new JSONObject(pushes().get(before + 1).split("\n", 2)[1]);
        assertEquals(token, body.getString("token"));
        // The second request adds this device's station flag, both as a list entry and as a JSON
        // field.
        assertEquals("STATION.SYD", body.getJSONArray("flags").getString(0));
        assertEquals("syd", new JSONObject(body.getString("jsonflags")).getString("station"));
    }

    @Test
    public void anIdStillFreshIsNotRegisteredAgainWhicheverPathRenewedIt() {
        int before = pushes().size();
        launch(null, SRMainActivity.class, 60000);
        assertTrue(runUntil(() -> pushes().size() == before + 1, 10000));

        // With the id still fresh, this call must send nothing.
        app.initGoogleCloudMessaging(SENDER_ID); // as the next start does
        updateApp(); // an update makes the id stale; the app's own path renews it
        // The stale id is renewed along the app's own path, giving request two.
        app.sendRegistrationOrRemoveRegistration();
        assertTrue(runUntil(() -> pushes().size() == before + 2, 10000));
        // The id is fresh again, so nothing is expected from this call.
        app.initGoogleCloudMessaging(SENDER_ID);

        updateApp(); // stale again: the next start registers
        // This time the start path renews the stale id, giving request three.
        app.initGoogleCloudMessaging(SENDER_ID);
        assertTrue(runUntil(() -> pushes().size() == before + 3, 10000));
        // Lets a second pass so any extra request would arrive. The exact count then proves that
        // none did.
        runUntil(() -> false, 1000);
        assertEquals(before + 3, pushes().size());
    }

    @Test
    public void aPushShowsItsMessageAndOpensItsLinkInTheBrowser() {
        sendPush("Jazz on the harbour tonight", STORY);
        // The push notification is posted under id 1234.
        Notification notification = notifications().getNotification(1234);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Jazz on the harbour tonight", shadowOf(notification).getContentText());

        Activity top = launch(tap(notification), SRWebViewActivity.class, 60000);
        assertTrue("reached " + top, top instanceof SRWebViewActivity);
        // The push link opens with the web page suffix added.
        assertEquals(STORY + WebPagesTest.SUFFIX, shadowOf(WebPagesTest.webView(top)).getLastLoadedUrl());
    }

    @Test
    public void aReminderAfterAPushLeavesThePushLink() {
        sendPush("Jazz on the harbour tonight", STORY);
        // The reminder broadcast names ReminderReceiver explicitly.
        app.sendBroadcast(new Intent(app, ReminderReceiver.class)
                .putExtra("Id", "1").putExtra("Title", "Reminder").putExtra("Message", "Your show starts soon"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, notifications().getAllNotifications().size());
        // The push notification, still posted next to the reminder, keeps the push's own
        // launchUrl.
        assertEquals(STORY, tap(notifications().getNotification(1234)).getStringExtra("launchUrl"));
    }

    /**
     * Delivers a push as Google Play services does: to the app's package, for receivers that hold
     * its C2D_MESSAGE permission.
     */
    private void sendPush(String message, String launchUrl) {
        // Category and package are both the app's own, so only this app's receivers match.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra("title", "Smooth")
                .putExtra("message", message)
                .putExtra("launchUrl", launchUrl);
        // Receivers get the push only if they hold the app's C2D_MESSAGE permission.
        app.sendBroadcast(push, app.getPackageName() + ".permission.C2D_MESSAGE");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the notification and returns the intent it starts. */
    private Intent tap(Notification notification) {
        try {
            notification.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Returns the next activity intent Robolectric recorded, or null if none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void updateApp() {
        // Changes Robolectric's package info in place, so the app sees a newer versionCode.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
    }

    private List<String> pushes() {
        return server.received("push");
    }
}
