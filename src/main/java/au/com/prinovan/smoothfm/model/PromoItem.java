/*
 * Reads one promotional tile from the attributes of a DOM element into five public string fields.
 * A field stays null when its attribute is absent.
 */
package au.com.prinovan.smoothfm.model;

import com.renvolia.framework.utils.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PromoItem {
	
	/**
	 * These are attribute names on the tile element, not child element names. XML attribute names
	 * match case-sensitively.
	 */
	private static final String TYPE_TAG = "type";
	private static final String LINK_URL_TAG = "linkUrl";
	private static final String IMAGE_URL_TAG = "imageUrl";
	private static final String ANDROID_DEEP_LINK_TAG = "androidDeeplink";
    private static final String ANDROID_PACKAGE_NAME_TAG = "androidPackageName";

	public String type = null;
	public String linkUrl = null;
	public String imageUrl = null;
	public String androidDeeplink = null;
    public String androidPackageName = null;
	
	/**
	 * The node must be an Element, or the cast throws ClassCastException. Each read is guarded by
	 * hasAttribute because getAttribute returns an empty string for a missing attribute. So null
	 * here means the attribute was absent, and "" means it was present but empty.
	 */
	public PromoItem(Node tileNode) {
		
		Log.d("PROMO PromoItem populate");

        Element sElement = (Element) tileNode;

        if (sElement.hasAttribute(TYPE_TAG)) {
            type = sElement.getAttribute(TYPE_TAG);
        }
        if (sElement.hasAttribute(LINK_URL_TAG)) {
            linkUrl = sElement.getAttribute(LINK_URL_TAG);
        }
        if (sElement.hasAttribute(IMAGE_URL_TAG)) {
            imageUrl = sElement.getAttribute(IMAGE_URL_TAG);
        }
        if (sElement.hasAttribute(ANDROID_DEEP_LINK_TAG)) {
            androidDeeplink = sElement.getAttribute(ANDROID_DEEP_LINK_TAG);
        }
        if (sElement.hasAttribute(ANDROID_PACKAGE_NAME_TAG)) {
            androidPackageName = sElement.getAttribute(ANDROID_PACKAGE_NAME_TAG);
        }
	}

}
