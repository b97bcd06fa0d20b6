// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;

/**
 * A single media stream (e.g. AAC or MP3 over HTTP) read through the given DataSource: prepare
 * opens the source for the Uri, and the player reads it until it ends or is released.
 */
public final class ExtractorSampleSource implements SampleSource, SampleSource.SampleSourceReader {

    private final Uri uri;
    private final DataSource dataSource;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    @Override
    public SampleSourceReader register() {
        return this;
    }

    @Override
    public void prepare(long positionUs) throws IOException {
        dataSource.open(new DataSpec(uri));
    }

    @Override
    public int readData(byte[] buffer) throws IOException {
        return dataSource.read(buffer, 0, buffer.length);
    }

    @Override
    public void release() {
        try {
            dataSource.close();
        } catch (IOException e) {
            // Already closed.
        }
    }
}
