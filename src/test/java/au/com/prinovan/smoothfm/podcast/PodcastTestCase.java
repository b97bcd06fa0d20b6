package au.com.prinovan.smoothfm.podcast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import au.com.prinovan.smoothfm.AppTestCase;
import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;
import au.com.prinovan.smoothfm.model.navdrawer.SRMenuItem;
import au.com.prinovan.smoothfm.service.SROnDemandService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started up to its main screen, with the drawer, the podcast list and the on-demand
 * service's intents driven as a user and Android would.
 */
public abstract class PodcastTestCase extends AppTestCase {
    /** Length of each stand-in episode as the player reports it. */
    protected static final int EPISODE_MS = 600000;

    /** Robolectric's MediaPlayer plays only the sources it is told about. */
    @Before
    public void registerEpisodes() {
        for (String episode : new String[]{"episode1", "episode2"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + PORT + "/audio/" + episode + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(EPISODE_MS, 500));
        }
    }

    protected SRMainActivity startApp() {
        Activity top = launch(null, SRMainActivity.class, 60000);
        assertTrue("reached " + top, top instanceof SRMainActivity);
        return (SRMainActivity) top;
    }

    /** Taps the drawer entry with this title. */
    protected void tapDrawerItem(Activity main, String title) {
        ListView drawer = main.findViewById(R.id.listDrawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof SRMenuItem && title.equals(((SRMenuItem) item).title)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** Opens the page from the drawer and waits until its list shows rows. */
    protected RecyclerView openList(Activity main, String drawerTitle, int listId) {
        tapDrawerItem(main, drawerTitle);
        assertTrue("rows listed", runUntil(() -> {
            RecyclerView list = main.findViewById(listId);
            return list != null && list.isShown() && list.getChildCount() > 0;
        }, 15000));
        return main.findViewById(listId);
    }

    protected RecyclerView openPodcasts(Activity main) {
        return openList(main, "Podcasts", R.id.recyclerPodcast);
    }

    protected static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    protected static void tapEpisode(RecyclerView podcasts, int position) {
        podcasts.getChildAt(position).findViewById(R.id.wrapPodcastRow).performClick();
    }

    protected static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Runs what the user does, then hands the service intent it sends to the service Android
     * resolves it to, which must be the on-demand service.
     */
    protected void deliverServiceIntentOf(Runnable userAction) {
        shadowOf(app).clearStartedServices();
        userAction.run();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service intent sent", intent);
        ResolveInfo target = app.getPackageManager().resolveService(intent, 0);
        assertNotNull("no service takes " + intent, target);
        assertEquals(SROnDemandService.class.getName(), target.serviceInfo.name);
        onDemandService.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
