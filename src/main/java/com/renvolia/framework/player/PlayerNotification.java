/*
 * Builds and posts the players' notifications on one low-importance channel, and keeps the set of
 * ids it has posted. PlayerBinder.refreshNotification checks that set through isShowing, so
 * content updates redraw only a notification that is already up. createNotification adds an id
 * after NotificationManager.notify and cancel removes it, both under the object's lock. loadBitmap
 * stands apart: it fetches artwork over HTTP on a new thread and posts the decoded image to a
 * Handler, where the binders store it and redraw.
 */
package com.renvolia.framework.player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.renvolia.framework.utils.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * The players' notification. Tapping it opens the content activity; its button sends the
 * player's service the action "&lt;service package&gt;.action.STOP" or ".action.PLAY" (live), or
 * ".action.PAUSE_ONDEMAND" (on demand, which pauses and resumes).
 */
public class PlayerNotification {

    /**
     * One channel serves every notification this class posts; on Android O and later it is created
     * the first time createNotification runs.
     */
    private static final String CHANNEL_ID = "playback";

    private final Context context;
    private final Class serviceClass;
    /**
     * Optional; while null, the notification gets no tap action.
     */
    private Class contentActivity;
    /**
     * Ids posted by createNotification and not yet cancelled here; it reflects calls on this
     * object only, not what the system is displaying.
     */
    private final Set<Integer> showing = new HashSet<Integer>();

    /**
     * loadBitmap calls this only with a non-null bitmap, on the thread of the handler it was
     * given.
     */
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    public PlayerNotification(Context context, Class serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    public void setContentActivity(Class contentActivity) {
        this.contentActivity = contentActivity;
    }

    /**
     * Shows (or replaces) notification id.
     *
     * @param title     the first line
     * @param line1     the text under it
     * @param line2     the sub-text, or null
     * @param isPlaying whether the player is playing: the button then stops (or pauses)
     * @param pausable  true for the on-demand player, whose button pauses and resumes
     */
    public synchronized void createNotification(int id, int smallIcon, Bitmap largeImage, String title,
                                                String line1, String line2, boolean isPlaying, boolean pausable) {
        // With no manager nothing is posted, and the id is not added to showing either.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;

        // An existing channel is reused as it is; below O there are no channels and
        // NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
        }

        // A small icon of 0, which is PlayerBinder's default, falls back to the platform play
        // icon. Ongoing follows isPlaying, so the notification can be swiped away only while not
        // playing, and setOnlyAlertOnce keeps repeated redraws of the same id silent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon != 0 ? smallIcon : android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setContentText(line1)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(line1))
                .setOngoing(isPlaying)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        if (line2 != null) builder.setSubText(line2);
        if (largeImage != null) builder.setLargeIcon(largeImage);

        if (contentActivity != null) {
            Intent intent = new Intent(context, contentActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code is the notification id, so each player's notification keeps its own
            // PendingIntent; FLAG_UPDATE_CURRENT updates an existing one with that code instead of
            // making another.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        if (serviceClass != null) {
            // The on-demand button always sends PAUSE_ONDEMAND and the service chooses between
            // pause and resume; the live button sends STOP while playing and PLAY otherwise. For
            // example, pausable false and isPlaying true give STOP, labelled Stop, with the pause
            // icon; pausable true and isPlaying false give PAUSE_ONDEMAND labelled Play.
            String action = pausable ? "PAUSE_ONDEMAND" : (isPlaying ? "STOP" : "PLAY");
            String label = isPlaying ? (pausable ? "Pause" : "Stop") : "Play";
            Intent intent = new Intent(context, serviceClass);
            // For a service in package com.example.radio, the live stop action is
            // com.example.radio.action.STOP.
            intent.setAction(serviceClass.getPackage().getName() + ".action." + action);
            builder.addAction(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play, label,
                    PendingIntent.getService(context, id, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        // Posting again with an id that is already shown replaces that notification, which is how
        // refreshNotification redraws it.
        manager.notify(id, builder.build());
        showing.add(id);
    }

    /**
     * The id leaves showing even when the manager is unavailable, so later refreshes stop
     * redrawing it.
     */
    public synchronized void cancel(int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(id);
        showing.remove(id);
    }

    public synchronized boolean isShowing(int id) {
        return showing.contains(id);
    }

    /**
     * Downloads an image on a thread of its own and hands it to callback on handler's thread (not
     * at all if it cannot be loaded).
     */
    public static void loadBitmap(final String url, final Handler handler, final BitmapCallback callback) {
        // Each call starts its own thread with no cache, so two calls both download, and their
        // callbacks run in the order the downloads finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Ten-second limits on connecting and on each read bound how long the thread
                    // waits on an unresponsive server.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    // decodeStream returns null for data that is not an image; the callback is
                    // then skipped and nothing is logged.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        // Posting moves the callback onto the handler's looper thread;
                        // PlayerBinder passes a main-looper handler, so the notification state is
                        // changed on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, such as a malformed URL, an HTTP error or a timeout, is only
                    // logged, and the callback is not run.
                    Log.e("Notification image " + url + ": " + e.getMessage());
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }, "NotificationImage").start();
    }
}
