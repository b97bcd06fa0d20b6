/*
 * Parses a JSON object's items array into GeneralListItem entries and notifies observers with the
 * list; the getters share the instance lock with parsing.
 */
package au.com.prinovan.smoothfm.model;

import com.renvolia.framework.model.okhttp3.JSONFeed;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastFeed extends JSONFeed {
	private static final String ITEMS_TAG = "items";
	ArrayList<GeneralListItem> items;

	public PodcastFeed() {
		if(items != null) items.clear();
	}
	
	@Override
	public synchronized void parseData(JSONObject jsonObject) {
		this.items = new ArrayList<GeneralListItem>();
	    try {
			// A missing items key is caught below, leaving an empty list that observers are still
			// notified with.
			JSONArray array = jsonObject.getJSONArray(ITEMS_TAG);
			for (int idx = 0; idx < array.length(); idx++) {
		    	// A non-object entry is logged and skipped; the remaining entries are still read.
		    	try {
		    		GeneralListItem mGeneralListItem = new GeneralListItem();
		    		mGeneralListItem.populate(array.getJSONObject(idx));
		    		items.add(mGeneralListItem);
		    	} catch (JSONException ex) {
		    		Log.e("JSONException1: " + ex.getMessage());
		    	}
			}
		} catch (JSONException e) {
			Log.e("JSONException2: " + e.getMessage());
		}
		
	    setChanged();
	    notifyObservers(items);
	}
	
	public synchronized ArrayList<GeneralListItem> getItems() {
		return items;
	}
	
	public synchronized GeneralListItem[] getItemsArray() {
		return items == null ? null : items.toArray(new GeneralListItem[items.size()]);
	}

	public synchronized GeneralListItem getItemByPosition(int position) {
		// Position must be non-negative; null before any parse or past the end.
		return (items == null || position >= items.size()) ? null : items.get(position);
	}
}
