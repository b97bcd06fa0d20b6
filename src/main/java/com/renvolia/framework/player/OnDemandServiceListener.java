package com.renvolia.framework.player;

/**
 * Receives the on-demand player's progress, state and errors. Percentages run from 0 to 99.
 */
public interface OnDemandServiceListener {
    void setBufferPercent(int percent);

    void setProgressPercent(int percent);

    void setPlaylistIdx(int idx);

    void setState(StreamingApplication.PlayerState state);

    void setError(String message);
}
