/*
 * Shows the feed items of one category as a list under a coloured header, and opens a tapped
 * item's link in a web view activity. newInstance stores the caller's extras as arguments.
 * onCreateView binds the views, gives the list a layout manager, then hands those arguments to
 * init, which sets the title and colour and builds the adapter from the shared general feed,
 * filtered by category and current station. onResume fetches the items again and swaps them into
 * that adapter. categoryItems is shared state: both the resume refresh and the click handler read
 * it, so it must stay the list the adapter shows.
 */
package au.com.prinovan.smoothfm.controller.fragment.category;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.webview.SRWebViewActivity;
import au.com.prinovan.smoothfm.controller.adapter.category.SRCategoryAdapter;
import au.com.prinovan.smoothfm.controller.fragment.SRFragment;
import au.com.prinovan.smoothfm.model.GeneralListItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renvolia.framework.view.AimTextView;

import java.util.ArrayList;
import java.util.Map;

public class SRCategoryFragment extends SRFragment
{

	// Constants
	public final static String EXTRA_CATEGORY       = "category";
	/**
	 * Optional colour string for Color.parseColor: when the key is absent the header background is
	 * left alone, and when the value is null or empty the header gets colorAccent.
	 */
	public final static String EXTRA_CATEGORY_COLOR = "color";

	// Variables
	private ArrayList<GeneralListItem> categoryItems;
	private SRCategoryAdapter adapter;

	/**
	 * Null until init finds EXTRA_CATEGORY; it is both the header text and the type passed to
	 * getItemsByType.
	 */
	private String category;
	private String categoryColorStr;

	@InjectView(R.id.lytHeader)
	ViewGroup lytHeader;
	@InjectView(R.id.recyclerCategory)
	RecyclerView recyclerCategory;
	@InjectView(R.id.txtVwCategory)
	AimTextView txtVwCategory;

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

	public static SRCategoryFragment newInstance(final Bundle extras)
	{
		SRCategoryFragment categoryFragment = new SRCategoryFragment();
		categoryFragment.setArguments(extras);
		return categoryFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_srcategory, container, false);
		ButterKnife.inject(this, rootView);
		// The layout manager is set before init attaches the adapter, so the list can lay out rows
		// as soon as it has one.
		recyclerCategory.setLayoutManager(new LinearLayoutManager(getActivity()));
		init(getArguments());
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Items are re-read on every resume so the list follows the current station. categoryItems
		// is also what click handling indexes into. Without arguments or a loaded feed, init built
		// no adapter and there is nothing to re-read.
		if (adapter != null)
		{
			categoryItems = smoothApp.generalFeed.getItemsByType(category, smoothApp.currentStation.getValue("id"));
			adapter.swap(categoryItems);
		}
	}

	public void init(final Bundle extras)
	{
		// With null arguments nothing is set up and adapter stays null, which also turns the
		// refresh in onResume into a no-op.
		if (extras != null)
		{
			// Set the title
			if (extras.containsKey(EXTRA_CATEGORY))
			{
				category = extras.getString(EXTRA_CATEGORY);
				txtVwCategory.setText(category);
			}

			// Set the color
			int categoryColor = ContextCompat.getColor(getActivity(), R.color.colorAccent);
			if (extras.containsKey(EXTRA_CATEGORY_COLOR))
			{
				categoryColorStr = extras.getString(EXTRA_CATEGORY_COLOR);

				if (categoryColorStr != null && categoryColorStr.length() > 0)
				{
					// A non-empty string that is not a valid colour makes Color.parseColor throw
					// IllegalArgumentException.
					categoryColor = Color.parseColor(categoryColorStr);
				}
				lytHeader.setBackgroundColor(categoryColor);
			}

			// Initialise the feed
			if (smoothApp.generalFeed != null)
			{
				categoryItems = smoothApp.generalFeed.getItemsByType(category, smoothApp.currentStation.getValue("id"));
				// The adapter gets the same list the click handler indexes into, so row positions
				// line up with categoryItems.
				adapter = new SRCategoryAdapter(getActivity(), categoryItems, categoryColor, recyclerCategory);
				adapter.setOnStoryClickListener(onStoryClickListener);
				recyclerCategory.setAdapter(adapter);

				// The page name joins the class name and the category; a category "X" is reported
				// as "SRCategoryFragment X".
				app.analytics.sendAnalyticsPageView(getActivity(), getClass().getSimpleName() + " " + category, null);
			}
		}
	}

	private View.OnClickListener onStoryClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			int itemPosition = recyclerCategory.getChildAdapterPosition(view);
			// getChildAdapterPosition gives -1 for a view with no adapter position, and the upper
			// bound guards against a position past the end of categoryItems; both cases are
			// ignored.
			if (itemPosition >= 0 && itemPosition < categoryItems.size())
			{
				GeneralListItem feedItem = categoryItems.get(itemPosition);
				Intent webVwIntent = new Intent(getActivity(), SRWebViewActivity.class);
				webVwIntent.putExtra("url", feedItem.link);
				startActivity(webVwIntent);
			}
		}
	};
}
