// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches a manifest through a DataSource and parses it.
 */
public class ManifestFetcher<T> {

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    public interface Parser<T> {
        T parse(String connectionUrl, InputStream inputStream) throws IOException;
    }

    private final String manifestUri;
    private final DataSource dataSource;
    private final Parser<T> parser;

    public ManifestFetcher(String manifestUri, DataSource dataSource, Parser<T> parser) {
        this.manifestUri = manifestUri;
        this.dataSource = dataSource;
        this.parser = parser;
    }

    /**
     * Loads the manifest once on a thread of its own and reports the result on callbackLooper.
     */
    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final Handler callbackHandler = new Handler(callbackLooper);
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T manifest = load();
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifest(manifest);
                        }
                    });
                } catch (final IOException e) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifestError(e);
                        }
                    });
                }
            }
        }, "ManifestFetcher");
        loader.setDaemon(true);
        loader.start();
    }

    private T load() throws IOException {
        // This stub buffers the whole body in memory before the parser sees it, unlike ExoPlayer,
        // which streams it from the open source.
        return parser.parse(manifestUri, readAll(dataSource, manifestUri));
    }

    /**
     * Reads the whole document at url through the data source, which is closed again.
     */
    public static ByteArrayInputStream readAll(DataSource dataSource, String url) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            dataSource.open(new DataSpec(Uri.parse(url)));
            byte[] buffer = new byte[4096];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            dataSource.close();
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }
}
