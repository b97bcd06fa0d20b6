/*
 * Hosts a two-page pager, home and on air, and keeps the host activity's toolbar logo matched to
 * the page shown. PageType ties each page to its ordinal, and the pager uses that ordinal as the
 * page position both when creating fragments and when switching pages. Selecting a page and
 * resuming both pick the logo: a fixed drawable for home, and for on air a drawable looked up by a
 * name built from the current station id. currentPage records the last page so onResume can
 * restore the right logo. The host must implement SRMainFragmentListener, which onAttach checks.
 */
package au.com.prinovan.smoothfm.controller.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.fragment.SRFragment;
import au.com.prinovan.smoothfm.controller.fragment.home.SRHomeFragment;
import au.com.prinovan.smoothfm.controller.fragment.onair.SROnAirFragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.HashMap;
import java.util.Map;

public class SRMainFragment extends SRFragment
{

	// Enums

	public enum PageType
	{
		/**
		 * Declaration order sets pager position: HOME_PAGE is 0 and ON_AIR is 1, so reordering
		 * these moves the pages.
		 */
		HOME_PAGE, ON_AIR;

		/**
		 * Filled with ordinal keys in the static block; getPage returns null for any position
		 * outside 0 to size()-1.
		 */
		private static Map<Integer, PageType> map = new HashMap<Integer, PageType>();

		static
		{
			for (PageType pageEnum : PageType.values())
			{
				map.put(pageEnum.ordinal(), pageEnum);
			}
		}

		public static int size()
		{
			return map.size();
		}

		public static PageType getPage(int i)
		{
			return map.get(i);
		}
	}

	// Constants

	public static final int PAGE_COUNT = PageType.size();

	// Variables
	private PageType currentPage = PageType.HOME_PAGE;

    @InjectView(R.id.pagerHome)
    ViewPager homeViewPager;

	/**
	 * Updates currentPage and the toolbar logo whenever the pager settles on a page, whether by
	 * swipe or by setPage.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{
            currentPage = PageType.getPage(position);

			if (position == PageType.HOME_PAGE.ordinal()) {
				listener.changeToolbarLogo(R.drawable.smooth_header_logo);
			} else if (position == PageType.ON_AIR.ordinal() && app.currentStation != null && app.currentStation.hasValue("id")) {
				String stationId = app.currentStation.getValue("id");

				if (stationId != null)
					listener.changeToolbarLogo(getResources().getIdentifier("smooth_header_logo_" + stationId.toLowerCase(), "drawable", getActivity().getPackageName()));
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}
	};

	/**
	 * Set in onAttach; the page listener and onResume both call it.
	 */
	private SRMainFragmentListener listener;

	@Override
	public void onResume() {
		super.onResume();

		// Any exception while picking the logo is swallowed, leaving the toolbar logo as it was.
		try {

			if (currentPage == PageType.HOME_PAGE) {
				listener.changeToolbarLogo(R.drawable.smooth_header_logo);
			} else if (currentPage == PageType.ON_AIR) {
				if (app.currentStation != null && app.currentStation.hasValue("id"))
				{

					String stationId = app.currentStation.getValue("id");

					if (stationId != null)
						listener.changeToolbarLogo(getResources().getIdentifier("smooth_header_logo_" + stationId.toLowerCase(), "drawable", getActivity().getPackageName()));
				}
			}
		} catch (Exception e) {

		}

	}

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
	public static SRMainFragment newInstance(final Bundle extras)
	{
		return new SRMainFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_srmain, container, false);
		ButterKnife.inject(this, rootView);

		initPager();

		return rootView;
	}

	public void initPager()
	{
		homeViewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
		// A limit of 2 is at least the page count minus one, so both page fragments stay alive
		// while the other is shown.
		homeViewPager.setOffscreenPageLimit(PageType.size());
		homeViewPager.addOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Child fragment manager is used so the page fragments belong to this fragment, not to the
	 * activity.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter
	{
		public ViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return PAGE_COUNT;
		}

		@Override
		public Fragment getItem(int position)
		{
			SRFragment fragment;
			PageType pageType = PageType.getPage(position);
			// Pages are created by type; a position with no matching type falls back to a home
			// fragment.
			if (pageType == PageType.HOME_PAGE)
			{
				fragment = SRHomeFragment.newInstance(null);
			}
			else if (pageType == PageType.ON_AIR)
			{
				fragment = SROnAirFragment.newInstance(null);
			}
			else
			{
				fragment = SRHomeFragment.newInstance(null);
			}
			return fragment;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		app.analytics.sendAnalyticsPageView(getActivity(), getClass().getSimpleName(), null);
	}

	public void setPage(PageType page)
	{
		// Null is ignored. setCurrentItem fires onPageSelected when the page changes, which
		// updates the logo.
		if (page != null)
		{
			currentPage = page;
			homeViewPager.setCurrentItem(page.ordinal());
		}
	}

	/**
	 * The host activity must implement this to receive logo drawable ids; onAttach enforces it.
	 */
	public interface SRMainFragmentListener
	{
		public void changeToolbarLogo(int resourceId);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			listener = (SRMainFragmentListener) activity;
		}
		catch (ClassCastException e)
		{
			// The cast failure is rethrown with a message naming the activity and the missing
			// interface.
			throw new ClassCastException(activity.toString() + " must implement SRMainFragmentListener");
		}
	}
}
