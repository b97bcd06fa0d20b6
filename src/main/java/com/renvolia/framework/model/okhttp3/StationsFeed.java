package com.renvolia.framework.model.okhttp3;

import android.content.Context;

import com.renvolia.framework.model.Station;
import com.renvolia.framework.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stations read from XML: each element child of the root is one station whose attributes are its
 * values. Stations without a non-empty name are dropped.
 */
public class StationsFeed extends Feed {

    private final ArrayList<Station> stations = new ArrayList<Station>();

    private int stationsCacheResourceId;

    /**
     * Loads from the URL, else the cache, else the raw resource; without a network it starts at
     * the cache. Feed.load() reports false for raw data, so success is whether any station was
     * parsed.
     */
    public boolean load(Context ctx, String stationsUrl, int stationsCacheResourceId, boolean networkConnected) {
        Log.d("load (" + stationsUrl + ")");

        context = ctx;
        this.stationsCacheResourceId = stationsCacheResourceId;
        this.setUpdateInterval(FEED_NO_UPDATE);
        this.setCache(ctx, true);
        this.setUrl(stationsUrl);

        if (networkConnected) {
            load();
        } else {
            loadFromCache();
        }

        synchronized (this) {
            return !stations.isEmpty();
        }
    }

    @Override
    public void handleError(int errorCode) {
        loadFromResourceSingleThread(context, stationsCacheResourceId);
    }

    @Override
    public void parseData(InputStream is) {
        try {
            final Document dom = builder.parse(is);
            final Element root = dom.getDocumentElement();
            parseStations(root.getChildNodes());
            setChanged();
            notifyObservers(stations);
        } catch (SAXException e) {
            Log.e(e.getMessage());
        } catch (IOException e) {
            Log.e(e.getMessage());
        }
    }

    private synchronized void parseStations(NodeList stationNodes) {
        stations.clear();

        final int noOfStations = stationNodes.getLength();

        for (int stationIdx = 0; stationIdx < noOfStations; stationIdx++) {
            final Node stationNode = stationNodes.item(stationIdx);

            if (stationNode.getNodeType() == Node.ELEMENT_NODE) {
                final Hashtable<String, String> attributesTable = new Hashtable<String, String>();
                final NamedNodeMap attributes = stationNode.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++) {
                    final Attr attribute = (Attr) attributes.item(i);
                    attributesTable.put(attribute.getNodeName(), attribute.getNodeValue());
                }

                final Station station = new Station();
                station.setAttributes(attributesTable);

                if (station.getValue("name") != null && station.getValue("name").length() > 0) {
                    stations.add(station);
                }
            }
        }
    }

    /**
     * The live list, so indexOf finds the instances handed out.
     */
    public synchronized ArrayList<Station> getStations() {
        return stations;
    }

    /**
     * Returns null for an index outside the list (e.g. -1).
     */
    public synchronized Station getStation(int stationIdx) {
        if (stationIdx < 0 || stationIdx >= stations.size()) {
            return null;
        }
        return stations.get(stationIdx);
    }

    /**
     * Returns null for an index outside the list or an absent value.
     */
    public synchronized String getOption(int stationIdx, String optionName) {
        final Station station = getStation(stationIdx);
        return station != null ? station.getValue(optionName) : null;
    }
}
