package com.draralio.king.james.bible.free;

/**
 * Formats a time in milliseconds for the time labels: "m:ss", or "h:mm:ss" from one hour on.
 */
public final class TimeFormat {

	private TimeFormat() {
	}

	/**
	 * Milliseconds are truncated to whole seconds, so 65999 ms gives "1:05".
	 */
	public static String format(int millis) {
		int seconds = millis / 1000;
		int hours = seconds / 3600;
		// Minutes wrap at 60 for the hour form: 3723000 ms is 1 h 2 min 3 s, giving "1:02:03".
		int minutes = (seconds / 60) % 60;
		seconds = seconds % 60;
		String text = minutes + ":" + twoDigits(seconds);
		if (hours > 0) {
			text = hours + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
		}
		return text;
	}

	private static String twoDigits(int value) {
		return (value < 10 ? "0" : "") + value;
	}
}
