/*
 * Checks that the list pages reached from the drawer show this station's content: the podcast
 * titles, and only the stories filed under a category. After a station change made on the station
 * picker screen, the podcast list must show the new station's episodes. texts reads only the rows
 * a RecyclerView has laid out, so every expected list is compared in on-screen order.
 */
package au.com.prinovan.smoothfm.podcast;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.changestation.SRChangeStationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PodcastPagesTest extends PodcastTestCase {

    @Test
    public void podcastsPageListsTheStationsEpisodes() {
        Activity main = startApp();
        RecyclerView podcasts = openPodcasts(main);
        assertEquals("Podcasts", ((TextView) main.findViewById(R.id.txtVwPodcast)).getText().toString());
        assertEquals(Arrays.asList("Smooth Sydney Sunday Session", "Sydney Breakfast Catch-up", "Smooth Sydney Interviews"),
                texts(podcasts, R.id.txtPodcast));
    }

    /** Only the stories filed under the category for this station; Best Of The Web stays on the home page. */
    @Test
    public void categoryPageListsItsStoriesForTheStation() {
        Activity main = startApp();
        RecyclerView stories = openList(main, "Life", R.id.recyclerCategory);
        assertEquals("Life", ((TextView) main.findViewById(R.id.txtVwCategory)).getText().toString());
        assertEquals(Arrays.asList("Five smooth walks around Sydney Harbour"), texts(stories, R.id.txtVwStoryTitle));
    }

    @Test
    public void podcastsPageAfterAStationChangeListsTheNewStation() {
        Activity main = startApp();
        tapDrawerItem(main, "Select station");
        // The drawer entry starts the picker through an intent. The test waits until Robolectric
        // has recorded that intent, then builds the activity from it.
        assertTrue(runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Activity select = startActivity(shadowOf(main).getNextStartedActivity());
        assertEquals(SRChangeStationActivity.class, select.getClass());
        RecyclerView stations = select.findViewById(R.id.recyChangeStation);
        // Only rows already laid out are searched. Any row whose title matches is clicked.
        for (int i = 0; i < stations.getChildCount(); i++) {
            if ("Smooth Melbourne".equals(((TextView) stations.getChildAt(i).findViewById(R.id.txtStationTitle)).getText().toString())) {
                stations.getChildAt(i).performClick();
            }
        }
        // Tapping a station makes it current at once, before the picker is closed.
        assertEquals("mel", app.currentStation.getValue("id"));
        select.findViewById(R.id.imgBtClose).performClick();

        // The podcast page is reopened from the main screen, so it loads again for the station now
        // current.
        RecyclerView podcasts = openPodcasts(main);
        assertEquals(Arrays.asList("Smooth Melbourne Weekend Lounge", "Melbourne Mornings Highlights", "Smooth Melbourne Conversations"),
                texts(podcasts, R.id.txtPodcast));
    }
}
