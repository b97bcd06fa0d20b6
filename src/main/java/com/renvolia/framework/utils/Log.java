/*
 * Each d or e call goes through log, which drops messages below the level, finds the calling class
 * in the stack, checks it against the muted packages and classes, and prints with a tag cut from
 * the class name. init replaces all three static settings at once.
 */
package com.renvolia.framework.utils;

import android.content.Context;

import java.util.HashSet;

/**
 * Logging with the calling class's simple name as the tag. Until init is called everything is
 * written.
 */
public class Log {

    private static HashSet<String> packagesToMute = null;
    private static HashSet<Class<?>> classesToMute = null;
    private static byte logLevel = 0;

    public static void init(Context context, LogConfig config) {
        packagesToMute = config.getPackagesToMute();
        classesToMute = config.getClassesToMute();
        logLevel = config.getLogLevel();
    }

    public static void d(String message) {
        log(android.util.Log.DEBUG, message);
    }

    public static void e(String message) {
        log(android.util.Log.ERROR, message);
    }

    private static void log(int priority, String message) {
        // Priorities are android.util.Log's: with a level of 6 (ERROR), d's 3 is dropped and e's 6
        // is kept.
        if (priority < logLevel) {
            return;
        }

        // The caller is the first frame outside this class.
        String className = Log.class.getName();
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(Log.class.getName())) {
                className = element.getClassName();
                break;
            }
        }

        if (isMuted(className)) {
            return;
        }

        // For "com.a.Player$1" the tag becomes "Player"; a name that starts with '$' keeps it.
        String tag = className.substring(className.lastIndexOf('.') + 1);
        if (tag.indexOf('$') > 0) {
            tag = tag.substring(0, tag.indexOf('$'));
        }

        android.util.Log.println(priority, tag, message != null ? message : "null");
    }

    private static boolean isMuted(String className) {
        if (packagesToMute != null) {
            final int dot = className.lastIndexOf('.');
            final String packageName = dot > 0 ? className.substring(0, dot) : "";
            for (String muted : packagesToMute) {
                // The added dot lets "com.a" mute "com.a.b" but not "com.ab".
                if (packageName.equals(muted) || packageName.startsWith(muted + ".")) {
                    return true;
                }
            }
        }
        if (classesToMute != null) {
            for (Class<?> muted : classesToMute) {
                // The '$' test also mutes the class's nested and anonymous classes.
                if (className.equals(muted.getName()) || className.startsWith(muted.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }
}
