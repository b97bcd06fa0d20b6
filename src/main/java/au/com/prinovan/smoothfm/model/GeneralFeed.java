/*
 * Parses a JSON feed of verticals into a list of vertical descriptors and one flat list of
 * articles gathered from every vertical's items array, in feed order. Observers receive the
 * article list after each parse, and the query methods filter it by category, type and station.
 * parseData and every getter share the instance lock, so a reader waits for a parse in progress to
 * finish.
 */
package au.com.prinovan.smoothfm.model;

import com.renvolia.framework.model.okhttp3.JSONFeed;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFeed extends JSONFeed {
	private static final String ITEMS_TAG = "items";
	private static final String VERTICALS_TAG = "verticals";
	ArrayList<GeneralListItem> items;
	public ArrayList<GeneralListItem.Vertical> verticals;

	public GeneralFeed() {
		if(items != null) items.clear();
	}
	
	@Override
	public synchronized void parseData(JSONObject jsonObject) {
		// Fresh lists on each call, so a re-parse replaces earlier results instead of appending to
		// them.
		this.items = new ArrayList<GeneralListItem>();
		this.verticals = new ArrayList<GeneralListItem.Vertical>();
	    try {
			JSONArray arrayVerticals = jsonObject.getJSONArray(VERTICALS_TAG);
			for (int i=0; i<arrayVerticals.length(); i++) {
				GeneralListItem.Vertical vertical = GeneralListItem.generateVertical(arrayVerticals.getJSONObject(i));
				if(vertical != null) {
					verticals.add(vertical);
				}
				// A vertical without an items array throws here, and the outer catch ends the loop
				// while keeping what earlier verticals added.
				JSONArray array = arrayVerticals.getJSONObject(i).getJSONArray(ITEMS_TAG);
				for (int idx = 0; idx < array.length(); idx++) {
			    	// Only a non-object entry reaches this catch, because populate handles its own
			    	// errors; that entry is logged and skipped.
			    	try {
			    		GeneralListItem mGeneralListItem = new GeneralListItem();
			    		mGeneralListItem.populate(array.getJSONObject(idx));
			    		items.add(mGeneralListItem);
			    	} catch (JSONException ex) {
			    		Log.e("JSONException1: " + ex.getMessage());
			    	}
				}
			}
		} catch (JSONException e) {
			Log.e("JSONException2: " + e.getMessage());
		}
	    // Reached on success and on failure, so observers are also told about a partial or empty
	    // list.
	    setChanged();
	    notifyObservers(items);
	}

	public synchronized ArrayList<GeneralListItem> getItems() {
		return items;
	}
	
	public synchronized GeneralListItem[] getItemsArray() {
		return items == null ? null : items.toArray(new GeneralListItem[items.size()]);
	}

	/**
	 * For each category in the given order, takes the first item filed under it, ignoring case;
	 * for example [news, music] yields at most two items, and a category with no match adds
	 * nothing.
	 */
	public synchronized ArrayList<GeneralListItem> getOneOfEach(ArrayList<String> categories) {
		ArrayList<GeneralListItem> list = new ArrayList<GeneralListItem>();
		if(items == null || items.size() == 0) return list;
		for(String category : categories) {
			for(GeneralListItem item : items) {
				if(category.equalsIgnoreCase(item.filedUnder)) {
					list.add(item);
					break;
				}
			}
		}
		return list;
	}

	public synchronized ArrayList<GeneralListItem> getItemsByType(String type, String stationId) {
		ArrayList<GeneralListItem> list = new ArrayList<GeneralListItem>();
		if(items == null || items.size() == 0 || stationId == null) return list;
		for(GeneralListItem item : items) {
			if(type.equalsIgnoreCase(item.filedUnder)) {
				list.add(item);
			}
		}
		// now remove any items that are not intended for this station (no stations listed means all stations)
		for(int i=0; i<list.size(); i++) {
			GeneralListItem item = list.get(i);
			if(item.stations != null && item.stations.length > 0) {
				if(!Arrays.asList(item.stations).contains(stationId)) {
					list.remove(i);
					// Steps back so the element that shifted into slot i is also checked.
					i--;
				}
			}
		}
		return list;
	}

	public synchronized GeneralListItem getItemByPosition(int position) {
		return (items == null || position >= items.size()) ? null : items.get(position);
	}
}
