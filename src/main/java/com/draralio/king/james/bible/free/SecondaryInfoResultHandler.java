/*
 * Copies a track-info result for one item into Audio83643's fields. It then closes dialog 3,
 * refreshes the views and shows the track-info dialog.
 */
package com.draralio.king.james.bible.free;

final class SecondaryInfoResultHandler implements TrackInfoListener4
{
	SecondaryInfoResultHandler(Audio83643 a, AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo result)
	{
		audio.removeDialog(3);
		Audio83643.clearTrackInfo(audio);
		audio.trackInfoTitle = item.getTitle();

		// A null result still shows the dialog, with artist, album and year blank; title and extra
		// text come from the item.
		if(result != null)
		{
			audio.trackInfoArtist = result.getArtist();
			audio.trackInfoAlbum = result.getAlbum();
			audio.trackInfoYear = result.getYear();
		}
		else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		
		// The shoutcast field is always blanked here.
		audio.trackInfoShoutcast = "";		
		audio.trackInfoExtra = item.getDescription();

		Audio83643.refreshTrackInfoViews(audio);

		//	Mark the track info dialog as showing
		audio.showingTrackInfo = true;

		// The loader is reset before showDialog is called.
		Audio83643.resetTrackInfoLoader(audio);
	
		//	Show the track info dialog
		audio.showDialog(Audio83643.DIALOG_TRACK_INFO);
	}
	
	private final Audio83643 audio;
	private final AudioItem item;
}
