/*
 * Receives Google Cloud Messaging broadcasts and turns each data message into a notification that
 * opens SRIntroActivity. onReceive checks the message type and logs send errors and deletions. For
 * a normal message it reads the "message" text and an optional "launchUrl", then calls
 * createNotification with the app name as title. onReceive keeps the context in a field before
 * createNotification reads it. Each message replaces the previous one, because all of the app's
 * notifications are cancelled first and one fixed id is used.
 */
package au.com.prinovan.smoothfm.receiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.intro.SRIntroActivity;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = GcmBroadcastReceiver.class.getSimpleName();

    // Notification manager
    private NotificationManager notificationManager;
    /**
     * Fixed id, so a new push notification takes the place of the one before.
     */
    private static final int GCM_NOTIFICATION_ID = 1234;

    // Notification data
    private PendingIntent contentIntent;
    private Intent notificationIntent;
    /**
     * Set at the start of each onReceive; createNotification depends on it.
     */
    private Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG, "onReceive()");

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

        ctx = context;

        String messageType = gcm.getMessageType(intent);
        Bundle extras = intent.getExtras();

        // Without extras nothing is shown, but the result code below is still set.
        if (extras != null && !extras.isEmpty()) { // has effect of unparcelling
            // Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

                Log.e(TAG, "Error: " + intent.getExtras().toString());

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {

                Log.e(TAG, "Deleted: " + intent.getExtras().toString());

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {


                String message = intent.getExtras().getString("message");
                Log.e(TAG, "message: " + message);


                String launchUrl = null;
                if(intent.getExtras().containsKey("launchUrl")){
                    launchUrl = intent.getExtras().getString("launchUrl");
                }

                String appName = context.getString(R.string.app_name);

                // The app name is the title, and a null message becomes "No message" so the
                // notification always has text.
                createNotification(GCM_NOTIFICATION_ID, appName, (message == null) ? "No message" : message, launchUrl);


            }
        }
        // Reached on every path, including ignored and unknown message types.
        setResultCode(Activity.RESULT_OK);
    }

    @SuppressLint("ResourceAsColor")
    private void createNotification(int id, String titleText,
                                    String messageText, String link) {

        // Get a reference to the Notification Manager
        String ns = Context.NOTIFICATION_SERVICE;
        notificationManager = (NotificationManager) ctx.getSystemService(ns);

        // Cancel whatever the previous notification
        notificationManager.cancelAll();

        // Bundle up the extras to store in the notification
        Bundle b = new Bundle();
        notificationIntent = new Intent(ctx, SRIntroActivity.class);
        b.putString("title", titleText);
        b.putString("message", messageText);
        // launchUrl is put in only when non-empty, so SRIntroActivity finds the key only for a
        // real link.
        if(link != null && !link.isEmpty()){
            b.putString("launchUrl", link);
        }
        notificationIntent.putExtras(b);
        // NEW_TASK with CLEAR_TASK makes a tap start SRIntroActivity in a fresh task, clearing
        // what was open in it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The notification id as request code keeps this PendingIntent apart from the reminder's;
        // FLAG_UPDATE_CURRENT gives it the extras of the latest message.
        contentIntent = PendingIntent.getActivity(ctx, id, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        long when = System.currentTimeMillis();

        // Build the notification

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(getNotificationIcon());

        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctx.getPackageName() + "/" + R.raw.notification_sound);
        builder.setSound(uri);
        builder.setContentTitle(titleText);
        builder.setContentText(messageText);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setWhen(when);
        // The accent colour is set only from Lollipop on, the same versions that get the white
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            builder.setColor(ctx.getResources().getColor(R.color.colorAccent));
        }

        Notification notification = null;
        // Support pre-Honeycomb devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notification = builder.build();
        } else {

            notification = builder.build();
            notification.flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        }

        // Pass the Notification to the NotificationManager:
        notificationManager.notify(id, notification);

    }

    /**
     * From Lollipop on the white status icon is chosen, otherwise the dark one.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.status : R.drawable.status_dark;
    }
}
