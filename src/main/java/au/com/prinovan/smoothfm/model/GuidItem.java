/*
 * Reads a guid object from JSON; both keys are optional, so guid stays 0 and isPermaLink false
 * when absent. A value of the wrong type is caught and printed, keeping whatever was set before
 * it.
 */
package au.com.prinovan.smoothfm.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GuidItem {
	public static final String GUID_TAG = "guid";
	public static final String IS_PERMA_LINK_TAG = "isPermaLink";
	private static final String TAG = GuidItem.class.getSimpleName();

	public long guid;
	public boolean isPermaLink = false;
	
	public void populate(JSONObject guidObj) {
	    try {
	        if (guidObj.has(IS_PERMA_LINK_TAG))
	            this.isPermaLink = guidObj.getBoolean(IS_PERMA_LINK_TAG);
	        if (guidObj.has(GUID_TAG))
	            this.guid = guidObj.getLong(GUID_TAG);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	}
}
