package com.draralio.king.james.bible.free;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app-wide playback settings, kept in the default shared preferences.
 */
public final class PodcastPreferences {

	static final String PREF_STREAM_TYPE = "STREAM_TYPE";


	private PodcastPreferences() {
	}


	/**
	 * How tracks are to be played, STREAM unless the setting holds another StreamType name.
	 */
	public static StreamType getStreamType(Context context) {
		// The STREAM default applies only when the key is absent, not when it holds an unknown
		// name.
		String name = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_STREAM_TYPE, StreamType.STREAM.name());
		// valueOf throws IllegalArgumentException if the stored name matches no StreamType
		// constant.
		return StreamType.valueOf(name);
	}

}
