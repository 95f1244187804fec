package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * OK on Audio83658's track info dialog: the dialog is no longer showing.
 */
final class TrackInfoOkListener2 implements DialogInterface.OnClickListener
{
	final Audio83658 activity;

	TrackInfoOkListener2(Audio83658 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Only the flag changes here. The button click itself dismisses the dialog.
		activity.showingTrackInfo = false;
	}
}
