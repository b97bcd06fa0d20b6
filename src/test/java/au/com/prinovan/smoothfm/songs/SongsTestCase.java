package au.com.prinovan.smoothfm.songs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import au.com.prinovan.smoothfm.AppTestCase;
import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;
import au.com.prinovan.smoothfm.model.navdrawer.SRMenuItem;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the songs screens as a user would: the on-air page, the drawer, options and swipes. */
abstract class SongsTestCase extends AppTestCase {

    protected SRMainActivity main;

    /** Starts the app and turns to the on-air page, as a tap on the home page's header does. */
    protected RecyclerView startOnAirPage() {
        main = (SRMainActivity) launch(null, SRMainActivity.class, 120000);
        main.onRequestNowPlaying();
        final RecyclerView onAir = (RecyclerView) main.findViewById(R.id.recyclerOnAir);
        assertTrue("play history shown", runUntil(() -> onAir.getAdapter().getItemCount() > 3, 20000));
        return onAir;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at the adapter position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row's overflow button and returns the options dialog it opens. */
    protected static Dialog options(View row) {
        row.findViewById(R.id.imgSongOverflow).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** "title by artist" of the song in the row. */
    protected static String song(View row) {
        return ((TextView) row.findViewById(R.id.txtSongTitle)).getText() + " by "
                + ((TextView) row.findViewById(R.id.txtSongArtist)).getText();
    }

    /**
     * Adds the song of the on-air row at the position to the favourites through its options
     * dialog; returns it as "title by artist".
     */
    protected String addToFaves(RecyclerView onAir, int position) {
        final int before = app.getFaves().size();
        View row = row(onAir, position);
        String song = song(row);
        options(row).findViewById(R.id.btnAddToFaves).performClick();
        assertTrue("favourite stored", runUntil(() -> app.getFaves().size() == before + 1, 5000));
        return song;
    }

    /** Starts the next activity that the given one starts. */
    protected Activity next(final Activity from) {
        assertTrue("activity started", runUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 2000));
        return startActivity(shadowOf(from).getNextStartedActivity());
    }

    /** Taps the drawer entry with the title and returns the activity it starts. */
    protected Activity openFromDrawer(int titleRes) {
        ListView drawer = (ListView) main.findViewById(R.id.listDrawer);
        String title = main.getString(titleRes);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (title.equals(((SRMenuItem) drawer.getAdapter().getItem(i)).title)) {
                drawer.performItemClick(null, i, i);
                return next(main);
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** Swipes the row's front to the left with a finger and taps the delete button it uncovers. */
    protected static void swipeDelete(RecyclerView list, int position) {
        View row = row(list, position);
        float y = row.getY() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - list.getWidth() / 2f, y, 0));
        assertTrue("row swiped open", row.findViewById(R.id.front).getTranslationX() < 0);
        row.findViewById(R.id.imgBtItemDelete).performClick();
    }
}
