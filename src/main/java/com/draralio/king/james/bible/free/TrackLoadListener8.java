package com.draralio.king.james.bible.free;

// Anonymous Listener Class
final class TrackLoadListener8 implements PlaybackListener
{
	final Audio83647 activity;
	final AudioItem item;
	
	/**
	 Constructor for inner class.
	 */
	TrackLoadListener8(Audio83647 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	/**
	 Gets information on a track when it is loaded.
	 
	 @param info Information on the loaded track.
	 */
	@Override
	public final void onMetadataLoaded(StreamMetadata info)
	{
		// If it is loaded, then set up the track information
		this.activity.postTrackInfo(this.item, info);
	}
	
	/**
	 * Only error codes -3 and -1 record the stream in lastMetadataHtml; other codes are ignored.
	 */
	@Override
	public final void onError(String stream, int errorCode)
	{
		switch (errorCode)
		{
			case -3:
			case -1:
				this.activity.lastMetadataHtml = stream;
				break;
			default:
				break;
		}
	}
}
