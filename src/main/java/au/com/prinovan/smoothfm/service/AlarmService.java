/*
 * Plays the looping raw alarm sound until the static stop flag becomes true. Each start command
 * starts playback, clears the flag and begins a check every 500 ms on a Handler. When a check sees
 * the flag set, it stops the player and the service.
 */
package au.com.prinovan.smoothfm.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import au.com.prinovan.smoothfm.R;

import com.renvolia.framework.utils.Log;

public class AlarmService extends Service {

	/**
	 * Shared across the process; onStartCommand resets it to false, so it must be set after the
	 * service starts.
	 */
	public static boolean stop = false;
	MediaPlayer mp;
	private Handler mHandler;

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (stop) {
				mp.stop();
				stopSelf();
			} else {
				// Reposts itself on the Handler created in onStartCommand, so the checks run every
				// 500 ms until stop is seen.
				mHandler.postDelayed(this, 500);
			}
		}
	};

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mp = new MediaPlayer();
		mp.release();

		mp = MediaPlayer.create(this, R.raw.alarm);

		mp.setLooping(true);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		try {
			Log.d("onStart");
			mp.start();
			stop = false;
			mHandler = new Handler();
			// Runs the first check at once; since stop was just cleared, this only schedules the
			// next one.
			runnable.run();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The service is not recreated after the system kills it, so the alarm does not restart by
		// itself.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d("onDestroy");
		// Stopping the service (stopService or the flag) silences the alarm and ends the flag checks.
		if (mHandler != null) mHandler.removeCallbacks(runnable);
		mp.release();
	}
}
