/*
 * Shows a page in a full-screen web view with share, refresh, back, forward, close and
 * open-in-browser buttons, and optionally a push-notification switch in place of the logo and
 * player controls. onCreate binds the views, restores the switch from the foc setting and reads
 * url and show_push_notifications from the intent extras. It then appends the configured web URL
 * suffix where needed and passes the result to initWebView. The url field keeps the address
 * without the suffix, and share and open-in-browser use that field. onStop and every key press
 * call sendRegistrationOrRemoveRegistration on the app.
 */
package au.com.prinovan.smoothfm.controller.activity.webview;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import au.com.prinovan.smoothfm.R;
import au.com.prinovan.smoothfm.controller.activity.SRActivity;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renvolia.framework.utils.Log;

import java.util.Map;

public class SRWebViewActivity extends SRActivity {

    /**
     * Set from the show_push_notifications extra; false keeps the logo and player controls
     * visible.
     */
    private boolean showPushNotifications = false;
    private String url;

    @InjectView(R.id.webVw)
    public WebView webVw;

    @InjectView(android.R.id.progress)
    ProgressBar pBar;

    @InjectView(R.id.imgMainLogo)
    ImageView imgMainLogo;

    @InjectView(R.id.lytPlayerControls)
    RelativeLayout lytPlayerControls;

    @InjectView(R.id.lytEventNotifications)
    RelativeLayout lytEventNotifications;

    @InjectView(R.id.swcNotifications)
    SwitchCompat swcNotifications;

    @Override
    public Map<String, Class> getFragmentClasses() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srweb_view);
        ButterKnife.inject(this);

        final Bundle extras = getIntent().getExtras();

        // The switch starts unchecked unless a foc value has been saved.
        if (smoothApp.settings.contains("foc"))
            swcNotifications.setChecked(smoothApp.settings.getBoolean("foc"));
        else
            swcNotifications.setChecked(false);

        // The listener is attached after the initial setChecked, so restoring the state does not
        // write it back to settings.
        swcNotifications.setOnCheckedChangeListener(swhNotificationsListener);

        url = null;

        String suffix = "";

        if (app.config.hasValue("misc", "webUrlSuffix"))
            suffix = app.config.getValue("misc", "webUrlSuffix");

        if (extras != null) {

            if (extras.containsKey("url"))
                url = extras.getString("url");

            if (extras.containsKey("show_push_notifications"))
                showPushNotifications = extras.getBoolean("show_push_notifications");
        }

        if (showPushNotifications) {
            imgMainLogo.setVisibility(View.GONE);
            lytPlayerControls.setVisibility(View.GONE);
            lytEventNotifications.setVisibility(View.VISIBLE);
        }

        if (pBar != null)
            pBar.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP));


        // The suffix is added only when the address does not already contain it. For example, url
        // page with suffix ?x=1 loads page?x=1, while page?x=1 loads unchanged. A null url is
        // passed through as is.
        if (url == null || url.contains(suffix))
            initWebView(url);
        else
            initWebView(url + suffix);

    }

    private void initWebView(String url) {

        // Once loading reaches 100, the progress bar is hidden and the web view shown, on the UI
        // thread.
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

        // Keeps link navigation inside this web view, which the back and forward buttons rely on
        // for their history.
        webVw.setWebViewClient(new WebViewClient());

        final WebSettings settings = webVw.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webVw.loadUrl(url);
    }

    // Buttons on click listener.

    @OnClick(R.id.imgBtShare)
    public void webViewShare() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        // Shares the address from the extras, without the suffix.
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);

        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }


    @OnClick(R.id.imgBtRefresh)
    public void webVwRefresh(View v) {
        webVw.reload();
    }

    @OnClick(R.id.imgBtBack)
    public void webViewBack(View v) {
        // Does nothing when there is no earlier page in the web view's history.
        if (webVw.canGoBack())
            webVw.goBack();
    }

    @OnClick(R.id.imgBtForward)
    public void webViewForward(View v) {
        if (webVw.canGoForward())
            webVw.goForward();

    }

    @OnClick(R.id.imgBtClose)
    public void close(View v) {
        finish();
    }


    @OnClick(R.id.imgBtOpenInBrowser)
    public void openInBrowser(View v) {

        // No browser is opened when the activity was started without a url extra.
        if (url != null) {

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        smoothApp.sendRegistrationOrRemoveRegistration();
    }

    /**
     * Called for every key, not only back; the event still goes on to the default handling.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        Log.d("onKeyDown()");

        smoothApp.sendRegistrationOrRemoveRegistration();
        return super.onKeyDown(keyCode, event);
    }

    CompoundButton.OnCheckedChangeListener swhNotificationsListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Each toggle saves the new state at once under foc.
            app.settings.set("foc", isChecked);
            app.settings.save();
        }
    };

}
