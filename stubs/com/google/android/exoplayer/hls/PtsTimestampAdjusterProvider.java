// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer.hls;

/**
 * Keeps the timestamps of HLS segments in line. This stand-in decodes no timestamps.
 */
public final class PtsTimestampAdjusterProvider {

    public PtsTimestampAdjusterProvider() {
    }
}
