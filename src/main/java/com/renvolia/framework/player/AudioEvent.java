package com.renvolia.framework.player;

/**
 * A change of state of the live or the on-demand player, handed to the application when it is an
 * AudioEventListener.
 */
public class AudioEvent {

    public enum AudioType {
        LIVE,
        ON_DEMAND
    }

    public AudioType type;
    public StreamingApplication.PlayerState state;

    public AudioEvent(AudioType type, StreamingApplication.PlayerState state) {
        this.type = type;
        this.state = state;
    }
}
