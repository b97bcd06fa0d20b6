/*
 * Tests the options dialog of an on-air song: adding to favourites stores its title, artist and
 * artwork link, sharing sends a fixed text through a chooser, and a dialog shown again after the
 * activity is recreated hides the favourite option.
 */
package au.com.prinovan.smoothfm.songs;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.model.SongItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongOptionsTest extends SongsTestCase {

    @Test
    public void aSongOnTheOnAirPageIsAddedToFavouritesAndShared() {
        RecyclerView onAir = startOnAirPage();
        String added = addToFaves(onAir, 1);
        // The only favourite, so index 0 is the song just added.
        SongItem fave = app.getFaves().get(0);
        assertEquals(added, fave.title + " by " + fave.artist);
        assertEquals("http://127.0.0.1:8765/images/song.png", app.getSongImageUrl(fave));

        // Row 2 is shared, not the song added above.
        View row = row(onAir, 2);
        String shared = song(row);
        options(row).findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("I'm listening to " + shared + " on the Smooth app - "
                + "https://play.google.com/store/apps/details?id=au.com.prinovan.smoothfm&hl=en",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsBackAfterTheScreenTurnsOfferNoFavouriteWithoutTheirSong() {
        Dialog before = options(row(startOnAirPage(), 1));
        // Recreating the activity, as a screen turn does, must show the options dialog again from
        // the new activity.
        main.recreate();
        Dialog[] after = { null };
        // after is an array so the lambda can keep the dialog it found, which must differ from
        // before and be showing.
        assertTrue(runUntil(() -> (after[0] = ShadowDialog.getLatestDialog()) != before && after[0].isShowing(), 5000));
        assertEquals(View.GONE, after[0].findViewById(R.id.lytAddToFaves).getVisibility());
    }
}
