/*
 * Fills Audio83644's track info from an item and its stream metadata. It closes dialog 3, marks
 * the info as showing, opens dialog 2 and sets the title from the item uri.
 */
package com.draralio.king.james.bible.free;

final class SecondaryShowPlaybackRunnable implements Runnable
{
	SecondaryShowPlaybackRunnable(Audio83644 a, AudioItem i, StreamMetadata r)
	{
		audio = a;
		item = i;
		result = r;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);

		Audio83644.applyTrackInfo(audio, item, result);

		Audio83644.access$4600(audio);

		//	Mark the track info dialog as showing
		audio.showingTrackInfo = true;
			
		// The title is set after the dialog is requested.
		audio.showDialog(2);

		//	Set the track title
		Audio83644.setTrackTitle(audio, item.getUri());
	}
	
	private final Audio83644 audio;
	private final AudioItem item;
	private final StreamMetadata result;
}
