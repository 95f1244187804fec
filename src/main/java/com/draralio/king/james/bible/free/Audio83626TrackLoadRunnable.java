/*
 * Shows the track-info dialog for an item using only its title and description, with artist,
 * album, year and shoutcast left empty. Dialog 3 is removed and the info task reset first.
 */
package com.draralio.king.james.bible.free;

final class Audio83626TrackLoadRunnable implements Runnable {
	Audio83626TrackLoadRunnable(Audio83626 ac, AudioItem it) {
		a = ac;
		b = it;
	}
	
	public final void run() {
		a.removeDialog(3);
		Audio83626.clearTrackInfo(a);
		Audio83626.resetInfoTask(a);
		a.trackInfoTitle = b.getTitle();
		a.trackInfoArtist = "";
		a.trackInfoAlbum = "";
		a.trackInfoYear = "";
		a.trackInfoShoutcast = "";
		a.trackInfoStream = b.getDescription();
		Audio83626.updateTrackViews(a);
		a.showingTrackInfo = true;
		a.showDialog(2);
	}
	
	private final Audio83626 a;
	private final AudioItem b;
}
