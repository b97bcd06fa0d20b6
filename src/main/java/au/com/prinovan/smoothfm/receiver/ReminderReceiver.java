/*
 * Shows a due reminder as a notification and then removes it from the "Reminders" store, but only
 * when reminders are enabled in the default shared preferences. The intent supplies the reminder's
 * Id, Title and Message. The notification opens SRIntroActivity unless the app is on screen and
 * streaming. The constructor sets introClass to SRIntroActivity for the base class.
 */
package au.com.prinovan.smoothfm.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.controller.activity.intro.SRIntroActivity;

import com.renvolia.framework.model.Settings;
import com.renvolia.framework.utils.BaseReminderReceiver;
import com.renvolia.framework.utils.Log;

public class ReminderReceiver extends BaseReminderReceiver {

    /**
     * Fixed id, so a new reminder replaces the previous reminder notification; it differs from the
     * push notification id 1234, so neither replaces the other by id.
     */
    private static final int REMINDER_NOTIFICATION_ID = 1506;

    public ReminderReceiver() {
        introClass = SRIntroActivity.class;
    }

	@Override
	public void onReceive(Context context, Intent intent) {

        Log.d("Reminder received");

        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);


        // Defaults to false, so reminders stay silent until the preference is set.
        boolean showReminders = mySharedPreferences.getBoolean("show reminders enabled", false);

        if(showReminders) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Settings reminderSettings = new Settings();
            reminderSettings.load(context, "Reminders");

            Bundle bundle = intent.getExtras();
            String id = bundle.getString("Id");
            String title = bundle.getString("Title");
            String message = bundle.getString("Message");

            // Unlike the push notification, no extras are attached.
            Intent notificationIntent = new Intent(context, SRIntroActivity.class);

            PendingIntent contentIntent;

            // While the app is visible and streaming, the PendingIntent wraps an empty Intent
            // rather than one for SRIntroActivity, so a tap does not start the intro screen over
            // the playing app.
            if (SRMainApplication.isActivityVisible() && SRMainApplication.isStreaming()) {
                contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
            } else {
                // Its own request code, so it does not replace the extras of a push notification's
                // PendingIntent for the same activity.
                contentIntent = PendingIntent.getActivity(context, REMINDER_NOTIFICATION_ID,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            long when = System.currentTimeMillis();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle(title);
            builder.setContentText(message);
            builder.setSmallIcon(R.drawable.status);

            Uri sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.notification_sound);
            builder.setSound(sound);

            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setWhen(when);

            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                notification = builder.build();
            } else {
                notification = builder.build();
                notification.flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            }

            // Pass the Notification to the NotificationManager:
            notificationManager.notify(REMINDER_NOTIFICATION_ID, notification);

            // Deleted only after being shown, so a reminder received while reminders are off stays
            // stored.
            reminderSettings.delete(id);
            reminderSettings.save();
        }
	}
}
