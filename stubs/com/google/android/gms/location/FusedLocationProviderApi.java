// Stand-in for Google Play services (the host app on a phone), written from its callers in this
// project: only the members they use.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The fused location provider, reached through LocationServices.FusedLocationApi.
 */
public interface FusedLocationProviderApi {

    Location getLastLocation(GoogleApiClient client);

    /**
     * Replaces any earlier request of the same listener.
     */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
