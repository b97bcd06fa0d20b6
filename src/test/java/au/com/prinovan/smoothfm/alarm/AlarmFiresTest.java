/*
 * Two tests follow an alarm from being set to the station playing. The first sets the alarm on the
 * alarm screen and checks that it is kept as entry "0" of the "Alarms" settings and scheduled
 * daily to AlarmReceiver. It then fires the alarm, expects AlarmService to loop its sound and the
 * alarm to move on a day, and follows the launch to the main screen and the local stream. The
 * second adds an alarm with a 10-minute snooze directly, checks that the splash screen stops the
 * service, and expects the stream only once the snooze has run.
 */
package au.com.prinovan.smoothfm.alarm;

import android.app.AlarmManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.alarm.SRAlarmActivity;
import au.com.prinovan.smoothfm.controller.activity.intro.SRIntroActivity;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;
import au.com.prinovan.smoothfm.controller.activity.splash.SRSplashActivity;
import au.com.prinovan.smoothfm.receiver.AlarmReceiver;
import au.com.prinovan.smoothfm.service.AlarmService;

import com.renvolia.framework.model.Settings;
import com.renvolia.framework.utils.AlarmEntry;
import com.renvolia.framework.utils.AlarmScheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmFiresTest extends AlarmTestCase {

    /** Android starts the service the receiver asked for. */
    private ServiceController<AlarmService> startAlarmService() {
        Intent start = nextService(AlarmService.class, true);
        assertNotNull("the receiver starts AlarmService", start);
        // create then startCommand(0, 1) runs onCreate and onStartCommand with startId 1, as for a
        // first start.
        return Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1);
    }

    private static MediaPlayer soundOf(ServiceController<AlarmService> service) {
        // The player is read from the private field "mp" by reflection; renaming that field breaks
        // both tests.
        return ReflectionHelpers.getField(service.get(), "mp");
    }

    @Test
    public void alarmSetAheadForTodayIsKeptFiresRingsAndStartsTheStation() {
        SRAlarmActivity screen = openAlarmScreen();
        tap(screen.findViewById(R.id.swAlarm));
        // The time is two minutes ahead with the seconds cut: 10:30:41 becomes 10:32:00, which is
        // still in the future and equal to the hour and minute the screen can set.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        setTime(screen, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        tapDays(screen, 0, 6); // weekdays and the weekend: every day

        // Kept as alarm 0 and scheduled: a daily broadcast to AlarmReceiver with "AlarmId" 0.
        Settings stored = new Settings();
        stored.load(app, "Alarms");
        AlarmEntry kept = new AlarmEntry(stored.getString("0"));
        assertTrue(kept.enabled && !kept.oneOff);
        assertArrayEquals(EVERY_DAY, kept.repeatDays);
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled(0);
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        fire(alarm);
        MediaPlayer sound = soundOf(startAlarmService());
        assertTrue(sound.isPlaying() && sound.isLooping());
        // Firing moves the repeating alarm on one day: 10:32 today becomes 10:32 tomorrow,
        // 86,400,000 ms later.
        assertEquals(at.getTimeInMillis() + AlarmManager.INTERVAL_DAY, scheduled(0).triggerAtTime);

        Intent launch = nextActivity(SRIntroActivity.class, 0);
        // The -1 default makes a launch without the alarm id fail.
        assertEquals(0, launch.getIntExtra(AlarmReceiver.ALARM_ID_EXTRA, -1));
        launch(launch, SRMainActivity.class, 30000);
        assertTrue("the station's stream starts", runUntil(() -> app.isPlaying(), 10000));
        assertEquals("http://127.0.0.1:8765/stream/syd", app.streamingServiceBinder.getMediaUrl());
        assertTrue("the alarm sound stops", runUntil(() -> !sound.isPlaying(), 2000));
    }

    @Test
    public void snoozedAlarmIsSilencedWhenTheAppComesUpAndPlaysTheStationAfterTheSnooze() {
        new AlarmScheduler(app).addAlarm(AlarmReceiver.class, app, EVERY_DAY, false, 7, 0, "syd", 10, "smoothradio");
        fire(scheduled(0));
        ServiceController<AlarmService> service = startAlarmService();
        MediaPlayer sound = soundOf(service);
        Intent launch = nextActivity(SRIntroActivity.class, 0);
        assertEquals(10, launch.getIntExtra(AlarmReceiver.SNOOZE_MIN_EXTRA, 0));

        // A cold start shows the splash, which stops the alarm service.
        launch(launch, SRSplashActivity.class, 60000);
        // The service is destroyed here after the stop request, and its player must have been
        // released, reaching END.
        assertNotNull(nextService(AlarmService.class, false));
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());

        Intent main = nextActivity(SRMainActivity.class, 20000);
        assertNotNull("main screen started", main);
        startActivity(main);
        // Nine minutes in, the 10-minute snooze has not run out, so nothing plays; one more minute
        // ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertFalse(app.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue("the station's stream starts after the snooze", runUntil(() -> app.isPlaying(), 10000));
    }
}
