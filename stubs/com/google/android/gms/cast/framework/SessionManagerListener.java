// Stand-in for Google Play services' cast API (a device): the listener for cast sessions.
// Written from its callers (AimChromecast); only the members they use.
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T> {

    void onSessionStarted(T session, String sessionId);

    void onSessionEnded(T session, int error);
}
