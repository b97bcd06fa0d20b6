// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer;

/**
 * Chooses the decoder. This stand-in decodes nothing, so there is only the default.
 */
public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
