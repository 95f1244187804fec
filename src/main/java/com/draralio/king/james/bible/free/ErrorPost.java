/*
 * Opens Audio83628's track info dialog (id 2) with only the item's own title and description,
 * after removing the progress dialog (id 3) and clearing the pending item and task.
 */
package com.draralio.king.james.bible.free;

final class ErrorPost implements Runnable {
	ErrorPost(Audio83628 ac, AudioItem it) {
		a = ac;
		b = it;
	}
	
	public final void run() {
		a.removeDialog(3);
		Audio83628.clearPendingItem(a);
		Audio83628.clearTrackInfoTask(a);
		a.trackInfoTitle = b.getTitle();
		a.trackInfoArtist = "";
		a.trackInfoAlbum = "";
		a.trackInfoYear = "";
		a.trackInfoShoutcast = "";
		a.trackInfoDescription = b.getDescription();
		Audio83628.resetTrackInfoScroll(a);
		a.showingTrackInfo = true;
		a.showDialog(2);
	}
	
	private final Audio83628 a;
	private final AudioItem b;
}
