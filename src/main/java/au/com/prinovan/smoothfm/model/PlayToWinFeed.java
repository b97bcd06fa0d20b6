/*
 * Parses XML whose root holds carousels elements, each holding carousel elements, into one
 * CarouselItem per carousel, then notifies observers with the list. The query methods find a
 * carousel by station id and read its play-to-win items, returning null or zero when nothing is
 * loaded or matched.
 */
package au.com.prinovan.smoothfm.model;

import com.renvolia.framework.model.okhttp3.Feed;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PlayToWinFeed extends Feed {
    private static final String CAROUSELS_TAG = "carousels";
    private static final String CAROUSEL_TAG = "carousel";
    ArrayList<CarouselItem> carouselItems = null;

    @Override
    public void parseData(InputSource source) {
        try {
            // Parse and read errors are dropped without logging; the list is then neither replaced
            // nor announced, and isItemLoaded keeps its earlier answer.
            Document dom = builder.parse(source);
            Element root = dom.getDocumentElement();
            NodeList nodes = root.getChildNodes();
            carouselItems = new ArrayList<>();
            for (int itemIdx = 0; itemIdx < nodes.getLength(); itemIdx++) {
                Node carouselsNode = nodes.item(itemIdx);
                // Element names match case-insensitively; carousel elements outside a carousels
                // wrapper are ignored.
                if (carouselsNode.getNodeName().equalsIgnoreCase(CAROUSELS_TAG)) {
                    NodeList cNodes = carouselsNode.getChildNodes();
                    for (int cnItemIdx = 0; cnItemIdx < cNodes.getLength(); cnItemIdx++) {
                        Node cNode = cNodes.item(cnItemIdx);
                        if (cNode.getNodeName().equalsIgnoreCase(CAROUSEL_TAG)) {
                            CarouselItem carouselItem = new CarouselItem();
                            carouselItem.populate(cNode);
                            carouselItems.add(carouselItem);
                        }
                    }
                }
            }
            setChanged();
            notifyObservers(carouselItems);
        } catch (SAXException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Returns the first carousel whose id equals stationId; every loaded carousel needs a station
     * id, since a null one throws on the equals call.
     */
    public CarouselItem getItemByStationId(String stationId) {
        if (carouselItems != null) {
            for (CarouselItem item : carouselItems)
                if (item.stationId.equals(stationId)) {
                    return item;
                }
        }
        return null;
    }

    public int getP2WItemCountByStationId(String stationId) {
        CarouselItem mCarouselItem = getItemByStationId(stationId);
        return mCarouselItem != null && mCarouselItem.playToWinItems != null ?
                mCarouselItem.playToWinItems.size() : 0;
    }

    public PlayToWinItem getP2WItemByStationIdPosition(String stationId, int position) {
        CarouselItem mCarouselItem = getItemByStationId(stationId);
        // Null when no carousel matches, it has no list, or position is past the end; position
        // must not be negative.
        return mCarouselItem != null && mCarouselItem.playToWinItems != null ?
                position >= mCarouselItem.playToWinItems.size() ? null : mCarouselItem.playToWinItems.get(position) : null;
    }

    /**
     * True once any parse has succeeded, even if it found no carousels.
     */
    public boolean isItemLoaded() {
        return carouselItems != null;
    }
    
    public ArrayList<PlayToWinItem> getP2WItemByStationId(String stationId){
        CarouselItem temp = getItemByStationId(stationId);
        return temp != null && temp.playToWinItems != null ? temp.playToWinItems : null;
    }
}
