/*
 * Passes loaded stream metadata for its item to Audio83656.showTrackInfo. For error codes -3 and
 * -1, stores the failing source in mLastBadHtml; all other codes are ignored.
 */
package com.draralio.king.james.bible.free;

final class TrackLoadListener implements PlaybackListener
{
	final Audio83656 audio;
	final AudioItem item;

	TrackLoadListener(Audio83656 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata md)
	{
		audio.showTrackInfo(item, md);
	}

	@Override
	public final void onError(String source, int error)
	{
		switch (error)
		{
			case -3:
			case -1:
				audio.mLastBadHtml = source;
				break;
			default:
				break;
		}
	}
}
