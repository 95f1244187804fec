package com.draralio.king.james.bible.free;

import android.widget.Toast;

/**
 * Closes Audio83658's progress dialog and says that there is no track info to show.
 */
final class NoItemRunnable implements Runnable
{
	final Audio83658 activity;

	NoItemRunnable(Audio83658 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// The dialog is removed, not dismissed, so a later showDialog recreates it from scratch.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
