package com.draralio.king.james.bible.free;

/** Runnable that shows the track info dialog for a track with loaded metadata */
final class PlayTrackTask implements Runnable
{
	final Audio83657 audio;
	final AudioItem item;
	final StreamMetadata track;

	PlayTrackTask(Audio83657 audio, AudioItem item, StreamMetadata track)
	{
		this.audio = audio;
		this.item = item;
		this.track = track;
	}

	@Override
	public final void run()
	{
		// Closes dialog 3, fills the info from the loaded metadata, shows dialog 2 and updates the
		// status for this item.
		audio.removeDialog(3);
		audio.setTrackInfo(item, track);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		audio.isLastBadHtmlChanged(item.getUri());
	}
}
