package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Anonymous Click Listener Class
final class DismissClickListener implements DialogInterface.OnClickListener
{
	final Audio83647 activity;
	
	/**
	 Constructor for inner class.
	 */
	DismissClickListener(Audio83647 activity)
	{
		this.activity = activity;
	}

	/**
	 Dismisses the dialog.
	 
	 @param dialog The dialog that is being dismissed.
	 @param which Identifies which button was used to dismiss the dialog.
	 */
	public final void onClick(DialogInterface dialog, int which)
	{
		// Reset the dialog flag
		this.activity.showingTrackInfo = false;
	}
}
