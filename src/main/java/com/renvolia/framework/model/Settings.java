package com.renvolia.framework.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Persistent named key-value store over SharedPreferences. Reads see what was last saved; set and
 * delete are held until save() writes them.
 */
public class Settings {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public void load(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void save() {
        editor.commit();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void delete(String key) {
        editor.remove(key);
    }

    /**
     * Returns null when the key is missing.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Returns false when the key is missing.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Returns 0 when the key is missing.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void set(String key, String value) {
        editor.putString(key, value);
    }

    public void set(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void set(String key, int value) {
        editor.putInt(key, value);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }
}
