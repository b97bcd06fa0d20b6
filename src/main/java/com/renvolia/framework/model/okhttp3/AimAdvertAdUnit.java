/*
 * Pairs an ad unit id with the adverts that AimAdvertFeed.parseData built for it.
 */
package com.renvolia.framework.model.okhttp3;

import java.util.ArrayList;

/**
 * An ad unit (e.g. "nova_&lt;stationId&gt;_splash") and its adverts.
 */
public class AimAdvertAdUnit {

    private final String id;
    private final ArrayList<AimAdvert> adverts;

    public AimAdvertAdUnit(String id, ArrayList<AimAdvert> adverts) {
        this.id = id;
        this.adverts = adverts;
    }

    public String getId() {
        return id;
    }

    public ArrayList<AimAdvert> getAdverts() {
        // Returns the held list itself, so changes made by a caller show in this unit.
        return adverts;
    }
}
