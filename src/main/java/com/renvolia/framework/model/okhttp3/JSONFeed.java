/*
 * Reads the whole fetched body as UTF-8 text, tries it first as a JSONObject and then as a
 * JSONArray, and passes it to the matching parseData overload for subclasses.
 */
package com.renvolia.framework.model.okhttp3;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFeed extends Feed {
    private static final String TAG = "JSONFeed";

    /**
     * Called from the Feed constructor in place of the base version, so these become the only
     * default Accept and Content-type headers.
     */
    protected void setContentType() {
        addHeader("Accept", "application/json");
        addHeader("Content-type", "application/json");
    }

    /**
     * Parse the loaded data as a JSONObject or JSONArray
     *  - attempts parse as JSONObject then as JSONArray
     */
    public void parseData(InputStream instream) {
        String responseText = getTextFromStream(instream);
        try {
            instream.close();
        } catch (IOException e) {
            // ignore
        }
        // getTextFromStream returns an empty string rather than null, so empty or unreadable input
        // reaches both parse attempts and fails both.
        if (responseText != null) {
            JSONException objectError = null, arrayError = null;

            try {
                JSONObject jsonObject = new JSONObject(responseText);
                parseData(jsonObject);
                return;
            } catch (JSONException e) {
                objectError = e;
            }

            try {
                JSONArray jsonArray = new JSONArray(responseText);
                parseData(jsonArray);
            } catch (JSONException e) {
                // Both failures go to observers, the array error first and then the object error.
                arrayError = e;
                setChanged();
                notifyObservers(arrayError);
                setChanged();
                notifyObservers(objectError);
            }
        }
    }

    /**
     * Parse the loaded data as a JSONObject
     */
    public void parseData(JSONObject jsonObject) {}

    /**
     * Parse the loaded data as a JSONArray
     */
    public void parseData(JSONArray jsonArray) {}

}
