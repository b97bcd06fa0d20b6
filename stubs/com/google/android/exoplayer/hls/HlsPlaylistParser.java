// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Parses a plain #EXTM3U playlist: a master playlist (#EXT-X-STREAM-INF followed by a variant
 * URI) or a media playlist (#EXT-X-TARGETDURATION, #EXT-X-MEDIA-SEQUENCE, #EXTINF followed by a
 * segment URI, #EXT-X-ENDLIST). Other tags are skipped.
 */
public final class HlsPlaylistParser implements ManifestFetcher.Parser<HlsPlaylist> {

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

        String line = reader.readLine();
        while (line != null && line.trim().isEmpty()) line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("Input does not start with #EXTM3U: " + connectionUrl);
        }

        ArrayList<String> variantUris = new ArrayList<String>();
        ArrayList<String> segmentUris = new ArrayList<String>();
        int mediaSequence = 0;
        int targetDurationSecs = 0;
        boolean endList = false;
        boolean expectVariant = false;

        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;

            if (line.startsWith("#")) {
                // Attributes on this tag, such as BANDWIDTH, are ignored in this stub, unlike
                // ExoPlayer, which reads them into each variant.
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    expectVariant = true;
                } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                    targetDurationSecs = parseInt(line, connectionUrl);
                } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                    mediaSequence = parseInt(line, connectionUrl);
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    endList = true;
                }
                // #EXT-X-KEY and #EXTINF durations are skipped in this stub, unlike ExoPlayer,
                // whose media segments carry their duration and encryption data.
                continue;
            }

            String uri = resolve(connectionUrl, line);
            if (expectVariant) {
                variantUris.add(uri);
                expectVariant = false;
            } else {
                segmentUris.add(uri);
            }
        }

        if (!variantUris.isEmpty()) {
            return new HlsPlaylist(connectionUrl, HlsPlaylist.TYPE_MASTER, variantUris,
                    new ArrayList<String>(), 0, 0, false);
        }
        return new HlsPlaylist(connectionUrl, HlsPlaylist.TYPE_MEDIA, variantUris, segmentUris,
                mediaSequence, targetDurationSecs, !endList);
    }

    private static int parseInt(String tagLine, String connectionUrl) throws IOException {
        String value = tagLine.substring(tagLine.indexOf(':') + 1).trim();
        try {
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new IOException("Bad value in " + tagLine + " of " + connectionUrl);
        }
    }

    private static String resolve(String baseUri, String uri) throws IOException {
        try {
            return URI.create(baseUri).resolve(uri).toString();
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad URI " + uri + " in " + baseUri);
        }
    }
}
