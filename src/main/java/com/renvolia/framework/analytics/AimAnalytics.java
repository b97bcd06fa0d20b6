package com.renvolia.framework.analytics;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Xml;

import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.renvolia.framework.utils.Installation;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlSerializer;

/**
 * Collects analytics events as XML fragments in currentPayload and, once startDispatch has been
 * called, posts them in batches to the SQS queue from a background thread. Every event method and
 * update() are synchronized, so they share one lock over the payload and timeFormat.
 */
public class AimAnalytics implements Runnable {

	/**
	 * Static, so all instances share the manager built by the most recently constructed
	 * AimAnalytics.
	 */
	public static AmazonClientManager clientManager = null;

	public boolean feedRunning = false;
	private Thread updateThread;
	/**
	 * Milliseconds between batch posts, so 30000 means a batch goes out at most every 30 seconds.
	 */
	private int updateInterval = 30000;
	private String amazonSqsUrl = null;
	private StringBuilder currentPayload = null;
	private String appVersion = null;
	private String appId = null;
	private String streamName = null;
	private String podcastUrl = null;
	private SimpleDateFormat timeFormat;
	private Context context;

	/**
	 * Creates the analytics dispatcher
	 * 
	 * @param amazonSqsUrl
	 *            the url of the SQS queue to push messages to
	 * @param appCtx
	 *            the application context
	 */
	public AimAnalytics(String amazonSqsUrl, Context appCtx) {
		// Uses the default time zone and US digits, and Z writes the zone as a numeric offset such
		// as +0100.
		timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
		currentPayload = new StringBuilder();

		// init the sqs url
		this.amazonSqsUrl = amazonSqsUrl;

		// init the amazon client manager
		clientManager = new AmazonClientManager();

		// set the context
		this.context = appCtx;
	}

	@Override
	public void run() {

		// set feed flag to running
		feedRunning = true;

		// enter loop for as long as it's running
		while (feedRunning && updateThread == Thread.currentThread()) {

			// thread sleeps first, so it's the intervals between
			// stat updates, so that when initial stats are done it will wait
			// until the next interval
			try {
				// stopDispatch interrupts this sleep. The exception is swallowed so the loop falls
				// through to the payload check before it sees feedRunning is false. Anything still
				// queued is therefore sent once before the thread ends.
				Thread.sleep(updateInterval);
			} catch (InterruptedException e) {
			}

			// if the payload contains stuff then post the chunk of data to SQS
			if (currentPayload.length() > 0) {
				// An empty payload sends nothing, so idle periods produce no SQS messages.
				update();
			}
		}
	}

	/**
	 * Pushes the data chunk to the Audience Measurement Server through Amazon
	 * SQS
	 */
	private synchronized void update() {

		Log.d("update()");

		// Each event holds a bare <event> element with no XML declaration, so the fragments can be
		// joined and wrapped in one root element here.
		String messageBody = "<events version=\"1\">"
				+ currentPayload.toString() + "</events>";

		SendMessageRequest messageRequest = new SendMessageRequest(
				this.amazonSqsUrl, messageBody);

		try {
			Log.d("Sending...");
			clientManager.sqs().sendMessage(messageRequest);
			Log.d("...sent.");
		} catch (Exception e) {
			// A failed send is only logged. The payload is still cleared afterwards, so those
			// events are dropped and not retried.
			Log.e("Exception:" + e);
		}

		// reset the payload
		currentPayload.setLength(0);
	}

	/**
	 * Start the dispatch thread
	 */
	public synchronized void startDispatch() {
		if (updateThread == null) {
			updateThread = new Thread(this);
			// Daemon, so a thread that is still sleeping does not keep the process alive.
			this.updateThread.setDaemon(true);
			updateThread.start();
		}
	}

	/**
	 * Stop the dispatching thread
	 */
	public synchronized void stopDispatch() {
		if (updateThread != null) {
			feedRunning = false;
			Thread zeThread = updateThread;
			// Clearing the reference first lets a later startDispatch create a fresh thread. A
			// second stopDispatch does nothing.
			updateThread = null;
			zeThread.interrupt();
		}
	}

