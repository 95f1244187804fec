package com.draralio.king.james.bible.free;

// Anonymous Runnable Class
final class ShowTrackDialogTaskTwo implements Runnable
{
	 final Audio83648 activity;
	 final AudioItem item;
	 
	 /**
		 Constructor for inner class.
		 */
	 ShowTrackDialogTaskTwo(Audio83648 activity, AudioItem item)
	 {
	    this.activity = activity;
	    this.item = item;
	 }

	 /**
	  * Shows the info dialog with just the title and description; the other track fields are reset to
	  * empty strings.
	  */
	 public final void run()
	 {
	    // Get rid of the working dialog
	    this.activity.removeDialog(3);

	    Audio83648.access$5000(this.activity);

	    // Here access$5300 runs before the fields are filled, unlike TrackInfoCallbackTwo.
	    Audio83648.access$5300(this.activity);
	    this.activity.trackTitle = this.item.getTitle();
	    this.activity.trackArtist = "";
	    this.activity.trackAlbum = "";
	    this.activity.trackYear = "";
	    this.activity.trackShoutcast = "";
	    this.activity.trackUrl = this.item.getDescription();

	    Audio83648.access$4600(this.activity);
	    // Show the info
	    this.activity.showingTrackInfo = true;
	    this.activity.showDialog(2);
	 }
}
