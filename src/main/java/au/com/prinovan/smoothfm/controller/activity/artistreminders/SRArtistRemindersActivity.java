package au.com.prinovan.smoothfm.controller.activity.artistreminders;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.SRActivity;
import au.com.prinovan.smoothfm.controller.activity.managesongs.SRManageSongsActivity;
import au.com.prinovan.smoothfm.controller.adapter.artistreminders.SRArtistRemindersTimesAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renvolia.framework.utils.Log;
import com.renvolia.framework.view.AimTextView;

import java.util.Map;
import java.util.Observable;

/**
 * Activity for Artist Reminders.
 */
public class SRArtistRemindersActivity extends SRActivity {

    // Switch compat to toggle if Artist Reminders are enabled
    @InjectView(R.id.swhSongRemindersEnabled)
    SwitchCompat swhSongRemindersEnabled;

    // ViewGroup element which wraps the enable Artist Reminders
    @InjectView(R.id.lytSongRemindersEnabledWrap)
    ViewGroup lytSongRemindersEnabledWrap;

    // Text view element for the Artist Reminders enabled title
    @InjectView(R.id.txtSongRemindersTitle)
    AimTextView txtSongRemindersTitle;

    // Text view element for the Artist Reminders enabled value
    @InjectView(R.id.txtSongRemindersEnabledValue)
    AimTextView txtSongRemindersEnabledValue;

    // ViewGroup element for managing songs
    @InjectView(R.id.lytManageSongs)
    ViewGroup lytManageSongs;

    // Recycler view with list of Artist Reminders times
    @InjectView(R.id.recyclerArtistReminders)
    RecyclerView recyclerArtistReminders;

    // Shared preferences
    private SharedPreferences prefs;


    // Array of Artist Reminders times which will be shown in the list
    private SRArtistRemindersTimesAdapter.SRReminderTime[] times =
            new SRArtistRemindersTimesAdapter.SRReminderTime[]{
                    new SRArtistRemindersTimesAdapter.SRReminderTime(
                            R.string.weekdays, R.string.weekdays_value,
                            "song_reminders_weekdays", true),

                    new SRArtistRemindersTimesAdapter.SRReminderTime(
                            R.string.weekends, R.string.weekends_value,
                            "song_reminders_weekends", false),

                    new SRArtistRemindersTimesAdapter.SRReminderTime(
                            R.string.bright_and_early, R.string.bright_and_early_value,
                            "song_reminders_bright_early", true),

                    new SRArtistRemindersTimesAdapter.SRReminderTime(
                            R.string.mornings, R.string.mornings_value,
                            "song_reminders_mornings", true),

                    new SRArtistRemindersTimesAdapter.SRReminderTime(
                            R.string.afternoons, R.string.afternoons_value,
                            "song_reminders_afternoons", true),

                    new SRArtistRemindersTimesAdapter.SRReminderTime(
                            R.string.nights, R.string.nights_value,
                            "song_reminders_nights", false),

                    new SRArtistRemindersTimesAdapter.SRReminderTime(
                            R.string.late_nights, R.string.late_nights_value,
                            "song_reminders_late_nights", false)};

                    /**
                     * Listener for the on check state change for when reminder have been enabled/disabled
                     * Sets the Artist Reminders for the time
                     */
    private CompoundButton.OnCheckedChangeListener onReminderCheckListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The tag is read as the row's index into times. A missing tag fails on
                    // unboxing, and a tag of the wrong type fails the cast.
                    final int position = (Integer) buttonView.getTag();
                    SRArtistRemindersTimesAdapter.SRReminderTime item = times[position];
                    // The entry in times is updated before it is saved, so the stored value and
                    // the in-memory row always agree.
                    item.checked = isChecked;

