package au.com.prinovan.smoothfm.model;

import java.util.Hashtable;

/**
 * The attributes of one shoutout element of the shoutouts feed.
 */
public class Shoutout {

    private Hashtable<String, String> attributes = new Hashtable<String, String>();

    public void setAttributes(Hashtable<String, String> attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns null when the attribute is absent.
     */
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }
}
