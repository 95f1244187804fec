package com.draralio.king.james.bible.free;

/**
 * Opens the track info dialog for an item that has no extra metadata.
 */
final class SecondaryShowTrackInfoTask2 implements Runnable
{
	SecondaryShowTrackInfoTask2(Audio83643 a, AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Audio83643.clearTrackInfo(audio);

		// The loader is reset before the fields are filled, so a load that finishes late cannot
		// overwrite them.
		Audio83643.resetTrackInfoLoader(audio);
	
		//	Fill the fields that have no data with empty strings
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoExtra = item.getDescription();

		Audio83643.refreshTrackInfoViews(audio);

		//	Mark the track info dialog as showing
		audio.showingTrackInfo = true;
	
		//	Show the track info dialog
		audio.showDialog(Audio83643.DIALOG_TRACK_INFO);
	}
	
	private final AudioItem item;
	private final Audio83643 audio;
}
