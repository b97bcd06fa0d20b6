// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

/**
 * A source of bytes: opened for a DataSpec, read until -1, then closed.
 */
public interface DataSource {

    /**
     * Opens the source; returns the length in bytes, or -1 when it is unknown.
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * Reads up to readLength bytes; returns the count read, or -1 at the end of the data.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    /**
     * Closes the source. Safe to call more than once, and from another thread to end a read.
     */
    void close() throws IOException;
}
