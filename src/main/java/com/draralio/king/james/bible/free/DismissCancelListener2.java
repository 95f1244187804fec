package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Anonymous Cancel Listener Class
final class DismissCancelListener2 implements DialogInterface.OnCancelListener
{
	final Audio83647 activity;
	
	/**
	 Constructor for inner class.
	 */
	DismissCancelListener2(Audio83647 activity)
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
