// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.Allocator;

public class DefaultLoadControl implements LoadControl {

    public DefaultLoadControl(Allocator allocator) {
    }
}
