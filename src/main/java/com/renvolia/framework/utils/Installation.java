/*
 * The first call in a process writes a random UUID to the "INSTALLATION" file when the file is
 * absent, then reads the file back as UTF-8 and caches it, and later calls return the cache.
 * Because the method is synchronized, two first calls cannot both write the file.
 */
package com.renvolia.framework.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * A random id made on first use and kept in the app's files, so it lasts as long as the install.
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";

    private static String id = null;

    public static synchronized String id(Context context) {
        if (id == null) {
            final File file = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!file.exists()) {
                    final FileOutputStream out = new FileOutputStream(file);
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                    out.close();
                }
                final FileInputStream in = new FileInputStream(file);
                final byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                // A read may return fewer bytes than asked, so this loops; an early end of stream
                // leaves read short, and only the bytes read form the id.
                while (read < bytes.length) {
                    final int len = in.read(bytes, read, bytes.length - read);
                    if (len < 0) {
                        break;
                    }
                    read += len;
                }
                in.close();
                id = new String(bytes, 0, read, "UTF-8");
            } catch (IOException e) {
                // When this throws, id stays null, so the next call tries again.
                throw new RuntimeException(e);
            }
        }
        return id;
    }
}
