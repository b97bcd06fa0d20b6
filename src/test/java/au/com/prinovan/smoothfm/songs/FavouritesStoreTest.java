/*
 * Exercises UserInfoManager's favourites table directly, with a manager opened before each test
 * and closed after it, under Robolectric's paused looper. The add helper waits for each new row to
 * appear before it returns, so the counts in the test stay in step with the store.
 */
package au.com.prinovan.smoothfm.songs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import au.com.prinovan.smoothfm.model.SongItem;
import au.com.prinovan.smoothfm.util.UserInfoManager;

import static au.com.prinovan.smoothfm.AppTestCase.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The favourites table of UserInfoManager. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FavouritesStoreTest {

    private UserInfoManager store;

    @Before
    public void open() {
        store = new UserInfoManager(RuntimeEnvironment.getApplication());
        store.openDb();
    }

    @After
    public void close() {
        store.closeDb();
    }

    private void add(String title, String artist, String artWork, String fileName) {
        // Read before the add; the wait compares with count + 1 and fails the test after 5000 ms.
        final int count = store.getFaves().size();
        store.addFav(title, artist, artWork, true, fileName);
        assertTrue(runUntil(() -> store.getFaves().size() == count + 1, 5000));
    }

    @Test
    public void aFavouriteAddedAfterADeleteKeepsEveryOther() {
        add("A", "a", null, null);
        add("B", "b", null, null);
        add("C", "c", null, null);
        // Deletes the first favourite in getFaves order, A, by its id as a string.
        store.deleteFav(String.valueOf(store.getFaves().get(0).id));
        assertTrue(runUntil(() -> store.getFaves().size() == 2, 5000));
        add("D", "d", null, null);
        List<String> titles = new ArrayList<String>();
        for (SongItem song : store.getFaves()) titles.add(song.title);
        // D must follow B and C, with neither of them lost.
        assertEquals("[B, C, D]", titles.toString());
    }
}
