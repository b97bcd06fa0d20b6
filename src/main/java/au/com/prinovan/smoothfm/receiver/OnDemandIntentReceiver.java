/*
 * Turns headphone unplugging and media button presses into explicit commands for
 * SROnDemandService. Each command is an intent whose action is the service's package name plus
 * ".action.STOP", ".action.PAUSE_ONDEMAND" or ".action.PLAY", with the class set so it reaches
 * that service. Nothing is sent while the application instance is absent.
 */
package au.com.prinovan.smoothfm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.service.SROnDemandService;

import com.renvolia.framework.utils.Log;

public class OnDemandIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		// Make sure the app is running
		if (SRMainApplication.getInstance() == null) {
			return;
		}

		// Audio becoming noisy, such as headphones being unplugged, stops playback rather than
		// pausing it.
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			Log.d("RemoteControl " + "ACTION_AUDIO_BECOMING_NOISY");
			Log.d("RemoteControl" + SROnDemandService.class.getPackage().getName() + ".action.STOP");
			// With the service in au.com.prinovan.smoothfm.service, the action is
			// au.com.prinovan.smoothfm.service.action.STOP.
			Intent serviceIntent = new Intent(SROnDemandService.class.getPackage().getName() + ".action.STOP");
			// From Lollipop on, startService throws IllegalArgumentException for an implicit
			// intent, and the live service takes the same STOP and PLAY actions, so the intent
			// names the on-demand service.
			serviceIntent.setClass(context, SROnDemandService.class);
			context.startService(serviceIntent);

		}

		else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

			KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			// Only the key-down half of a press is handled, so one press sends one command instead
			// of two.
			if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
				return;

			switch (keyEvent.getKeyCode()) {
			// The headset hook and play/pause keys both send PAUSE_ONDEMAND, the same command as
			// the pause key.
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				Log.d("RemoteControl " + "KEYCODE_MEDIA_PLAY_PAUSE");
				Log.d("RemoteControl" + SROnDemandService.class.getPackage().getName() + ".action.PAUSE_ONDEMAND");
				Intent serviceIntent = new Intent(SROnDemandService.class.getPackage().getName() + ".action.PAUSE_ONDEMAND");
				serviceIntent.setClass(context, SROnDemandService.class);
				context.startService(serviceIntent);
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				Log.d("RemoteControl " + "KEYCODE_MEDIA_STOP");
				Log.d("RemoteControl" + SROnDemandService.class.getPackage().getName() + ".action.STOP");
				Intent stopServiceIntent = new Intent(SROnDemandService.class.getPackage().getName() + ".action.STOP");
				stopServiceIntent.setClass(context, SROnDemandService.class);
				context.startService(stopServiceIntent);
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				Log.d("RemoteControl " + "KEYCODE_MEDIA_PAUSE");
				Log.d("RemoteControl" + SROnDemandService.class.getPackage().getName() + ".action.PAUSE_ONDEMAND");
				Intent pauseServiceIntent = new Intent(SROnDemandService.class.getPackage().getName() + ".action.PAUSE_ONDEMAND");
				pauseServiceIntent.setClass(context, SROnDemandService.class);
				context.startService(pauseServiceIntent);
				break;
			// Only the dedicated play key sends PLAY.
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				Log.d("RemoteControl " + "KEYCODE_MEDIA_PLAY");
				Log.d("RemoteControl" + SROnDemandService.class.getPackage().getName() + ".action.PLAY");
				Intent playServiceIntent = new Intent(SROnDemandService.class.getPackage().getName() + ".action.PLAY");
				playServiceIntent.setClass(context, SROnDemandService.class);
				context.startService(playServiceIntent);
				break;
				
				


			// Any other key is ignored.
			default:
				break;
			}
		}
	}
}
