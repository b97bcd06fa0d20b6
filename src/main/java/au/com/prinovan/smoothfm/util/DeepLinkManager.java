/*
 * A lazily created singleton that holds one deep-link Uri and splits it into command, action,
 * sub-action and query. Every getter returns null while no link is set.
 */
package au.com.prinovan.smoothfm.util;

import android.net.Uri;

import com.renvolia.framework.utils.Log;

public class DeepLinkManager {

	/**
	 * Indices into the path split on "/". Index 0 is empty because the path starts with "/", so
	 * "/play/123" gives action "play" and sub-action "123".
	 */
	private static final int ACTION = 1;
	private static final int SUB_ACTION = 2;

	private static DeepLinkManager instance = null;

	private Uri link = null;
	private String defaultCommand = "stations";

	protected DeepLinkManager() {
	}

	public static DeepLinkManager getInstance() {
		if (instance == null) {
			instance = new DeepLinkManager();
		}

		return instance;
	}

	/**
	 * link must be non-null here because it is logged with toString; call clearLink to reset it.
	 */
	public void setLink(Uri link) {
		Log.d("LNK setLink(" + link.toString() + ")");
		this.link = link;
	}

	public void setDefaultCommand(String defaultCommand) {
		this.defaultCommand = defaultCommand;
	}

	public String getCommand() {
		// The command is the Uri host, or defaultCommand ("stations" unless changed) when the host
		// is null.
		return (hasLink()) ? (link.getHost() != null ? link.getHost() : defaultCommand) : null;
	}

	public String getAction() {
		if (hasLink()) {
			String[] parts = link.getEncodedPath().split("/");
			if (parts != null && parts.length > 1) {
				return parts[ACTION];
			}
		}
		return null;
	}

	public String getSubAction() {
		if (hasLink()) {
			String[] parts = link.getEncodedPath().split("/");
			if (parts != null && parts.length > 2) {
				return parts[SUB_ACTION];
			}
		}
		return null;
	}

	public String getQuery() {
		return (hasLink()) ? link.getQuery() : null;
	}

	public boolean hasLink() {
		return link != null;
	}

	public void clearLink() {
		link = null;
	}
}