	/**
	 * App Start
	 * 
	 * @param appName
	 * @param appVersion
	 * @param zeAppId
	 */
	public synchronized void appStart(String appName, String appVersion, String zeAppId) {

		// Every event writes these two values through addDefaultElements. Events recorded before
		// appStart carry whatever they held at that moment, which is the text "null" at first.
		this.appVersion = appVersion;
		this.appId = zeAppId;

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);

			// build XML payload for this event
			serializer.startTag("", "event");
			addDefaultElements(serializer, "app.start", "app");

			serializer.startTag("", "deviceManufacturer");
			serializer.text(Build.MANUFACTURER);
			serializer.endTag("", "deviceManufacturer");

			serializer.startTag("", "timezone");
			TimeZone tz = java.util.TimeZone.getDefault();
			serializer.text(tz.getID());
			serializer.endTag("", "timezone");

			serializer.startTag("", "volume");
			serializer.text("" + AnalyticsUtils.getCurrentVolume(this.context));
			serializer.endTag("", "volume");

			serializer.startTag("", "networkType");
			serializer.text(Utils.isNetworkWiFi(this.context) ? "wifi"
					: "mobile");
			serializer.endTag("", "networkType");

			serializer.startTag("", "carrierMobileCountryCode");
			serializer.text(AnalyticsUtils
					.getCarrierMobileCountryCode(this.context));
			serializer.endTag("", "carrierMobileCountryCode");

			serializer.startTag("", "carrierMobileNetworkCode");
			serializer.text(AnalyticsUtils
					.getCarrierMobileNetworkCode(this.context));
			serializer.endTag("", "carrierMobileNetworkCode");

			serializer.startTag("", "carrierName");
			serializer.text(AnalyticsUtils.getCarrierName(this.context));
			serializer.endTag("", "carrierName");

			serializer.startTag("", "localeCountry");
			serializer.text(Locale.getDefault().getCountry());
			serializer.endTag("", "localeCountry");

			serializer.startTag("", "deviceModel");
			serializer.text(Build.MODEL);
			serializer.endTag("", "deviceModel");

			serializer.startTag("", "localeLanguage");
			serializer.text((Locale.getDefault()).getDisplayLanguage());
			serializer.endTag("", "localeLanguage");

			serializer.startTag("", "osVersion");
			serializer.text(Utils.getOsVersion());
			serializer.endTag("", "osVersion");

			// ios only?
			serializer.startTag("", "carrierISOCountryCode");
			serializer.text(AnalyticsUtils.getCarrierISOCountryCode(this.context));
			serializer.endTag("", "carrierISOCountryCode");

