package com.renvolia.framework.utils;

import java.util.HashSet;

/**
 * What Log writes: callers in these packages or classes are muted (null means none), and messages
 * below the level (an android.util.Log priority, e.g. Log.ERROR) are dropped; 0 writes everything.
 */
public interface LogConfig {
    HashSet<String> getPackagesToMute();

    HashSet<Class<?>> getClassesToMute();

    byte getLogLevel();
}
