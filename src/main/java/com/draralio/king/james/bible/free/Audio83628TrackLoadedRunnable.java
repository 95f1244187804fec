/*
 * Posted step for showing track info: it removes dialog 3, applies the stream metadata for the
 * item, resets the info scroll, marks the info dialog as shown and shows dialog 2, then passes the
 * item's URI to isNewHtml.
 */
package com.draralio.king.james.bible.free;

final class Audio83628TrackLoadedRunnable implements Runnable {
	Audio83628TrackLoadedRunnable(Audio83628 ac, AudioItem it, StreamMetadata info) {
		a = ac;
		b = it;
		c = info;
	}
	
	public final void run() {
		a.removeDialog(3);
		Audio83628.applyStreamMetadata(a, b, c);
		Audio83628.resetTrackInfoScroll(a);
		a.showingTrackInfo = true;
		a.showDialog(2);
		
		Audio83628.isNewHtml(a, b.getUri());
	}
	
	private final Audio83628 a;
	private final AudioItem b;
	private final StreamMetadata c;
}
