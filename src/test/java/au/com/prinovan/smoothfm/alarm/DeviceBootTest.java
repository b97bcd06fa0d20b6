/*
 * Checks that the boot broadcast books the stored alarms again. One alarm is added at 7:00 and
 * another at 8:00, both every day, and alarm 1 is disabled. After AlarmManager is cleared and boot
 * completes, only the enabled alarm 0 is booked again, at its old time and aimed at AlarmReceiver.
 */
package au.com.prinovan.smoothfm.alarm;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import au.com.prinovan.smoothfm.receiver.AlarmReceiver;

import com.renvolia.framework.utils.AlarmScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DeviceBootTest extends AlarmTestCase {

    @Test
    public void bootSchedulesTheEnabledAlarmAgainButNotTheDisabledOne() {
        AlarmScheduler scheduler = new AlarmScheduler(app);
        scheduler.addAlarm(AlarmReceiver.class, app, EVERY_DAY, false, 7, 0, "syd", 0, "smoothradio");
        scheduler.addAlarm(AlarmReceiver.class, app, EVERY_DAY, false, 8, 0, "syd", 0, "smoothradio");
        scheduler.disableAlarm(AlarmReceiver.class, app, 1);
        // The trigger time is read before the alarms are cancelled, so it can be compared with the
        // time booked after boot.
        long at = scheduled(0).triggerAtTime;
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll(); // the restart forgets them

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Running the main looper delivers the broadcast to its receiver before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at, scheduled(0).triggerAtTime);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(scheduled(0).operation).getSavedIntent().getComponent().getClassName());
        assertNull(scheduled(1));
    }
}
