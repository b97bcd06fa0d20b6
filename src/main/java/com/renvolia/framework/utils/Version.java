package com.renvolia.framework.utils;

/**
 * A dotted numeric version ("5.0.12"). Parts compare as numbers; a missing part counts as 0, and
 * only the leading digits of a part count ("3-beta" is 3).
 */
public class Version implements Comparable<Version> {

    private final int[] parts;

    public Version(String version) {
        final String[] texts = version != null ? version.trim().split("\\.") : new String[0];
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            int value = 0;
            for (int c = 0; c < texts[i].length() && Character.isDigit(texts[i].charAt(c)); c++) {
                value = value * 10 + (texts[i].charAt(c) - '0');
            }
            parts[i] = value;
        }
    }

    @Override
    public int compareTo(Version other) {
        final int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            final int mine = i < parts.length ? parts[i] : 0;
            final int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
