// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer.hls;

import android.content.Context;

/**
 * Chooses the variant of a master playlist. This stand-in plays the first variant.
 */
public final class DefaultHlsTrackSelector {

    private DefaultHlsTrackSelector() {
    }

    public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
        return new DefaultHlsTrackSelector();
    }

    int selectVariant(HlsPlaylist masterPlaylist) {
        return 0;
    }
}
