/*
 * Takes the TrackInfo result for one AudioItem and fills Audio83657's trackInfo fields, using
 * empty strings for artist, album and year when info is null. It removes dialog 3, resets the
 * scroll to 0, clears pendingItem and infoTask, and opens dialog 2 only after every field is set.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoCallback2 implements TrackInfoListener4
{
	final Audio83657 audio;
	final AudioItem item;

	TrackInfoCallback2(Audio83657 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		audio.removeDialog(3);
		audio.pendingItem = null;
		audio.trackInfoTitle = item.getTitle();
		if (info != null)
		{
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		}
		else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.infoTask = null;
		audio.showDialog(2);
	}
}
