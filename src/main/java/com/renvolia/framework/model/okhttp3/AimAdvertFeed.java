/*
 * Loads the adverts JSON once, with no periodic update and with caching on, and parses it into ad
 * unit objects. It also keeps the raw adUnits array for the type and id lookups. load sets the
 * context and resource id before loading, because handleError falls back to the raw resource
 * through them. Parsing and the lookups run under the feed's lock.
 */
package com.renvolia.framework.model.okhttp3;

import android.content.Context;

import com.renvolia.framework.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adverts read from JSON:
 * <pre>
 * {"adUnits": [{"id": "nova_syd_splash",
 *               "adverts": [{"id": "...", "type": "splash|audiopreroll", "imageUrl": "...",
 *                            "linkUrl": "...", "displayTime": "5", "audioUrl": "...",
 *                            "videoUrl": "..."}]}]}
 * </pre>
 */
public class AimAdvertFeed extends JSONFeed {

    private static final String AD_UNITS_TAG = "adUnits";
    private static final String ADVERTS_TAG = "adverts";

    /**
     * Starts empty, so lookups made before any parse return empty arrays instead of failing.
     */
    private JSONArray adUnitsJson = new JSONArray();
    private ArrayList<AimAdvertAdUnit> adUnits = new ArrayList<AimAdvertAdUnit>();

    private int advertsCacheResourceId;

    /**
     * Loads from the URL, else the cache, else the raw resource. Returns whether any ad unit was
     * parsed.
     */
    public boolean load(Context ctx, String advertsUrl, int advertsCacheResourceId) {
        Log.d("load (" + advertsUrl + ")");

        // These must be set before load(), since handleError may use context and the resource id
        // during it.
        context = ctx;
        this.advertsCacheResourceId = advertsCacheResourceId;
        this.setUpdateInterval(FEED_NO_UPDATE);
        this.setCache(ctx, true);
        this.setUrl(advertsUrl);

        // Its result isn't used; success is judged from the parsed units below.
        load();

        synchronized (this) {
            return !adUnits.isEmpty();
        }
    }

    @Override
    public void handleError(int errorCode) {
        // The error code is ignored, and any error falls back to the bundled resource.
        loadFromResourceSingleThread(context, advertsCacheResourceId);
    }

    @Override
    public synchronized void parseData(JSONObject jsonObject) {
        try {
            // Throws when "adUnits" is missing; the catch then keeps the previous data.
            final JSONArray unitsJson = jsonObject.getJSONArray(AD_UNITS_TAG);
            final ArrayList<AimAdvertAdUnit> units = new ArrayList<AimAdvertAdUnit>();
            for (int i = 0; i < unitsJson.length(); i++) {
                final JSONObject unitJson = unitsJson.getJSONObject(i);
                // A unit without "adverts" gets an empty list rather than failing.
                final JSONArray advertsJson = unitJson.optJSONArray(ADVERTS_TAG);
                final ArrayList<AimAdvert> adverts = new ArrayList<AimAdvert>();
                if (advertsJson != null) {
                    for (int a = 0; a < advertsJson.length(); a++) {
                        adverts.add(new AimAdvert(advertsJson.getJSONObject(a)));
                    }
                }
                // A unit without an "id" throws here and aborts the whole parse, so no unit is
                // kept.
                units.add(new AimAdvertAdUnit(unitJson.getString("id"), adverts));
            }
            // Both fields are replaced together and only after every unit parsed, so the objects
            // and the raw array always describe the same data.
            adUnitsJson = unitsJson;
            adUnits = units;
        } catch (JSONException e) {
            Log.e(e.getMessage());
        }
        // Observers are notified even after a parse error, and then they receive the previous
        // list.
        setChanged();
        notifyObservers(adUnits);
    }

    public synchronized ArrayList<AimAdvertAdUnit> getAdUnits() {
        return adUnits;
    }

    /**
     * The adverts, from every ad unit, whose "type" is the given one.
     */
    public synchronized JSONArray getAdvertsByType(String type) {
        final JSONArray result = new JSONArray();
        for (int i = 0; i < adUnitsJson.length(); i++) {
            // Every entry here is an object, since parseData's getJSONObject would have thrown
            // otherwise. For example, with two units that each hold one "splash" advert, the
            // result has 2 entries.
            final JSONArray advertsJson = adUnitsJson.optJSONObject(i).optJSONArray(ADVERTS_TAG);
            if (advertsJson != null) {
                for (int a = 0; a < advertsJson.length(); a++) {
                    final JSONObject advert = advertsJson.optJSONObject(a);
                    // An advert without a "type" reads as "" and so matches no non-empty type.
                    if (advert != null && type.equals(advert.optString("type"))) {
                        result.put(advert);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The adverts of the ad unit with that id; empty when there is none.
     */
    public synchronized JSONArray getAdvertsById(String adUnitId) {
        // The first unit with a matching id wins; any later duplicates are ignored.
        for (int i = 0; i < adUnitsJson.length(); i++) {
            final JSONObject unitJson = adUnitsJson.optJSONObject(i);
            if (unitJson != null && adUnitId.equals(unitJson.optString("id"))) {
                final JSONArray advertsJson = unitJson.optJSONArray(ADVERTS_TAG);
                // Returns the stored array itself, so changes made by a caller alter the feed's
                // data.
                return advertsJson != null ? advertsJson : new JSONArray();
            }
        }
        return new JSONArray();
    }
}
