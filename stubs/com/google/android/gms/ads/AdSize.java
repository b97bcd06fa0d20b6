// Stand-in for Google Play services (the host app on a phone), written from its callers in this
// project: only the members they use.
package com.google.android.gms.ads;

/**
 * The size of a banner, in density-independent pixels.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
