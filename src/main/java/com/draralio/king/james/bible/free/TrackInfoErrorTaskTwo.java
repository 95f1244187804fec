package com.draralio.king.james.bible.free;

import android.widget.Toast;

// Anonymous Runnable Class
final class TrackInfoErrorTaskTwo implements Runnable
{
	 final Audio83648 activity;

	 /**
		 Constructor for inner class.
		 */
	 TrackInfoErrorTaskTwo(Audio83648 activity)
	 {
	    this.activity = activity;
	 }

	 /**
	  * Replaces the working dialog with a long error toast; no info dialog is shown.
	  */
	 public final void run()
	 {
	    // Get rid of the dialog
	    this.activity.removeDialog(3);

	    Toast.makeText(this.activity, R.string.unable_to_get_track_info,
		    Toast.LENGTH_LONG).show();
	 }
}
