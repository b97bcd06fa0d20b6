/*
 * Copies an app element's id, name, image url and store url attributes; absent attributes stay
 * null.
 */
package au.com.prinovan.smoothfm.model;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OtherAppItem{
    private static final String ID_TAG = "id";
    private static final String NAME_TAG = "name";
    private static final String IMAGE_TAG = "imageUrl";
    private static final String PLAYSTORE_TAG = "playAppStoreUrl";
	
    public String id = null;
    public String name = null;
    public String imageUrl = null;
    public String playStoreUrl = null;
    
    public void populate(Node appNode) {
        // The node must be an Element; OtherAppFeed only passes nodes named app.
        Element appElement = (Element) appNode;
        if (appElement.hasAttribute(ID_TAG))
            this.id = appElement.getAttribute(ID_TAG);
        if (appElement.hasAttribute(NAME_TAG))
            this.name = appElement.getAttribute(NAME_TAG);
        if (appElement.hasAttribute(IMAGE_TAG))
            this.imageUrl = appElement.getAttribute(IMAGE_TAG);
        if (appElement.hasAttribute(PLAYSTORE_TAG)) {
            this.playStoreUrl = appElement.getAttribute(PLAYSTORE_TAG);
            // An empty store url is turned into null, which is what makes OtherAppFeed drop the
            // entry.
            if(this.playStoreUrl.length() < 1) this.playStoreUrl = null;
        }
    }
}
