/*
 * Keeps the whole parsed promo XML and answers per-station queries against it with XPath, building
 * a PromoItem from each tile under the matching station element. Observers are only told that new
 * data arrived, with no payload.
 */
package au.com.prinovan.smoothfm.model;

import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PromoFeed extends Feed {
	Element promoXml = null;
	
	@Override
	public void parseData(InputSource source) {
	    try {
	        // Errors are dropped silently, leaving the previous document in place and observers
	        // unnotified.
	        Document dom = builder.parse(source);
	        promoXml = dom.getDocumentElement();
	        setChanged();
	        notifyObservers(null);
	    } catch (SAXException e) {
	    } catch (IOException e) {
	    }
	}
	
	public ArrayList<PromoItem> getPromoItemsForStation(final String stationId) {
		ArrayList<PromoItem> promoItems = null;
		
		XPath xpath = XPathFactory.newInstance().newXPath();
		// station id is bound as a variable rather than concatenated into the expression
		xpath.setXPathVariableResolver(new XPathVariableResolver() {
			@Override
			public Object resolveVariable(QName variableName) {
				return stationId;
			}
		});
		try {
			NodeList nodes = (NodeList)xpath.evaluate("/stations/station[@id=$stationId]/tile", promoXml, XPathConstants.NODESET);
			// Null, not an empty list, when no station or tile matches; callers must check for it.
			if(nodes != null && nodes.getLength() > 0) {
				promoItems = new ArrayList<PromoItem>();
				for(int idx=0; idx<nodes.getLength(); idx++) {
					PromoItem promoItem = new PromoItem(nodes.item(idx));
					promoItems.add(promoItem);	
				}
			}
		} catch (XPathExpressionException e) {
			Log.d("PROMO XPathExpressionException: " + e.getMessage());
			e.printStackTrace();
		}
		return promoItems;
	}
}
