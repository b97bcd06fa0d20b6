/*
 * Opens the in-app browser screens from drawer entries and from a home-page story, and checks
 * which URL each loads. Robolectric's WebView loads nothing, so finishLoading fetches the page
 * from the test server over HTTP and then calls the WebView's clients as a real load would.
 * drawerEntry, open, webView and finishLoading are package-static so that PushTest reuses them.
 */
package au.com.prinovan.smoothfm.push;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import au.com.prinovan.smoothfm.AppTestCase;
import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.main.SRMainActivity;
import au.com.prinovan.smoothfm.controller.activity.social.SRSocialActivity;
import au.com.prinovan.smoothfm.controller.activity.webview.SRWebViewActivity;
import au.com.prinovan.smoothfm.model.navdrawer.SRMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends AppTestCase {
    static final String PAGES = "http://127.0.0.1:" + PORT + "/pages/";
    /**
     * Expected on contact and story URLs but not on the social page's URL.
     */
    static final String SUFFIX = "?app=1";

    @Test
    public void contactSocialAndStoryPagesLoadAndHideTheirSpinner() throws Exception {
        SRMainActivity main = (SRMainActivity) launch(null, SRMainActivity.class, 60000);

        Activity contact = open(drawerEntry(main, "Contact us")).get();
        assertTrue(contact instanceof SRWebViewActivity);
        assertTrue(finishLoading(contact).contains("Contact us"));
        assertEquals(PAGES + "contact.html" + SUFFIX, shadowOf(webView(contact)).getLastLoadedUrl());

        Activity social = open(drawerEntry(main, "Social")).get();
        assertTrue(social instanceof SRSocialActivity);
        assertTrue(finishLoading(social).contains("Social"));
        assertEquals(PAGES + "social.html", shadowOf(webView(social)).getLastLoadedUrl());

        // a story on the home page (row 0 is the header)
        RecyclerView stories = (RecyclerView) main.findViewById(R.id.recyclerBOTW);
        // findViewHolderForAdapterPosition finds only rows that have been laid out, so the first
        // story must already be on screen.
        stories.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity story = open(shadowOf(main).getNextStartedActivity()).get();
        assertTrue(story instanceof SRWebViewActivity);
        finishLoading(story);
        String storyUrl = shadowOf(webView(story)).getLastLoadedUrl();
        // Which story is listed first is not pinned down. Only its folder, the station prefix and
        // the suffix are checked.
        assertTrue(storyUrl, storyUrl.startsWith(PAGES + "stories/syd-") && storyUrl.endsWith(".html" + SUFFIX));
    }

    @Test
    public void theSuffixIsAddedOnlyToAUrlThatLacksIt() {
        launch(null, SRMainActivity.class, 60000);
        String withSuffix = PAGES + "contact.html" + SUFFIX;
        // A URL that already ends with the suffix loads unchanged, with no second "?app=1".
        Activity page = open(new Intent(app, SRWebViewActivity.class).putExtra("url", withSuffix)).get();
        assertEquals(withSuffix, shadowOf(webView(page)).getLastLoadedUrl());
    }

    /** Taps the drawer entry with this title and returns the intent it starts. */
    static Intent drawerEntry(SRMainActivity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.listDrawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SRMenuItem && title.equals(((SRMenuItem) item).title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // getNextStartedActivity removes the intent it returns, so the lambda keeps it in
                // this one-element array.
                Intent[] next = new Intent[1];
                assertTrue("no screen for " + title, runUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 10000));
                return next[0];
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> open(Intent intent) {
        try {
            // Needs an explicit intent: the component names the activity class to build.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs the activity through create, start and resume so its views exist.
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.webVw);
    }

    /**
     * The page finishes loading as a WebView would report it (Robolectric's WebView loads
     * nothing): the page is fetched from the server, then the clients hear of its end. Checks that
     * the spinner has gone and returns the page.
     */
    static String finishLoading(Activity page) throws Exception {
        WebView webView = webView(page);
        View spinner = page.findViewById(android.R.id.progress);
        // The spinner must still be showing before the load is reported finished.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The page must actually be served, with status 200, at the URL the WebView was given.
        assertEquals(url, HttpURLConnection.HTTP_OK, connection.getResponseCode());
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) html.write(buf, 0, n);
        }
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        // Progress reaches 100 first, then the page is reported finished, the same order a WebView
        // uses.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertTrue(runUntil(() -> spinner.getVisibility() != View.VISIBLE, 5000));
        // The spinner has to become INVISIBLE specifically; GONE would fail this check.
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        return html.toString("UTF-8");
    }
}
