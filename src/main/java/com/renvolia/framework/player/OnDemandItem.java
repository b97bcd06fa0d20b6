package com.renvolia.framework.player;

/**
 * An item the on-demand player can play. hqUrl is played on Wi-Fi, lqUrl otherwise.
 */
public class OnDemandItem {
    public String id;
    public String title;
    public String description;
    public String hqUrl;
    public String lqUrl;
    public String imageUrl;
    public String mimeType;

    public OnDemandItem() {
    }

    public OnDemandItem(String title, String description, String url, String imageUrl, String mimeType) {
        this.title = title;
        this.description = description;
        this.hqUrl = url;
        this.lqUrl = url;
        this.imageUrl = imageUrl;
        this.mimeType = mimeType;
    }
}
