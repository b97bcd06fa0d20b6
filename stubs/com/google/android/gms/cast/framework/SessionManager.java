// Stand-in for Google Play services' cast API (a device): keeps the current cast session and
// tells the listeners when one starts or ends. Written from its callers (AimChromecast, and
// CastContext's stand-in connectDevice/disconnectDevice); only the members they use.
package com.google.android.gms.cast.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {

    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<SessionManagerListener<CastSession>>();
    private CastSession currentSession;
    private int sessionCount = 0;

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    public synchronized CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session;
        synchronized (this) {
            session = currentSession;
            currentSession = null;
        }
        if (session != null) {
            session.end(stopCasting);
            for (SessionManagerListener<CastSession> listener : listeners) {
                listener.onSessionEnded(session, 0);
            }
        }
    }

    CastSession startSession(String deviceName) {
        endCurrentSession(true);
        CastSession session = new CastSession(deviceName);
        String sessionId;
        synchronized (this) {
            currentSession = session;
            sessionId = String.valueOf(++sessionCount);
        }
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarted(session, sessionId);
        }
        return session;
    }
}
