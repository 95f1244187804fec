/*
 * Shows the track-info dialog from loaded stream metadata: it removes dialog 3, fills the fields
 * through setTrackInfo, updates the views and shows dialog 2, then calls isNewHtml with the item's
 * URI.
 */
package com.draralio.king.james.bible.free;

final class Audio83627TrackLoadedRunnable implements Runnable {
	Audio83627TrackLoadedRunnable(Audio83627 ac, AudioItem it, StreamMetadata info) {
		a = ac;
		b = it;
		c = info;
	}
	
	public final void run() {
		a.removeDialog(3);
		a.setTrackInfo(b, c);
		Audio83627.updateTrackViews(a);
		a.showingTrackInfo = true;
		a.showDialog(2);
		
		a.isNewHtml(b.getUri());
	}
	
	private final Audio83627 a;
	private final AudioItem b;
	private final StreamMetadata c;
}
