/*
 * Receives fetched details for one item and shows them: it removes dialog 3, refills the track
 * fields with the item's description in trackInfoDescription, updates the views, resets the info
 * task and shows dialog 2.
 */
package com.draralio.king.james.bible.free;

final class Audio83627TrackInfoCallback implements TrackInfoListener4 {
	Audio83627TrackInfoCallback(Audio83627 ac, AudioItem it) {
		a = ac;
		b = it;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		a.removeDialog(3);
		Audio83627.clearTrackInfo(a);
		a.trackInfoTitle = b.getTitle();
		// A null result still shows the dialog, with empty artist, album and year.
		if (info != null) {
			a.trackInfoArtist = info.getArtist();
			a.trackInfoAlbum = info.getAlbum();
			a.trackInfoYear = info.getYear();
		} else {
			a.trackInfoArtist = "";
			a.trackInfoAlbum = "";
			a.trackInfoYear = "";
		}
		a.trackInfoShoutcast = "";
		a.trackInfoDescription = b.getDescription();
		Audio83627.updateTrackViews(a);
		a.showingTrackInfo = true;
		Audio83627.resetInfoTask(a);
		a.showDialog(2);
	}
	
	private final Audio83627 a;
	private final AudioItem b;
}
