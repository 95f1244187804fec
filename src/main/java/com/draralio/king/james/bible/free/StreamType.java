package com.draralio.king.james.bible.free;

/**
 * How the screens play their tracks; read from the preferences (PodcastPreferences.getStreamType).
 */
public enum StreamType {
	/**
	 * This is the only constant, so a switch over this type has a single case.
	 */
	STREAM
}
