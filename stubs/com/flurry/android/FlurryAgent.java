// Stand-in for the Flurry analytics service, written from its callers in this project: only the
// members they use.
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    /**
     * Turns this agent's own logging on or off; nothing else is sent anywhere.
     */
    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "setLogEnabled(" + enabled + ")");
    }
}
