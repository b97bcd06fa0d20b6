/*
 * Drives the settings screen for the single alarm stored under SRMainApplication.SR_ALARM_ID: an
 * on/off switch, a snooze switch, the alarm time, a repeat-day summary and links to the reminder
 * screens. Each onResume runs initAlarms, which creates a disabled default alarm if the scheduler
 * holds none, copies the stored repeat days into repeatDays and renders through refreshUI; only
 * after that are the switch listeners attached. Edits are written back through AlarmUtil with
 * AlarmReceiver as the target. Choosing repeat days is handed to SRAlarmRepeatActivity, and the
 * choice is read back in onActivityResult.
 */
package au.com.prinovan.smoothfm.controller.activity.alarm;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TimePicker;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.SRMainApplication;
import au.com.prinovan.smoothfm.controller.activity.SRActivity;
import au.com.prinovan.smoothfm.controller.activity.artistreminders.SRArtistRemindersActivity;
import au.com.prinovan.smoothfm.controller.activity.showreminders.SRShowRemindersActivity;
import au.com.prinovan.smoothfm.receiver.AlarmReceiver;
import au.com.prinovan.smoothfm.util.AlarmUtil;
import au.com.prinovan.smoothfm.util.DateUtils;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renvolia.framework.utils.AlarmEntry;
import com.renvolia.framework.view.AimTextView;

import java.util.Map;

public class SRAlarmActivity extends SRActivity {

    /**
     * Matched in onActivityResult to recognise the reply from SRAlarmRepeatActivity.
     */
    private static final int GET_REPEAT_DAYS_REQUEST_CODE = 0x01;
    /**
     * Snooze length stored on the alarm when the snooze switch is turned on; refreshUI treats any
     * value above zero as snooze enabled.
     */
    private static final int ALARM_SNOOZE_MINUTES = 10;

    /**
     * The presets are seven flags in Sunday-first order, the same order in which
     * SRAlarmRepeatActivity builds its rows, so indexes 0 and 6 are the weekend days; refreshUI
     * compares repeatDays against each preset to pick a label.
     */
    private static final boolean[] WEEKDAYS = {false, true, true, true, true, true, false};
    private static final boolean[] WEEKENDS = {true, false, false, false, false, false, true};
    private static final boolean[] EVERYDAY = {true, true, true, true, true, true, true};
    private static final boolean[] NO_DAYS = {false, false, false, false, false, false, false};

    @InjectView(R.id.swAlarm) Switch swAlarm;
    @InjectView(R.id.swAlarmSnoose) Switch swAlarmSnooze;
    @InjectView(R.id.txtVwTimeTitle) AimTextView txtVwTimeTitle;
    @InjectView(R.id.txtVwTime) AimTextView txtVwTime;
    @InjectView(R.id.txtVwSnooze) AimTextView txtVwSnooze;
    @InjectView(R.id.txtVwRepeat) AimTextView txtVwRepeat;
    @InjectView(R.id.txtVwRepeatDays) AimTextView txtVwRepeatDays;

    /**
     * Working copy of the repeat days, defaulting to Monday to Friday. It seeds a newly created
     * alarm, is overwritten from the stored alarm in initAlarms, and is replaced outright by the
     * array returned from SRAlarmRepeatActivity.
     */
    private boolean[] repeatDays = {false, true, true, true, true, true, false};

