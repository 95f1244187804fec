/*
 * Receives track info for an item and shows it in Audio83641's track info dialog. It removes the
 * progress dialog, takes the title and description from the item and the artist, album and year
 * from the info. It then clears shoutcast, marks the dialog as showing and opens dialog 2.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoCallback13 implements TrackInfoListener4 {
	final Audio83641 audio;
	final AudioItem item;
	
	TrackInfoCallback13(Audio83641 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	@Override
    public final void onTrackInfo(TrackInfo info) {
        // 3: preparing track info dialog
        audio.removeDialog(Audio83641.PROGRESS_DIALOG_ID);

        Audio83641.access$5000(this.audio);

        audio.trackInfoTitle = this.item.getTitle();
        // A null info blanks artist, album and year instead of keeping the values from a previous
        // track.
        if (null != info) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = this.item.getDescription();
        Audio83641.access$4600(this.audio);
        audio.showingTrackInfo = true;
        Audio83641.access$5300(this.audio);
        // 2: track info dialog
        audio.showDialog(2);
    }
    
}
