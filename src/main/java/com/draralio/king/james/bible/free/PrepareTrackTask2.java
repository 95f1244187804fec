package com.draralio.king.james.bible.free;

/** Runnable that shows the track info dialog with only title and source filled in */
final class PrepareTrackTask2 implements Runnable
{
	final Audio83657 audio;
	final AudioItem item;

	PrepareTrackTask2(Audio83657 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.pendingItem = null;
		audio.infoTask = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		// The flag is set before showDialog so the dialog sees itself as showing.
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
