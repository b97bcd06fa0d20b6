// Stand-in for Google Play services (the host app on a phone), written from its callers in this
// project: only the members they use.
package com.google.android.gms.common.api;

/**
 * Names a Play services API that a GoogleApiClient is built with.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
