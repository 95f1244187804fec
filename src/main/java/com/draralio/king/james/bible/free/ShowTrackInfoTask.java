package com.draralio.king.james.bible.free;

/**
 * Opens the track info dialog for an item that has no extra metadata.
 */
final class ShowTrackInfoTask implements Runnable
{
	ShowTrackInfoTask(Audio83642 a, AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.clearTrackInfo();

		// The loader is reset before the fields are filled, so a load that finishes late cannot
		// overwrite them.
		audio.resetTrackInfoLoader();

		//	Fill the fields that have no data with empty strings
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoExtra = item.getExtra();

		audio.refreshTrackInfoViews();

		//	Mark the track info dialog as showing
		audio.showingTrackInfo = true;
			
		//	Show the track info dialog
		audio.showDialog(2);
	}
	
	private final AudioItem item;
	private final Audio83642 audio;
}
