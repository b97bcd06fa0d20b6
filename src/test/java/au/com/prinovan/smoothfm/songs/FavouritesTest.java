/*
 * Walks the favourites screen end to end: two on-air songs are added through their options
 * dialogs, then the list is checked for order, artwork, options, sharing and swipe delete, and a
 * third add after the delete is checked against the song that survived.
 */
package au.com.prinovan.smoothfm.songs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import au.com.prinovan.smoothfm.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesTest extends SongsTestCase {

    @Test
    public void favouritesShowArtworkOpenOptionsAndDeleteBySwipe() {
        RecyclerView onAir = startOnAirPage();
        // Positions 1 and 2 of the on-air list; the returned strings are compared with the list
        // rows.
        String first = addToFaves(onAir, 1);
        String second = addToFaves(onAir, 2);

        Activity favourites = openFromDrawer(R.string.menu_favs);
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.recyclerFavourites);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(first, song(row(list, 0)));
        assertEquals(second, song(row(list, 1)));
        // The station's song.png is 32 px wide; the no-art placeholder is 64.
        final ImageView art = (ImageView) row(list, 1).findViewById(R.id.imgSong);
        assertTrue("artwork loaded", runUntil(() -> art.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) art.getDrawable()).getBitmap().getWidth() == 32, 20000));

        Dialog options = options(row(list, 1));
        // On a favourite, the add-to-favourites row is hidden.
        assertEquals(View.GONE, options.findViewById(R.id.lytAddToFaves).getVisibility());
        options.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the send intent with the text.
        Intent send = shadowOf(favourites).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(second));

        swipeDelete(list, 0);
        // Both the store and the adapter must lose the row; the first song goes and the second
        // moves to row 0.
        assertTrue(runUntil(() -> app.getFaves().size() == 1, 5000));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(second, song(row(list, 0)));
        // Closing lets the drawer open a fresh favourites screen below.
        favourites.findViewById(R.id.imgBtClose).performClick();

        String third = addToFaves(onAir, 3);
        list = (RecyclerView) openFromDrawer(R.string.menu_favs).findViewById(R.id.recyclerFavourites);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(second, song(row(list, 0)));
        assertEquals(third, song(row(list, 1)));
    }
}
