// Stand-in for ExoPlayer v1 (a player engine), written from its callers.
package com.google.android.exoplayer;

/**
 * Decides how much media to buffer. This stand-in keeps no buffer of its own.
 */
public interface LoadControl {
}
