/*
 * Shows the current station's social page in a web view with its own close button. onCreate
 * inflates the layout and lets ButterKnife fill webVw and pBar. It then reads the socialUrl value
 * from the current station and hands it to initWebView, which configures the view and starts
 * loading. The progress bar gives way to the page once loading reaches 100.
 */
package au.com.prinovan.smoothfm.controller.activity.social;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.SRActivity;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.Map;

public class SRSocialActivity extends SRActivity {

    /**
     * Key looked up on the current station for the page to show.
     */
    public static final String STATIONS_ATTR_SOCIAL_URL = "socialUrl";

    @InjectView(R.id.webVw)
    WebView webVw;

    @InjectView(android.R.id.progress)
    ProgressBar pBar;

    @Override
    public Map<String, Class> getFragmentClasses() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srsocial);
        ButterKnife.inject(this);

        // Stays null when there is no current station or the station lacks the key; initWebView
        // then leaves the web view unconfigured and loads nothing.
        String url = null;
        if (app.currentStation != null && app.currentStation.hasValue(STATIONS_ATTR_SOCIAL_URL))
            url = app.currentStation.getValue(STATIONS_ATTR_SOCIAL_URL);

        initWebView(url);
    }

    private void initWebView(String url) {
        if (url != null) {
            webVw.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int progress) {

                    if (progress >= 100) {

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if (pBar != null)
                                    pBar.setVisibility(View.INVISIBLE);

                                if (webVw != null)
                                    webVw.setVisibility(View.VISIBLE);

                            }

                        });

                    }

                }
            });

            final WebSettings settings = webVw.getSettings();
            // A plain WebViewClient keeps followed links inside this web view instead of handing
            // them to another app.
            webVw.setWebViewClient(new WebViewClient());
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            if (url != null) webVw.loadUrl(url);

        }
    }

    // Buttons on click listener.
    @OnClick(R.id.imgBtClose)
    public void close(View v) {
        finish();
    }

}
