// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer.hls;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

/**
 * Walks the segments of an HLS media playlist through the given DataSource. A master playlist is
 * first resolved to its selected variant. A live playlist is reloaded when its segments run out;
 * a finished one ends after its last segment.
 */
public class HlsChunkSource {

    public static final int ADAPTIVE_MODE_SPLICE = 1;

    /** A live playlist starts this many segments before its end. */
    private static final int LIVE_START_SEGMENTS = 3;

    private final DataSource dataSource;
    private final String playlistUrl;
    private final HlsPlaylist playlist;
    private final DefaultHlsTrackSelector trackSelector;

    private String mediaPlaylistUrl;
    private HlsPlaylist mediaPlaylist;
    private int nextSequence;
    private boolean segmentOpen;
    private volatile boolean released;

    public HlsChunkSource(boolean isMaster, DataSource dataSource, String playlistUrl, HlsPlaylist playlist,
                          DefaultHlsTrackSelector trackSelector, DefaultBandwidthMeter bandwidthMeter,
                          PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode) {
        // This stub ignores bandwidthMeter, timestampAdjusterProvider and adaptiveMode and stays
        // on one variant, unlike ExoPlayer, which uses the bandwidth meter to switch between the
        // variants of a master playlist.
        this.dataSource = dataSource;
        this.playlistUrl = playlistUrl;
        this.playlist = playlist;
        this.trackSelector = trackSelector;
    }

    void prepare() throws IOException {
        if (playlist.type == HlsPlaylist.TYPE_MASTER) {
            if (playlist.variantUris.isEmpty()) throw new IOException("No variant in " + playlistUrl);
            mediaPlaylistUrl = playlist.variantUris.get(trackSelector.selectVariant(playlist));
            mediaPlaylist = loadPlaylist(mediaPlaylistUrl);
        } else {
            mediaPlaylistUrl = playlist.baseUri;
            mediaPlaylist = playlist;
        }
        int startIndex = mediaPlaylist.live
                ? Math.max(0, mediaPlaylist.segmentUris.size() - LIVE_START_SEGMENTS) : 0;
        nextSequence = mediaPlaylist.mediaSequence + startIndex;
    }

    int read(byte[] buffer) throws IOException {
        while (!released) {
            if (segmentOpen) {
                int read = dataSource.read(buffer, 0, buffer.length);
                if (read != -1) return read;
                dataSource.close();
                segmentOpen = false;
                nextSequence++;
                continue;
            }

            int index = nextSequence - mediaPlaylist.mediaSequence;
            if (index < 0) {
                // Fell behind a live playlist: carry on from its oldest segment.
                nextSequence = mediaPlaylist.mediaSequence;
                index = 0;
            }
            if (index < mediaPlaylist.segmentUris.size()) {
                dataSource.open(new DataSpec(Uri.parse(mediaPlaylist.segmentUris.get(index))));
                segmentOpen = true;
                continue;
            }
            if (!mediaPlaylist.live) return -1;

            try {
                Thread.sleep(Math.max(1, mediaPlaylist.targetDurationSecs) * 500L);
            } catch (InterruptedException e) {
                throw new IOException("Interrupted");
            }
            if (!released) mediaPlaylist = loadPlaylist(mediaPlaylistUrl);
        }
        throw new IOException("Released");
    }

    void release() {
        released = true;
        try {
            dataSource.close();
        } catch (IOException e) {
            // Already closed.
        }
    }

    private HlsPlaylist loadPlaylist(String url) throws IOException {
        HlsPlaylist loaded = new HlsPlaylistParser().parse(url, ManifestFetcher.readAll(dataSource, url));
        if (loaded.type != HlsPlaylist.TYPE_MEDIA) throw new IOException("Not a media playlist: " + url);
        return loaded;
    }
}
