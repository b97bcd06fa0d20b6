/*
 * Keeps the user's favourite songs and shows in a local SQLite database, as two tables each keyed
 * by an integer id. A caller opens the shared connection with openDb, which every other data
 * method then uses through the db field, and closes it with closeDb. Adds and deletes each run on
 * a new thread and return at once. Toggles, lookups and list reads run on the calling thread and
 * turn any exception into a log entry and a false or null result. onCreate and onUpgrade give the
 * shows table the same column order on fresh and upgraded installs, which the index-based cursor
 * reads rely on.
 */
package au.com.prinovan.smoothfm.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import au.com.prinovan.smoothfm.model.ScheduleItem;
import au.com.prinovan.smoothfm.model.SongItem;

import com.renvolia.framework.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class UserInfoManager extends SQLiteOpenHelper {

	/**
	 * The one connection shared by all queries: null until openDb and again after closeDb, and
	 * every data method needs it set.
	 */
	private SQLiteDatabase db;

	// All Static variables

	// Database Version
	private static final int DATABASE_VERSION = 2;

	// Database Name
	private static final String DATABASE_NAME = "smooth";

	// Favourites table name
	private static final String TABLE_FAVES = "faves";
	private static final String TABLE_SHOWS = "shows";

	// Favourites Table Columns names
	private static final String KEY_SONG_ID = "song_id";// 0
	private static final String SONG_TITLE = "song_title";// 1
	private static final String SONG_ARTIST = "song_artist";// 2
	private static final String SONG_ART_WORK = "song_art_work";// 3
	private static final String SONG_REMINDER = "song_reminder";// 4
	private static final String SONG_FILE_NAME = "song_file_name";// 5

	private static final String KEY_SHOW_ID = "show_id";// 0
	private static final String SHOW_TITLE = "show_title";// 1
	private static final String SHOW_TIME_RANGE = "show_time_range";// 2
	private static final String SHOW_TIME_START = "show_start_time";// 3
	private static final String SHOW_TIME_ZONE = "show_time_zone";// 4
	private static final String SHOW_ART_WORK = "show_art_work";// 5
	private static final String SHOW_REMINDER = "show_reminder";// 7
	private static final String SHOW_SERIES = "show_series";// 6
	// The reminder column that updateReminderShow toggles comes after the series, at index 7.
	private static final String ADD_SHOW_REMINDER_SQL = "ALTER TABLE " + TABLE_SHOWS + " ADD COLUMN " + SHOW_REMINDER + " INTEGER";

	/**
	 * Building the helper does not open the file; that happens in openDb.
	 */
	public UserInfoManager(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Opens at most once while the field is set; getWritableDatabase first runs onCreate or
	 * onUpgrade when the file is new or at an older version.
	 */
	public void openDb() {
		if (db == null) {
			Log.d("openDb()");
			db = getWritableDatabase();
		}
	}

	/**
	 * Setting the field back to null lets a later openDb open a fresh connection.
	 */
	public void closeDb() {
		if (db != null) {
			Log.d("closeDb()");
			db.close();
			db = null;
		}
	}

	// Creating Tables
	@Override
	public void onCreate(final SQLiteDatabase db) {

		final String favouriteSongsCreateSql = "CREATE TABLE " + TABLE_FAVES + "(" + KEY_SONG_ID + " INTEGER PRIMARY KEY, " + SONG_TITLE + " STRING, " + SONG_ARTIST + " STRING, " + SONG_ART_WORK
				+ " STRING, " + SONG_REMINDER + " INTEGER, " + SONG_FILE_NAME + " STRING )";

		// The reminder column is left out here and added by the ALTER TABLE below, so a new
		// database puts it at index 7, after the series, just as an upgrade from version 1 does.
		final String favouriteShowsCreateSql = "CREATE TABLE " + TABLE_SHOWS + "(" + KEY_SHOW_ID + " INTEGER PRIMARY KEY, " + SHOW_TITLE + " STRING, " + SHOW_TIME_RANGE + " STRING, "
				+ SHOW_TIME_START + " STRING, " + SHOW_TIME_ZONE + " STRING, " + SHOW_ART_WORK + " STRING, " + SHOW_SERIES + " INTEGER )";

		// Uses the parameter, not the field, because the helper calls this from inside
		// getWritableDatabase before openDb has stored the connection.
		db.execSQL(favouriteSongsCreateSql);
		db.execSQL(favouriteShowsCreateSql);
		db.execSQL(ADD_SHOW_REMINDER_SQL);
	}

	// Upgrading database
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Version 2 only adds the shows' reminder column, so the stored favourites and shows stay.
		if (oldVersion == 1) {
			db.execSQL(ADD_SHOW_REMINDER_SQL);
			return;
		}
		// Drop older tables if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVES);
		// Any other version change drops both tables, so all stored favourites and shows are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOWS);

		// Create tables again
		onCreate(db);
	}

	public void addFav(final String title, final String artist, final String artWork, final boolean reminder, final String fileName) {
		// The insert runs on its own thread, so the method returns before the row exists and an
		// immediate containsFav or getFaves may not see it yet.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final ContentValues values = new ContentValues();
					// song_id is left out, so SQLite gives the row a fresh id above the highest in use.
					values.put(SONG_TITLE, title);
					values.put(SONG_ARTIST, artist);
					values.put(SONG_ART_WORK, artWork);
					values.put(SONG_REMINDER, reminder ? 1 : 0);
					values.put(SONG_FILE_NAME, fileName);
					db.insertWithOnConflict(TABLE_FAVES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				} catch (final Exception e) {
					Log.e("Exception: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Flips the song's reminder between 0 and 1 on the calling thread; song_id is the primary key,
	 * so the loop sees at most one row and an unknown id changes nothing.
	 */
	public void updateReminderFav(final String id) {
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_FAVES, null, KEY_SONG_ID + " = ?", new String[] { id }, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					final ContentValues values = new ContentValues();
					// Column 4 is song_reminder: a stored 1 becomes 0, and anything else,
					// including 0, becomes 1.
					values.put(SONG_REMINDER, cursor.getInt(4) == 1 ? 0 : 1);
					db.update(TABLE_FAVES, values, KEY_SONG_ID + " = ?", new String[] { id });
				} while (cursor.moveToNext());
			}
		} catch (final Exception e) {
			Log.e("containsFavouritedStation Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void deleteFav(final String id) {
		Log.d("deleteFavourite(" + id + ")");
		// As in addFav, the delete happens after the method has returned.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("deleteFavourite(" + id + ") delete");
					db.delete(TABLE_FAVES, KEY_SONG_ID + " = ?", new String[] { id });
				} catch (final Exception e) {
					Log.e("deleteFavouriteShow Exception: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();
	}

	public boolean containsFav(final String id) {
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_FAVES, null, KEY_SONG_ID + " = ?", new String[] { id }, null, null, null, null);
			// Any row with that id counts; if the query throws, the catch falls through to false.
			return cursor.getCount() > 0;
		} catch (final Exception e) {
			Log.e("containsFavouritedStation Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	// Getting all favourite songs
	public ArrayList<SongItem> getFaves() {
		Cursor cursor = null;
		try {
			final String selectQuery = "SELECT  * FROM " + TABLE_FAVES + " ORDER BY " + KEY_SONG_ID + " ASC";
			cursor = db.rawQuery(selectQuery, null);
			// The array is sized from the row count so that each row fills one slot in id order;
			// an empty table gives an empty list, while an exception gives null instead.
			final SongItem[] faves = new SongItem[cursor.getCount()];
			if (cursor.moveToFirst()) {
				int counter = 0;
				do {
					// Reads indexes 0 to 5 in the order onCreate creates the columns.
					faves[counter] = new SongItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4) == 1, cursor.getString(5));
					counter++;
				} while (cursor.moveToNext());
			}
			return new ArrayList<SongItem>(Arrays.asList(faves));
		} catch (final Exception e) {
			Log.e("Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Counts all rows only to test whether there is at least one.
	 */
	public boolean hasFaves() {
		Cursor cursor = null;
		try {
			final String selectQuery = "SELECT  * FROM " + TABLE_FAVES;
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.getCount() > 0) {
				return true;
			}
		} catch (final Exception e) {
			Log.e("Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	public void addShow(final String title, final String timeRange, final String startTime, final String timeZone, final String artWork, final boolean series) {
		// Runs on its own thread like addFav, so the row may not be visible when the method
		// returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final ContentValues values = new ContentValues();
					// show_id is left out, so SQLite gives the row a fresh id above the highest in use.
					values.put(SHOW_TITLE, title);
					values.put(SHOW_TIME_RANGE, timeRange);
					values.put(SHOW_TIME_START, startTime);
					values.put(SHOW_TIME_ZONE, timeZone);
					values.put(SHOW_ART_WORK, artWork);
					// The reminder column is not set, so a new show starts with NULL there, which
					// updateReminderShow reads as 0.
					values.put(SHOW_SERIES, series ? 1 : 0);
					db.insertWithOnConflict(TABLE_SHOWS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				} catch (final Exception e) {
					Log.e("Exception: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void updateReminderShow(final String id) {
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_SHOWS, null, KEY_SHOW_ID + " = ?", new String[] { id }, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					final ContentValues values = new ContentValues();
					// Index 7 is show_reminder; getInt gives 0 for the NULL that a new or upgraded
					// row holds, so the first toggle stores 1 and the next stores 0.
					values.put(SHOW_REMINDER, cursor.getInt(7) == 1 ? 0 : 1);
					db.update(TABLE_SHOWS, values, KEY_SHOW_ID + " = ?", new String[] { id });
				} while (cursor.moveToNext());
			}
		} catch (final Exception e) {
			Log.e("containsFavouritedStation Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes by title rather than by id, so every saved show with that title is removed, on a new
	 * thread.
	 */
	public void deleteShow(final String title) {
		Log.d("deleteFavourite(" + title + ")");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("deleteFavourite(" + title + ") delete");
					db.delete(TABLE_SHOWS, SHOW_TITLE + " = ?", new String[] { title });
				} catch (final Exception e) {
					Log.e("deleteFavouriteShow Exception: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Matches on title, the same key deleteShow uses.
	 */
	public boolean containsShow(final String title) {
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_SHOWS, null, SHOW_TITLE + " = ?", new String[] { title }, null, null, null, null);
			return cursor.getCount() > 0;
		} catch (final Exception e) {
			Log.e("containsFavouritedStation Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	// Getting all favourite shows
	public ArrayList<ScheduleItem> getShows() {
		Cursor cursor = null;
		try {
			final String selectQuery = "SELECT  * FROM " + TABLE_SHOWS + " ORDER BY " + KEY_SHOW_ID + " ASC";
			cursor = db.rawQuery(selectQuery, null);
			final ScheduleItem[] shows = new ScheduleItem[cursor.getCount()];
			if (cursor.moveToFirst()) {
				int counter = 0;
				do {
					// Only indexes 0 to 6 are read; the reminder at index 7 is not passed to
					// ScheduleItem.
					shows[counter] = new ScheduleItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
							cursor.getInt(6) == 1);
					counter++;
				} while (cursor.moveToNext());
			}
			return new ArrayList<ScheduleItem>(Arrays.asList(shows));
		} catch (final Exception e) {
			Log.e("Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public boolean hasShows() {
		Cursor cursor = null;
		try {
			final String selectQuery = "SELECT  * FROM " + TABLE_SHOWS;
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.getCount() > 0) {
				return true;
			}
		} catch (final Exception e) {
			Log.e("Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * clear & rebuild db structure
	 */
	public void reset() {
		// Uses the shared field, so openDb must have run; all favourites and shows are lost, and
		// both tables come back empty with the version 2 layout.
		Log.d("reset()");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOWS);
		onCreate(db);
	}

}
