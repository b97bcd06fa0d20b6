/*
 * Shows the on-air list in a recycler view and keeps it in step with the playout feed, the monitor
 * and the system music volume. onCreateView builds the adapter from the feed's history, and
 * onResume and feed notifications swap in a fresh list. Monitor and volume changes rebind only the
 * first row. onStart registers a settings observer and adds this fragment to the feed and monitor
 * observables, and onDestroyView undoes both. Row callbacks start the stream, set and save the
 * volume with analytics, or open an options dialog for a track or a show.
 */
package au.com.prinovan.smoothfm.controller.fragment.onair;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.adapter.onair.SROnAirItemAdapter;
import au.com.prinovan.smoothfm.controller.fragment.SRFragment;
import au.com.prinovan.smoothfm.controller.fragment.optionsdialog.OptionsDialogFragment;
import au.com.prinovan.smoothfm.model.ScheduleItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renvolia.framework.model.PlayoutItem;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class SROnAirFragment extends SRFragment implements Observer {

	@InjectView(R.id.recyclerOnAir) RecyclerView recyclerOnAir;
	
	private SettingsContentObserver settingsContentObserver;
	/**
	 * Highest STREAM_MUSIC index, read once in onCreate; it is the denominator when the volume is
	 * reported to analytics as a fraction.
	 */
	private int maxVolume;
	/**
	 * Last volume this fragment knows of, set in onStart and by the slider; the settings observer
	 * compares against it to tell a volume change from other settings changes.
	 */
	private int currentVolume;
	
    private ScheduleItem selectedShow;
    private PlayoutItem selectedTrack;
	
	@Override
	public Map<String, Class> getFragmentClasses() {
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keep the max system volume
		maxVolume = app.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	public static SROnAirFragment newInstance(Bundle args) {
		// args is not read, so the fragment carries no arguments.
		return new SROnAirFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_sronair, container, false);
		
		// Injection must run before recyclerOnAir is used on the next line, or the field is still
		// null.
		ButterKnife.inject(this, rootView);

		recyclerOnAir.setLayoutManager(new LinearLayoutManager(getActivity()));

		// Starts empty so the adapter always gets a list, even when there is no feed.
		ArrayList<PlayoutItem> items = new ArrayList<PlayoutItem>();
		// If we have playout items - set them
		if (smoothApp.playoutFeed != null)
			items = app.playoutFeed.getPlayoutHistoryItemsByTime();
		
		SROnAirItemAdapter adapter = new SROnAirItemAdapter(getActivity(), smoothApp, items);
		adapter.setListener(onAirItemListener);
		recyclerOnAir.setAdapter(adapter);
		
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The current volume
		currentVolume = smoothApp.getStreamVolume();
		
		// Listen for volume change. A start after a stop replaces the observer, so the one that
		// start registered is unregistered first.
		if (settingsContentObserver != null) smoothApp.getContentResolver().unregisterContentObserver(settingsContentObserver);
		settingsContentObserver = new SettingsContentObserver(getActivity(), new Handler());
		// notifyForDescendants is true, so any change under the system settings URI reaches
		// onChange, not only volume changes.
		smoothApp.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsContentObserver);
		
		// Listen for feed updates
		if (app.playoutFeed != null) app.playoutFeed.addObserver(this);
		// Listen for monitor updates
		if (app.monitor != null) app.monitor.addObserver(this);
		
		// Log the page view
		app.analytics.sendAnalyticsPageView(getActivity(), getClass().getSimpleName(), null);
	}
	
	@Override
	public void onDestroyView() {
		// Undoes the registrations made in onStart, so no callbacks reach this fragment once its
		// views are gone.
		smoothApp.getContentResolver().unregisterContentObserver(settingsContentObserver);
		
		// Stop listening for feed updates
		if (app.playoutFeed != null) app.playoutFeed.deleteObserver(this);
		// Stop listening for monitor updates
		if (app.monitor != null) app.monitor.deleteObserver(this);
		
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Update now playing
		updateNowPlaying();
	}
	
	public void updateNowPlaying() {		
		if (app.playoutFeed == null) return;
		
		// Update the recycler items
		((SROnAirItemAdapter)recyclerOnAir.getAdapter()).swap(app.playoutFeed.getPlayoutHistoryItemsByTime());
	}
	
	@Override
	public void update(final Observable obs, Object data) {
		// Observable notifies on whichever thread called notifyObservers, so the work is posted to
		// the UI thread before the recycler is touched. One fragment observes two sources, and obs
		// decides which update runs.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (obs == app.playoutFeed) updateNowPlaying();
				if (obs == smoothApp.monitor) updatePlayerState();
			}
		});
	}
	
	private void updatePlayerState() {
		// Only position 0 is rebound; the other rows are left as they are.
		if (recyclerOnAir != null)
			recyclerOnAir.getAdapter().notifyItemChanged(0);
	}

	public class SettingsContentObserver extends ContentObserver {
		public SettingsContentObserver(Context c, Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			// Changes notified through this observer itself are not delivered to it.
			return false;
		}
		@Override
		public void onChange(boolean selfChange) {
			// Settings changes that leave the stream volume equal to currentVolume are ignored.
			if (currentVolume != smoothApp.getStreamVolume())
				updatePlayerState();
		}
	}
	
	private SROnAirItemAdapter.OnAirItemListener onAirItemListener = new SROnAirItemAdapter.OnAirItemListener() {
		@Override
		public void onToggleOnAirPlayback() {
			// This only starts playback; when the stream is already playing, the toggle does
			// nothing here.
			if (!app.isPlaying()) {
				smoothApp.startStream();
			}
		}
		@Override
		public void onPlaybackVolumeChanged(int progress) {

			currentVolume = progress;

			// Flag 0 sets the volume without showing the system volume UI.
			smoothApp.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			
			// The saved volume is read before it is overwritten below, so it holds the value from
			// the previous change. Example: saved 5, progress 8 and max 15 give volumeUp(0.533); a
			// progress equal to the saved value sends nothing.
			int prevVol = app.settings.getInt("volume");
			
			// Aim Analytics
			if (app.analytics.useAimAnalytics) {
				if (prevVol < currentVolume) {
					// Increase
					app.analytics.aimAnalytics.volumeUp(((float)currentVolume/(float)maxVolume));
				} else if (prevVol > currentVolume) {
					// Decrease
					app.analytics.aimAnalytics.volumeDown(((float)currentVolume/(float)maxVolume));
				}
			}
			
			// Save the volume
			app.settings.set("volume", currentVolume);
			// Persists the new level so the next change compares against it.
			app.settings.save();
		}
		@Override
		public void onOverflowMenuClick(Object item, Class<?> objClass) {
			if (item != null) {
				// objClass, not item's runtime class, picks the branch. A schedule item opens the
				// dialog without a track and without the faves button.
				if (PlayoutItem.class.isAssignableFrom(objClass)) {
					// The track dialog gets the track so it can show add-to-faves and share the
					// track text; no listener is set on it.
					selectedTrack = (PlayoutItem)item;
					OptionsDialogFragment dialog = new OptionsDialogFragment();
					dialog.setShowAddToFavesBtn(true);
					dialog.setTrack(selectedTrack);
					dialog.show(getChildFragmentManager(), "OptionsDialogFragment");
				} else if (ScheduleItem.class.isAssignableFrom(objClass)) {
					// No track or fav is set, so the dialog hides add-to-faves and its share falls
					// through to the station text.
					selectedShow = (ScheduleItem)item;
					OptionsDialogFragment dialog = new OptionsDialogFragment();
					dialog.setShowAddToFavesBtn(false);
					dialog.show(getChildFragmentManager(), "OptionsDialogFragment");
				}
			} 
		}
	};
}
