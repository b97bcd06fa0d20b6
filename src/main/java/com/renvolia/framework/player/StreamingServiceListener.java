package com.renvolia.framework.player;

/**
 * Receives the live player's state, the now-playing text from the stream and its final error
 * (StreamingApplication is the one listener).
 */
public interface StreamingServiceListener {
    void setState(StreamingApplication.PlayerState state);

    void setMetadata(String metadata);

    void setError(String error);
}
