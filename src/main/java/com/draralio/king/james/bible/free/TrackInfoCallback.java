/*
 * Receives fetched details for one AudioItem and fills Audio83656's track info fields. Title and
 * description come from the item; artist, album and year come from the TrackInfo, or are empty
 * when it is null. Scroll, pendingItem and mLoadTask are reset, and dialog 2 is shown last so it
 * reads the fields already set.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoCallback implements TrackInfoListener4
{
	final Audio83656 audio;
	final AudioItem item;

	TrackInfoCallback(Audio83656 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		audio.removeDialog(3);
		audio.pendingItem = null;
		audio.mTrackInfoTitle = item.getTitle();
		if (info != null)
		{
			audio.mTrackInfoArtist = info.getArtist();
			audio.mTrackInfoAlbum = info.getAlbum();
			audio.mTrackInfoYear = info.getYear();
		}
		else
		{
			audio.mTrackInfoArtist = "";
			audio.mTrackInfoAlbum = "";
			audio.mTrackInfoYear = "";
		}
		audio.mTrackInfoShoutcast = "";
		audio.mTrackInfoDescription = item.getDescription();
		audio.mTrackInfoScrollY = 0;
		audio.mShowingTrackInfo = true;
		audio.mLoadTask = null;
		audio.showDialog(2);
	}
}
