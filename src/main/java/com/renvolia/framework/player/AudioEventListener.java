package com.renvolia.framework.player;

/**
 * Implemented by an application that wants the players' audio events.
 */
public interface AudioEventListener {
    void audioEventReceived(AudioEvent event);
}
