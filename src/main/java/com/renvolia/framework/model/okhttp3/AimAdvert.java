/*
 * Wraps one advert's JSON object and answers field by field. A field counts as present only when
 * its string value is non-empty, and each getter returns null otherwise, so a caller can either
 * check hasX first or test the getter's result for null.
 */
package com.renvolia.framework.model.okhttp3;

import org.json.JSONObject;

/**
 * One advert of an ad unit: optional videoUrl, imageUrl, linkUrl, audioUrl and displayTime
 * (whole seconds, as a string).
 */
public class AimAdvert {

    private final JSONObject json;

    public AimAdvert(JSONObject json) {
        this.json = json;
    }

    private boolean hasText(String key) {
        // The empty default means a missing key and an empty string both count as absent.
        return json.optString(key, "").length() > 0;
    }

    private String text(String key) {
        // Reads the key again only after hasText has passed, so an empty value never reaches the
        // caller.
        return hasText(key) ? json.optString(key) : null;
    }

    public boolean hasVideo() {
        return hasText("videoUrl");
    }

    public String getVideoUrl() {
        return text("videoUrl");
    }

    public boolean hasImage() {
        return hasText("imageUrl");
    }

    public String getImageUrl() {
        return text("imageUrl");
    }

    public boolean hasLink() {
        return hasText("linkUrl");
    }

    public String getLinkUrl() {
        return text("linkUrl");
    }

    public boolean hasAudio() {
        return hasText("audioUrl");
    }

    public String getAudioUrl() {
        return text("audioUrl");
    }

    /**
     * Returned as text, not parsed, so the caller converts it, for example "5" to 5 seconds.
     */
    public String getDisplayTime() {
        return text("displayTime");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
