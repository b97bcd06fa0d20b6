// Stand-in for Google Play services' cast API (a device): the entry point of the cast framework.
// Written from its callers (AimChromecast); only the members they use, plus connectDevice and
// disconnectDevice, which stand in for a cast device on the network that a run connects to or
// that goes away.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {

    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager();

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Stand-in only: a cast device named deviceName connects, and the session listeners hear
     * onSessionStarted. The returned session's RemoteMediaClient records what it is asked to do.
     */
    public static CastSession connectDevice(String deviceName) {
        return getSharedInstance(null).getSessionManager().startSession(deviceName);
    }

    /**
     * Stand-in only: the connected cast device goes away, and the session listeners hear
     * onSessionEnded.
     */
    public static void disconnectDevice() {
        getSharedInstance(null).getSessionManager().endCurrentSession(false);
    }
}
