package com.renvolia.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One show reminder, kept by AlarmScheduler in the "Reminders" settings as its string form (a JSON
 * object), which the String constructor parses back.
 */
public class ReminderEntry {

    /**
     * The show's title.
     */
    public String name;
    /**
     * When the reminder is due: the show's start.
     */
    public Date time;

    ReminderEntry(String name, Date time) {
        this.name = name;
        this.time = time;
    }

    ReminderEntry(String serialised) {
        try {
            JSONObject json = new JSONObject(serialised);
            name = json.getString("name");
            time = new Date(json.getLong("time"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a reminder entry: " + serialised, e);
        }
    }

    boolean matches(String title, Date when) {
        return name.equals(title) && time.equals(when);
    }

    /**
     * The string form kept in the "Reminders" settings.
     */
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("time", time.getTime());
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
