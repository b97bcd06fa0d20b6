/*
 * Drives the alarm screen as a user would and checks the stored alarm 0 after each step. The
 * screen is opened from the drawer, and the alarm starts off with Weekdays and a greyed snooze
 * switch. The alarm and snooze switches are tapped, the time is set with the picker, and every day
 * is cleared on the repeat screen. The test then follows the two reminder rows and turns the alarm
 * off again.
 */
package au.com.prinovan.smoothfm.alarm;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.alarm.SRAlarmActivity;
import au.com.prinovan.smoothfm.controller.activity.alarm.SRAlarmRepeatActivity;
import au.com.prinovan.smoothfm.controller.activity.artistreminders.SRArtistRemindersActivity;
import au.com.prinovan.smoothfm.controller.activity.showreminders.SRShowRemindersActivity;
import au.com.prinovan.smoothfm.util.AlarmUtil;

import com.renvolia.framework.utils.AlarmEntry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AlarmScreenTest extends AlarmTestCase {

    @Test
    public void screenSetsTheAlarmAndOpensTheReminderScreens() {
        SRAlarmActivity screen = openAlarmScreen();
        Switch alarmSwitch = screen.findViewById(R.id.swAlarm);
        Switch snoozeSwitch = screen.findViewById(R.id.swAlarmSnoose);
        TextView days = screen.findViewById(R.id.txtVwRepeatDays);
        assertFalse(AlarmUtil.getAlarm(app, 0).enabled);
        assertEquals("Weekdays", days.getText().toString());
        // The snooze switch stays disabled until the alarm switch is on, as the checks after each
        // alarm tap confirm.
        assertFalse(snoozeSwitch.isEnabled());

        tap(alarmSwitch);
        assertTrue(AlarmUtil.getAlarm(app, 0).enabled);
        assertTrue(alarmSwitch.isChecked() && snoozeSwitch.isEnabled());
        // Turning snooze on gives a 10-minute snooze, which is checked once the other settings are
        // saved.
        tap(snoozeSwitch);
        setTime(screen, 6, 45);
        // The time is shown without a leading zero on the hour.
        assertEquals("6:45", ((TextView) screen.findViewById(R.id.txtVwTime)).getText().toString());
        // Monday to Friday untapped: no day is left, so the alarm goes off once.
        Intent chosen = tapDays(screen, 1, 2, 3, 4, 5);
        // The result is seven false flags: the weekdays that were on by default have each been
        // tapped off.
        assertArrayEquals(new boolean[7], chosen.getBooleanArrayExtra(SRAlarmRepeatActivity.CHOSEN_DAYS_RESULT));
        assertEquals("No days set", days.getText().toString());

        AlarmEntry alarm = AlarmUtil.getAlarm(app, 0);
        assertTrue(alarm.enabled && alarm.oneOff);
        // Hour and minute are compared as minutes of the day: 6 * 60 + 45 = 405.
        assertEquals(6 * 60 + 45, alarm.hour * 60 + alarm.minute);
        assertEquals(10, alarm.snoozeMins);

        tap(screen.findViewById(R.id.lytShowReminderRow));
        assertNotNull(nextActivity(SRShowRemindersActivity.class, 0));
        tap(screen.findViewById(R.id.lytArtistReminderRow));
        assertNotNull(nextActivity(SRArtistRemindersActivity.class, 0));

        // Turning the alarm off also greys the snooze switch again.
        tap(alarmSwitch);
        assertFalse(AlarmUtil.getAlarm(app, 0).enabled);
        assertFalse(alarmSwitch.isChecked() || snoozeSwitch.isEnabled());
    }
}
