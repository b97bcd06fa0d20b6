package com.renvolia.framework.model.okhttp3;

import android.content.Context;

import com.renvolia.framework.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches and keeps the shared settings file (URL, else cache, else the raw resource). The file
 * is encrypted and this version has no decoder, so it is kept encoded and the config credentials
 * stay null: no authenticator is installed for the config, stations and advert requests.
 * <p>
 * getInstance() runs from Feed's static initialiser, so the instance is created lazily and the
 * field has no initialiser of its own (one would reset it after Feed's initialiser had set it).
 */
public class SharedSettingsManager extends Feed {

    private static SharedSettingsManager instance;

    private byte[] encodedSettings = null;
    private int sharedSettingsCacheResourceId;

    public static synchronized SharedSettingsManager getInstance() {
        if (instance == null) {
            instance = new SharedSettingsManager();
        }
        return instance;
    }

    /**
     * Loads from the URL, else the cache, else the raw resource; without a network it starts at
     * the cache. Returns whether a non-empty file was kept.
     */
    public boolean load(Context ctx, String sharedSettingsUrl, int sharedSettingsCacheResourceId, boolean networkConnected) {
        Log.d("load (" + sharedSettingsUrl + ")");

        context = ctx;
        this.sharedSettingsCacheResourceId = sharedSettingsCacheResourceId;
        this.setUpdateInterval(FEED_NO_UPDATE);
        this.setCache(ctx, true);
        this.setUrl(sharedSettingsUrl);

        if (networkConnected) {
            load();
        } else {
            loadFromCache();
        }

        synchronized (this) {
            return encodedSettings != null && encodedSettings.length > 0;
        }
    }

    @Override
    public void handleError(int errorCode) {
        loadFromResourceSingleThread(context, sharedSettingsCacheResourceId);
    }

    @Override
    public void parseData(InputStream is) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            is.close();
            synchronized (this) {
                encodedSettings = bytes.toByteArray();
            }
        } catch (IOException e) {
            Log.e(e.getMessage());
        }
    }

    /**
     * Null: the username is inside the encrypted file, which is not decoded.
     */
    public String getConfigUsername() {
        return null;
    }

    /**
     * Null: the password is inside the encrypted file, which is not decoded.
     */
    public String getConfigPassword() {
        return null;
    }
}
