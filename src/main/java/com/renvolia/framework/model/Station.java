package com.renvolia.framework.model;

import java.util.Hashtable;

/**
 * One station: the attributes of its element in the stations feed, read by name.
 */
public class Station {

    private Hashtable<String, String> attributes = new Hashtable<String, String>();

    public Station() {
    }

    public Station(String name, String description, String hqStreamUrl, String lqStreamUrl, String imageUrl,
                   String mimeTypeHq, String mimeTypeLq) {
        put("name", name);
        put("description", description);
        put("highQualityStreamUrl", hqStreamUrl);
        put("lowQualityStreamUrl", lqStreamUrl);
        put("imageUrl", imageUrl);
        put("highQualityStreamMimeType", mimeTypeHq);
        put("lowQualityStreamMimeType", mimeTypeLq);
    }

    private void put(String key, String value) {
        // Hashtable takes no null values; a null argument leaves the key absent.
        if (value != null) {
            attributes.put(key, value);
        }
    }

    public void setAttributes(Hashtable<String, String> attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns null when the station has no such attribute.
     */
    public String getValue(String key) {
        return attributes.get(key);
    }

    public boolean hasValue(String key) {
        return attributes.containsKey(key);
    }
}
