/*
 * Handles a fired alarm broadcast. It looks up the alarm whose id came in the intent among the
 * entries saved under "Alarms". If that alarm is one-off or repeats on today's weekday, it starts
 * AlarmService and opens the app's launch activity with the alarm details. One-off alarms are
 * deleted from storage before anything starts, so they fire once.
 */
package au.com.prinovan.smoothfm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import au.com.prinovan.smoothfm.service.AlarmService;

import com.renvolia.framework.model.Settings;
import com.renvolia.framework.utils.AlarmEntry;
import com.renvolia.framework.utils.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = AlarmReceiver.class.getSimpleName();

    public static final String SNOOZE_MIN_EXTRA = "SnoozeMins";
    public static final String ALARM_ID_EXTRA = "AlarmId";
    public static final String STATION_ID_EXTRA = "StationId";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("onReceive()");

        Log.e("AlarmId: " + intent.hasExtra(ALARM_ID_EXTRA));
        Log.e("AlarmId: "+intent.getIntExtra(ALARM_ID_EXTRA,-1));

        Settings alarmSettings = new Settings();
        alarmSettings.load(context, "Alarms");

        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        // Calendar numbers Sunday 1 through Saturday 7, so subtracting 1 gives 0 to 6 for indexing
        // repeatDays; a Wednesday gives 4 - 1 = 3.
        int today = cal.get(Calendar.DAY_OF_WEEK) - 1;

        // -1 when the extra is absent; the loop then acts only if a stored alarm has id -1.
        int alarmId = intent.getIntExtra(ALARM_ID_EXTRA, -1);
        Log.d("alarmId: " + alarmId);

        Map<String, ?> alarmMap = alarmSettings.getAll();
        for (Map.Entry<String, ?> entry : alarmMap.entrySet()) {
            // Each stored value is a string that AlarmEntry parses; matching uses the parsed id,
            // not the map key.
            AlarmEntry alarm = new AlarmEntry((String) entry.getValue());
            if (alarmId != alarm.id)
                continue;

            if (alarm.repeatDays[today] || alarm.oneOff) {
                if (alarm.oneOff) {
                    // The one-off entry is removed under its id as key and saved at once.
                    alarmSettings.delete(String.valueOf(alarmId));
                    alarmSettings.save();
                }

                // Any failure to start the service is swallowed, so the activity below still
                // opens.
                try {
                    Intent i = new Intent(context, AlarmService.class);
                    context.startService(i);
                } catch (Exception e) {

                }

                Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                // non-activity context.
                startIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.putExtra(ALARM_ID_EXTRA, alarm.id);
                if (alarm.stationId != null)
                    startIntent.putExtra(STATION_ID_EXTRA, alarm.stationId);
                startIntent.putExtra(SNOOZE_MIN_EXTRA, alarm.snoozeMins);
                context.startActivity(startIntent);
                // Stops after the first matching alarm that fires.
                break;
            }
        }

}
}
