/*
 * Lets the user pick the weekdays on which the alarm repeats and hands the choice back to the
 * calling screen. onCreate copies the incoming REPEATED_DAYS flags into days, builds one
 * SRAlarmRepeat row per English weekday name, marks each row from days, and gives the list to
 * SRAlarmRepeatDaysAdapter along with a check listener. Every toggle updates the row, the days
 * array and the stored alarm at once. Leaving by the back key or the close button returns days
 * under CHOSEN_DAYS_RESULT.
 */
package au.com.prinovan.smoothfm.controller.activity.alarm;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.controller.activity.SRActivity;
import au.com.prinovan.smoothfm.controller.adapter.alarm.SRAlarmRepeatDaysAdapter;
import au.com.prinovan.smoothfm.model.SRAlarmRepeat;
import au.com.prinovan.smoothfm.receiver.AlarmReceiver;
import au.com.prinovan.smoothfm.util.AlarmUtil;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renvolia.framework.utils.AlarmEntry;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class SRAlarmRepeatActivity extends SRActivity {

    /**
     * Intent extra keys shared with SRAlarmActivity: REPEATED_DAYS carries the incoming flags and
     * CHOSEN_DAYS_RESULT carries the reply.
     */
    public static final String REPEATED_DAYS = "repeated days";
    public static final String CHOSEN_DAYS_RESULT = "chosen days";
    ArrayList<String> tags = new ArrayList<>();
    private ArrayList<SRAlarmRepeat> repeatDays;

    @InjectView(R.id.recyclerViewTags) RecyclerView recyclerView;

    /**
     * Seven flags, Sunday first, all off unless the caller sends an array of the same length; this
     * same array is returned as the result and assigned to the stored alarm.
     */
    boolean[] days = new boolean[]{false, false, false, false, false, false, false};

    @Override
    public Map<String, Class> getFragmentClasses() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sralarm_repeat);
        ButterKnife.inject(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(REPEATED_DAYS)) {
            final boolean[] repeatedDays = extras.getBooleanArray(REPEATED_DAYS);
            if (repeatedDays != null && repeatedDays.length == days.length) {
                for (int i = 0; i < days.length; i++) {
                    days[i] = repeatedDays[i];
                }
            }
        }

        // getWeekdays returns eight entries, with an empty string at index 0 and Sunday to
        // Saturday after it, so skipping empty names leaves seven rows in Sunday-first order that
        // match days. Locale.ENGLISH fixes the names whatever the device locale.
        String[] weekdays = DateFormatSymbols.getInstance(Locale.ENGLISH).getWeekdays();
        repeatDays = new ArrayList<SRAlarmRepeat>();
        for (String day : weekdays) {
            if (day != null && day.length() > 0) {
                SRAlarmRepeat item = new SRAlarmRepeat();
                item.title = getResources().getString(R.string.alarm_every) + " " + day;
                repeatDays.add(item);
            }
        }

        // The selection is copied onto the rows only when there is exactly one row per flag.
        if (repeatDays.size() == days.length) {
            for (int i = 0; i < repeatDays.size(); i++) {
                final SRAlarmRepeat repeat = repeatDays.get(i);
                if (repeat != null) {
                    repeat.selected = days[i];
                }
            }
        }

        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        SRAlarmRepeatDaysAdapter repeatDaysAdapter = new SRAlarmRepeatDaysAdapter(repeatDays);
        repeatDaysAdapter.setOnCheckListener(onItemClickListener);
        recyclerView.setAdapter(repeatDaysAdapter);
    }

    /**
     * Back goes through setResultAndFinish too, so the caller receives the days whichever of the
     * two exits is used.
     */
    @Override
    public void onKeyBack() {
        setResultAndFinish();
    }

    protected View.OnClickListener onClickFinishActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResultAndFinish();
        }
    };

    @OnClick(R.id.imgBtClose)
    public void closeActivity(View v) {
        setResultAndFinish();
    }

    /**
     * The result is always RESULT_OK with the current days, even if nothing was toggled.
     */
    private void setResultAndFinish() {
        Intent data = new Intent();
        data.putExtra(CHOSEN_DAYS_RESULT, days);
        setResult(RESULT_OK, data);
        finish();
    }

    private CompoundButton.OnCheckedChangeListener onItemClickListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The row index comes from the button's tag and is checked separately against the row
            // list and the days array before either is touched.
            Integer position = (Integer)buttonView.getTag();
            if (position < repeatDays.size()) {
                final SRAlarmRepeat repeat = repeatDays.get(position);
                repeat.selected = isChecked;
            }
            if (position < days.length) {
                days[position] = isChecked;
            }
            final AlarmEntry currentAlarm = AlarmUtil.getAlarm(smoothApp, SRMainApplication.SR_ALARM_ID);
            if (currentAlarm != null) {
                // The alarm is given the days array itself and saved on every toggle, so changes
                // persist before the screen closes.
                currentAlarm.repeatDays = days;
                AlarmUtil.updateAlarm(smoothApp, currentAlarm, AlarmReceiver.class);
            }
        }
    };

    private boolean supportsViewElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
