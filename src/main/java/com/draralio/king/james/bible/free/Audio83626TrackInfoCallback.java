/*
 * Receives fetched details for one item and shows them: it removes dialog 3, refills the track
 * fields, updates the views, resets the info task and shows dialog 2.
 */
package com.draralio.king.james.bible.free;

final class Audio83626TrackInfoCallback implements TrackInfoListener4 {
	Audio83626TrackInfoCallback(Audio83626 ac, AudioItem it) {
		a = ac;
		b = it;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		a.removeDialog(3);
		Audio83626.clearTrackInfo(a);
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
		a.trackInfoStream = b.getDescription();
		Audio83626.updateTrackViews(a);
		a.showingTrackInfo = true;
		Audio83626.resetInfoTask(a);
		a.showDialog(2);
	}
	
	private final Audio83626 a;
	private final AudioItem b;
}
