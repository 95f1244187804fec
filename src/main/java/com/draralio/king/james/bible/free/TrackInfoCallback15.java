package com.draralio.king.james.bible.free;

// Anonymous Callback Class
final class TrackInfoCallback15 implements TrackInfoListener4
{
	final Audio83647 activity;
	final AudioItem item;
	
	/**
	 Constructor for inner class.
	 */
	TrackInfoCallback15(Audio83647 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Dialog 3 is removed before dialog 2 is shown, so the working dialog never stays open beneath
	 * the track info.
	 */
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Get rid of the dialog
		this.activity.removeDialog(3);
		this.activity.pendingItem = null;

		this.activity.trackTitle = this.item.getTitle();

		// A null trackInfo leaves artist, album and year as empty strings rather than null, so
		// later display code never sees null.
		if (trackInfo != null)
		{
			// Have the track information already, so just set it up
			this.activity.trackArtist = trackInfo.getArtist();
			this.activity.trackAlbum = trackInfo.getAlbum();
			this.activity.trackYear = trackInfo.getYear();
		}
		else
		{
			// No track information is available
			this.activity.trackArtist = "";
			this.activity.trackAlbum = "";
			this.activity.trackYear = "";
		}

		// The shoutcast field is always cleared here, whether or not trackInfo is present.
		this.activity.trackShoutcast = "";

		this.activity.trackDescription = this.item.getDescription();

		this.activity.trackInfoScrollY = 0;
		// Show the info
		this.activity.showingTrackInfo = true;
		this.activity.pendingTask = null;
		this.activity.showDialog(2);
	}
}
