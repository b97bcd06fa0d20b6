/*
 * Downloads an XML list of shoutouts through the Feed base class and keeps the parsed entries for
 * the rest of the app. load configures the feed (no periodic updates, up to three load errors,
 * caching on), sets the URL and starts it. parseData builds a DOM, rebuilds the shoutouts list
 * from the root's element children and passes that list to observers. handleError loads from the
 * bundled resource whose id load stored instead. The accessors and parseShoutouts share the
 * object's lock, so readers never see the list mid-rebuild.
 */
package au.com.prinovan.smoothfm.model;

import android.content.Context;

import com.renvolia.framework.model.okhttp3.Feed;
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

public class ShoutoutsFeed extends Feed {

    // #######################################
    // # MEMBER VARIABLES
    // #######################################

    private ArrayList<Shoutout> shoutouts = new ArrayList<Shoutout>();

    /**
     * Bundled fallback resource, stored by load and read by handleError.
     */
    private int shoutoutsCacheResourceId;

    // #######################################
    // # BASE FEED METHODS
    // #######################################

    @Override
    public void parseData(InputStream is) {

        try {
            // Parse the stream into a DOM document
            final Document dom = builder.parse(is);
            // Get the root element
            final Element root = dom.getDocumentElement();
            // Get the nodes within the root element
            final NodeList shoutoutNodes = root.getChildNodes();
            // With no child nodes at all, parseShoutouts is skipped, so the list is not cleared
            // and observers receive whatever it held from the previous parse.
            if (shoutoutNodes.getLength() > 0) {
                parseShoutouts(shoutoutNodes);
            }
            setChanged();
            // Observers get the live list object, not a copy.
            notifyObservers(shoutouts);
        } catch (SAXException e) {
            // On a parse or read failure only the message is logged; observers are not notified
            // and the list keeps its earlier contents.
            Log.e(e.getMessage());
        } catch (IOException e) {
            Log.e(e.getMessage());
        }
    }

    @Override
    public void handleError(int errorCode) {

        loadFromResourceSingleThread(context, shoutoutsCacheResourceId);

    }

    // #######################################
    // # LOAD
    // #######################################

    public boolean load(Context ctx, String shoutoutsURL, int shoutoutsCacheResourceId) {

        Log.d("load (" + shoutoutsURL + ")");

        context = ctx;

        // handleError reads this id, so it is stored before the feed starts loading.
        this.shoutoutsCacheResourceId = shoutoutsCacheResourceId;
        // No update interval, at most 3 load errors and caching on are set before the URL and the
        // call to load().
        this.setUpdateInterval(FEED_NO_UPDATE);
        this.setMaxLoadErrors(3);
        this.setCache(ctx, true);
        this.setUrl(shoutoutsURL);

        Log.d("shoutoutsURL: " + shoutoutsURL);

        load();
        return true;
    }

    // #######################################
    // # PARSE SHOUTOUTS
    // #######################################

    private synchronized boolean parseShoutouts(NodeList shoutoutsNodes) {

        Log.d("parseShoutouts ()");

        boolean retVal = false;

        // The list is rebuilt from scratch on each parse, so entries from an earlier feed never
        // remain.
        shoutouts.clear();

        final int noOfShoutouts = shoutoutsNodes.getLength();

        for (int shoutoutIdx = 0; shoutoutIdx < noOfShoutouts; shoutoutIdx++) {

            final Node shoutoutNode = shoutoutsNodes.item(shoutoutIdx);

            // Only element nodes describe a shoutout
            if (shoutoutNode.getNodeType() == Node.ELEMENT_NODE) {

                final Shoutout shoutout = new Shoutout();

                // Every attribute of the element is copied into the table, so any option the feed
                // adds becomes readable through getOption.
                final Hashtable<String, String> attributesTable = new Hashtable<String, String>();

                final NamedNodeMap attributes = shoutoutNode.getAttributes();

                for (int i = 0; i < attributes.getLength(); i++) {
                    final Attr attribute = (Attr) attributes.item(i);
                    attributesTable.put(attribute.getNodeName(),
                            attribute.getNodeValue());
                }
                shoutout.setAttributes(attributesTable);

                // Entries lacking a non-empty name are dropped. For <shoutouts><shoutout name="A"
                // id="7"/><shoutout name=""/></shoutouts>, whitespace text nodes are skipped, the
                // second element is dropped and one shoutout with name A and id 7 is kept.
                if (shoutout.getAttribute("name") != null
                        && shoutout.getAttribute("name").length() > 0) {
                    shoutouts.add(shoutout);
                }
            }
        }

        return retVal;
    }

    /**
     * shoutoutIdx must be below getTotalShoutouts(), or ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    public synchronized String getOption(int shoutoutIdx, String optionName) {
        return shoutouts.get(shoutoutIdx).getAttribute(optionName);
    }

    public synchronized boolean hasOption(int shoutoutIdx, String optionName) {
        return shoutouts.get(shoutoutIdx).hasAttribute(optionName);
    }

    public synchronized int getTotalShoutouts() {
        return shoutouts.size();
    }

    /**
     * Returns a new array that later parses do not change, though the Shoutout objects in it are
     * shared with the list.
     */
    public synchronized Shoutout[] getShoutouts() {
        final Shoutout[] shoutoutsArray = new Shoutout[shoutouts.size()];
        shoutouts.toArray(shoutoutsArray);
        return shoutoutsArray;
    }


    // #######################################
    // # MISC HELPERS
    // #######################################

    public Node findSubNode(String name, Node node) {
        // Searches only the direct children of node and returns the first element child with
        // exactly that tag name. It returns null if node is not an element, has no children or has
        // no match.
        if (node.getNodeType() == Node.ELEMENT_NODE && node.hasChildNodes()) {
            final NodeList list = node.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                final Node child = list.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE
                        && child.getNodeName().equals(name)) {
                    return child;
                }
            }
        }
        return null;
    }

}
