/*
 * Static date helpers that build a new SimpleDateFormat on every call, so no formatter is shared
 * between calls or threads. Day names and timestamps use the device's default locale and time
 * zone, while getDate parses its input as UTC.
 */
package au.com.prinovan.smoothfm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * "EEEE" gives the full day name in the default locale, for example "Monday".
	 */
	public static String getDayOfTheWeek() {
		SimpleDateFormat format = new SimpleDateFormat("EEEE");
		format.setTimeZone(TimeZone.getDefault());

		return format.format(new Date(System.currentTimeMillis()));
	}

	public static String getDay(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEEE");
		format.setTimeZone(TimeZone.getDefault());
		return format.format(date);
	}

	/**
	 * Returns null when either argument is null or the text does not parse, and a failure is only
	 * printed. Text with no zone is read as UTC, so shown in local time it moves by the device's
	 * offset.
	 */
	public static Date getDate(String dateStr, String format) {
		SimpleDateFormat formatter;
		Date date = null;

		if (dateStr != null && format != null) {
			formatter = new SimpleDateFormat(format);
			try {
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				date = formatter.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return date;
	}

	/**
	 * HH is the 24-hour clock, so 14:05:09 ends the stamp with "_140509".
	 */
	public static String generateTimeStamp() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return formatter.format(new Date());
	}

	public static Date getCurrentDate() {
		return new Date(System.currentTimeMillis());
	}

	/**
	 * Returns 0 to 23 in the default time zone.
	 */
	public static int getHourOfDay() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinuteWithinTheHour() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.MINUTE);
	}

	/**
	 * A null date gives an empty string, and a null tz keeps the default zone. The output is a
	 * two-digit day and month and a four-digit year, split by quoted slashes.
	 */
	public static String dateToStringOne(final Date date, final TimeZone tz) {
		if (date == null) {
			return "";
		}

		final SimpleDateFormat sdf = new SimpleDateFormat("dd'/'MM'/'yyyy");

		if (tz != null) {
			sdf.setTimeZone(tz);
		}

		return sdf.format(date);
	}

	public static String dateToStringTwo(final Date date, final TimeZone tz) {
		if (date == null) {
			return "";
		}
		// Gives the day, the full month name in the default locale, a comma and space, then the
		// year.
		final SimpleDateFormat sdf = new SimpleDateFormat("dd' 'MMMM', 'yyyy");

		if (tz != null) {
			sdf.setTimeZone(tz);
		}

		return sdf.format(date);
	}
}
