/*
 * Parses an XML list of apps into OtherAppItem objects and notifies observers with the list. Only
 * direct children of the root named app, in any case, are read, and an entry is kept only when it
 * has a non-empty store url.
 */
package au.com.prinovan.smoothfm.model;

import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OtherAppFeed extends Feed {
	private static final String APP_TAG = "app";
	ArrayList<OtherAppItem> appItems;
	
	@Override
	public void parseData(InputSource source) {
	    Log.d("parseData()");
	
	    try {
	        // On a parse or read error the method logs and returns before replacing appItems or
	        // notifying, so the previous list, or null, remains.
	        Document dom = builder.parse(source);
	        Element root = dom.getDocumentElement();
	        NodeList nodes = root.getChildNodes();
	         appItems = new ArrayList<OtherAppItem>();
	        for (int itemIdx = 0; itemIdx < nodes.getLength(); itemIdx++) {
	            Node appNode = nodes.item(itemIdx);
	            if (appNode.getNodeName().equalsIgnoreCase(APP_TAG)) {
	            	OtherAppItem mItem = new OtherAppItem();
	            	mItem.populate(appNode);
	                if (mItem.playStoreUrl != null)
	                	appItems.add(mItem);
	            }
	        }
	        
	        Log.d("appItems.size() = " + appItems.size());
	        setChanged();
	        notifyObservers(appItems);
	    } catch(SAXException e) {
	        Log.e(e.getMessage());
	    } catch (IOException e) {
	        Log.e(e.getMessage());
	    }
	}
	
	public OtherAppItem[] getAllItem() {
		// Null until a parse succeeds, otherwise an array copy of the list.
		return appItems == null ? null : appItems.toArray(new OtherAppItem[appItems.size()]);
	}
}
