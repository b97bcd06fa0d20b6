// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * A source of media that the player reads through a reader.
 */
public interface SampleSource {

    SampleSourceReader register();

    interface SampleSourceReader {

        /**
         * Opens the media; blocks until it is open.
         */
        void prepare(long positionUs) throws IOException;

        /**
         * Reads the next bytes of the media into buffer: the count read, or -1 at the end of it.
         * (This stand-in hands over raw bytes instead of decoded samples.)
         */
        int readData(byte[] buffer) throws IOException;

        /**
         * Closes the media; safe to call more than once and from another thread.
         */
        void release();
    }
}
