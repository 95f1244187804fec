package com.draralio.king.james.bible.free;

/** internal runnable class for handling display of basic track info */
final class TrackLoadRunnableB implements Runnable {
	// fields
	final Audio83633 activity;
	final AudioItem item;

	// constructor
	TrackLoadRunnableB(final Audio83633 activity, final AudioItem item) {
		// The activity and item are the only state, and each run rebuilds the dialog from them
		// alone.
		this.activity = activity;
		this.item = item;
	}

	// handle update
	@Override
	public final void run() {
		// dismiss dialog
		activity.removeDialog(3);
		// clear the handler
		Audio83633.clearTrackInfoItem(activity);
		// clear the task
		Audio83633.clearTrackInfoLoader(activity);
		// copy track info
		activity.trackInfoTitle = item.getTitle();
		// blank values
		activity.mTrackInfoArtist = "";
		// Used when no extra info is available: only title and description come from the item, and
		// every other field is blanked so no earlier track's values remain.
		activity.mTrackInfoAlbum = "";
		// Year and shoutcast are blanked too, so neither shows the previous track's text beside
		// this title.
		activity.mTrackInfoYear = "";
		activity.mTrackInfoShoutcast = "";
		// copy description
		activity.mTrackInfoDescription = item.getDescription();
		// make sure view has been created
		Audio83633.resetTrackInfoScrollY(activity);
		// mark displaying as true and update display
		activity.mShowingTrackInfo = true;
		// show the dialog
		activity.showDialog(2);
	}
}
