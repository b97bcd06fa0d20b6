// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

/**
 * What a DataSource is to open.
 */
public final class DataSpec {

    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
