// Stand-in for Google Play services' cast API (a device): the image reference of
// com.google.android.gms.common.images.WebImage. Written from its callers (MainApplication,
// AimChromecast); only the members they use.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {

    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
