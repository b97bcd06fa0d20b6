// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer.hls;

import java.util.Collections;
import java.util.List;

/**
 * An HLS playlist: a master playlist (its variant playlist URIs) or a media playlist (its
 * segment URIs). URIs are absolute.
 */
public final class HlsPlaylist {

    public static final int TYPE_MASTER = 0;
    public static final int TYPE_MEDIA = 1;

    public final String baseUri;
    public final int type;
    public final List<String> variantUris;
    public final List<String> segmentUris;
    public final int mediaSequence;
    public final int targetDurationSecs;
    /** A media playlist without #EXT-X-ENDLIST, which grows while it is played. */
    public final boolean live;

    HlsPlaylist(String baseUri, int type, List<String> variantUris, List<String> segmentUris,
                int mediaSequence, int targetDurationSecs, boolean live) {
        this.baseUri = baseUri;
        this.type = type;
        this.variantUris = Collections.unmodifiableList(variantUris);
        this.segmentUris = Collections.unmodifiableList(segmentUris);
        this.mediaSequence = mediaSequence;
        this.targetDurationSecs = targetDurationSecs;
        this.live = live;
    }
}
