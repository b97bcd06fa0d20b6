/*
 * Holds one programme of a station schedule and formats its start time for display. Data comes
 * either from XML child elements through populate, or from the seven-argument constructor. Start
 * and End text is parsed as "yyyy-MM-dd HH:mm" in the given zone, and dayId records the start's
 * day relative to today. equals and hashCode use only title and description, which ScheduleFeed
 * relies on for its unique lookups. compareTo orders items by start instant. Each instance owns
 * its own SimpleDateFormat objects.
 */
package au.com.prinovan.smoothfm.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScheduleItem implements Comparable<ScheduleItem> {

	/**
	 * Its zone is set to timeZoneName before every parse, so input text is read in the station's
	 * zone.
	 */
	private final SimpleDateFormat timeFormatInput = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	/**
	 * The output formats never get a zone set, so they render in the device default zone and
	 * locale.
	 */
	private final SimpleDateFormat timeFormatOutput = new SimpleDateFormat(
			"HH:mm");
	private final SimpleDateFormat dayFormatOutput = new SimpleDateFormat(
			"EEEE");
	private final SimpleDateFormat dayOfMonthFormatOutput = new SimpleDateFormat(
			"d");
	private final SimpleDateFormat monthFormatOutput = new SimpleDateFormat(
			"MMMM");

	public String title;
	public String description;
	/**
	 * Stored as raw text; getDay derives the weekday from startTime instead.
	 */
	public String startDay;
	public String startText;
	public String endText;
	public Date startTime;
	public Date endTime;
	private int id;
	public String thumbnailUrl;
	public String imageUrl;
	public String facebook;
	public String twitter;
	public String email;
	public String phone;
	public String phoneFiltered;
	public String timeZoneName;
	/**
	 * Set only by the seven-argument constructor. getTimeFromTo falls back to it when there is no
	 * endTime.
	 */
	public String timeFromToo;
	public String showUrl;
	public boolean homescreen = false;
	public boolean schedule = false;
	public boolean reminderEnabled = false;
	public boolean series;
	/**
	 * Days between the start and today, where 0 means today and 1 means tomorrow. ScheduleFeed
	 * groups items into days by runs of this value.
	 */
	public int dayId;

	/**
	 * Set only by populate(int, Date). ScheduleFeed skips header items when finding the programme
	 * on air.
	 */
	public boolean header = false;

	public ScheduleItem() {
	}

	/**
	 * Only startTime is parsed here; endTime stays null. If timeStart does not parse, the stack
	 * trace is printed and startTime stays null.
	 */
	public ScheduleItem(int id, String title, String timeFromToo,
			String timeStart, String timeZoneName, String artworkUrl,
			boolean series) {
		new ScheduleItem();
		this.title = title;
		this.timeFromToo = timeFromToo;
		this.startText = timeStart;
		this.thumbnailUrl = artworkUrl;
		this.timeZoneName = timeZoneName;
		this.id = id;
		this.series = series;

		timeFormatInput.setTimeZone(TimeZone.getTimeZone(timeZoneName));
		try {
			startTime = timeFormatInput.parse(startText);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tag names match case-insensitively and unknown tags are ignored. Each value is the
	 * concatenation of all child node values. The result is false when the start or end time does
	 * not parse, and the feed then leaves the item out.
	 */
	public boolean populate(Node scheduleNode, String timeZoneName) {

		// Stored before the loop because the Start and End branches read it.
		this.timeZoneName = timeZoneName;
		NodeList nodeList = scheduleNode.getChildNodes();
		for (int k = 0; k < nodeList.getLength(); k++) {

			// Check the type is an element
			Node nodeItem = nodeList.item(k);
			if (nodeItem.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) nodeItem;
				if (element.getNodeName().equalsIgnoreCase("Title")) {

					title = "";
					NodeList children = element.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node elementItem = children.item(j);
						// An empty element yields "", while an absent element leaves the field
						// unchanged (null on a fresh item). A repeated tag overwrites the earlier
						// value.
						title += elementItem.getNodeValue();
					}

				} else if (element.getNodeName().equalsIgnoreCase("Description")) {

					description = "";
					NodeList children = element.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node elementItem = children.item(j);
						description += elementItem.getNodeValue();
					}

				} else if (element.getNodeName().equalsIgnoreCase("StartDay")) {

					startDay = "";
					NodeList children = element.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node elementItem = children.item(j);
						startDay += elementItem.getNodeValue();
					}

				} else if (element.getNodeName().equalsIgnoreCase("Start")) {

					startText = "";
					NodeList children = element.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node elementItem = children.item(j);
						startText += elementItem.getNodeValue();
					}
					// An item whose start does not parse has no day or time, so it is left out.
					try {
						timeFormatInput.setTimeZone(TimeZone
								.getTimeZone(timeZoneName));
						startTime = timeFormatInput.parse(startText);
					} catch (ParseException e) {
						// Returning here also stops reading any tags that follow Start.
						return false;
					}

					// Which day is this?
					GregorianCalendar todayCal = new GregorianCalendar();
					todayCal.setTime(new Date());
					GregorianCalendar itemCal = new GregorianCalendar();
					itemCal.setTime(startTime);

					// Only day-of-year numbers are subtracted, both in the device default zone.
					// Example: a start on day 45 when today is day 44 gives 1.
					dayId = itemCal.get(GregorianCalendar.DAY_OF_YEAR)
							- todayCal.get(GregorianCalendar.DAY_OF_YEAR);

				} else if (element.getNodeName().equalsIgnoreCase("End")) {

					endText = "";
					NodeList children = element.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node elementItem = children.item(j);
						endText += elementItem.getNodeValue();
					}

					try {
						timeFormatInput.setTimeZone(TimeZone
								.getTimeZone(timeZoneName));
						endTime = timeFormatInput.parse(endText);
					} catch (ParseException e) {
						return false;
					}

				} else if (element.getNodeName().equalsIgnoreCase("imageUrl")) {

					imageUrl = "";
					NodeList children = element.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node elementItem = children.item(j);
						imageUrl += elementItem.getNodeValue();
					}

				} else if (element.getNodeName().equalsIgnoreCase("showUrl")) {

					showUrl = "";
					NodeList children = element.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node elementItem = children.item(j);
						showUrl += elementItem.getNodeValue();
					}

				} else if (element.getNodeName().equalsIgnoreCase("thumbUrl")) {

					thumbnailUrl = "";
					NodeList children = element.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node elementItem = children.item(j);
						thumbnailUrl += elementItem.getNodeValue();
					}

				} else if (element.getNodeName().equalsIgnoreCase("Facebook")) {

					facebook = "";
					NodeList children = element.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node elementItem = children.item(j);
						facebook += elementItem.getNodeValue();
					}

				} else if (element.getNodeName().equalsIgnoreCase("Twitter")) {

					twitter = "";
					NodeList children = element.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node elementItem = children.item(j);
						twitter += elementItem.getNodeValue();
					}

				} else if (element.getNodeName().equalsIgnoreCase("Email")) {

					email = "";
					NodeList children = element.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node elementItem = children.item(j);
						email += elementItem.getNodeValue();
					}

				} else if (element.getNodeName().equalsIgnoreCase("Phone")) {

					phone = "";
					NodeList children = element.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node elementItem = children.item(j);
						phone += elementItem.getNodeValue();
					}

				} else if (element.getNodeName().equalsIgnoreCase(
						"PhoneFiltered")) {

					phoneFiltered = "";
					NodeList children = element.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node elementItem = children.item(j);
						phoneFiltered += elementItem.getNodeValue();
					}
				} else if (element.getNodeName().equalsIgnoreCase("Homescreen")) {

					String value = "";
					NodeList children = element.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node elementItem = children.item(j);
						value += elementItem.getNodeValue();
					}
					// Only "y", in either case, turns the flag on. Any other text, including
					// empty, turns it off.
					if (value.equalsIgnoreCase("y")) {
						homescreen = true;
					} else {
						homescreen = false;
					}

				} else if (element.getNodeName().equalsIgnoreCase("Schedule")) {

					String value = "";
					NodeList children = element.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node elementItem = children.item(j);
						value += elementItem.getNodeValue();
					}
					if (value.equalsIgnoreCase("y")) {
						schedule = true;
					} else {
						schedule = false;
					}

				}

			}
		}

		return true;
	}

	/**
	 * Builds a header item: only dayId and startTime are set, and title and endTime stay null.
	 */
	public void populate(int dayId, Date date) {
		this.dayId = dayId;
		this.startTime = date;
		header = true;
	}

	public String getDate() {
		// we always want to show a day
		String date = "";

		// Example: dayId 0 with a start on day 22 of the month gives "Today, 22nd " followed by
		// the month name.
		if (dayId == 0) {
			date += "Today, ";
		} else if (dayId == 1) {
			date += "Tomorrow, ";
		} else {
			date += dayFormatOutput.format(startTime) + ", ";
		}

		// get the day of the month
		int dayOfMonth = Integer.parseInt(dayOfMonthFormatOutput
				.format(startTime));
		date += dayOfMonth + getDayOfMonthSuffix(dayOfMonth);

		date += " ";

		date += monthFormatOutput.format(startTime);

		return date;
	}

	public String getTime() {
		return timeFormatOutput.format(startTime).toLowerCase();
	}

	public String getTimeFromTo() {
		// An item from the 7-argument constructor (a stored show) has no endTime, only its range.
		if (endTime == null)
			return timeFromToo;
		// Example: a start at 21:00 and an end at 23:30 give "21:00-23:30".
		return timeFormatOutput.format(startTime).toLowerCase() + "-"
				+ timeFormatOutput.format(endTime).toLowerCase();
	}

	String getDayOfMonthSuffix(int n) {
		String suffix;
		// 11 to 13 are checked before the last digit, so 12 gives "th" while 22 gives "nd" and 23
		// gives "rd".
		if (n >= 11 && n <= 13) {
			suffix = "th";
		} else {
			switch (n % 10) {
			case 1:
				suffix = "st";
				break;
			case 2:
				suffix = "nd";
				break;
			case 3:
				suffix = "rd";
				break;
			default:
				suffix = "th";
				break;
			}
		}
		return suffix;
	}

	/**
	 * Full weekday name in the device locale. ScheduleFeed prefix-matches day filters against it.
	 */
	public String getDay() {
		return dayFormatOutput.format(startTime);
	}

	@Override
	public int compareTo(ScheduleItem item) {
		// Orders by start instant, so sorting gives chronological order. This ordering differs
		// from equals, so two equal airings at different times compare non-zero.
		return startTime.compareTo(item.startTime);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, with a null field hashing to 0, so equal items hash
		// alike.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so an instance of a subclass never equals a plain ScheduleItem.
		if (getClass() != obj.getClass())
			return false;
		ScheduleItem other = (ScheduleItem) obj;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

}
