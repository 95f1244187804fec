package com.draralio.king.james.bible.free;

/** internal runnable class for handling 
 * updating the track info display */
final class TrackInfoRunnable5 implements Runnable {
	// fields
	final Audio83632 activity;
	final AudioItem item;

	// constructor
	TrackInfoRunnable5(final Audio83632 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	// handle updating the display
	@Override
	public final void run() {
		// dismiss dialog
		activity.removeDialog(3);
		// clear the handler
		activity.clearDialogHandler();
		// clear the task
		activity.clearTrackInfoTask();
		// copy track info
		activity.trackInfoTitle = item.getTitle();
		// blank values
		activity.trackInfoArtist = "";
		// Used when no extra info is available: only title and description come from the item, and
		// every other field is blanked so no earlier track's values remain.
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		// copy description
		activity.trackInfoDescription = item.getDescription();
		// make sure view has been created
		activity.ensureTrackInfoView();
		// mark displaying as true and update display
		activity.showingTrackInfo = true;
		// show the dialog
		activity.showDialog(2);
	}
}
