/*
 * A plain record pairing a title with a selected flag.
 */
package au.com.prinovan.smoothfm.model;

public class SRAlarmRepeat {

	public String title;
	public boolean selected;

}
