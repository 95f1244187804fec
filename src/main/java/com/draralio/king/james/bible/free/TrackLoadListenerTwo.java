package com.draralio.king.james.bible.free;

// Anonymous Listener Class
final class TrackLoadListenerTwo implements PlaybackListener
{
	final Audio83648 activity;
	final AudioItem item;
	
	/**
	 Constructor for inner class.
	 */
	TrackLoadListenerTwo(Audio83648 activity, AudioItem item)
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
		Audio83648.access$3700(this.activity, this.item, info);
	}
	
	/**
	 * Only codes -3 and -1 store the stream in lastMetadataHtml.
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
