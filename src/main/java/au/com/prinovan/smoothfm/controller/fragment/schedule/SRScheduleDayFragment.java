/*
 * Lists one day's programmes from the application's schedule feed. The day comes from the
 * EXTRA_DAY_OF_WEEK argument, or defaults to today's full day name in the default locale. The
 * programmes are fetched once, when the view is created, and refresh only redraws that same
 * adapter.
 */
package au.com.prinovan.smoothfm.controller.fragment.schedule;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.adapter.schedule.SRScheduleDayAdapter;
import au.com.prinovan.smoothfm.controller.fragment.SRFragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class SRScheduleDayFragment extends SRFragment {
	/**
	 * Argument key for the day string passed to getProgrammeByDay. When it is absent, the day is
	 * formatted with the pattern used below.
	 */
	public static final String EXTRA_DAY_OF_WEEK = "day of week";
	
	@InjectView(R.id.recyclerScheduleDay)
	RecyclerView recyclerScheduleDay;

	private SRScheduleDayAdapter adapter;

	@Override
	public Map<String, Class> getFragmentClasses() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public static SRScheduleDayFragment newInstance(Bundle extras) {
		SRScheduleDayFragment fragment = new SRScheduleDayFragment();
		fragment.setArguments(extras);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_srschedule_day, container, false);

		ButterKnife.inject(this, rootView);

		// Day from the arguments, otherwise today's day name
		String day;
		Bundle extras = getArguments();
		if (extras != null && extras.containsKey(EXTRA_DAY_OF_WEEK)) {
			day = extras.getString(EXTRA_DAY_OF_WEEK);
		} else {
			// "EEEE" gives the full weekday name in the device locale, for example "Monday" in
			// English.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
			Calendar cal = Calendar.getInstance();
			day = sdf.format(cal.getTime());
		}

		recyclerScheduleDay.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The programme list is read only here, so changes to the feed appear only when a new view
		// is created.
		adapter = new SRScheduleDayAdapter(getActivity(), smoothApp.scheduleFeed.getProgrammeByDay(day));
		// A tap on a row works as a tap on its reminder button.
		adapter.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row must contain imgBtnSetReminder, since the tap is forwarded to that
				// button.
				v.findViewById(R.id.imgBtnSetReminder).performClick();
			}
		});
		recyclerScheduleDay.setAdapter(adapter);

		return rootView;
	}
	
	/**
	 * Only valid after onCreateView has created the adapter, and it redraws the list already given
	 * without fetching programmes again.
	 */
	public void refresh() {
		adapter.notifyDataSetChanged();
	}
}
