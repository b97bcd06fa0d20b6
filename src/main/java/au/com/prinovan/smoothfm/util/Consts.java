/*
 * Shared constants: flags for show reminders, song reminders and alarm start, one key for each
 * song-reminder time slot, snooze time, first-launch and push-notification keys, station attribute
 * names, and message payload keys.
 */
package au.com.prinovan.smoothfm.util;

public class Consts {
	/**
	 * Unlike the other keys, this one contains spaces, so any code matching it must use this exact
	 * string.
	 */
	public static final String SHOW_REMINDERS_ENABLED = "show reminders enabled";
	public static final String SONG_REMINDERS_ENABLED = "song_reminders_enabled";
	public static final String ALARM_START_ENABLED = "alarm_start_enabled";

	/**
	 * Seven keys, one for each song-reminder time period.
	 */
	public static final String SONG_REMINDERS_BRIGHT_EARLY = "song_reminders_bright_early";
	public static final String SONG_REMINDERS_MORNINGS = "song_reminders_mornings";
	public static final String SONG_REMINDERS_WEEKDAYS = "song_reminders_weekdays";
	public static final String SONG_REMINDERS_NIGHTS = "song_reminders_nights";
	public static final String SONG_REMINDERS_LATE_NIGHTS = "song_reminders_late_nights";
	public static final String SONG_REMINDERS_AFTERNOONS = "song_reminders_afternoons";
	public static final String SONG_REMINDERS_WEEKENDS = "song_reminders_weekends";

	public static final String ALARM_SNOOZE_TIME = "snooze_time";

	public static final String FIRST_LAUNCH = "first_launch";
	public static final String SHOW_PUSH_NOTIFICATIONS = "show_push_notifications";

	public static final String URL = "url";

	/**
	 * A count limit, not a key.
	 */
	public static final int MAX_VIDEOS = 10;

	public static final String PODCAST_SCREEN = "podcast_screen";

	/**
	 * Attribute names are exact, case-sensitive strings such as "timeZoneName".
	 */
	public static final String STATIONS_ATTR_ID = "id";
	public static final String STATIONS_ATTR_NAME = "name";
	public static final String STATIONS_ATTR_TIMEZONE = "timeZoneName";
	public static final String STATIONS_ATTR_TAGLINE = "tagline";
	public static final String STATIONS_ATTR_DEFAULT_NP = "defaultNowPlayingTitle";
	public static final String STATION_ATTR_LATITUDE = "locationLatitude";
	public static final String STATION_ATTR_LONGITUDE = "locationLongitude";

	/**
	 * CATEGORY_VALUE_NEWS is a value to compare against the entry under CATEGORY_KEY, not a key
	 * itself.
	 */
	public static final String MESSAGE_KEY = "message";
	public static final String MESSAGE_TITLE_KEY = "title";
	public static final String CATEGORY_KEY = "category";
	public static final String CATEGORY_VALUE_NEWS = "news";
	public static final String LAUNCH_URL_KEY = "launchUrl";

}
