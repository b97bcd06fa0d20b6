/*
 * Streams an HTTP audio source through HttpURLConnection with ICY metadata turned on. open()
 * builds and sends the request, accepts only a 2xx response whose content type passes the
 * predicate, and wraps the body in IcyInputStream. IcyInputStream removes the metadata blocks from
 * the audio and hands each title to the MainLooperCallback sink, which posts it to the current
 * IcyMetadataCallback on the main thread. open() writes the connection and inputStream fields,
 * read() reads them, and close() clears them, so read() before open() or after close() throws "Not
 * open".
 */
package com.renvolia.framework.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.HttpDataSource;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SHOUTcast/ICY data source over HttpURLConnection. It asks for metadata (Icy-MetaData: 1),
 * takes the interval from the icy-metaint response header, strips the metadata block that follows
 * every interval of audio bytes, and hands each StreamTitle to the IcyMetadataCallback on the main
 * looper. Without an icy-metaint header the stream passes through unchanged.
 */
public class IcyDataSource implements HttpDataSource {

    /**
     * Used for both the connect and the read timeout, so a server that stops sending makes a
     * blocked read fail after 15 s instead of hanging.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String userAgent;
    private final Predicate<String> contentTypePredicate;
    /**
     * Extra headers kept between opens and applied on every open(); access is guarded by locking
     * the map itself.
     */
    private final Map<String, String> requestProperties = new HashMap<String, String>();
    /**
     * Created once for the source's lifetime, and IcyInputStream holds this sink rather than the
     * callback, so setIcyMetadataCallback can swap or remove the callback while a stream is open.
     */
    private final MainLooperCallback metadataSink = new MainLooperCallback();

    /**
     * Volatile so that a close() on one thread is seen by read() on another.
     */
    private volatile HttpURLConnection connection;
    private volatile InputStream inputStream;

    public IcyDataSource(String userAgent, Predicate<String> contentTypePredicate) {
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
    }

    public void setIcyMetadataCallback(IcyMetadataCallback icyMetadataCallback) {
        metadataSink.callback = icyMetadataCallback;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        synchronized (requestProperties) {
            requestProperties.put(name, value);
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        c.setInstanceFollowRedirects(true);
        // Set before the extra properties, so a "User-Agent" entry in requestProperties replaces
        // this one.
        if (userAgent != null) c.setRequestProperty("User-Agent", userAgent);
        synchronized (requestProperties) {
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                c.setRequestProperty(property.getKey(), property.getValue());
            }
        }
        // Set after the extra properties, so the request always asks for metadata whatever they
        // contain.
        c.setRequestProperty("Icy-MetaData", "1");
        // Stored before getResponseCode() so that close() can disconnect a connection that is
        // still waiting for its response.
        connection = c;

        int code = c.getResponseCode();
        // Only 200 to 299 is accepted; for example, a 404 disconnects and throws.
        if (code < 200 || code > 299) {
            close();
            throw new IOException("Response code " + code + " for " + dataSpec.uri);
        }
        String contentType = c.getContentType();
        // getContentType() is null when the header is absent, and the predicate is then tested
        // with null.
        if (contentTypePredicate != null && !contentTypePredicate.test(contentType)) {
            close();
            throw new IOException("Invalid content type " + contentType + " for " + dataSpec.uri);
        }

        // getHeaderFieldInt gives 0 when icy-metaint is missing or not a number, and
        // IcyInputStream then passes the bytes through. getContentLengthLong() gives -1 when the
        // length is unknown.
        inputStream = new IcyInputStream(c.getInputStream(), c.getHeaderFieldInt("icy-metaint", 0), metadataSink);
        return c.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // Read into a local so that a close() between the null check and the read cannot cause a
        // NullPointerException.
        InputStream in = inputStream;
        if (in == null) throw new IOException("Not open");
        if (readLength == 0) return 0;
        return in.read(buffer, offset, readLength);
    }

