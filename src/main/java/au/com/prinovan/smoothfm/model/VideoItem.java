/*
 * Holds the YouTube and Brightcove links for one video, filled from a JSON object, and picks the
 * usable one.
 */
package au.com.prinovan.smoothfm.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing a single video item with YouTube or Brightcove links.
 */
public class VideoItem {



    // #######################################
    // # CONSTANTS
    // #######################################

    private static final String BRIGHT_COVE_TAG = "brightcove";
    private static final String YOUTUBE_TAG = "youtube";

    // #######################################
    // # MEMBER VARIABLES
    // #######################################

    public String youtube = null;

    public String brightcove = null;

    // #######################################
    // # CONSTRUCTORS
    // #######################################

    public VideoItem() {
        super();
    }

    // #######################################
    // # SETTERS/GETTERS
    // #######################################

    public void populate(JSONObject item) {

        // Each link is the first string of its JSON array. A missing key or empty array throws
        // JSONException, which is swallowed. The field then keeps its previous value (null on a
        // new item), and the other key is still tried.
        try {
            this.youtube = item.getJSONArray(YOUTUBE_TAG).getString(0);
        } catch (JSONException e) {
        }

        try {
            this.brightcove = item.getJSONArray(BRIGHT_COVE_TAG).getString(0);
        } catch (JSONException e) {
        }

    }

    // #######################################
    // # VALIDITY FUNCTIONS
    // #######################################

    public boolean isValid() {
        // A link counts only if it starts with "http", which also admits "https".
        return (youtube != null && youtube.startsWith("http")) || (brightcove != null && brightcove.startsWith("http"));
    }


    public String getUrl() {
        if( youtube != null && youtube.startsWith("http"))
            return youtube;
        if( brightcove != null && brightcove.startsWith("http"))
            return brightcove;
        return null;
    }

}
