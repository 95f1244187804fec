/*
 * Hands stream metadata for its item to Audio83657.showTrackInfoDialog. For errors -3 or -1, saves
 * the source string in lastBadHtml; any other code changes nothing.
 */
package com.draralio.king.james.bible.free;

final class TrackLoadListener2 implements PlaybackListener
{
	final Audio83657 audio;
	final AudioItem item;

	TrackLoadListener2(Audio83657 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata md)
	{
		audio.showTrackInfoDialog(item, md);
	}

	@Override
	public final void onError(String source, int error)
	{
		switch (error)
		{
			case -3:
			case -1:
				audio.lastBadHtml = source;
				break;
			default:
				break;
		}
	}
}