    @Override
    public void close() {
        HttpURLConnection c = connection;
        // The fields are cleared before disconnecting, so any later read() throws "Not open".
        connection = null;
        inputStream = null;
        if (c != null) c.disconnect();
    }

    /**
     * Posts each title to callback on the main looper, unless the callback has been removed by
     * then.
     */
    static final class MainLooperCallback implements IcyMetadataCallback {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        volatile IcyMetadataCallback callback;

        @Override
        public void playerMetadata(final String title) {
            // Skips posting while there is no callback; run() reads the field again because the
            // callback may be removed before the post runs.
            if (callback == null) return;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    IcyMetadataCallback target = callback;
                    if (target != null) target.playerMetadata(title);
                }
            });
        }
    }

    /**
     * The audio bytes of an ICY stream: after every metaInt audio bytes comes one length byte
     * (length / 16) and that many bytes of metadata such as StreamTitle='Artist - Title';
     */
    static final class IcyInputStream extends FilterInputStream {

        /**
         * Reluctant match up to the first "';", so a title that itself contains "';" is cut there.
         */
        private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

        private final int metaInt;
        private final IcyMetadataCallback sink;
        /**
         * Audio bytes still to come before the next metadata block; it starts at metaInt because
         * an ICY stream begins with audio.
         */
        private int audioBytesLeft;

        IcyInputStream(InputStream in, int metaInt, IcyMetadataCallback sink) {
            super(in);
            this.metaInt = metaInt;
            this.sink = sink;
            this.audioBytesLeft = metaInt;
        }

        @Override
        public int read() throws IOException {
            // Loops on 0 so that callers get either a byte (0 to 255) or -1, as InputStream.read()
            // requires.
            byte[] one = new byte[1];
            int read;
            do {
                read = read(one, 0, 1);
            } while (read == 0);
            return read == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // A metaInt of 0 or less means no metadata, so reads go straight to the wrapped
            // stream.
            if (metaInt <= 0) return in.read(buffer, offset, length);
            if (length == 0) return 0;

            // Once an interval of audio is used up, the metadata block is consumed before any more
            // audio. If the stream ends inside the block, this returns -1.
            if (audioBytesLeft == 0) {
                if (!readMetadata()) return -1;
                audioBytesLeft = metaInt;
            }
            // The read is capped so that it never runs into the metadata. For example, with
            // metaInt 16000 and 15900 bytes already read, a request for 4096 reads at most 100.
            int read = in.read(buffer, offset, Math.min(length, audioBytesLeft));
            if (read > 0) audioBytesLeft -= read;
            return read;
        }

        @Override
        public long skip(long n) throws IOException {
            // Goes through read() so that skipped bytes count against the interval. It skips at
            // most 4096 bytes per call and returns 0 at the end of the stream.
            byte[] buffer = new byte[(int) Math.min(n, 4096)];
            int read = read(buffer, 0, buffer.length);
            return read < 0 ? 0 : read;
        }

        /**
         * Reads one metadata block; false at the end of the stream.
         */
        private boolean readMetadata() throws IOException {
            // Uses the wrapped stream directly, because these bytes are metadata and not audio.
            int lengthByte = in.read();
            if (lengthByte == -1) return false;
            // The length byte counts 16-byte units: 2 means 32 bytes follow, and 0 means this
            // interval has no metadata.
            int length = lengthByte * 16;
            if (length == 0) return true;

            byte[] metadata = new byte[length];
            int done = 0;
            // Loops because in.read may return fewer bytes than asked for.
            while (done < length) {
                int read = in.read(metadata, done, length - done);
                if (read == -1) return false;
                done += read;
            }

            // The block is decoded as UTF-8, and a title is reported only if it is non-empty after
            // trimming.
            Matcher matcher = STREAM_TITLE.matcher(new String(metadata, StandardCharsets.UTF_8));
            if (matcher.find()) {
                String title = matcher.group(1).trim();
                if (title.length() > 0) sink.playerMetadata(title);
            }
            return true;
        }
    }
}
