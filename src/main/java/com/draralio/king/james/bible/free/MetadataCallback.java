package com.draralio.king.james.bible.free;

/**
 * Hands the stream metadata fetched for one of Audio83658's items back to the screen, and records
 * a stream whose status page could not be used.
 */
final class MetadataCallback implements PlaybackListener
{
	final Audio83658 activity;
	final AudioItem item;

	MetadataCallback(Audio83658 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata metadata)
	{
		// The item given at construction goes along, so the screen knows which track the metadata
		// belongs to.
		activity.showMetadata(item, metadata);
	}

	@Override
	public final void onError(String html, int code)
	{
		// Only codes -3 and -1 keep the stream, so it is not asked again.
		switch (code)
		{
			case -3:
			case -1:
				activity.lastHtml = html;
				break;
			default:
				break;
		}
	}
}
