/*
 * Drives the artist-reminder screen reached from the alarm drawer entry, where the master switch
 * must keep the label, the time check boxes and the Manage songs row in step. A second case binds
 * the times adapter on its own, outside any screen.
 */
package au.com.prinovan.smoothfm.songs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;
import au.com.prinovan.smoothfm.controller.activity.managesongs.SRManageSongsActivity;
import au.com.prinovan.smoothfm.controller.adapter.artistreminders.SRArtistRemindersTimesAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArtistRemindersTest extends SongsTestCase {

    /**
     * Expected tick of each time row in adapter order before anything is changed; its length also
     * sets how many rows are checked.
     */
    private static final boolean[] DEFAULT_TIMES = { true, false, true, true, true, false, false };

    @Test
    public void theSwitchItsLabelAndTheTimesAgreeAndManageSongsOpens() {
        // main must be set before openFromDrawer, which reads the drawer from it.
        main = (SRMainActivity) launch(null, SRMainActivity.class, 120000);
        Activity alarm = openFromDrawer(R.string.menu_alarm_reminder);
        alarm.findViewById(R.id.lytArtistReminderRow).performClick();
        Activity reminders = next(alarm);
        SwitchCompat master = (SwitchCompat) reminders.findViewById(R.id.swhSongRemindersEnabled);
        TextView label = (TextView) reminders.findViewById(R.id.txtSongRemindersEnabledValue);
        RecyclerView times = (RecyclerView) reminders.findViewById(R.id.recyclerArtistReminders);
        assertTrue(master.isChecked());
        assertEquals(reminders.getString(R.string.enabled), label.getText().toString());
        for (int i = 0; i < DEFAULT_TIMES.length; i++) {
            CheckBox time = (CheckBox) row(times, i).findViewById(R.id.chkBx);
            assertTrue(time.isEnabled());
            assertEquals(DEFAULT_TIMES[i], time.isChecked());
        }

        master.performClick();
        // Runs queued main-looper work so the label and rows are redrawn before they are read.
        idle();
        assertEquals(reminders.getString(R.string.disabled), label.getText().toString());
        assertFalse(row(times, 0).findViewById(R.id.chkBx).isEnabled());
        reminders.findViewById(R.id.lytManageSongs).performClick();
        // With reminders off, the Manage songs row starts nothing.
        assertNull(shadowOf(reminders).getNextStartedActivity());

        master.performClick();
        idle();
        reminders.findViewById(R.id.lytManageSongs).performClick();
        // Switched back on, the same row opens the manage-songs screen.
        assertTrue(next(reminders) instanceof SRManageSongsActivity);
    }

    @Test
    public void aTimeRowIsEnabledWhileRemindersWereNeverSwitched() {
        // One weekends row with false as its fourth argument; no master switch has been touched in
        // this test.
        SRArtistRemindersTimesAdapter adapter = new SRArtistRemindersTimesAdapter(app, new SRArtistRemindersTimesAdapter.SRReminderTime[] {
                new SRArtistRemindersTimesAdapter.SRReminderTime(R.string.weekends, R.string.weekends_value, "song_reminders_weekends", false) });
        // A bare FrameLayout is the parent, with view type 0.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        CheckBox weekends = (CheckBox) holder.itemView.findViewById(R.id.chkBx);
        assertFalse(weekends.isChecked());
        // Unticked, yet still enabled.
        assertTrue(weekends.isEnabled());
    }
}
