package com.renvolia.framework.model;

/**
 * Stream metadata text with the time it arrived, queued until the audio it belongs to is heard.
 */
public class MetaData {
    public final String text;
    public final long arrivalTimeMs;

    public MetaData(String text, long arrivalTimeMs) {
        this.text = text;
        this.arrivalTimeMs = arrivalTimeMs;
    }
}
