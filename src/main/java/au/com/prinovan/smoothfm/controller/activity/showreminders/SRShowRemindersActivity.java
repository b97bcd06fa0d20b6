/*
 * Lists saved show reminders and lets the user toggle alarms per show or per series, with a global
 * enable switch stored in default shared preferences. onCreate binds the views and sets up the
 * swipe list, then checkReminders loads reminders from smoothApp and sets visibility and switch
 * state before the adapter is built. Tapping an item flips its alarm depending on whether
 * alarmScheduler already holds one for that title and start time. Series items apply the same
 * change to every programme with that title in scheduleFeed. Deleting cancels the alarms, removes
 * the show from smoothApp and rechecks the list after a delay.
 */
package au.com.prinovan.smoothfm.controller.activity.showreminders;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.SRActivity;
import au.com.prinovan.smoothfm.controller.adapter.showreminders.SRShowRemindersAdapter;
import au.com.prinovan.smoothfm.model.ScheduleItem;
import au.com.prinovan.smoothfm.view.swipelistview.SwipeListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renvolia.framework.view.AimTextView;

import java.util.ArrayList;
import java.util.Map;

public class SRShowRemindersActivity extends SRActivity {

    @InjectView(R.id.recyclerShowReminders)
    SwipeListView recyclerShowReminders;

    @InjectView(R.id.lytNoReminders)
    ViewGroup lytNoReminders;

    @InjectView(R.id.swShowReminders)
    Switch swShowReminders;

    @InjectView(R.id.txtReminderEnable)
    AimTextView txtReminderEnable;

    private ArrayList<ScheduleItem> reminders;

    private SRShowRemindersAdapter.ShowReminderItemListener showRemindersListener = new SRShowRemindersAdapter.ShowReminderItemListener() {
        // The current alarm decides the direction: an existing reminder is cancelled and a missing
        // one is added. For a series, only the tapped item's title and start time are checked, and
        // that single result is applied to every programme with the same title.
        @Override
        public void onItemClick(ScheduleItem item) {
            if (item != null) {
                if (smoothApp.alarmScheduler.containsReminder(item.title, item.startTime)) {
                    if (item.series) {
                        enableDisableAllShowsRemindersFromSeries(item, false);
                    } else {
                        disableShowReminder(item);
                    }
                } else {
                    if (item.series) {
                        enableDisableAllShowsRemindersFromSeries(item, true);
                    } else {
                        enableShowReminder(item);
                    }
                }
            }

            // Runs even when item is null, so the list is redrawn either way.
            recyclerShowReminders.getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onItemDelete(ScheduleItem item) {
            if (item != null) {
                if (item.series) {
                    // Alarms are cancelled before removeShow, so a series loses the alarms for all
                    // its programmes and a single show loses only its own.
                    enableDisableAllShowsRemindersFromSeries(item, false);
                } else {
                    disableShowReminder(item);
                }

                smoothApp.removeShow(item.title);
                Handler handler = new Handler();
                // checkReminders runs 350 ms later. It reloads reminders and, if none remain,
                // shows the empty layout and disables the switch.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkReminders();
                    }
                }, 350);
            }
        }
    };

    /**
     * Iterates every programme in scheduleFeed whose title matches the item's, so one call adds or
     * cancels a reminder for each airing.
     */
    private void enableDisableAllShowsRemindersFromSeries(ScheduleItem item, boolean enable) {
        for (ScheduleItem cItem : smoothApp.scheduleFeed.getProgrammeByTitle(item.title)) {
            if (enable) {
                enableShowReminder(cItem);
            } else {
                disableShowReminder(cItem);
            }
        }
    }

    private void disableShowReminder(ScheduleItem item) {
        // Cancellation matches on title and start time, the same pair containsReminder checks. It
        // passes smoothApp as the context, while enableShowReminder passes this activity.
        smoothApp.alarmScheduler.cancelReminder(smoothApp.getReminderReceiverClass(),
                smoothApp, item.title, item.startTime);
    }

    private void enableShowReminder(ScheduleItem item) {
        // The reminder text is the item's time range and date joined by a comma and a space.
        smoothApp.alarmScheduler.addReminder(smoothApp.getReminderReceiverClass(),
                this, item.title, item.getTimeFromTo() + ", " + item.getDate(), item.startTime);
    }

    @Override
    public Map<String, Class> getFragmentClasses() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_srshow_reminders);

        ButterKnife.inject(this);

        recyclerShowReminders.setLayoutManager(new LinearLayoutManager(this));
        // Deferred until after layout because the width is zero before then. A 720 px list gives
        // 720 - 144 = 576.
        recyclerShowReminders.post(new Runnable() {
            @Override
            public void run() {
                recyclerShowReminders.setOffsetLeft(recyclerShowReminders.getWidth() - (recyclerShowReminders.getWidth() / 5));
            }
        });

        // Must run before the adapter is created so that reminders is loaded when it is passed in.
        checkReminders();

        SRShowRemindersAdapter adapter = new SRShowRemindersAdapter(this, reminders, recyclerShowReminders);
        adapter.setListener(showRemindersListener);
        recyclerShowReminders.setAdapter(adapter);
    }

    private void checkReminders() {
        // The default preferences are read here and give the global switch state below.
        reminders = smoothApp.getShowReminders();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With no reminders, the switch is disabled as well as the list being hidden.
        if (reminders == null || reminders.size() == 0) {
            // Hide recycler, show lytNoReminders
            lytNoReminders.setVisibility(View.VISIBLE);
            recyclerShowReminders.setVisibility(View.GONE);
            swShowReminders.setEnabled(false);
        } else {
            // Show recycler, hide lytNoReminders
            lytNoReminders.setVisibility(View.GONE);
            recyclerShowReminders.setVisibility(View.VISIBLE);
            swShowReminders.setEnabled(true);
        }

        // The switch shows as on only if the stored flag is true and at least one reminder exists.
        // With a stored true but an empty list it shows unchecked and disabled, while the stored
        // value stays true.
        boolean showRemindersEnabled = prefs.getBoolean("show reminders enabled", false) && (reminders != null && reminders.size() > 0);
        txtReminderEnable.setText(showRemindersEnabled ? R.string.enabled : R.string.disabled);
        swShowReminders.setChecked(showRemindersEnabled);
    }

    @OnClick(R.id.swShowReminders)
    public void showRemindersSwitchClick(Switch v) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously, and the key matches the one read in checkReminders.
        prefs.edit().putBoolean("show reminders enabled", v.isChecked()).commit();

        txtReminderEnable.setText(v.isChecked() ? R.string.enabled : R.string.disabled);

        // The list is redrawn after the preference is saved, so any row that reads it picks up the
        // new value.
        recyclerShowReminders.getAdapter().notifyDataSetChanged();
    }

    @OnClick(R.id.imgBtClose)
    public void closeActivity(View v) {
        finish();
    }
}
