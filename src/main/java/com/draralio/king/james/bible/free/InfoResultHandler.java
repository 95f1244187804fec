/*
 * Takes a track-info lookup result for one item and copies it into Audio83642's track-info fields.
 * It then closes dialog 3 and opens the track-info dialog.
 */
package com.draralio.king.james.bible.free;

final class InfoResultHandler implements TrackInfoListener4
{
	InfoResultHandler(Audio83642 a, AudioItem i)
	{
		audio = a;
		item = i;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo result)
	{
		audio.removeDialog(3);
		Audio83642.clearGettingTrackInfoItem(audio);
		// The title always comes from the item, never from the result.
		audio.mTrackInfoTitle = item.getTitle();		

		// A null result still opens the dialog, with artist, album and year set to empty strings.
		if(result != null)
		{
			audio.mTrackInfoArtist = result.getArtist();
			audio.mTrackInfoAlbum = result.getAlbum();
			audio.mTrackInfoYear = result.getYear();
		}
		else
		{
			audio.mTrackInfoArtist = "";
			audio.mTrackInfoAlbum = "";
			audio.mTrackInfoYear = "";
		}
		
		// The shoutcast field is blanked on this path whatever the result holds.
		audio.mTrackInfoShoutcast = "";
		audio.mTrackInfoDescription = item.getDescription();
				
		// The scroll reset and flag are set before showDialog, so the new dialog starts from fresh
		// state.
		Audio83642.resetTrackInfoScrollY(audio);

		//	Mark the track info dialog as showing
		audio.mShowingTrackInfo = true;
			
		Audio83642.clearTrackInfoLoader(audio);
		
		//	Show the track info dialog
		audio.showDialog(Audio83642.DIALOG_TRACK_INFO);
	}
	
	private final Audio83642 audio;
	private final AudioItem item;
}
