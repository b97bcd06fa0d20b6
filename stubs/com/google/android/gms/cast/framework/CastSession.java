// Stand-in for Google Play services' cast API (a device): a connection to one cast device.
// Written from its callers (AimChromecast); only the members they use.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {

    private final RemoteMediaClient remoteMediaClient;
    private boolean connected = true;

    CastSession(String deviceName) {
        remoteMediaClient = new RemoteMediaClient(deviceName);
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    synchronized void end(boolean stopCasting) {
        if (stopCasting) {
            remoteMediaClient.stop();
        }
        connected = false;
    }
}