			serializer.endTag("", "event");
			serializer.flush();
			// The append comes only after the whole event has been written and flushed. An
			// exception part way through therefore leaves the payload untouched, and the event is
			// lost without producing half an element.
			currentPayload.append(writer.toString());

		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
		}
	}

	/**
	 * App Stop
	 */
	public synchronized void appStop() {

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			// build XML payload for this event
			serializer.startTag("", "event");
			addDefaultElements(serializer, "app.stop", "app");
			serializer.endTag("", "event");
			serializer.flush();
			// update() is called straight away on the caller's thread, so this method blocks on
			// the network send. It sends even when the dispatcher was never started.
			currentPayload.append(writer.toString());
			// force immediate update before app closes so we post the app stop
			// event
			update();

		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
		}
	}

	/**
	 * stream.start
	 * 
	 * @param zeStreamName
	 */
	public synchronized void streamStart(String zeStreamName) {

		// keep track of the current stream name
		streamName = zeStreamName;

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			// build XML payload for this event
			serializer.startTag("", "event");
			addDefaultElements(serializer, "stream.start", "stream");

			serializer.startTag("", "streamName");
			serializer.text(streamName);
			serializer.endTag("", "streamName");

			serializer.startTag("", "networkType");
			serializer.text(Utils.isNetworkWiFi(this.context) ? "wifi"
					: "mobile");
			serializer.endTag("", "networkType");

			serializer.startTag("", "carrierMobileCountryCode");
			serializer.text(AnalyticsUtils
					.getCarrierMobileCountryCode(this.context));
			serializer.endTag("", "carrierMobileCountryCode");

			serializer.startTag("", "carrierMobileNetworkCode");
			serializer.text(AnalyticsUtils
					.getCarrierMobileNetworkCode(this.context));
			serializer.endTag("", "carrierMobileNetworkCode");

			serializer.startTag("", "carrierName");
			serializer.text(AnalyticsUtils.getCarrierName(this.context));
			serializer.endTag("", "carrierName");

			serializer.endTag("", "event");
			serializer.flush();
			currentPayload.append(writer.toString());

		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
		}
	}

	/**
	 * stream.stop
	 */
	public synchronized void streamStop() {
		// stream.stop is only written after a streamStart. streamName is not cleared here, so
		// repeated calls each emit a stop for the same stream.
		if (streamName != null) {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			try {
				serializer.setOutput(writer);

				// build XML payload for this event
				serializer.startTag("", "event");

				addDefaultElements(serializer, "stream.stop", "stream");

				serializer.startTag("", "streamName");
				serializer.text(streamName);
				serializer.endTag("", "streamName");
				serializer.endTag("", "event");
				serializer.flush();
				currentPayload.append(writer.toString());

			} catch (Exception e) {
				Log.e("Exception: " + e.getMessage());
			}
		}
	}

	/**
	 * stream.error
	 * 
	 * @param errorType
	 * @param errorDescription
	 */
	public synchronized void streamError(String errorType,
			String errorDescription) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);

			// build XML payload for this event
			serializer.startTag("", "event");

			addDefaultElements(serializer, "stream.error", "stream");

			// elements
			serializer.startTag("", "streamName");
			// Uses the name from the most recent streamStart, which is "null" if none has happened.
			serializer.text("" + streamName);
			serializer.endTag("", "streamName");

			serializer.startTag("", "errorType");
			serializer.text(errorType);
			serializer.endTag("", "errorType");

			serializer.startTag("", "errorDescription");
			serializer.text(errorDescription);
			serializer.endTag("", "errorDescription");

			serializer.endTag("", "event");
			serializer.flush();
			currentPayload.append(writer.toString());

		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
		}
	}

	/**
	 * podcast.start
	 * 
	 * @param zePodcastUrl
	 */
	public synchronized void podcastStart(String zePodcastUrl) {

		// keep track of podcast url
		podcastUrl = zePodcastUrl;

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);

			// build XML payload for this event
			serializer.startTag("", "event");
			addDefaultElements(serializer, "podcast.start", "podcast");

			serializer.startTag("", "podcastUrl");
			serializer.text(podcastUrl);
			serializer.endTag("", "podcastUrl");

			serializer.endTag("", "event");
			serializer.flush();
			currentPayload.append(writer.toString());

		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * podcast.stop
	 */
	public synchronized void podcastStop() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);

			// build XML payload for this event
			serializer.startTag("", "event");

			addDefaultElements(serializer, "podcast.stop", "podcast");

			serializer.startTag("", "podcastUrl");
			// Uses the url from the most recent podcastStart, which is "null" if none has happened.
			// There is no guard like the one in streamStop.
			serializer.text("" + podcastUrl);
			serializer.endTag("", "podcastUrl");

			serializer.endTag("", "event");
			serializer.flush();
			currentPayload.append(writer.toString());
		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
		}
	}

	/**
	 * advert.didAppear
	 * 
	 * @param advertId
	 */
	public synchronized void advertAppear(String advertId) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);

			// build XML payload for this event
			serializer.startTag("", "event");
			addDefaultElements(serializer, "advert.didAppear", "advert");

			serializer.startTag("", "advertId");
			serializer.text(advertId);
			serializer.endTag("", "advertId");
			serializer.endTag("", "event");
			serializer.flush();
			currentPayload.append(writer.toString());

		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
		}
	}

	/**
	 * advert.click
	 * 
	 * @param advertId
	 * @param advertAdNetworkId
	 */
	public synchronized void advertClick(String advertId, String advertAdNetworkId) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);

			// build XML payload for this event
			serializer.startTag("", "event");

			addDefaultElements(serializer, "advert.click", "advert");

			serializer.startTag("", "advertId");
			serializer.text(advertId);
			serializer.endTag("", "advertId");

			serializer.startTag("", "advertAdNetworkId");
			serializer.text(advertAdNetworkId);
			serializer.endTag("", "advertAdNetworkId");

			serializer.endTag("", "event");
			serializer.flush();
			currentPayload.append(writer.toString());

		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
		}
	}

	/**
	 * page.didAppear
	 * 
	 * @param pageId
	 */
	public synchronized void pageDidAppear(String pageId) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);

			// build XML payload for this event
			serializer.startTag("", "event");

			addDefaultElements(serializer, "page.didAppear", "page");

			serializer.startTag("", "pageId");
			serializer.text(pageId);
			serializer.endTag("", "pageId");

			serializer.endTag("", "event");
			serializer.flush();
			currentPayload.append(writer.toString());
			
		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
		}
	}

	/**
	 * page.willDisappear
	 * 
	 * @param pageId
	 */
	public synchronized void pageWillDisappear(String pageId) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);

			// build XML payload for this event
			serializer.startTag("", "event");

			addDefaultElements(serializer, "page.willDisappear", "page");

			serializer.startTag("", "pageId");
			serializer.text(pageId);
			serializer.endTag("", "pageId");

			serializer.endTag("", "event");
			serializer.flush();
			currentPayload.append(writer.toString());

		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
		}
	}

	/**
	 * location.update
	 * 
	 * @param lastValidLocation
	 */
	public synchronized void locationUpdate(Location lastValidLocation) {
		// validation
		if (lastValidLocation != null) {
			// A null location is ignored and no event is recorded.
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			try {
				serializer.setOutput(writer);

				// build XML payload for this event
				serializer.startTag("", "event");

				addDefaultElements(serializer, "location.update", "location");

				serializer.startTag("", "locationLatitude");
				// Doubles are written with Java's default string form, for example 51.5 becomes
				// "51.5".
				serializer.text("" + lastValidLocation.getLatitude());
				serializer.endTag("", "locationLatitude");

				serializer.startTag("", "locationLongitude");
				serializer.text("" + lastValidLocation.getLongitude());
				serializer.endTag("", "locationLongitude");

				serializer.startTag("", "locationAltitude");
				serializer.text("" + lastValidLocation.getAltitude());
				serializer.endTag("", "locationAltitude");

				serializer.startTag("", "locationVerticalAccuracy");
				serializer.text("" + lastValidLocation.getAccuracy());
				serializer.endTag("", "locationVerticalAccuracy");

				serializer.startTag("", "locationHorizontalAccuracy");
				serializer.text("" + lastValidLocation.getAccuracy());
				serializer.endTag("", "locationHorizontalAccuracy");

				serializer.startTag("", "locationSpeed");
				serializer.text("" + lastValidLocation.getSpeed());
				serializer.endTag("", "locationSpeed");

				serializer.startTag("", "locationCourse");
				// The bearing is sent under the name locationCourse.
				serializer.text("" + lastValidLocation.getBearing());
				serializer.endTag("", "locationCourse");

				serializer.endTag("", "event");
				serializer.flush();
				currentPayload.append(writer.toString());
			} catch (Exception e) {
				Log.e("Exception: " + e.getMessage());
			}
		}
	}

	/**
	 * volume.up
	 * 
	 * @param newVolume
	 */
	public synchronized void volumeUp(float newVolume) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);

			// build XML payload for this event
			serializer.startTag("", "event");

			addDefaultElements(serializer, "volume.up", "volume");

			serializer.startTag("", "volume");
			// A float such as 0.5f is written as "0.5".
			serializer.text("" + newVolume);
			serializer.endTag("", "volume");

			serializer.endTag("", "event");
			serializer.flush();
			currentPayload.append(writer.toString());

		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
		}
	}

	/**
	 * volume.down
	 * 
	 * @param newVolume
	 */
	public synchronized void volumeDown(float newVolume) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);

			// build XML payload for this event
			serializer.startTag("", "event");
			addDefaultElements(serializer, "volume.down", "volume");

			serializer.startTag("", "volume");
			serializer.text("" + newVolume);
			serializer.endTag("", "volume");

			serializer.endTag("", "event");
			serializer.flush();
			currentPayload.append(writer.toString());

		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
		}
	}

	/**
	 * dataSource.error
	 * 
	 * @param id
	 * @param url
	 * @param errorDescription
	 */
	public synchronized void dataSourceError(String id, String url, String errorDescription) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);

			// build XML payload for this event
			serializer.startTag("", "event");

			addDefaultElements(serializer, "dataSource.error", "dataSource");

			serializer.startTag("", "dataSourceId");
			// Concatenating with "" turns a null argument into the text "null" rather than passing
			// null to the serializer.
			serializer.text("" + id);
			serializer.endTag("", "dataSourceId");

			serializer.startTag("", "url");
			serializer.text("" + url);
			serializer.endTag("", "url");

			serializer.startTag("", "errorDescription");
			serializer.text("" + errorDescription);
			serializer.endTag("", "errorDescription");

			serializer.endTag("", "event");
			serializer.flush();
			currentPayload.append(writer.toString());

		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
		}
	}

	/**
	 * social.share
	 * 
	 * @param network
	 * @param target
	 */
	public synchronized void social(String network, String target) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);

			// build XML payload for this event
			serializer.startTag("", "event");

			addDefaultElements(serializer, "social.share", "social");

			serializer.startTag("", "socialNetwork");
			serializer.text(network);
			serializer.endTag("", "socialNetwork");

			serializer.startTag("", "target");
			serializer.text(target);
			serializer.endTag("", "target");

			serializer.endTag("", "event");
			serializer.flush();
			currentPayload.append(writer.toString());

		} catch (Exception e) {
			Log.e("Exception: " + e.getMessage());
		}
	}

	/**
	 * Writes the fields every event shares, in a fixed order: eventType, eventCategory, osName,
	 * appVersion, appId, time, eventId and deviceId. It is only called from synchronized event
	 * methods, which keeps the shared timeFormat under the instance lock. It must run after the
	 * opening event tag and before the event-specific elements.
	 */
	private void addDefaultElements(XmlSerializer serializer, String eventType,
			String eventCategory) throws IllegalArgumentException,
			IllegalStateException, IOException {
		// default elements
		serializer.startTag("", "eventType");
		serializer.text(eventType);
		serializer.endTag("", "eventType");

		serializer.startTag("", "eventCategory");
		serializer.text(eventCategory);
		serializer.endTag("", "eventCategory");

		serializer.startTag("", "osName");
		serializer.text("Android");
		serializer.endTag("", "osName");

		serializer.startTag("", "appVersion");
		serializer.text("" + appVersion);
		serializer.endTag("", "appVersion");

		serializer.startTag("", "appId");
		serializer.text("" + appId);
		serializer.endTag("", "appId");

		serializer.startTag("", "time");
		// The timestamp is taken when the event is recorded, not when the batch is sent, so events
		// in one message can be up to updateInterval apart.
		serializer.text(timeFormat.format(new Date()));
		serializer.endTag("", "time");

		serializer.startTag("", "eventId");
		serializer.text(AnalyticsUtils.getEventId());
		serializer.endTag("", "eventId");

		serializer.startTag("", "deviceId");
		// The same id is sent with every event from this installation.
		serializer.text(Installation.id(context));
		serializer.endTag("", "deviceId");
	}
}
