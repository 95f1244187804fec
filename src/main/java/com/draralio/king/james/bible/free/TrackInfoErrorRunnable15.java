/*
 * Reports a failed track info load. When run, it removes loading dialog 3 and shows a long toast
 * with the unable_to_get_track_info string, so it must run on the UI thread.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

// ================================================================================
// Track info error runnable
// ================================================================================

final class TrackInfoErrorRunnable15 implements Runnable {

	final Audio83652 activity;
	
	TrackInfoErrorRunnable15(Audio83652 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
