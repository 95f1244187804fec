package com.draralio.king.james.bible.free;

/** Runnable that shows the track info dialog with only title and description filled in */
final class PrepareTrackTask implements Runnable
{
	final Audio83656 audio;
	final AudioItem item;

	PrepareTrackTask(Audio83656 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Unlike TrackInfoCallback, the views are refreshed before the fields are filled, so they
		// show the cleared values.
		audio.removeDialog(3);
		audio.pendingItem = null;
		audio.mLoadTask = null;
		audio.mTrackInfoTitle = item.getTitle();
		audio.mTrackInfoArtist = "";
		audio.mTrackInfoAlbum = "";
		audio.mTrackInfoYear = "";
		audio.mTrackInfoShoutcast = "";
		audio.mTrackInfoDescription = item.getDescription();
		audio.mTrackInfoScrollY = 0;
		// The flag is set before showDialog so the dialog sees itself as showing.
		audio.mShowingTrackInfo = true;
		audio.showDialog(2);
	}
}
