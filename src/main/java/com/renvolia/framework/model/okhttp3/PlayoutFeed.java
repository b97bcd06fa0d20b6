package com.renvolia.framework.model.okhttp3;

import android.os.Handler;

import com.renvolia.framework.model.PlayoutItem;
import com.renvolia.framework.model.Station;
import com.renvolia.framework.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The station's playout (what played, what plays now, what is next), polled from its
 * playoutFeedUrl. Format, newest last:
 * <pre>
 * &lt;playout&gt;
 *     &lt;item status="history|playing|next" time="start, ms since the epoch" duration="seconds"
 *           type="song" artist="..." name="..." imageUrl="/images/..."/&gt;
 * &lt;/playout&gt;
 * </pre>
 * Observers are notified through the handler given to the constructor.
 */
public class PlayoutFeed extends Feed {

    private final Handler handler;
    /** Seconds the audio is heard after the feed's times. */
    private final int delaySecs;

    private final ArrayList<PlayoutItem> items = new ArrayList<PlayoutItem>();
    private PlayoutItem defaultItem = null;
    private boolean ignoreDuration = false;

    public PlayoutFeed(Handler handler, int delaySecs) {
        this.handler = handler;
        this.delaySecs = delaySecs;
    }

    @Override
    public void parseData(InputStream is) {
        try {
            final Document dom = builder.parse(is);
            final Element root = dom.getDocumentElement();
            parseItems(root.getChildNodes());
            notifyChanged();
        } catch (SAXException e) {
            Log.e(e.getMessage());
        } catch (IOException e) {
            Log.e(e.getMessage());
        }
    }

    private synchronized void parseItems(NodeList nodes) {
        items.clear();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element element = (Element) node;
                final PlayoutItem item = new PlayoutItem();
                item.status = element.getAttribute("status");
                item.type = element.getAttribute("type");
                item.name = attributeOrNull(element, "name");
                item.artist = attributeOrNull(element, "artist");
                item.imageUrl = attributeOrNull(element, "imageUrl");
                try {
                    item.time = Long.parseLong(element.getAttribute("time"));
                } catch (NumberFormatException e) {
                    item.time = 0;
                }
                try {
                    item.duration = Integer.parseInt(element.getAttribute("duration"));
                } catch (NumberFormatException e) {
                    item.duration = 0;
                }
                items.add(item);
            }
        }
    }

    private static String attributeOrNull(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private void notifyChanged() {
        final Runnable notify = new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers();
            }
        };
        if (handler != null) {
            handler.post(notify);
        } else {
            notify.run();
        }
    }

    /**
     * Drops all items, including the default one.
     */
    public synchronized void clean() {
        items.clear();
        defaultItem = null;
    }

    /**
     * Seeds the item shown as current until the feed has one: the station's
     * defaultNowPlayingTitle (else its name) with its tagline.
     */
    public synchronized void initDefaultItems(StationsFeed stationsFeed, int stationIdx) {
        final Station station = stationsFeed.getStation(stationIdx);
        if (station == null) {
            return;
        }
        defaultItem = new PlayoutItem();
        defaultItem.name = station.hasValue("defaultNowPlayingTitle") ? station.getValue("defaultNowPlayingTitle") : station.getValue("name");
        defaultItem.artist = station.getValue("tagline");
        defaultItem.type = "station";
        defaultItem.status = "playing";
    }

    /**
     * With durations ignored the current item is the one marked playing; otherwise it is the
     * playing or next item whose time span holds now (a duration of 0 never ends).
     */
    public synchronized void ignoreDurationEnabled(boolean ignoreDuration) {
        this.ignoreDuration = ignoreDuration;
    }

    public synchronized PlayoutItem getCurrentPlayoutItem() {
        final long now = System.currentTimeMillis() - getHttpServerOffset() - delaySecs * 1000L;
        PlayoutItem current = null;
        for (PlayoutItem item : items) {
            if (ignoreDuration) {
                if ("playing".equals(item.status)) {
                    current = item;
                }
            } else if (!"history".equals(item.status) && item.time <= now
                    && (item.duration <= 0 || now < item.time + item.duration * 1000L)) {
                current = item;
            }
        }
        return current != null ? current : defaultItem;
    }

    /**
     * The first item marked next that comes after the current one (any, when the current item is
     * the default one).
     */
    public synchronized PlayoutItem getPlayoutNextItem() {
        final PlayoutItem current = getCurrentPlayoutItem();
        boolean afterCurrent = !items.contains(current);
        for (PlayoutItem item : items) {
            if (afterCurrent && "next".equals(item.status)) {
                return item;
            }
            if (item == current) {
                afterCurrent = true;
            }
        }
        return null;
    }

    /**
     * The items marked history, newest first.
     */
    public synchronized ArrayList<PlayoutItem> getPlayoutHistoryItemsByTime() {
        final ArrayList<PlayoutItem> history = new ArrayList<PlayoutItem>();
        for (PlayoutItem item : items) {
            if ("history".equals(item.status)) {
                history.add(item);
            }
        }
        Collections.sort(history, new Comparator<PlayoutItem>() {
            @Override
            public int compare(PlayoutItem a, PlayoutItem b) {
                return Long.compare(b.time, a.time);
            }
        });
        return history;
    }
}
