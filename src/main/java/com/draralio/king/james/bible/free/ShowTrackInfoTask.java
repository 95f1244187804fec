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
		Audio83642.clearGettingTrackInfoItem(audio);

		// The loader is reset before the fields are filled, so a load that finishes late cannot
		// overwrite them.
		Audio83642.clearTrackInfoLoader(audio);

		//	Fill the fields that have no data with empty strings
		audio.mTrackInfoTitle = item.getTitle();
		audio.mTrackInfoArtist = "";
		audio.mTrackInfoAlbum = "";
		audio.mTrackInfoYear = "";
		audio.mTrackInfoShoutcast = "";
		audio.mTrackInfoDescription = item.getDescription();

		Audio83642.resetTrackInfoScrollY(audio);

		//	Mark the track info dialog as showing
		audio.mShowingTrackInfo = true;
			
		//	Show the track info dialog
		audio.showDialog(Audio83642.DIALOG_TRACK_INFO);
	}
	
	private final AudioItem item;
	private final Audio83642 audio;
}
