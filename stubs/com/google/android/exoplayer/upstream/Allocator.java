// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer.upstream;

/**
 * Hands out buffer memory. This stand-in keeps no sample buffers.
 */
public interface Allocator {
}
