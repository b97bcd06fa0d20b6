// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer.upstream;

/**
 * Estimates the bandwidth. This stand-in measures nothing.
 */
public final class DefaultBandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
