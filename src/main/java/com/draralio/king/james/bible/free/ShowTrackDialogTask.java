package com.draralio.king.james.bible.free;

// Anonymous Runnable Class
final class ShowTrackDialogTask implements Runnable
{
	 final Audio83647 activity;
	 final AudioItem item;
	 
	 /**
		 Constructor for inner class.
		 */
	 ShowTrackDialogTask(Audio83647 activity, AudioItem item)
	 {
	    this.activity = activity;
	    this.item = item;
	 }

	 /**
	  * Shows the info dialog with only the item's title and description; every other field is reset to an
	  * empty string.
	  */
	 public final void run()
	 {
	    // Get rid of the working dialog
	    this.activity.removeDialog(3);

	    this.activity.pendingItem = null;

	    // In this class pendingTask is cleared before the fields are filled, while TrackInfoCallback15
	    // clears it after trackInfoScrollY.
	    this.activity.pendingTask = null;
	    this.activity.trackTitle = this.item.getTitle();
	    this.activity.trackArtist = "";
	    this.activity.trackAlbum = "";
	    this.activity.trackYear = "";
	    this.activity.trackShoutcast = "";
	    this.activity.trackDescription = this.item.getDescription();

	    this.activity.trackInfoScrollY = 0;
	    // Show the info
	    this.activity.showingTrackInfo = true;
	    this.activity.showDialog(2);
	 }
}
