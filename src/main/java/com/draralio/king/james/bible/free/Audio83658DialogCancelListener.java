package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancelling Audio83658's track info dialog: the dialog is no longer showing.
 */
final class Audio83658DialogCancelListener implements DialogInterface.OnCancelListener
{
	final Audio83658 activity;

	Audio83658DialogCancelListener(Audio83658 activity)
	{
		this.activity = activity;
	}

	/**
	 * Only the flag changes; cancelling does not clear the stored track info fields.
	 */
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
