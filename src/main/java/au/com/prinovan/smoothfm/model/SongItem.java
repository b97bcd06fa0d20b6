/*
 * Holds the values of one favourite song. The constructor copies each argument into the public
 * field of the same name, and getArtWork returns the art work field.
 */
package au.com.prinovan.smoothfm.model;

/**
 * One favourite song, as stored in the faves table.
 */
public class SongItem {

    public int id;
    public String title;
    public String artist;
    public String artWork;
    public boolean reminder;
    public String fileName;

    public SongItem(int id, String title, String artist, String artWork, boolean reminder, String fileName) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.artWork = artWork;
        this.reminder = reminder;
        this.fileName = fileName;
    }

    public String getArtWork() {
        return artWork;
    }
}
