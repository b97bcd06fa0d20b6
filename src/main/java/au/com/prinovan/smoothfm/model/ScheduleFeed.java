/*
 * Parses a station schedule XML document into ScheduleItem objects and answers lookups over the
 * resulting list. parseData rebuilds the list from each "node" child of the root.
 * ScheduleItem.populate reads each item using the time zone name set beforehand, so
 * setTimeZoneName should come before parsing. parseData then counts day runs and hands the list to
 * notifyObservers after setChanged. The query methods read the same list under the instance lock.
 * Several of them return null until a parse has succeeded.
 */
package au.com.prinovan.smoothfm.model;

import com.renvolia.framework.model.okhttp3.Feed;
import com.renvolia.framework.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ScheduleFeed extends Feed {

	// XML nodes
	private static final String NODE_TAG = "node";

	/**
	 * Replaced by each successful parseData call, holding items in document order. It is null
	 * until then.
	 */
	private ArrayList<ScheduleItem> programmes;
	/**
	 * Zone ID handed to every ScheduleItem for reading its Start and End text.
	 * searchForProgrammeByTime also uses it to build the instant it looks up.
	 */
	private String timeZoneName;
	/**
	 * Number of runs of equal dayId in parse order. It is reset to 0 at the start of every parse.
	 */
	private int totalDays = 0;

	/**
	 * Stays -1 until setStationId is called. This class only stores and returns it.
	 */
	int stationId = -1;

	public void setTimeZoneName(String timeZoneName) {
		this.timeZoneName = timeZoneName;
	}
	
	public void setStationId(int stationId) {
		this.stationId = stationId;
	}
	
	public int getStationId() {
		return stationId;
	}

	public ScheduleFeed() {
		// Clear any existing programme list
		if (programmes != null)
			programmes.clear();
	}

	@Override
	public synchronized void parseData(InputSource input) {

		Log.d("parseData()");

		// Sentinel meaning no item has been seen yet. The first accepted item therefore always
		// starts a new day run.
		int dayId = -1;

		try {
			// parse the xml document
			totalDays = 0;

			// builder comes from the Feed base class. If parsing throws, the previous list stays
			// in place and observers are not notified, but totalDays has already been reset to 0.
			Document dom = builder.parse(input);

			Element root = dom.getDocumentElement();
			NodeList nodes = root.getChildNodes();

			programmes = new ArrayList<ScheduleItem>();

			// iterate through all programmes contained in the xml programme
			Log.d("No. of programs:" + nodes.getLength());

			for (int i = 0; i < nodes.getLength(); i++) {

				Node scheduleNode = nodes.item(i);

				// Only direct children of the root named "node", in any case, are read. Whitespace
				// text nodes and other elements are passed over.
				if (scheduleNode.getNodeName().equalsIgnoreCase(NODE_TAG)) {

					ScheduleItem item = new ScheduleItem();

					// Items whose Start or End text does not parse return false. They are dropped
					// and do not count toward totalDays.
					if (item.populate(scheduleNode, timeZoneName)) {

						// count how many distinct days the schedule covers
						if (dayId == -1 || dayId != item.dayId) {
							// Example: accepted items with dayIds 0,0,1,1,2 in order give
							// totalDays 3.
							dayId = item.dayId;
							totalDays++;
						}

						programmes.add(item);
					}

				}

			}

			// notify observers that the XML document has now been parsed
			setChanged();
			// Observers receive the same list object that the query methods read, not a copy.
			notifyObservers(programmes);

		} catch (SAXException e) {
			Log.e(e.getMessage());
		} catch (IOException e) {
			Log.e(e.getMessage());
		}
	}

	/**
	 * Returns a new array on each call. The result is empty when the parse kept no items, and null
	 * before any parse.
	 */
	public synchronized ScheduleItem[] getProgrammes() {
		ScheduleItem[] schedule = null;
		if (programmes != null) {
			schedule = new ScheduleItem[programmes.size()];
			programmes.toArray(schedule);
		}
		return schedule;
	}

	public synchronized ArrayList<ScheduleItem> getProgrammesList() {
		// Hands out the live list, so changes a caller makes show up in every later query.
		return programmes == null ? null : programmes;
	}

	/**
	 * dayId here is the position of a day run, counted from 0 in list order, not
	 * ScheduleItem.dayId. Example: items with dayIds 1,1,2 (a feed starting tomorrow) give runs
	 * 0,0,1, so getProgrammes(0) returns the two dayId-1 items. Returns null rather than an empty
	 * array when no item falls in the run.
	 */
	public synchronized ScheduleItem[] getProgrammes(int dayId) {
		ScheduleItem[] schedule = null;
		if (programmes != null) {

			ArrayList<ScheduleItem> filteredProgrammes = new ArrayList<ScheduleItem>();
			int lastDayId = -1;
			int filteredDayId = -1;

			for (int i = 0; i < programmes.size(); i++) {

				// iterate through the programmes
				ScheduleItem item = programmes.get(i);

				// Uses the same run counting as parseData, so valid indices run from 0 to
				// getNoOfDays() - 1.
				if (lastDayId == -1 || lastDayId != item.dayId) {
					lastDayId = item.dayId;
					++filteredDayId;
				}

				if (filteredDayId == dayId)
					filteredProgrammes.add(item);
			}

			if (filteredProgrammes.size() > 0) {
				schedule = new ScheduleItem[filteredProgrammes.size()];
				filteredProgrammes.toArray(schedule);
			}
		}

		return schedule;
	}

	/**
	 * Header items are skipped. With ignoreDate, an item matches when now is after its start time
	 * of day on its start weekday and at or before its end time of day on its end weekday; an item
	 * that ends on the day after it starts (e.g. 23:00-00:30) matches on either side of midnight.
	 * Without it, both bounds are strict instants.
	 */
	public synchronized ScheduleItem getCurrentProgram(boolean ignoreDate) {

		Log.d("getCurrentProgram()");
		ScheduleItem currentProgramme = null;

		if (programmes == null) {
			Log.d("getCurrentProgram() programmes == null");
		} else {

			// Check to see if there is currently a programme playing
			Date today = new Date();
			GregorianCalendar nowCal = new GregorianCalendar();
			nowCal.setTime(today);
			GregorianCalendar programmeCal = new GregorianCalendar();
			GregorianCalendar programmeEndCal = new GregorianCalendar();
			// Items are tried in list order and the first match is returned. The Calendar objects
			// are reused for every item.
			for (int i = 0; i < programmes.size(); i++) {

				// iterate through the programmes
				currentProgramme = programmes.get(i);

				// Header items are built with a start time only (no endTime), so they are never
				// considered.
				if (!currentProgramme.header) {

					programmeCal.setTime(currentProgramme.startTime);
					programmeEndCal.setTime(currentProgramme.endTime);
					if (ignoreDate) {
						int startDay = programmeCal.get(java.util.Calendar.DAY_OF_WEEK);
						int endDay = programmeEndCal.get(java.util.Calendar.DAY_OF_WEEK);
						// differenceBetween compares times of day only, so the weekday check is
						// what ties each bound to a particular day.
						boolean afterStart = nowCal.get(java.util.Calendar.DAY_OF_WEEK) == startDay
								&& differenceBetween(nowCal, programmeCal) > 0;
						boolean beforeEnd = nowCal.get(java.util.Calendar.DAY_OF_WEEK) == endDay
								&& differenceBetween(nowCal, programmeEndCal) <= 0;
						// Example, same-day show from 09:00 to 12:00, now exactly 12:00 on that
						// weekday: afterStart is true (difference positive) and beforeEnd is true
						// (difference 0). Both are needed, so the show matches.
						if (startDay == endDay ? afterStart && beforeEnd : afterStart || beforeEnd) {
							Log.e("Current Program: "
									+ currentProgramme.title);
							return currentProgramme;
						}
					} else {
						if (nowCal.after(programmeCal)
								&& nowCal.before(programmeEndCal)) {
							Log.e("Current Program: " + currentProgramme.title);
							return currentProgramme;
						}
					}
				}
			}

			Log.e("Current Program: <null>");
		}

		return null;
	}

	/**
	 * Moves programme's time of day onto calendar's year, month and day, then subtracts. The
	 * result is positive when calendar is later in the day. Example: calendar at 14:30 and
	 * programme at 09:00 on an earlier date gives 5.5 hours, 19,800,000 ms. Fields are only
	 * recomputed at getTimeInMillis, so the order of the set calls does not matter.
	 */
	private long differenceBetween(Calendar calendar, Calendar programme) {
		Calendar programmeCal = Calendar.getInstance();
		programmeCal.setTime(programme.getTime());
		programmeCal
				.set(java.util.Calendar.DAY_OF_MONTH, calendar.get(java.util.Calendar.DAY_OF_MONTH));
		programmeCal.set(java.util.Calendar.MONTH,
				calendar.get(java.util.Calendar.MONTH));
		programmeCal
				.set(java.util.Calendar.YEAR, calendar.get(java.util.Calendar.YEAR));
		return (calendar.getTimeInMillis() - programmeCal.getTimeInMillis());
	}

	/**
	 * Finds the first non-header item whose start and end strictly surround now, and returns the
	 * item after it in list order. That next item may be a header. Returns null when nothing is
	 * playing, when the playing item is last, or before any parse.
	 */
	public synchronized ScheduleItem getNextProgram() {

		ScheduleItem nextProgramme = null;

		if (programmes == null) {
		} else {

			// Find the programme playing now and return the one after it
			Date today = new Date();
			GregorianCalendar nowCal = new GregorianCalendar();
			nowCal.setTimeZone(TimeZone.getTimeZone("utc"));
			nowCal.setTime(today);
			GregorianCalendar programmeCal = new GregorianCalendar();
			GregorianCalendar programmeEndCal = new GregorianCalendar();
			for (int i = 0; i < programmes.size(); i++) {

				// iterate through the programmes
				ScheduleItem currentProgramme = programmes.get(i);

				if (!currentProgramme.header) {

					programmeEndCal.setTimeZone(TimeZone.getTimeZone("utc"));

					programmeCal.setTime(currentProgramme.startTime);
					programmeCal.setTimeZone(TimeZone.getTimeZone("utc"));

					programmeEndCal.setTime(currentProgramme.endTime);

					// Calendar.after and before compare instants, so the zones set above do not
					// change which item matches.
					if (nowCal.after(programmeCal)
							&& nowCal.before(programmeEndCal)) {
						return i + 1 < programmes.size() ? programmes.get(i + 1)
								: null;
					}
				}
			}
		}

		return nextProgramme;
	}

	public synchronized int size() {
		return programmes == null ? 0 : programmes.size();
	}

	/**
	 * Returns 0 before any parse and after a failed one, because parseData resets the count first.
	 */
	public int getNoOfDays() {
		return totalDays;
	}

	/**
	 * Requires a prior successful parse, since the list is read without a null check. Matches the
	 * start instant to the millisecond. The loop does not stop early, so the last match wins.
	 */
	public synchronized ScheduleItem getProgrammeByTime(long time) {

		ScheduleItem program = null;

		for (int i = 0; i < programmes.size(); i++) {

			// Get program time
			long programTime = programmes.get(i).startTime.getTime();

			if (programTime == time) {
				program = programmes.get(i);
			}
		}
		return program;
	}

	public synchronized ScheduleItem getCurrentProgrammeByTime(long time) {

		ScheduleItem program = null;

		for (int i = 0; i < programmes.size(); i++) {

			// Get program start and end time
			long programTime = programmes.get(i).startTime.getTime();
			long programEndingTime = programmes.get(i).endTime.getTime();

			// Both bounds are strict, so an instant exactly at a start or end boundary matches
			// neither side. As in getProgrammeByTime, the last match in list order is returned.
			if (time > programTime && time < programEndingTime) {
				program = programmes.get(i);
			}
		}
		return program;
	}

	public synchronized ArrayList<ScheduleItem> getProgrammeByDay(String day) {
		ArrayList<ScheduleItem> filteredProgrammes = null;
		if (programmes == null) {
		} else {
			filteredProgrammes = new ArrayList<ScheduleItem>();
			for (ScheduleItem item : programmes) {
				// Prefix match on the full weekday name in the device locale. For example, "Mon"
				// matches "Monday", and an empty string matches every item.
				if (item.getDay().startsWith(day)) {
					filteredProgrammes.add(item);
				}
			}
		}
		return filteredProgrammes;
	}

	public synchronized ArrayList<ScheduleItem> getProgrammeByTitle(String title) {
		ArrayList<ScheduleItem> filteredProgrammes = null;
		if (programmes == null) {
		} else {
			filteredProgrammes = new ArrayList<ScheduleItem>();
			for (ScheduleItem item : programmes) {
				// Compares the whole title, ignoring case.
				if (item.title.equalsIgnoreCase(title)) {
					filteredProgrammes.add(item);
				}
			}
		}
		return filteredProgrammes;
	}

	public synchronized ScheduleItem[] getUniqueProgrammes() {
		ScheduleItem[] schedule = null;
		if (programmes == null) {
		} else {
			ArrayList<ScheduleItem> filteredProgrammes = new ArrayList<ScheduleItem>();
			for (ScheduleItem item : programmes) {
				// contains uses ScheduleItem.equals (title and description). Repeated airings of a
				// show therefore collapse to the first one in list order. The check scans the
				// growing result, so cost grows quadratically with list size.
				if (!filteredProgrammes.contains(item))
					filteredProgrammes.add(item);
			}
			schedule = filteredProgrammes.toArray(new ScheduleItem[filteredProgrammes.size()]);
		}
		return schedule;
	}

	public synchronized ScheduleItem[] getUniqueProgrammesByDay(String day) {
		ScheduleItem[] schedule = null;
		if (programmes == null) {
		} else {
			ArrayList<ScheduleItem> filteredProgrammes = new ArrayList<ScheduleItem>();
			for (ScheduleItem item : programmes) {
				// Only items from the requested day reach the result, so duplicates are judged
				// among that day's items only.
				if (!filteredProgrammes.contains(item) && item.getDay().startsWith(day))
					filteredProgrammes.add(item);
			}
			schedule = filteredProgrammes.toArray(new ScheduleItem[filteredProgrammes.size()]);
		}
		return schedule;
	}

	public synchronized ScheduleItem[] getUniqueProgrammesWithReminder() {
		ScheduleItem[] schedule = null;
		if (programmes == null) {
		} else {
			ArrayList<ScheduleItem> filteredProgrammes = new ArrayList<ScheduleItem>();
			for (ScheduleItem item : programmes) {
				// reminderEnabled is never set by populate, so items are included only after some
				// caller has switched the flag on.
				if (!filteredProgrammes.contains(item) && item.reminderEnabled)
					filteredProgrammes.add(item);
			}
			schedule = filteredProgrammes.toArray(new ScheduleItem[filteredProgrammes.size()]);
		}
		return schedule;
	}

	/**
	 * Builds today's date in the feed zone at the given hour and minute, keeping the current
	 * seconds and milliseconds. Example: hours 14 and mins 30 at 09:12:45.300 give 14:30:45.300.
	 * Calendar is lenient by default, so hours 25 rolls over to 01:xx on the next day. The lookup
	 * then uses the strict bounds of getCurrentProgrammeByTime.
	 */
	public ScheduleItem searchForProgrammeByTime(int hours, int mins) {

		Calendar calender = new GregorianCalendar();
		calender.setTimeZone(TimeZone.getTimeZone(timeZoneName));
		calender.setTime(new Date());
		calender.set(Calendar.HOUR_OF_DAY, hours);
		calender.set(Calendar.MINUTE, mins);
		long time = calender.getTime().getTime();

		return getCurrentProgrammeByTime(time);

	}

}
