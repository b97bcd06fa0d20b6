/*
 * Checks the manage-songs list reached through the artist-reminder screen: a song's reminder tick
 * can be cleared, stays clear through a swipe delete of the other song, and is still clear when
 * the screen is opened again.
 */
package au.com.prinovan.smoothfm.songs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import org.junit.Test;

import au.com.prinovan.smoothfm.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ManageSongsTest extends SongsTestCase {

    @Test
    public void aReminderTickSticksAndASongIsDeletedBySwipe() {
        RecyclerView onAir = startOnAirPage();
        String first = addToFaves(onAir, 1);
        addToFaves(onAir, 2);
        Activity alarm = openFromDrawer(R.string.menu_alarm_reminder);
        alarm.findViewById(R.id.lytArtistReminderRow).performClick();
        Activity reminders = next(alarm);
        reminders.findViewById(R.id.lytManageSongs).performClick();
        RecyclerView list = (RecyclerView) next(reminders).findViewById(R.id.recyclerFavourites);
        assertEquals(2, list.getAdapter().getItemCount());
        // Ticked by default.
        CheckBox tick = (CheckBox) row(list, 0).findViewById(R.id.chexBx);
        assertTrue(tick.isChecked());
        // Clears the tick of row 0.
        tick.performClick();

        // The delete redraws every row.
        swipeDelete(list, 1);
        assertTrue(runUntil(() -> app.getFaves().size() == 1, 5000));
        assertEquals(1, list.getAdapter().getItemCount());
        // The remaining row, the first song, keeps its cleared tick.
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.chexBx)).isChecked());

        reminders.findViewById(R.id.lytManageSongs).performClick();
        // The reminders activity is still open, so its row starts a new manage-songs screen that
        // reads the tick back.
        list = (RecyclerView) next(reminders).findViewById(R.id.recyclerFavourites);
        assertEquals(first, song(row(list, 0)));
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.chexBx)).isChecked());
    }
}
