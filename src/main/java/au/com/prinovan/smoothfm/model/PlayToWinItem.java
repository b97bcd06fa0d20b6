/*
 * Copies a play-to-win entry's title, image, thumbnail, app url, store url and package name
 * attributes from an item element, tagging it with its carousel's station id.
 */
package au.com.prinovan.smoothfm.model;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PlayToWinItem {
    public String stationId = null;
    private static final String TITLE_TAG = "title";
    private static final String IMAGE_URL_TAG = "imageUrl";
    private static final String THUMBNAIL_URL_TAG = "thumbUrl";
    private static final String APP_URLTAG = "appUrl";
    private static final String ANDROID_APP_STORE_URLTAG = "androidAppStoreUrl";
    private static final String ANDROID_PACKAGE_NAME_TAG = "androidPackageName";

    public String title = null;
    public String imageUrl = null;
    public String thumbnailUrl = null;
    public String appUrl = null;
    public String androidAppStoreUrl = null;
    public String androidPackageName = null;


    public void populate(Node itemNode, String stationId) {
        // Supplied by CarouselItem, and null when the carousel had no readable id.
        this.stationId = stationId;

        // The node must be an Element. Each attribute is read only when present, so a missing one
        // stays null while a present but empty one becomes an empty string.
        Element sElement = (Element) itemNode;
        if (sElement.hasAttribute(TITLE_TAG))
            this.title = sElement.getAttribute(TITLE_TAG);

        if (sElement.hasAttribute(IMAGE_URL_TAG))
            imageUrl = sElement.getAttribute(IMAGE_URL_TAG);

        if (sElement.hasAttribute(THUMBNAIL_URL_TAG))
            thumbnailUrl = sElement.getAttribute(THUMBNAIL_URL_TAG);

        if (sElement.hasAttribute(APP_URLTAG))
            appUrl = sElement.getAttribute(APP_URLTAG);

        if (sElement.hasAttribute(ANDROID_APP_STORE_URLTAG))
            androidAppStoreUrl = sElement.getAttribute(ANDROID_APP_STORE_URLTAG);

        if (sElement.hasAttribute(ANDROID_PACKAGE_NAME_TAG))
            androidPackageName = sElement.getAttribute(ANDROID_PACKAGE_NAME_TAG);
    }
}
