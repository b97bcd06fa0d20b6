// Stand-in for Google Play services (the host app on a phone), written from its callers in this
// project: only the members they use.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Hears the fixes of a location request made through FusedLocationProviderApi.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
