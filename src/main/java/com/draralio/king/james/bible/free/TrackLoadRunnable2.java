/*
 * Shows Audio83641's track info dialog for an item when no metadata is available. After removing
 * the progress dialog, it sets the title and description from the item and blanks the artist,
 * album, year and shoutcast fields. It then sets showingTrackInfo and opens dialog 2.
 */
package com.draralio.king.james.bible.free;

final class TrackLoadRunnable2 implements Runnable {
	final Audio83641 audio;
	final AudioItem item;
	
	TrackLoadRunnable2(Audio83641 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	@Override
    public final void run() {
        // remove the progress dialog
        audio.removeDialog(Audio83641.PROGRESS_DIALOG_ID);

        Audio83641.access$5000(this.audio);
        Audio83641.access$5300(this.audio);
        // show the track info
        audio.trackInfoTitle = this.item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = this.item.getDescription();
        Audio83641.access$4600(this.audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        return;
    }
    
}
