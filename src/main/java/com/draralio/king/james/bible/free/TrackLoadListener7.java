/*
 * Passes loaded metadata for one item to Audio83642.deliverTrackInfo, and keeps the url of certain
 * failed loads in mLastBad7Html.
 */
package com.draralio.king.james.bible.free;

final class TrackLoadListener7 implements PlaybackListener
{
	TrackLoadListener7(Audio83642 a, AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	@Override
	public final void onMetadataLoaded(StreamMetadata meta)
	{
		Audio83642.deliverTrackInfo(audio, item, meta);
	}

	@Override
	public final void onError(String failUrl, int errorCode)
	{
		// Only error codes -3 and -1 record the url; others change nothing.
		switch(errorCode)
		{
		case -3:
		case -1:
			//Remember the url that failed
			audio.mLastBad7Html = failUrl;
			break;
		}
	}
	
	private final AudioItem item;
	private final Audio83642 audio;
}
