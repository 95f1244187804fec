package com.draralio.king.james.bible.free;

// Anonymous Callback Class
final class TrackInfoCallbackTwo implements TrackInfoListener4
{
	final Audio83648 activity;
	final AudioItem item;
	
	/**
	 Constructor for inner class.
	 */
	TrackInfoCallbackTwo(Audio83648 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	/**
	 * The working dialog 3 is removed first; dialog 2 is shown only after every field is set.
	 */
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Get rid of the dialog
		this.activity.removeDialog(3);
		Audio83648.access$5000(this.activity);

		this.activity.trackTitle = this.item.getTitle();

		// A null trackInfo leads to empty strings for artist, album and year, never null.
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

		this.activity.trackShoutcast = "";

		this.activity.trackUrl = this.item.getDescription();

		Audio83648.access$4600(this.activity);
		// Show the info
		this.activity.showingTrackInfo = true;
		Audio83648.access$5300(this.activity);
		this.activity.showDialog(2);
	}
}
