/*
 * Shows the application's podcast feed as a list, with a progress bar while a refresh is pending
 * and an error text when there are no items. On resume it either draws the loaded items, or starts
 * a refresh and observes the feed until it notifies; update then stops observing and redraws on
 * the UI thread. Tapping a row starts on-demand playback of that episode and tells the host
 * activity, or pauses and resumes the episode already playing. A one-second handler loop, started
 * from init and stopped in onDestroyView, keeps redrawing the adapter.
 */
package au.com.prinovan.smoothfm.controller.fragment.podcast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.controller.adapter.podcast.PodcastAdapter;
import au.com.prinovan.smoothfm.controller.fragment.SRFragment;
import au.com.prinovan.smoothfm.model.GeneralListItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.view.AimTextView;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class SRPodcastFragment extends SRFragment implements Observer {

	// Communicate with parent activity interface
	private OnPodcastPlayListener mCallback;

	@InjectView(R.id.txtVwPodcast)
	AimTextView txtVwPodcast;
	@InjectView(R.id.recyclerPodcast)
	RecyclerView recyclerPodcast;
	@InjectView(R.id.txtErrorDialog)
	TextView txtErrorDialog;
	@InjectView(R.id.prgPodcast)
	ProgressBar prgPodcast;

	// Array used to hold list items
	private GeneralListItem[] podcastItems = null;

	// Adapter for the podcast list view
	private PodcastAdapter podcastsAdapter;

	// Handler used in onUpdateTimerTask
	private Handler handler;

	public interface OnDisplayAnimationEndListener {
		public void onDisplayAnimationEnd();
	}

	public interface OnPodcastPlayListener {
		public void onPodcastPlay();
	}

	/**
	 * Fragments are recreated through a public no-argument constructor, so arguments go through
	 * newInstance and setArguments instead.
	 */
	public SRPodcastFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try
		{
			// The host activity must implement OnPodcastPlayListener; otherwise the cast failure
			// is rethrown with a message naming the activity and the interface.
			mCallback = (OnPodcastPlayListener)activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + OnPodcastPlayListener.class.getSimpleName());
		}
	}

	@Override
	public Map<String, Class> getFragmentClasses() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (smoothApp != null && smoothApp.getApplicationContext() != null) handler = smoothApp.handler;
	}

	public static SRPodcastFragment newInstance(Bundle extras) {
		SRPodcastFragment fragment = new SRPodcastFragment();
		fragment.setArguments(extras);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_srpodcast, container, false);

		// Must run before any view field is used, because init below and the rest of the class
		// reach the views through these fields.
		ButterKnife.inject(this, rootView);

		// Use a linear layout manager
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerPodcast.setLayoutManager(layoutManager);

		// Set loading indicator colour
		prgPodcast.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_ATOP));

		// Hidden at first; onResume shows it only when a refresh has to be awaited.
		prgPodcast.setVisibility(View.GONE);

		// init does nothing without arguments, so a fragment made with null extras gets no title,
		// no update timer and no page view.
		init(getArguments());

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Show the loaded podcasts, or refresh the podcast feed and wait for it
		if (smoothApp.podcastFeed != null && smoothApp.podcastFeed.getItemsArray() != null && smoothApp.podcastFeed.getItemsArray().length > 0) {
			showPodcasts();
		} else {
			prgPodcast.setVisibility(View.VISIBLE);
			// The fragment observes the feed after asking for the refresh, and update draws the
			// list when the feed notifies.
			smoothApp.refreshPodcasts();
			smoothApp.podcastFeed.addObserver(this);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable == smoothApp.podcastFeed) {
			Log.d("observable == smoothApp.podcastFeed");
			// Unregisters on the first notification, so each refresh triggers at most one redraw.
			smoothApp.podcastFeed.deleteObserver(this);
			// The fragment may be detached by the time the feed notifies, and views may only be
			// touched on the UI thread.
			if (getActivity() != null && !getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showPodcasts();
					}
				});
			}
		}
	}

	public void init(Bundle extras) {
		if (extras != null) {
			txtVwPodcast.setVisibility(View.VISIBLE);
			txtVwPodcast.setText(getString(R.string.podcasts_title));
			showPodcasts();
			startUpdateTimer();
			// Analytics page view
			smoothApp.analytics.sendAnalyticsPageView(getActivity(), getClass().getSimpleName() + " Podcasts", null);
		}
	}

	public void showPodcasts() {
		// A null feed is handled the same way as an empty one.
		podcastItems = smoothApp.podcastFeed != null ? smoothApp.podcastFeed.getItemsArray() : null;
		if (podcastItems != null && podcastItems.length > 0) {
			// A new adapter is built on every call, wired to the same click listener.
			podcastsAdapter = new PodcastAdapter(getActivity(), podcastItems);
			podcastsAdapter.setOnPodcastRowClickListener(onPodcastClickListener);
			recyclerPodcast.setAdapter(podcastsAdapter);
			recyclerPodcast.setVisibility(View.VISIBLE);
			txtErrorDialog.setVisibility(View.GONE);
		} else {
			recyclerPodcast.setVisibility(View.GONE);
			txtErrorDialog.setVisibility(View.VISIBLE);
			txtErrorDialog.setText(getActivity().getString(R.string.podcasts_error));
		}
		// Hidden in both branches, which ends the loading state started in onResume.
		prgPodcast.setVisibility(View.GONE);
	}

	View.OnClickListener onPodcastClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects the row's tag to hold an Integer position into the feed's item array.
			int pos = (int)v.getTag();
			if (smoothApp.podcastFeed.getItems() != null && !smoothApp.podcastFeed.getItems().isEmpty()) {
				GeneralListItem podcast = smoothApp.podcastFeed.getItemsArray()[pos];
				// Only URLs beginning with "http", which includes "https", are played; other rows
				// ignore the tap.
				if (podcast.audioUrl != null && podcast.audioUrl.startsWith("http")) {
					// Compares references, so a tap on a different item object starts it and a tap
					// on the current one toggles playback.
					if (smoothApp.currentPodcast != podcast) {
						smoothApp.currentPodcast = podcast;
						// Any on-demand item or live stream is stopped before the new item is
						// initialised.
						if (smoothApp.isOnDemandPlaying()) smoothApp.stopOnDemand();
						if (SRMainApplication.isStreaming()) smoothApp.stopStreaming();
						Log.d("podcast.audioUrl: " + podcast.audioUrl);
						OnDemandItem item = podcast.toOnDemandItem();
						smoothApp.initOnDemand(item);
						// Saved progress for this item id, if any, decides where playback starts.
						OnDemandInfo info = app.getOnDemandInfo(item.id);
						int seek = 0;
						if (info != null) {
							// Resume slightly before the saved position
							seek = info.position;
							// Steps back one rewind interval. For example, with an interval of
							// 5000 ms a saved 12000 ms resumes at 7000 ms, while a saved 3000 ms
							// resumes at 0.
							if (seek > smoothApp.REWIND_INTERVAL_MSECS) seek -= smoothApp.REWIND_INTERVAL_MSECS;
							else seek = 0;
						}
						smoothApp.startOnDemand(seek);
						mCallback.onPodcastPlay();
						// Uses the medium image URL when present, otherwise a null bitmap, and the
						// title with its HTML markup removed.
						if (podcast.mediumUrl != null)
							smoothApp.updateOnDemandNotification(R.drawable.status, podcast.mediumUrl, Html.fromHtml(podcast.title).toString(), podcast.strPubDate);
						else
							smoothApp.updateOnDemandNotification(R.drawable.status, (Bitmap)null, Html.fromHtml(podcast.title).toString(), podcast.strPubDate);
					} else {
						if (smoothApp.isOnDemandPlaying()) smoothApp.pauseResumeOnDemand();
					}
				}
			}
		}
	};

	/**
	 * Posted on the handler, it moves to the UI thread, redraws the adapter and posts itself again
	 * after 1000 ms. The loop ends on its own once the adapter or handler is null.
	 */
	private Runnable onUpdateTimerTask = new Runnable() {
		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (podcastsAdapter != null && handler != null) {
							podcastsAdapter.notifyDataSetChanged();
							handler.postDelayed(onUpdateTimerTask, 1000);
						}
					}
				});
			}
		}
	};

	protected void startUpdateTimer() {
		if (handler != null) {
			// Removing pending posts first keeps a single loop running when this is called more
			// than once.
			handler.removeCallbacks(onUpdateTimerTask);
			handler.postDelayed(onUpdateTimerTask, 1000);
		}
	}

	protected void stopUpdateTimer() {
		if (handler != null) handler.removeCallbacks(onUpdateTimerTask);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the loop so it no longer redraws the adapter after the views are gone, and stops
		// waiting for a feed refresh that has not notified yet.
		stopUpdateTimer();
		if (smoothApp.podcastFeed != null)
			smoothApp.podcastFeed.deleteObserver(this);
	}
}
