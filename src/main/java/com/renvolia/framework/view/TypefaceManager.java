package com.renvolia.framework.view;

import android.content.Context;
import android.graphics.Typeface;

import com.renvolia.framework.utils.Log;

import java.util.HashMap;

/**
 * Typefaces loaded once from the app's assets, looked up by their file name.
 */
public class TypefaceManager {

    private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static synchronized void addTypeface(Context context, String fileName) {
        if (!typefaces.containsKey(fileName)) {
            try {
                typefaces.put(fileName, Typeface.createFromAsset(context.getAssets(), fileName));
            } catch (RuntimeException e) {
                Log.e("addTypeface (" + fileName + "): " + e.getMessage());
            }
        }
    }

    /**
     * Returns null for a file that was never added or failed to load.
     */
    public static synchronized Typeface getTypeface(String fileName) {
        return typefaces.get(fileName);
    }
}
