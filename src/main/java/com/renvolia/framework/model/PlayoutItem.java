package com.renvolia.framework.model;

/**
 * One entry of the playout feed. imageUrl is absolute or relative to the station's baseImageUrl;
 * type "song" marks a song.
 */
public class PlayoutItem {
    public String name;
    public String artist;
    public String imageUrl;
    public String type;
    /** "history", "playing" or "next". */
    public String status;
    /** Start time, ms since the epoch. */
    public long time;
    /** Length in seconds; 0 when unknown. */
    public int duration;
}
