/*
 * Holds one article or podcast entry parsed from a JSON object, with helpers that turn it into a
 * relative age string and an OnDemandItem for playback. populate fills the public fields in a
 * fixed order inside one try block, so a failure part-way leaves the earlier fields set and the
 * later ones null. GeneralFeed also calls generateVertical for each top-level vertical.
 */
package au.com.prinovan.smoothfm.model;

import android.text.Html;

import com.renvolia.framework.player.OnDemandItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralListItem {
    private static final String THUMB_URL_TAG = "thumbUrl";
    private static final String MEDIUM_URL_TAG = "mediumUrl";
    private static final String LARGE_URL_TAG = "largeUrl";
    private static final String TITLE_TAG = "title";
    private static final String LINK_TAG = "link";
    private static final String AUTHOR_TAG = "author";
    private static final String GUID_TAG = "guid";
    private static final String PUB_DATE_TAG = "pubDate";
    private static final String SOURCE_TAG = "source";
    private static final String VIDEO_TAG = "videos";
    private static final String CATEGORIES_TAG = "categories";
    private static final String FILED_UNDER_TAG = "filedUnder";
    private static final String ARTICLE_TYPE_TAG = "articleType";
    private static final String STATIONS_TAG = "stations";
    private static final String VERTICAL_TAG = "vertical";
    private static final String VERTICAL_TITLE_TAG = "title";
    private static final String VERTICAL_TID_TAG = "tid";
    private static final String VERTICAL_COLOUR_TAG = "colour";
    private static final String VERTICAL_NID_TAG = "tag";

    public String thumbUrl = null;
    public String mediumUrl = null;
    public String largeUrl = null;
    public String title = null;
    public String link = null;
    public String author = null;
    public GuidItem guid = null;
	public String strPubDate = null;
	public Date pubDate = null;
    public String source = null;
    public VideoItem video = null;
    public String categories = null;
    public String filedUnder = null;
    public String[] articleType = null;
    public String[] stations = null;
    public String audioUrl = null;
    public Vertical vertical = null;

    /**
     * UI selection flag only; parsing never touches it.
     */
    private boolean selected;

	private final SimpleDateFormat simpleTimeFormatInput = new SimpleDateFormat("dd/MM/yyyy - HH:mm");

	public void populate(JSONObject item) {
		try {
			// Most keys are required: getString and getJSONObject throw JSONException when a key
			// is absent, and the catch at the end swallows it, so the caller still gets a partly
			// filled item.
			this.thumbUrl = item.getString(THUMB_URL_TAG);
			this.mediumUrl = item.getString(MEDIUM_URL_TAG);
			this.largeUrl = item.getString(LARGE_URL_TAG);
			this.title = item.getString(TITLE_TAG);
			this.link = item.getString(LINK_TAG);
			this.author = item.getString(AUTHOR_TAG);
			this.guid = new GuidItem();
			this.guid.populate(item.getJSONObject(GUID_TAG));
			this.strPubDate = item.getString(PUB_DATE_TAG);
		    this.source = item.getString(SOURCE_TAG);
		    this.video = new VideoItem();
		    // The video object is always created but only filled when the videos key exists, so
		    // isVideo depends on the VideoItem's own isValid check.
		    if(item.has(VIDEO_TAG))	this.video.populate(item.getJSONObject(VIDEO_TAG));
		    this.categories = item.getString(CATEGORIES_TAG);
		    // Falls back to "" when neither key spelling is present, so the item matches no filter
		    // in GeneralFeed.
		    if(item.has(FILED_UNDER_TAG))
		    	this.filedUnder = item.getString(FILED_UNDER_TAG);
		    else if(item.has("filed_under")) // alternate key spelling
		    	this.filedUnder = item.getString("filed_under");
		    else
		    	this.filedUnder = "";
		    if(item.has(VERTICAL_TAG)){
		        JSONObject vertical = item.getJSONObject(VERTICAL_TAG);
		        this.vertical = GeneralListItem.generateVertical(vertical);
		    }

		    // Article types and stations are copied into plain String arrays; an empty stations
		    // array means GeneralFeed.getItemsByType keeps the item for every station.
		    JSONArray articleTypeArray = item.getJSONArray(ARTICLE_TYPE_TAG);
		    if(articleTypeArray != null){
		        this.articleType = new String[articleTypeArray.length()];
		        for(int i=0;i<articleTypeArray.length();i++){
		            this.articleType[i] = articleTypeArray.getString(i);
		        }
		    }
		    JSONArray stationArray = item.getJSONArray(STATIONS_TAG);
		    if(stationArray != null) {
		    	this.stations = new String[stationArray.length()];
		    	for(int i=0;i<stationArray.length();i++) {
		    		this.stations[i] = stationArray.getString(i);
		    	}
		    }

		    // podcast audio is optional
		    try {
			// Placed last so its failure cannot abort the required fields; any exception,
			// including a missing url, leaves audioUrl null.
			JSONObject podcast = item.getJSONObject("podcast");
			this.audioUrl = podcast.getString("url");
		    } catch (Exception e)
		    {

		    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns a Vertical and never null; each of the four keys is copied only when present,
	 * so absent ones stay null.
	 */
	public static Vertical generateVertical(JSONObject vertical) throws JSONException{
	    Vertical vert = new Vertical();

	    if (vertical != null) {
	        vert = new Vertical();

	        if (vertical.has(VERTICAL_NID_TAG)) vert.nid = vertical.getString(VERTICAL_NID_TAG);
	        if (vertical.has(VERTICAL_TITLE_TAG)) vert.title = vertical.getString(VERTICAL_TITLE_TAG);
	        if (vertical.has(VERTICAL_TID_TAG)) vert.tid = vertical.getString(VERTICAL_TID_TAG);
	        if (vertical.has(VERTICAL_COLOUR_TAG)) vert.colour = vertical.getString(VERTICAL_COLOUR_TAG);
	    }

	    return vert;
	}

	public String getDateString(String timeZone) {
		// Tries a month-first pattern with a two-digit year in the given zone, then falls back to
		// a day, short month name and four-digit year pattern in the default zone.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy' - 'HH:mm");
		SimpleDateFormat formatSecond = new SimpleDateFormat("d MMM yyyy");
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		Date pubDate = null;
		try {
			pubDate =  format.parse(strPubDate);
		}
		catch(Exception e) {
			try {
				pubDate = formatSecond.parse(strPubDate);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		// If neither pattern parses, mills stays -1, every difference below comes out zero, and
		// the result is "Just now".
		long mills = -1;
		Date currentDate = Calendar.getInstance().getTime();
		if(pubDate != null)
			mills = currentDate.getTime() - pubDate.getTime();

		// Minutes wrap at 60 but hours do not; days are tested first, so hours only reach the
		// output below 24. For example, 90 minutes is 5,400,000 ms: 0 days and 1 hour, giving "1
		// hour ago"; 30 minutes gives "30 minutes ago"; a future date gives negative values and
		// "Just now".
		long diffMinutes = mills / (60*1000) % 60;
		long diffHours = mills / (60 * 60 * 1000);
		int diffInDays = (int) (mills / (1000 * 60 * 60 * 24));
		String timeAgoStr;
		if (diffInDays>0) {
			timeAgoStr = diffInDays + " " + (diffInDays==1?"day ago":"days ago");
		} else if (diffHours>0) {
			timeAgoStr = diffHours + " " + (diffHours==1?"hour ago":"hours ago");
		} else if (diffMinutes>0) {
			timeAgoStr = diffMinutes + " " + (diffMinutes==1?"minute ago":"minutes ago");
		} else {
			timeAgoStr = "Just now";
		}
		return timeAgoStr;
	}

	/**
	 * Exact, case-sensitive match against the parsed article types; false when none were parsed.
	 */
	public boolean isArticleType(String type) {
	    if(this.articleType != null) {
	        for(int i=0;i<this.articleType.length;i++){
	            if(articleType[i].equals(type)){
	                return true;
	            }
	        }
	    }
	
	    return false;
	}

	public boolean isVideo() {
	    return this.video != null && this.video.isValid();
	}
	
	public boolean isPodcast() {
	    return false;
	}
	
	public boolean isSelected(){
	    return this.selected;
	}
	
	public void setSelected(boolean selected){
	    this.selected = selected;
	}
	
	/**
	 * Title HTML is reduced to plain text, the raw pub date string becomes the description, and
	 * audioUrl fills both stream urls and the id, so all three are null when no podcast url was
	 * parsed.
	 */
	public OnDemandItem toOnDemandItem() {
	    OnDemandItem media = new OnDemandItem();
	
	    if(this.title != null) media.title = Html.fromHtml(this.title).toString();
	    else media.title = "";
	    
	    if(this.strPubDate != null) media.description = this.strPubDate;
	    else media.description = "";
	    
	    media.imageUrl = this.mediumUrl;
	    
	    media.hqUrl = this.audioUrl;
	    media.lqUrl = this.audioUrl;
	    media.id = this.audioUrl;
	    return media;
	}


	public static class Vertical{
	    public String nid;
	    public String title;
	    public String tid;
	    public String colour;
	}
}
