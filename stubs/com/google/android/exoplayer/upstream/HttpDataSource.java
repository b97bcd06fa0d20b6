// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer.upstream;

/**
 * A DataSource over HTTP, which takes request headers.
 */
public interface HttpDataSource extends DataSource {

    void setRequestProperty(String name, String value);
}
