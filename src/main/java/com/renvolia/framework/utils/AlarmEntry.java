/*
 * Holds one alarm's settings and converts them to and from a JSON string. toString writes each
 * field under its own name, and the String constructor reads the same names back, so an entry
 * survives a round trip through its string form. A malformed string fails with
 * IllegalArgumentException.
 */
package com.renvolia.framework.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One alarm clock entry, kept by AlarmScheduler in the "Alarms" settings as its string form (a
 * JSON object), which the String constructor parses back.
 */
public class AlarmEntry {

    public int id;
    public boolean enabled;
    /**
     * Fires once, at the next hour:minute, and is then removed.
     */
    public boolean oneOff;
    /**
     * Seven days, Sunday first (index Calendar.DAY_OF_WEEK - 1).
     */
    public boolean[] repeatDays;
    public int hour;
    public int minute;
    public int snoozeMins;
    public String stationId;
    public String name;

    AlarmEntry(int id, boolean enabled, boolean[] repeatDays, boolean oneOff, int hour, int minute, String stationId, int snoozeMins, String name) {
        this.id = id;
        this.enabled = enabled;
        // The array is cloned so that later changes to the caller's array do not alter this entry.
        this.repeatDays = repeatDays == null ? null : repeatDays.clone();
        this.oneOff = oneOff;
        this.hour = hour;
        this.minute = minute;
        this.stationId = stationId;
        this.snoozeMins = snoozeMins;
        this.name = name;
    }

    /**
     * Parses the string form written by toString().
     */
    public AlarmEntry(String serialised) {
        try {
            JSONObject json = new JSONObject(serialised);
            id = json.getInt("id");
            enabled = json.getBoolean("enabled");
            oneOff = json.getBoolean("oneOff");
            hour = json.getInt("hour");
            minute = json.getInt("minute");
            snoozeMins = json.getInt("snoozeMins");
            // With org.json, putting a null value drops the key, and isNull is true for a missing
            // key, so a null stationId or name comes back as null instead of failing.
            stationId = json.isNull("stationId") ? null : json.getString("stationId");
            name = json.isNull("name") ? null : json.getString("name");
            JSONArray days = json.optJSONArray("repeatDays");
            if (days != null) {
                // The array takes whatever length was stored; it is not checked against seven.
                repeatDays = new boolean[days.length()];
                for (int i = 0; i < repeatDays.length; i++) {
                    repeatDays[i] = days.getBoolean(i);
                }
            }
        } catch (JSONException e) {
            // A missing required key or a value of the wrong type ends up here, with the rejected
            // string in the message.
            throw new IllegalArgumentException("Not an alarm entry: " + serialised, e);
        }
    }

    /**
     * The string form kept in the "Alarms" settings.
     */
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("enabled", enabled);
            json.put("oneOff", oneOff);
            json.put("hour", hour);
            json.put("minute", minute);
            json.put("snoozeMins", snoozeMins);
            json.put("stationId", stationId);
            json.put("name", name);
            // Leaving the key out when repeatDays is null makes optJSONArray return null on
            // parsing, so the null survives the round trip.
            if (repeatDays != null) {
                JSONArray days = new JSONArray();
                for (boolean day : repeatDays) {
                    days.put(day);
                }
                json.put("repeatDays", days);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
