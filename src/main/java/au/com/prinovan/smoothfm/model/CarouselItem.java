/*
 * Turns one carousel DOM element into a list of PlayToWinItem objects tagged with the carousel's
 * station id, which PlayToWinFeed then looks up by station.
 */
package au.com.prinovan.smoothfm.model;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CarouselItem {
    private static final String ITEM_TAG = "item";
    private static final String STATION_ID_TAG = "stationId";
    ArrayList<PlayToWinItem> playToWinItems = null;
    public String stationId = null;

    public void populate(Node carouselNode) {
        // The station id is read only when the node reports a local name; otherwise it stays null
        // and every child item receives null.
        if(carouselNode.getLocalName() != null) {
            Element sElement = (Element) carouselNode;
            if (sElement.hasAttribute(STATION_ID_TAG))
                this.stationId = sElement.getAttribute(STATION_ID_TAG);
        }

        NodeList nodes = carouselNode.getChildNodes();
        // Runs after stationId is set, so each child item is stamped with this carousel's id;
        // non-item children such as text nodes are skipped.
        this.playToWinItems = new ArrayList<PlayToWinItem>();
        for (int itemIdx = 0; itemIdx < nodes.getLength(); itemIdx++) {
            Node itemNode = nodes.item(itemIdx);
            if (itemNode.getNodeName().equalsIgnoreCase(ITEM_TAG)) {
                PlayToWinItem playToWinItem = new PlayToWinItem();
                playToWinItem.populate(itemNode, stationId);
                playToWinItems.add(playToWinItem);
            }
        }
    }

    public ArrayList<PlayToWinItem> getP2WItem() {
        return this.playToWinItems;
    }
}
