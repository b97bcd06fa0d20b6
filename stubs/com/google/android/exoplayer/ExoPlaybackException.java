// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer;

/**
 * A failure while playing, e.g. opening or reading the stream.
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
