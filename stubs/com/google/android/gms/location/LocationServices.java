// Stand-in for Google Play services (the host app on a phone), written from its callers in this
// project: only the members they use.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProvider();

    private LocationServices() {
    }
}
