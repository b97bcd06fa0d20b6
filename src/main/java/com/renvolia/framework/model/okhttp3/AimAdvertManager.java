/*
 * Lazily created app-wide holder of the advert feed; getInstance is synchronized, so concurrent
 * first calls share one instance.
 */
package com.renvolia.framework.model.okhttp3;

/**
 * Holds the app's advert feed.
 */
public class AimAdvertManager {

    private static AimAdvertManager instance;

    private AimAdvertFeed advertFeed;

    public static synchronized AimAdvertManager getInstance() {
        if (instance == null) {
            instance = new AimAdvertManager();
        }
        return instance;
    }

    public void setAdvertFeed(AimAdvertFeed advertFeed) {
        // Replaces any earlier feed; null is accepted.
        this.advertFeed = advertFeed;
    }
}
