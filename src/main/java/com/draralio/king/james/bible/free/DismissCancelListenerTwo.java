package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Anonymous Cancel Listener Class
final class DismissCancelListenerTwo implements DialogInterface.OnCancelListener
{
	final Audio83648 activity;
	
	/**
	 Constructor for inner class.
	 */
	DismissCancelListenerTwo(Audio83648 activity)
	{
		this.activity = activity;
	}

	/**
	 Cancels the dialog.
	 
	 @param dialog The dialog that is being cancelled.
	 */
	public final void onCancel(DialogInterface dialog)
	{
		// Reset the dialog flag
		this.activity.showingTrackInfo = false;
	}
}
