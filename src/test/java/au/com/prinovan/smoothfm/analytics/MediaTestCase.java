package au.com.prinovan.smoothfm.analytics;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import au.com.prinovan.smoothfm.AppTestCase;
import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;
import au.com.prinovan.smoothfm.model.navdrawer.SRMenuItem;

import static org.junit.Assert.assertTrue;

/**
 * The app started to its main screen, with the media the station serves known to Robolectric's
 * MediaPlayer (which plays only the sources it is told about): the audio pre-roll advert and the
 * podcast episodes.
 */
public abstract class MediaTestCase extends AppTestCase {

    @Before
    public void registerMedia() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + PORT + "/adverts/preroll.wav"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (String episode : new String[]{"episode1", "episode2"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + PORT + "/audio/" + episode + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(600000, 500));
        }
    }

    protected Activity startApp() {
        Activity top = launch(null, SRMainActivity.class, 60000);
        assertTrue("reached " + top, top instanceof SRMainActivity);
        return top;
    }

    /** Opens the podcasts page from the drawer and waits until it lists episodes. */
    protected RecyclerView openPodcasts(Activity main) {
        ListView drawer = main.findViewById(R.id.listDrawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof SRMenuItem && "Podcasts".equals(((SRMenuItem) item).title)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        assertTrue("podcasts listed", runUntil(() -> {
            RecyclerView list = main.findViewById(R.id.recyclerPodcast);
            return list != null && list.isShown() && list.getChildCount() > 0;
        }, 15000));
        return main.findViewById(R.id.recyclerPodcast);
    }
}
