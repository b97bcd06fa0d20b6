/*
 * Turns headphone-unplug and media-button broadcasts into start commands for SRStreamingService.
 * Each command's action string is the service's package name plus ".action.STOP" or
 * ".action.PLAY". Nothing is sent while SRMainApplication has no instance. Key-up events and
 * unlisted key codes are ignored.
 */
package au.com.prinovan.smoothfm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.service.SRStreamingService;

import com.renvolia.framework.utils.Log;

/**
 * A class needed to detect when headphones are unplugged so the playback can be paused
 */
public class StreamingIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Broadcasts that arrive while the application singleton is null are dropped, and no
		// service is started.
		if (SRMainApplication.getInstance() != null) {

			// Declared final with no initial value, so each branch that calls startService assigns
			// it exactly once.
			final Intent serviceIntent;

			if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				// handle What you want to do when audio is unplugged (typically you want to pause audio).
				Log.d("SRemoteControl ACTION_AUDIO_BECOMING_NOISY");
				Log.d("SRemoteControl" + SRStreamingService.class.getPackage().getName() + ".action.STOP");
				// The action is built from the package name, so with the package
				// au.com.prinovan.smoothfm.service this gives
				// "au.com.prinovan.smoothfm.service.action.STOP".
				serviceIntent = new Intent(SRStreamingService.class.getPackage().getName() + ".action.STOP");
				// setClass makes the service intent explicit, because startService rejects
				// implicit intents on newer Android versions.
				serviceIntent.setClass(context, SRStreamingService.class);
				context.startService(serviceIntent);
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
				// A media-button broadcast carries its KeyEvent under EXTRA_KEY_EVENT.
				KeyEvent key = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
				// Only ACTION_DOWN is handled, so one press, which produces a down event and an up
				// event, sends a single command.
				if (key.getAction() == KeyEvent.ACTION_DOWN) {
					switch (key.getKeyCode()) {
						// The play/pause key sends STOP, the same as the stop and pause keys; the
						// receiver does not look at the current playback state.
						case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
							// handle key press
							Log.d("SRemoteControl KEYCODE_MEDIA_PLAY_PAUSE");
							Log.d("SRemoteControl" + SRStreamingService.class.getPackage().getName() + ".action.STOP");
							serviceIntent = new Intent(SRStreamingService.class.getPackage().getName() + ".action.STOP");
							serviceIntent.setClass(context, SRStreamingService.class);
							context.startService(serviceIntent);
							break;
						case KeyEvent.KEYCODE_MEDIA_STOP:
							Log.d("SRemoteControl KEYCODE_MEDIA_STOP");
							Log.d("SRemoteControl" + SRStreamingService.class.getPackage().getName() + ".action.STOP");
							serviceIntent = new Intent(SRStreamingService.class.getPackage().getName() + ".action.STOP");
							serviceIntent.setClass(context, SRStreamingService.class);
							context.startService(serviceIntent);
							break;
						case KeyEvent.KEYCODE_MEDIA_PLAY:
							Log.d("SRemoteControl KEYCODE_MEDIA_PLAY");
							Log.d("SRemoteControl" + SRStreamingService.class.getPackage().getName() + ".action.PLAY");
							serviceIntent = new Intent(SRStreamingService.class.getPackage().getName() + ".action.PLAY");
							serviceIntent.setClass(context, SRStreamingService.class);
							context.startService(serviceIntent);
							break;
						case KeyEvent.KEYCODE_MEDIA_PAUSE:
							Log.d("SRemoteControl KEYCODE_MEDIA_PAUSE");
							Log.d("SRemoteControl" + SRStreamingService.class.getPackage().getName() + ".action.STOP");
							serviceIntent = new Intent(SRStreamingService.class.getPackage().getName() + ".action.STOP");
							serviceIntent.setClass(context, SRStreamingService.class);
							context.startService(serviceIntent);
							break;
						// Other key codes, such as next or previous track, send nothing.
						default:
							break;
					}
				}
			}
		}

	}
}
