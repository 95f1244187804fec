/*
 * Scrolls the given ScrollView back to Audio83628's saved trackInfoScrollY, with x held at 0.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable {
	TrackInfoScrollRunnable(Audio83628 ac, ScrollView sv) {
		a = ac;
		b = sv;
	}
	
	public final void run() {
		b.scrollTo(0, a.trackInfoScrollY);
	}
	
	private final Audio83628 a;
	private final ScrollView b;
}
