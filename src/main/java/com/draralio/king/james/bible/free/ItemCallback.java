/*
 * Takes the tags read for Audio83628's item and opens the track info dialog (id 2), after removing
 * the progress dialog (id 3). The title and description come from the item, and artist, album and
 * year come from the tags.
 */
package com.draralio.king.james.bible.free;

final class ItemCallback implements TrackInfoListener4 {
	ItemCallback(Audio83628 ac, AudioItem it) {
		a = ac;
		b = it;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		a.removeDialog(3);
		Audio83628.clearPendingItem(a);
		a.trackInfoTitle = b.getTitle();
		// Null tags still open the dialog, with blank artist, album and year.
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
		Audio83628.resetTrackInfoScroll(a);
		a.showingTrackInfo = true;
		Audio83628.clearTrackInfoTask(a);
		a.showDialog(2);
	}
	
	private final Audio83628 a;
	private final AudioItem b;
}
