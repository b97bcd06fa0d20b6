package com.renvolia.framework.player;

/**
 * Receives the StreamTitle of each ICY metadata block, on the main looper.
 */
public interface IcyMetadataCallback {
    void playerMetadata(String metadata);
}
