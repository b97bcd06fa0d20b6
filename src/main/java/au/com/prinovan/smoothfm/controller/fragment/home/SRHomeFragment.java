/*
 * Shows the home page: a list whose row 0 is a now-playing header, with rows below it holding
 * items from the general feed, one per category title. The titles are the fixed first category
 * followed by each vertical's title, with each vertical's colour kept by title for the adapter.
 * onStart sends a page view, builds the adapter through initUI and registers the fragment as an
 * observer of the playout feed and the monitor; onDestroyView unregisters it. Observer callbacks
 * hop to the UI thread and redraw only the header row. A header tap asks the host activity to show
 * now playing, and a story tap opens the story's link in a web view.
 */
package au.com.prinovan.smoothfm.controller.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.webview.SRWebViewActivity;
import au.com.prinovan.smoothfm.controller.adapter.home.SRHomeAdapter;
import au.com.prinovan.smoothfm.controller.fragment.SRFragment;
import au.com.prinovan.smoothfm.model.GeneralListItem;

import butterknife.InjectView;

import com.renvolia.framework.player.StreamingApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class SRHomeFragment extends SRFragment implements Observer
{

	// Constants
    private static final String CATEGORY_BOTW = "Best Of The Web";

    // Variables
	private ArrayList<GeneralListItem> items;

    @InjectView(R.id.recyclerBOTW)
    RecyclerView recyclerBOTW;

	/**
	 * The host activity, cast in onAttach; used only by the on-air click.
	 */
	private SRHomeFragmentListener listener;

	@Override
	public Map<String, Class> getFragmentClasses()
	{
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * extras is ignored and no arguments are set.
	 */
	public static SRHomeFragment newInstance(final Bundle extras)
	{
		return new SRHomeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_srhome, container, false);
		return rootView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		app.analytics.sendAnalyticsPageView(getActivity(), getClass().getSimpleName(), null);
        // A new layout manager and, through initUI, a new adapter are created on each start.
        recyclerBOTW.setLayoutManager(new LinearLayoutManager(getActivity()));

		initUI();

		// Observable.addObserver ignores an observer that is already registered, so a repeated
		// onStart does not double the callbacks.
		if (app.playoutFeed != null)
		{
			app.playoutFeed.addObserver(this);
		}
		if (app.monitor != null)
		{
			app.monitor.addObserver(this);
		}
	}

    public void initUI()
    {
	    if (smoothApp.generalFeed != null)
	    {
		    // Maps vertical title to colour string; if two verticals share a title, the later
		    // colour wins but the title is added to categoryTitles twice.
		    HashMap<String, String> headerColors = new HashMap<>();
		    ArrayList<String> categoryTitles = new ArrayList<>();
		    // The fixed category goes first, so verticals A and B give the titles [Best Of The
		    // Web, A, B].
		    categoryTitles.add(CATEGORY_BOTW);

		    if (smoothApp.generalFeed.verticals != null)
		    {

			    for (int i = 0; i < smoothApp.generalFeed.verticals.size(); i++)
			    {
				    GeneralListItem.Vertical menu = smoothApp.generalFeed.verticals.get(i);
				    // Null verticals are skipped, so they add neither a colour nor a title.
				    if (menu != null)
				    {
					    headerColors.put(menu.title, menu.colour);
					    categoryTitles.add(menu.title);
				    }
			    }
		    }

		    // items is also what the story click handler indexes, offset by one for the header
		    // row.
		    items = smoothApp.generalFeed.getOneOfEach(categoryTitles);

		    SRHomeAdapter adapter = new SRHomeAdapter(getActivity(), items, headerColors, recyclerBOTW);
		    adapter.setOnAirClickListener(onAirClickListener);
		    adapter.setOnStoryClickListener(onStoryClickListener);
		    recyclerBOTW.setAdapter(adapter);
	    }
    }

	@Override
	public void onDestroyView()
	{
		// Mirrors the registration in onStart; each observer is removed only if it exists.
		if (app.playoutFeed != null)
		{
			app.playoutFeed.deleteObserver(this);
		}
		if (app.monitor != null)
		{
			app.monitor.deleteObserver(this);
		}
		super.onDestroyView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		updateNowPlaying();
	}

	public void updateNowPlaying()
	{
		// Only position 0, the now-playing header, is redrawn; the story rows are left alone. With
		// no general feed initUI set no adapter, so there is nothing to redraw.
		if (recyclerBOTW != null && recyclerBOTW.getAdapter() != null)
		{
			// Notify the adapter of the updated position
			recyclerBOTW.getAdapter().notifyItemChanged(0);
		}
	}

	@Override
	public void update(Observable obs, Object arg)
	{
		// Observable notifications can come on any thread, while the list may only be touched on
		// the UI thread.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (obs == app.playoutFeed)
				{
					updateNowPlaying();
				}

				// Monitor notifications redraw the header only when their argument is a
				// PlayerState; any other argument is ignored.
				if (obs == smoothApp.monitor && arg instanceof StreamingApplication.PlayerState)
				{
					updateNowPlaying();
				}
			}
		});
	}

	/**
	 * The host activity must implement this; onAttach enforces it.
	 */
	public interface SRHomeFragmentListener
	{
		public void onRequestNowPlaying();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			listener = (SRHomeFragmentListener) activity;
		}
		catch (ClassCastException e)
		{
			// The cast failure is rethrown with a message naming the activity and the interface it
			// lacks.
			throw new ClassCastException(activity.toString() + " must implement SRHomeFragmentListener");
		}
	}

	private View.OnClickListener onStoryClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			// The header takes adapter position 0, so a tap on position 3 reads items[2], while a
			// header tap gives -1 and is rejected.
			int itemPosition = recyclerBOTW.getChildAdapterPosition(view) - 1; // Header is position 0
			if (itemPosition >= 0 && itemPosition < items.size())
			{
				GeneralListItem feedItem = items.get(itemPosition);
                Intent webVwIntent = new Intent(getActivity(), SRWebViewActivity.class);
                webVwIntent.putExtra("url", feedItem.link);
                startActivity(webVwIntent);
			}
		}
	};

	private View.OnClickListener onAirClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			// Leaves the now-playing request to the host activity.
			listener.onRequestNowPlaying();
		}
	};
}
