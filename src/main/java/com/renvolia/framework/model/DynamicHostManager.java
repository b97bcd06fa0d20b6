package com.renvolia.framework.model;

import android.content.Context;

import com.renvolia.framework.utils.Log;

import java.util.HashMap;

/**
 * Holds the host to use per host type and records how each answers. Hosts come from initHosts;
 * this version ships no host data, so it holds none and getHost returns null, and feeds keep
 * their own URLs.
 */
public class DynamicHostManager {

    private static DynamicHostManager instance;

    private final HashMap<String, DynamicHost> hosts = new HashMap<String, DynamicHost>();

    public static synchronized DynamicHostManager getInstance() {
        if (instance == null) {
            instance = new DynamicHostManager();
        }
        return instance;
    }

    /**
     * Nothing to load without host data: a no-op.
     */
    public void initHosts(Context context) {
        Log.d("initHosts(): " + hosts.size() + " hosts");
    }

    public synchronized DynamicHost getHost(String hostType) {
        return hosts.get(hostType);
    }

    public synchronized void setResponseTime(String hostType, String url, long ms) {
        DynamicHost host = hosts.get(hostType);
        if (host != null) {
            host.responseTime = ms;
        }
    }

    public synchronized void setError(String hostType, String url) {
        DynamicHost host = hosts.get(hostType);
        if (host != null) {
            host.errors++;
        }
    }
}
