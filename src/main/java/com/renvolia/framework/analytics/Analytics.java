package com.renvolia.framework.analytics;

import android.app.Activity;
import android.content.Context;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.model.okhttp3.ConfigFeed;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

/**
 * Facade over the analytics back-ends that the config enables. The only back-end is AIM
 * analytics, enabled by config analytics.aimAnalyticsEnabled = "true", which sends its events
 * to the SQS queue at analytics.aimAnalyticsQueueUrl.
 */
public class Analytics {

    private static final long APP_STOP_WAIT_MS = 3000;

    public boolean useAimAnalytics = false;
    public AimAnalytics aimAnalytics = null;

    private Context context;
    private ConfigFeed config;
    private String appName;
    private String stationName;
    private boolean standardEvents = true;

    public Analytics(Context context, ConfigFeed config) {
        this.context = context;
        this.config = config;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setStandardEvents(boolean standardEvents) {
        this.standardEvents = standardEvents;
    }

    public boolean getStandardEventsEnabled() {
        return standardEvents;
    }

    public void configureAnalytics() {
        useAimAnalytics = config.hasValue("analytics", "aimAnalyticsEnabled")
                && config.getValue("analytics", "aimAnalyticsEnabled").equalsIgnoreCase("true")
                && config.hasValue("analytics", "aimAnalyticsQueueUrl");

        if (useAimAnalytics) {
            aimAnalytics = new AimAnalytics(config.getValue("analytics", "aimAnalyticsQueueUrl"), context);
            aimAnalytics.startDispatch();

            // AimAnalytics writes the app id into every event; without one set, the package name
            // stands in.
            String appId = MainApplication.getInstance().appId;
            aimAnalytics.appStart(appName, Utils.getVersionName(context, getClass()),
                    appId != null ? appId : context.getPackageName());
        }
    }

    public void sendAnalyticsStreamStart(String streamName) {
        if (useAimAnalytics) {
            aimAnalytics.streamStart(streamName);
        }
    }

    public void sendAnalyticsStreamStop(String streamName) {
        if (useAimAnalytics) {
            aimAnalytics.streamStop();
        }
    }

    public void sendAnalyticsOnDemandStart(String url) {
        if (useAimAnalytics) {
            aimAnalytics.podcastStart(url);
        }
    }

    public void sendAnalyticsOnDemandStop(String url) {
        if (useAimAnalytics) {
            aimAnalytics.podcastStop();
        }
    }

    public void sendAnalyticsAdvertAppear(String advertId) {
        if (useAimAnalytics) {
            aimAnalytics.advertAppear(advertId);
        }
    }

    public void sendAnalyticsPageView(Activity activity, String pageName, String referrer) {
        if (useAimAnalytics) {
            aimAnalytics.pageDidAppear(pageName);
        }
    }

    /**
     * AIM analytics has no event of this kind, so it is only logged.
     */
    public void sendAnalyticsEvent(String category, String action, String label, long value) {
        Log.d("sendAnalyticsEvent(" + category + ", " + action + ", " + label + ", " + value + ")");
    }

    /**
     * The app is stopping: AimAnalytics sends app.stop with everything still queued, and its
     * dispatcher ends. appStop posts straight away and this is called on the main thread (from
     * MainApplication.clean), so the post runs on a thread of its own; the caller waits for it up
     * to APP_STOP_WAIT_MS, since the Exit button ends the process right after clean().
     */
    public void sendAnalyticsStop() {
        if (useAimAnalytics) {
            Thread stopThread = new Thread() {
                public void run() {
                    aimAnalytics.appStop();
                    aimAnalytics.stopDispatch();
                }
            };
            stopThread.start();
            try {
                stopThread.join(APP_STOP_WAIT_MS);
            } catch (InterruptedException e) {
            }
        }
    }
}
