/*
 * Drives on-demand podcast playback the way a user and Android would, through episode rows, the
 * player header, the notification, media-key intents and the seek bar, and checks the outcome
 * through the app's state and position getters and the drawables on screen. Most tests begin with
 * playFirstEpisode, which fills the shared main and podcasts fields; headerIcon, rowIcon and
 * leaveAndPlayAgainAfter read those fields, so they work only after a test has set them.
 */
package au.com.prinovan.smoothfm.podcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;
import au.com.prinovan.smoothfm.receiver.OnDemandIntentReceiver;

import static com.renvolia.framework.player.StreamingApplication.PlayerState.BUFFERING;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.PAUSED;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.PLAYING;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.STOPPED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnDemandPlaybackTest extends PodcastTestCase {

    private SRMainActivity main;
    private RecyclerView podcasts;

    private void playFirstEpisode() {
        main = startApp();
        podcasts = openPodcasts(main);
        tapEpisode(podcasts, 0);
        // Playback passes through BUFFERING first, so the state is polled for up to five seconds
        // instead of being asserted at once.
        assertTrue(runUntil(() -> app.getOnDemandState() == PLAYING, 5000));
    }

    private int headerIcon() {
        // Robolectric records the resource a drawable was inflated from, so the header button's
        // icon can be compared with R.drawable constants.
        return shadowOf(((ImageButton) main.findViewById(R.id.btnPlayerPlayStop)).getDrawable()).getCreatedFromResId();
    }

    private Notification onDemandNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // The notification is found by the first episode's title. Null means none is posted,
            // which the stop check further down relies on.
            if ("Smooth Sydney Sunday Session".equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    @Test
    public void tappingAnEpisodePlaysItWithProgress() {
        main = startApp();
        podcasts = openPodcasts(main);
        tapEpisode(podcasts, 0);
        assertTrue(visible(main, R.id.lytPodcastHeader));
        // Read before the looper has run anything: the tap alone has moved the player to
        // BUFFERING.
        assertEquals(BUFFERING, app.getOnDemandState());
        // Runs the tasks posted to the main thread so the buffering spinner gets shown.
        idle();
        assertTrue(visible(main, R.id.prgBuffering));

        // Waits until at least two seconds have played, so the progress text is past 00:00.
        assertTrue(runUntil(() -> app.getOnDemandPosition() >= 2000, 20000));
        assertEquals(PLAYING, app.getOnDemandState());
        assertEquals(R.drawable.smooth_pause, headerIcon());
        TextView progress = main.findViewById(R.id.txtProgress);
        TextView remaining = main.findViewById(R.id.txtDuration);
        // With a 600000 ms (10:00) episode, one to nine seconds played gives 00:01 to 00:09 and a
        // remaining time of -09:59 to -09:50. For example, at 3 s the texts read 00:03 and -09:57.
        assertTrue("progress shown", runUntil(() -> progress.getText().toString().matches("00:0[1-9]")
                && remaining.getText().toString().matches("-09:5[0-9]"), 20000));

        // Only the row that is playing switches to the pause icon; the next row keeps its play
        // icon.
        assertTrue(runUntil(() -> rowIcon(0) == R.drawable.smooth_onair_pause_on, 2000));
        assertEquals(R.drawable.smooth_onair_play_on, rowIcon(1));

        Notification notification = onDemandNotification();
        assertEquals("02/01/2024 - 09:00", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    private int rowIcon(int position) {
        // Reads the row from the podcasts field, which must already be set.
        ImageView icon = podcasts.getChildAt(position).findViewById(R.id.imgPlayStopButton);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pauseResumeAndStopFromTheHeaderTheNotificationAndMediaKeys() {
        playFirstEpisode();

        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        assertEquals(PAUSED, app.getOnDemandState());
        idle();
        assertEquals(R.drawable.smooth_play, headerIcon());
        int pausedAt = app.getOnDemandPosition();
        // The condition never holds, so this only lets one second pass. The position must not move
        // while paused.
        runUntil(() -> false, 1000);
        assertEquals(pausedAt, app.getOnDemandPosition());
        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        assertEquals(PLAYING, app.getOnDemandState());

        // The notification's button pauses
        Notification notification = onDemandNotification();
        // deliverServiceIntentOf checks that the intent resolves to SROnDemandService, then passes
        // it to onStartCommand.
        deliverServiceIntentOf(() -> {
            try {
                // The first action is expected to be pause. A cancelled PendingIntent fails the
                // test instead of being swallowed.
                notification.actions[0].actionIntent.send();
            } catch (PendingIntent.CanceledException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(PAUSED, app.getOnDemandState());

        // Media keys: play/pause resumes, stop stops and takes the notification away
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(PLAYING, app.getOnDemandState());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
        assertEquals(STOPPED, app.getOnDemandState());
        assertNull(onDemandNotification());

        // The header's play button starts the stopped episode again, its Live button stops it
        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        // A stopped episode buffers again before it plays, hence the wait.
        assertTrue(runUntil(() -> app.getOnDemandState() == PLAYING, 5000));
        main.findViewById(R.id.btnPlayerLive).performClick();
        assertEquals(STOPPED, app.getOnDemandState());
        // The Live button also hides the podcast header.
        assertFalse(visible(main, R.id.lytPodcastHeader));
    }

    /** Android hands the key to the media-button receiver the on-demand player registered. */
    private void pressMediaKey(int keyCode) {
        // The intent carries only an ACTION_DOWN event, the same shape Android gives a
        // media-button receiver.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // The receiver is called directly with the application as context. deliverServiceIntentOf
        // then requires that it started the on-demand service.
        deliverServiceIntentOf(() -> new OnDemandIntentReceiver().onReceive(app, intent));
    }

    /** A drag on the progress bar seeks; while paused the bar does not move playback. */
    @Test
    public void seekingWithTheProgressBar() {
        playFirstEpisode();
        SeekBar bar = main.findViewById(R.id.skProgress);
        drag(bar, 0.5f);
        idle();
        // EPISODE_MS / 2 is 300000, so the position must lie strictly between 280000 and 320000.
        assertTrue("at " + app.getOnDemandPosition(), Math.abs(app.getOnDemandPosition() - EPISODE_MS / 2) < 20000);

        // Pauses. The drag that follows must change neither the playback position nor the bar's
        // own progress.
        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        int pausedAt = app.getOnDemandPosition();
        int barAt = bar.getProgress();
        drag(bar, 0.1f);
        idle();
        assertEquals(pausedAt, app.getOnDemandPosition());
        assertEquals(barAt, bar.getProgress());
    }

    /** A drag seeks to where the finger is lifted, not to where the thumb was a step before. */
    @Test
    public void aDragSeeksToWhereItIsLetGo() {
        playFirstEpisode();
        SeekBar bar = main.findViewById(R.id.skProgress);
        long t = SystemClock.uptimeMillis();
        // Down at 20%, move to 40%, up at 70%. Only the last point may count: about 420000 ms,
        // within 20000.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at(bar, 0.2f), bar.getHeight() / 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, at(bar, 0.4f), bar.getHeight() / 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, at(bar, 0.7f), bar.getHeight() / 2, 0));
        idle();
        assertTrue("at " + app.getOnDemandPosition(), Math.abs(app.getOnDemandPosition() - EPISODE_MS * 7 / 10) < 20000);
    }

    /**
     * Maps a fraction to an x inside the padded track. For example, width 500 with 20 px padding
     * on each side and fraction 0.5 gives 20 + 0.5 × 460 = 250.
     */
    private static float at(SeekBar bar, float fraction) {
        return bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
    }

    private static void drag(SeekBar bar, float fraction) {
        int y = bar.getHeight() / 2;
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // The press starts 40 px away from the target, so the move is a real drag. When x is 50 or
        // less the start goes to the right, which keeps it off the left edge.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x > 50 ? x - 40 : x + 40, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * An episode played again resumes REWIND_INTERVAL_MSECS before where it was left, or from the
     * start when it was left within that interval.
     */
    @Test
    public void playingAnEpisodeAgainResumesWhereItWasLeft() {
        playFirstEpisode();
        leaveAndPlayAgainAfter(10000);
        // Leaving at 10000 ms must count as within the rewind interval, so replay restarts near 0.
        assertTrue("at " + app.getOnDemandPosition(), app.getOnDemandPosition() < 2000);

        leaveAndPlayAgainAfter(300000);
        // The point where playback is expected to resume after being left at 300000 ms.
        int resumeAt = 300000 - app.REWIND_INTERVAL_MSECS;
        assertTrue(runUntil(() -> app.getOnDemandPosition() >= resumeAt, 3000));
        // The upper bound allows up to two seconds of play after the resume point.
        assertTrue("at " + app.getOnDemandPosition(), app.getOnDemandPosition() < resumeAt + 2000);
    }

    /** Plays the first episode up to position, the second for a moment, then the first again. */
    private void leaveAndPlayAgainAfter(int position) {
        // The seek is applied while the first episode plays. Idling lets it take effect before the
        // episode is left.
        app.seekOnDemand(position);
        idle();
        tapEpisode(podcasts, 1);
        assertTrue(runUntil(() -> app.getOnDemandState() == PLAYING, 5000));
        tapEpisode(podcasts, 0);
        assertTrue(runUntil(() -> app.getOnDemandState() == PLAYING, 5000));
    }

    private static void idle() {
        // Runs the tasks waiting on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
