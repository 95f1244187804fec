package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

/**
 * Runnable for scrolling to the last position.
 */
final class ScrollToPositionTask3 implements Runnable {

	final Audio83662 audio;
	final ScrollView view; 

	/**
	 * Constructor.
	 * @param audio Audio
	 * @param view ScrollView for main text
	 */
	ScrollToPositionTask3(Audio83662 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	@Override
	public void run() {
		// Scrolls vertically only, to the saved scrollPosition, with x fixed at 0.
		this.view.scrollTo(0, this.audio.trackInfoScrollY);
	}
}
