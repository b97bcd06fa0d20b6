/*
 * Shows the schedule in a swipeable pager and closes when the close button is tapped. The pager's
 * adapter derives each page title from today's date plus the page index, formatted as a full
 * weekday name in the device's default locale. It passes that same name to the day fragment it
 * builds for the page.
 */
package au.com.prinovan.smoothfm.controller.activity.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.SRActivity;
import au.com.prinovan.smoothfm.controller.fragment.schedule.SRScheduleDayFragment;

import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/**
 * The station's schedule, one SRScheduleDayFragment page per day for the next seven days, today
 * first.
 */
public class SRScheduleActivity extends SRActivity {

    /**
     * Number of pages: position 0 is today and position 6 is six days ahead.
     */
    private static final int DAYS = 7;

    @Override
    public Map<String, Class> getFragmentClasses() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_srschedule);

        ButterKnife.inject(this);

        ((ViewPager) findViewById(R.id.pagerSchedule)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                // The fragment gets the page title as its day. getItem runs only when the adapter
                // has no fragment for that position yet, so a page keeps the day it was first
                // built with.
                args.putString(SRScheduleDayFragment.EXTRA_DAY_OF_WEEK, getPageTitle(position).toString());
                return SRScheduleDayFragment.newInstance(args);
            }

            @Override
            public int getCount() {
                return DAYS;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The day name in the same form as ScheduleItem.getDay(), e.g. "Monday".
                Calendar cal = Calendar.getInstance();
                // Adding days rolls over week, month and year ends; for example, page 2 opened on
                // a Saturday gives Monday.
                cal.add(Calendar.DAY_OF_YEAR, position);
                return new SimpleDateFormat("EEEE").format(cal.getTime());
            }
        });

        findViewById(R.id.imgBtClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
