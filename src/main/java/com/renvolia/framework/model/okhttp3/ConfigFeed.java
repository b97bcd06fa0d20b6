package com.renvolia.framework.model.okhttp3;

import android.content.Context;

import com.renvolia.framework.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * App configuration read from XML: each element child of the root is a section (element name),
 * and each element child of a section is a key (element name) whose text is the value.
 * <pre>
 * &lt;config&gt;
 *     &lt;app&gt;&lt;forceUpdate&gt;false&lt;/forceUpdate&gt;&lt;/app&gt;
 * &lt;/config&gt;
 * </pre>
 */
public class ConfigFeed extends Feed {

    private final HashMap<String, HashMap<String, String>> sections = new HashMap<String, HashMap<String, String>>();

    private int configCacheResourceId;

    /**
     * Loads from the URL, else the cache, else the raw resource; without a network it starts at
     * the cache. Feed.load() reports false for raw data, so success is whether any section was
     * parsed.
     */
    public boolean load(Context ctx, String configUrl, int configCacheResourceId, boolean networkConnected) {
        Log.d("load (" + configUrl + ")");

        context = ctx;
        this.configCacheResourceId = configCacheResourceId;
        this.setUpdateInterval(FEED_NO_UPDATE);
        this.setCache(ctx, true);
        this.setUrl(configUrl);

        if (networkConnected) {
            load();
        } else {
            loadFromCache();
        }

        synchronized (this) {
            return !sections.isEmpty();
        }
    }

    @Override
    public void handleError(int errorCode) {
        loadFromResourceSingleThread(context, configCacheResourceId);
    }

    @Override
    public void parseData(InputStream is) {
        try {
            final Document dom = builder.parse(is);
            final Element root = dom.getDocumentElement();
            parseSections(root.getChildNodes());
            setChanged();
            notifyObservers(sections);
        } catch (SAXException e) {
            Log.e(e.getMessage());
        } catch (IOException e) {
            Log.e(e.getMessage());
        }
    }

    private synchronized void parseSections(NodeList sectionNodes) {
        sections.clear();
        for (int i = 0; i < sectionNodes.getLength(); i++) {
            final Node sectionNode = sectionNodes.item(i);
            if (sectionNode.getNodeType() == Node.ELEMENT_NODE) {
                final HashMap<String, String> keys = new HashMap<String, String>();
                final NodeList keyNodes = sectionNode.getChildNodes();
                for (int k = 0; k < keyNodes.getLength(); k++) {
                    final Node keyNode = keyNodes.item(k);
                    if (keyNode.getNodeType() == Node.ELEMENT_NODE) {
                        keys.put(keyNode.getNodeName(), keyNode.getTextContent().trim());
                    }
                }
                sections.put(sectionNode.getNodeName(), keys);
            }
        }
    }

    /**
     * Returns null when the section or key is absent.
     */
    public synchronized String getValue(String section, String key) {
        final HashMap<String, String> keys = sections.get(section);
        return keys != null ? keys.get(key) : null;
    }

    public synchronized boolean hasValue(String section, String key) {
        final HashMap<String, String> keys = sections.get(section);
        return keys != null && keys.containsKey(key);
    }
}
