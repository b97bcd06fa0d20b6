// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;

import java.io.IOException;

/**
 * An HLS stream: the player reads the segments its chunk source walks.
 */
public final class HlsSampleSource implements SampleSource, SampleSource.SampleSourceReader {

    private final HlsChunkSource chunkSource;

    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution) {
        this.chunkSource = chunkSource;
    }

    @Override
    public SampleSourceReader register() {
        return this;
    }

    @Override
    public void prepare(long positionUs) throws IOException {
        chunkSource.prepare();
    }

    @Override
    public int readData(byte[] buffer) throws IOException {
        return chunkSource.read(buffer);
    }

    @Override
    public void release() {
        chunkSource.release();
    }
}