    @Override
    public Map<String, Class> getFragmentClasses() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sralarm);
        // Injection must follow setContentView, because the injector looks the views up in the
        // inflated layout and fails on a missing one.
        ButterKnife.inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initAlarms();
        // The listeners are attached after initAlarms, so on the first resume the setChecked calls
        // in refreshUI write nothing back through AlarmUtil.
        swAlarm.setOnCheckedChangeListener(swAlarmEnabledListener);
        swAlarmSnooze.setOnCheckedChangeListener(swSnoozeEnabledListener);
    }

    private void initAlarms() {
        final AlarmEntry alarms[] = smoothApp.alarmScheduler.getAlarms();
        final String stationId = app.stations.getOption(smoothApp.currentStationIdx, "id");
        // A default alarm is created only when the scheduler returns an empty array; a null result
        // skips creation and leaves currentAlarm as whatever getAlarm finds.
        if (alarms != null && alarms.length == 0) {
            // The new entry takes the current repeatDays, the present hour and minute, and the id
            // of the currently selected station.
            smoothApp.alarmScheduler.addAlarm(
                    AlarmReceiver.class,
                    this,
                    repeatDays,
                    false,
                    DateUtils.getHourOfDay(),
                    DateUtils.getMinuteWithinTheHour(),
                    stationId,
                    0,
                    "smoothradio");
            // The newly added alarm is fetched back by SR_ALARM_ID and disabled, so the screen
            // starts with the alarm switch off.
            final AlarmEntry newAlarm = AlarmUtil.getAlarm(smoothApp, SRMainApplication.SR_ALARM_ID);
            AlarmUtil.disableAlarm(smoothApp, newAlarm, AlarmReceiver.class);
        }

        final AlarmEntry currentAlarm = AlarmUtil.getAlarm(smoothApp, SRMainApplication.SR_ALARM_ID);
        // Stored days are copied element by element into the existing array, and only when both
        // arrays have the same length; otherwise the Monday-to-Friday default stays.
        if (currentAlarm != null
                && currentAlarm.repeatDays != null
                && currentAlarm.repeatDays.length == repeatDays.length) {
            for (int i = 0; i < repeatDays.length; i++) {
                repeatDays[i] = currentAlarm.repeatDays[i];
            }
        }

        // currentAlarm may still be null here; refreshUI then turns both switches off.
        refreshUI(currentAlarm);
    }

    /**
     * With a null alarm both switches go off, snooze is disabled, every row dims to 0.3 alpha and
     * the texts keep their previous values. A disabled alarm greys out and locks snooze the same
     * way.
     */
    private void refreshUI(final AlarmEntry alarm) {
        final boolean alarmEnabled = alarm != null && alarm.enabled;
        final boolean snoozeEnabled = alarm != null && alarm.snoozeMins > 0;

        swAlarm.setChecked(alarmEnabled);
        swAlarmSnooze.setChecked(snoozeEnabled);
        swAlarmSnooze.setEnabled(alarmEnabled);

        final float alpha = alarmEnabled ? 1f : 0.3f;
        txtVwSnooze.setAlpha(alpha);
        txtVwRepeat.setAlpha(alpha);
        txtVwRepeatDays.setAlpha(alpha);
        txtVwTimeTitle.setAlpha(alpha);
        txtVwTime.setAlpha(alpha);

        if (alarm != null) {
            // The hour is not padded but the minute is: 7 and 5 give "7:05", and 14 and 30 give
            // "14:30".
            txtVwTime.setText(alarm.hour + ":" + (alarm.minute<10 ? "0"+alarm.minute : alarm.minute));

            // The label follows the repeatDays field rather than alarm.repeatDays. The presets are
            // tried in order, and any other pattern falls through to a list of the chosen day
            // names.
            if (compareDays(repeatDays, WEEKDAYS)) {
                txtVwRepeatDays.setText(R.string.alarm_weekdays);
            } else if (compareDays(repeatDays, WEEKENDS)) {
                txtVwRepeatDays.setText(R.string.alarm_weekends);
            } else if (compareDays(repeatDays, EVERYDAY)) {
                txtVwRepeatDays.setText(R.string.alarm_everyday);
            } else if (compareDays(repeatDays, NO_DAYS)) {
                txtVwRepeatDays.setText(R.string.alarm_no_days_set);
            } else {
                String daysStr = "";
                final String[] dayNames = getResources().getStringArray(R.array.alarm_days_full);
                // Day names are used only when the resource array has one entry per flag; a length
                // mismatch leaves daysStr empty, so the no-days label is shown.
                if (dayNames != null && dayNames.length == repeatDays.length) {
                    for (int i = 0; i < repeatDays.length; i++) {
                        if (repeatDays[i]) {
                            // Each chosen day adds its name plus ", ", so flags at indexes 1 and 3
                            // give "<name1>, <name3>, ".
                            daysStr += dayNames[i] + ", ";
                        }
                    }
                }

                if (daysStr.length() == 0) {
                    txtVwRepeatDays.setText(R.string.alarm_no_days_set);
                } else {
                    int ind;
                    // lastIndexOf finds the trailing separator and replace(ind, ind + 1) deletes
                    // only its comma, so "<name1>, <name3>, " becomes "<name1>, <name3> " before
                    // the alarm_every text and a space are put in front.
                    if ((ind = daysStr.lastIndexOf(", ")) > 0) {
                        daysStr = (new StringBuilder(daysStr).replace(ind, ind + 1, "")).toString();
                    }

                    final String every = getResources().getString(R.string.alarm_every);
                    if (every != null) {
                        txtVwRepeatDays.setText(every + " " + daysStr);
                    }
                }
            }
        }
    }

    /**
     * Returns true only for two non-null arrays of equal length with identical flags; a null array
     * or differing lengths give false.
     */
    private boolean compareDays(boolean[] days1, boolean[] days2) {
        if ( days1 != null && days2 != null && days1.length == days2.length ) {
            for (int i = 0; i < days1.length; i++) {
                if (days1[i] != days2[i]) return false;
            }
            return true;
        }
        return false;
    }

    @OnClick(R.id.lytAlarmTimeRow)
    public void onAlarmTimeClick(View v) {
        // The time row does nothing while the alarm is disabled.
        if (alarmEnabled()) {
            final AlarmEntry alarm = AlarmUtil.getAlarm(smoothApp, SRMainApplication.SR_ALARM_ID);
            // The picker opens at the stored hour and minute in 24-hour mode. On confirmation the
            // chosen time is written into the alarm object fetched at click time, saved through
            // updateAlarm and redrawn.
            final TimePickerDialog mTimePicker = new TimePickerDialog(new ContextThemeWrapper(this, R.style.Dialog), R.style.AppTheme2, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    alarm.hour = selectedHour;
                    alarm.minute = selectedMinute;
                    AlarmUtil.updateAlarm(smoothApp , alarm, AlarmReceiver.class);
                    refreshUI(alarm);
                }
            }, alarm.hour, alarm.minute, true);
            mTimePicker.setTitle("");
            mTimePicker.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to GET_REPEAT_DAYS_REQUEST_CODE that carries extras is
        // processed; a null days array keeps the current repeatDays but still refreshes the view.
        if (resultCode == RESULT_OK && requestCode == GET_REPEAT_DAYS_REQUEST_CODE && data != null) {
            final Bundle bundle = data.getExtras();
            if (bundle != null) {
                final boolean[] daysReturned = data.getBooleanArrayExtra(SRAlarmRepeatActivity.CHOSEN_DAYS_RESULT);
                if (daysReturned != null) {
                    // repeatDays now refers to the returned array itself instead of copying into
                    // the old one.
                    repeatDays = daysReturned;
                }

                AlarmEntry currentAlarm = AlarmUtil.getAlarm(smoothApp, SRMainApplication.SR_ALARM_ID);
                if (currentAlarm != null) {
                    // No updateAlarm call is made here, because SRAlarmRepeatActivity already
                    // saves the alarm on every day toggle; this step only syncs the in-memory
                    // entry used by refreshUI.
                    currentAlarm.repeatDays = repeatDays;
                    refreshUI(currentAlarm);
                }
            }
        }
    }

    /**
     * Stores ALARM_SNOOZE_MINUTES or zero on the alarm and saves it; the view is not redrawn,
     * since the switch already shows the new state.
     */
    CompoundButton.OnCheckedChangeListener swSnoozeEnabledListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final AlarmEntry currentAlarm = AlarmUtil.getAlarm(smoothApp, SRMainApplication.SR_ALARM_ID);
            if (currentAlarm != null){
                if (isChecked) {
                    currentAlarm.snoozeMins = ALARM_SNOOZE_MINUTES;
                } else {
                    currentAlarm.snoozeMins = 0;
                }
                AlarmUtil.updateAlarm(smoothApp, currentAlarm, AlarmReceiver.class);
            }
        }
    };

    /**
     * Enables or disables the stored alarm, then redraws, so the snooze switch and dimming follow
     * whatever enabled state AlarmUtil leaves on the entry.
     */
    CompoundButton.OnCheckedChangeListener swAlarmEnabledListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final AlarmEntry currentAlarm = AlarmUtil.getAlarm(smoothApp, SRMainApplication.SR_ALARM_ID);
            if (currentAlarm != null){
                if (isChecked) {
                    AlarmUtil.enableAlarm(smoothApp, currentAlarm, AlarmReceiver.class);
                } else {
                    AlarmUtil.disableAlarm(smoothApp, currentAlarm, AlarmReceiver.class);
                }
                refreshUI(currentAlarm);
            }
        }
    };

    /**
     * Reads the stored alarm anew on each call. It gates the time and repeat rows, while the
     * reminder rows stay usable either way.
     */
    private boolean alarmEnabled() {
        final AlarmEntry alarm = AlarmUtil.getAlarm(smoothApp, SRMainApplication.SR_ALARM_ID);
        return alarm != null && alarm.enabled;
    }

    @OnClick(R.id.lytShowReminderRow)
    public void onShowReminderRowClick(View v) {
        Intent showRemiderActivityIntent = new Intent(this, SRShowRemindersActivity.class);
        startActivity(showRemiderActivityIntent);
    }

    @OnClick(R.id.lytArtistReminderRow)
    public void onArtistReminderRowClick(View v) {
        Intent artistRemiderActivityIntent = new Intent(this, SRArtistRemindersActivity.class);
        startActivity(artistRemiderActivityIntent);
    }

    @OnClick(R.id.lytRepeatRow)
    public void onRepeatRowClick(View v) {
        // The current repeatDays travel under REPEATED_DAYS, and the answer comes back through
        // onActivityResult with GET_REPEAT_DAYS_REQUEST_CODE.
        if (alarmEnabled()) {
            Intent repeatActIntent = new Intent(this, SRAlarmRepeatActivity.class);
            repeatActIntent.putExtra(SRAlarmRepeatActivity.REPEATED_DAYS, repeatDays);
            startActivityForResult(repeatActIntent, GET_REPEAT_DAYS_REQUEST_CODE);
        }
    }

    @OnClick(R.id.imgBtClose)
    public void closeActivity(View v) {
        finish();
    }
}
