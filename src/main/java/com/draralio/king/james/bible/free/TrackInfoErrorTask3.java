package com.draralio.king.james.bible.free;

import android.widget.Toast;

// Anonymous Runnable Class
final class TrackInfoErrorTask3 implements Runnable
{
	 final Audio83647 activity;

	 /**
		 Constructor for inner class.
		 */
	 TrackInfoErrorTask3(Audio83647 activity)
	 {
	    this.activity = activity;
	 }

	 /**
	  * Closes the working dialog and shows a long toast in its place; the track info dialog is not
	  * opened.
	  */
	 public final void run()
	 {
	    // Get rid of the dialog
	    this.activity.removeDialog(3);

	    Toast.makeText(this.activity, R.string.unable_to_get_track_info,
		    Toast.LENGTH_LONG).show();
	 }
}
