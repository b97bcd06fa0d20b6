/*
 * Static helpers over the application's alarm scheduler: find an alarm by id, reschedule, enable
 * or disable one, and cancel reminders by name. The alarm helpers do nothing when the entry or the
 * scheduler is null.
 */
package au.com.prinovan.smoothfm.util;

import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.receiver.AlarmReceiver;

import com.renvolia.framework.utils.AlarmEntry;
import com.renvolia.framework.utils.ReminderEntry;

public class AlarmUtil {

	/**
	 * Linear search that returns null when app, scheduler or the alarm list is null, or when no id
	 * matches; if ids repeat, the first match wins.
	 */
	public static AlarmEntry getAlarm(SRMainApplication app, int ID) {

		AlarmEntry ae = null;
		if (app != null && app.alarmScheduler != null) {
			AlarmEntry[] alarms = app.alarmScheduler.getAlarms();
			if (alarms != null) {
				for (AlarmEntry temp : alarms) {
					if (temp.id == ID) {
						ae = temp;
						break;
					}
				}
			}
		}

		return ae;
	}

	public static void updateAlarm(SRMainApplication app, AlarmEntry ae, Class alarmRec) {
		if (ae != null && app.alarmScheduler != null) {
			// Read before rescheduling so that a disabled entry can be disabled again afterwards.
			boolean state = ae.enabled == true;

			// one-time alarm when no repeat day is set
			boolean oneTime = false;
			// A null repeatDays leaves oneTime false. An array with every day false, for example
			// seven falses, gives a one-time alarm, and any true day makes the alarm repeat.
			if (ae.repeatDays != null) {
				oneTime = true;
				for (boolean day : ae.repeatDays) {
					if (day) {
						oneTime = false;
						break;
					}
				}
			}

			app.alarmScheduler.updateAlarm(AlarmReceiver.class, app, ae.id, ae.repeatDays, oneTime, ae.hour, ae.minute, ae.stationId, ae.snoozeMins, ae.name);

			// A disabled entry goes to disableAlarm after the update, so it ends up disabled
			// however updateAlarm left it.
			if (!state) {
				disableAlarm(app, ae, alarmRec);
			}
		}
	}

	public static void disableAlarm(SRMainApplication app, AlarmEntry ae, Class alarmRec) {
		if (ae != null && app.alarmScheduler != null) {
			app.alarmScheduler.disableAlarm(alarmRec, app, ae.id);
		}
	}

	public static void enableAlarm(SRMainApplication app, AlarmEntry ae, Class alarmRec) {
		if (ae != null && app.alarmScheduler != null) {
			app.alarmScheduler.enableAlarm(alarmRec, app, ae.id);
		}
	}

	/**
	 * The app and its scheduler must be non-null. Every reminder whose name matches is cancelled,
	 * each with its own time.
	 */
	public static void removeReminder(SRMainApplication app, String name, Class clazz) {
		ReminderEntry[] list = app.alarmScheduler.getReminders();
		if (list != null) {
			for (ReminderEntry entry : list) {
				if (entry.name.equals(name)) {
					app.alarmScheduler.cancelReminder(clazz, app, name, entry.time);
				}
			}
		}
	}
}
