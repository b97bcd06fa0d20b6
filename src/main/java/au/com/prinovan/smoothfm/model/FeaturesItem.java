/*
 * Pairs an image resource id with a Class object; set assigns both in one call.
 */
package au.com.prinovan.smoothfm.model;

public class FeaturesItem {
    public int imageResourceId;
    public Class mClass;
    
    public void set(int imageResourceId, Class mClass) {
        this.imageResourceId = imageResourceId;
        this.mClass = mClass;
    }
}
