// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads an http(s) URI with HttpURLConnection. It is not an HttpDataSource: it takes no headers.
 */
public final class DefaultUriDataSource implements DataSource {

    private static final int TIMEOUT_MS = 10000;

    private final String userAgent;
    private volatile HttpURLConnection connection;
    private volatile InputStream inputStream;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * @param bandwidthMeter the transfer listener; this stand-in reports no transfers to it
     */
    public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        // This stub ignores the bandwidth meter, unlike ExoPlayer, which reports transfers to it.
        this(context, userAgent);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // This stub opens only http(s) URIs, unlike ExoPlayer, which also opens file, asset and
        // content URIs.
        HttpURLConnection c = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        c.setInstanceFollowRedirects(true);
        if (userAgent != null) c.setRequestProperty("User-Agent", userAgent);
        connection = c;

        int code = c.getResponseCode();
        if (code < 200 || code > 299) {
            close();
            throw new IOException("Response code " + code + " for " + dataSpec.uri);
        }
        inputStream = c.getInputStream();
        return c.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        InputStream in = inputStream;
        if (in == null) throw new IOException("Not open");
        if (readLength == 0) return 0;
        return in.read(buffer, offset, readLength);
    }

    @Override
    public void close() {
        HttpURLConnection c = connection;
        connection = null;
        inputStream = null;
        if (c != null) c.disconnect();
    }
}