                    // This persists the value under the row's reminderTag key, for example
                    // "song_reminders_weekdays".
                    setSongReminder(item);

                }
            };

    /**
     * Listener for the compound button to toggle artist reminders on/off
     */
    CompoundButton.OnCheckedChangeListener swhSongReminderEnabledListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // This callback also fires when onResume calls setChecked with a different
                    // value, so restoring the switch writes the value back and refreshes the list.
                    // commit() writes synchronously.
                    prefs.edit().putBoolean("song_reminders_enabled",
                            swhSongRemindersEnabled.isChecked()).commit();

                    // Notify adapter of changes
                    recyclerArtistReminders.getAdapter().notifyDataSetChanged();

                    // Update the UI
                    setControls(isChecked);

                }
            };

    /**
     * Listener to start the Manage Song activity
     */
    private View.OnClickListener onManageSongsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clicks are ignored while reminders are disabled, so Manage Songs opens only when the
            // switch is on.
            if(swhSongRemindersEnabled.isChecked())
                startActivity(new Intent(SRArtistRemindersActivity.this, SRManageSongsActivity.class));

        }
    };


    @Override
    public Map<String, Class> getFragmentClasses() {
        // This screen registers no fragment classes.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("onCreate() - " + this.getClass().toString());

        super.onCreate(savedInstanceState);

        // prefs must be assigned before onResume and before either switch listener can fire, since
        // both read it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_srartist_reminders);

        // The views are null until injection, so every listener and adapter setup below must come
        // after this call.
        ButterKnife.inject(this);

        // Enable the on state change listener so we can toggle Artist Reminders
        swhSongRemindersEnabled.setOnCheckedChangeListener(swhSongReminderEnabledListener);

        // Set on click listener for the manage songs element
        lytManageSongs.setOnClickListener(onManageSongsClickListener);

        // Create layout manager for the recycler view
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerArtistReminders.setLayoutManager(manager);

        // Add and set adapter
        final SRArtistRemindersTimesAdapter adapter = new SRArtistRemindersTimesAdapter(this, times);
        // The row listener is set before the adapter is attached, so rows bound on the first
        // layout already have it.
        adapter.setOnCheckListener(onReminderCheckListener);
        recyclerArtistReminders.setAdapter(adapter);
    }


    /**
     * Set the states of control based on if Artist Reminders have been enabled
     * @param isChecked is Artist Reminders enabled
     */
    public void setControls(boolean isChecked) {

        // Only the labels change here. The switch itself is left as is, so callers pass its
        // current state.
        txtSongRemindersTitle.setEnabled(isChecked);
        txtSongRemindersEnabledValue.setEnabled(isChecked);

        if(isChecked)
            txtSongRemindersEnabledValue.setText(getResources().getString(R.string.enabled));
        else
            txtSongRemindersEnabledValue.setText(getResources().getString(R.string.disabled));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The switch is restored from song_reminders_enabled, which defaults to true when unset.
     * setControls is called explicitly because the listener does not fire when the restored state
     * equals the current one.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set initial state of the Artists Reminders compound button
        swhSongRemindersEnabled.setChecked(prefs.getBoolean("song_reminders_enabled", true));
        // Update the UI
        setControls(swhSongRemindersEnabled.isChecked());
    }

    /**
     * Reminder changes are pushed once the screen stops, not on each toggle.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Send or remove the registration for our app
        smoothApp.sendRegistrationOrRemoveRegistration();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        Log.e("update observable " + observable.getClass().getSimpleName());
    }

    /**
     * Any key press, including Back, resends the registration before the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("onKeyDown()");
        // Send or remove the registration for our app
        smoothApp.sendRegistrationOrRemoveRegistration();

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Helper method for saving the enabled state of the Artist Reminders
     * @param reminder Artist Reminder have been enabled/disabled
     */
    private void setSongReminder(SRArtistRemindersTimesAdapter.SRReminderTime reminder) {

        // A null reminder is ignored and nothing is written.
        if(reminder != null) {
            prefs.edit().putBoolean(reminder.reminderTag, reminder.checked).commit();
        }

    }

    /**
     * Listener for the close button on the activity
     * @param v the clicked view
     */
    @OnClick(R.id.imgBtClose)
    public void closeActivity(View v) {
        finish();
    }

}
