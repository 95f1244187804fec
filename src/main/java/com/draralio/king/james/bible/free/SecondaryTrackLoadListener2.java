/*
 * Forwards loaded stream metadata for one item to Audio83643.postTrackInfo, and records the
 * failing url for selected error codes.
 */
package com.draralio.king.james.bible.free;

final class SecondaryTrackLoadListener2 implements PlaybackListener
{
	SecondaryTrackLoadListener2(Audio83643 a, AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	@Override
	public final void onMetadataLoaded(StreamMetadata meta)
	{
		Audio83643.postTrackInfo(audio, item, meta);
	}

	@Override
	public final void onError(String failUrl, int errorCode)
	{
		// Only codes -3 and -1 store failUrl; any other code is ignored.
		switch(errorCode)
		{
		case -3:
		case -1:
			//Remember the url that failed
			audio.lastBad7Html = failUrl;
			break;
		}
	}
	
	private final AudioItem item;
	private final Audio83643 audio;
}
