// Stand-in for Google Play services (the host app on a phone), written from its callers in this
// project: only the members they use.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fuses Android's own location providers: the last location is the newest last known location of
 * the enabled providers, and a request listens to every enabled provider (other than the passive
 * one) through LocationManager, on the main looper.
 */
class FusedLocationProvider implements FusedLocationProviderApi {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, Subscription> subscriptions = new HashMap<>();

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = locationManager(client);
        Location newest = null;
        for (String provider : lm.getProviders(true)) {
            Location loc = lm.getLastKnownLocation(provider);
            if (loc != null && (newest == null || loc.getTime() > newest.getTime())) {
                newest = loc;
            }
        }
        return newest;
    }

    @Override
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);

        final Subscription subscription = new Subscription(locationManager(client), listener, request.getNumUpdates());
        subscriptions.put(listener, subscription);
        for (String provider : subscription.lm.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                subscription.lm.requestLocationUpdates(provider, request.getFastestInterval(), 0f, subscription, Looper.getMainLooper());
            }
        }
        if (request.getExpirationDuration() != Long.MAX_VALUE) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    end(subscription);
                }
            }, request.getExpirationDuration());
        }
    }

    @Override
    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Subscription subscription = subscriptions.get(listener);
        if (subscription != null) {
            end(subscription);
        }
    }

    private synchronized void end(Subscription subscription) {
        subscription.lm.removeUpdates(subscription);
        if (subscriptions.get(subscription.listener) == subscription) {
            subscriptions.remove(subscription.listener);
        }
    }

    /**
     * One request of one listener: forwards the providers' fixes until numUpdates were delivered.
     */
    private class Subscription implements android.location.LocationListener {
        final LocationManager lm;
        final LocationListener listener;
        int updatesLeft;

        Subscription(LocationManager lm, LocationListener listener, int numUpdates) {
            this.lm = lm;
            this.listener = listener;
            this.updatesLeft = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (updatesLeft <= 0) {
                return;
            }
            updatesLeft--;
            if (updatesLeft == 0) {
                end(this);
            }
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
