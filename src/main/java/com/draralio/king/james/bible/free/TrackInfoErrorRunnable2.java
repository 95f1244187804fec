package com.draralio.king.james.bible.free;

import android.widget.Toast;

/**
 * Runnable for handling UI updates from a background thread.
 */
final class TrackInfoErrorRunnable2 implements Runnable {
	
	final Audio83662 audio; 

	/**
	 * Constructor.
	 */
	TrackInfoErrorRunnable2(Audio83662 audio) {
		this.audio = audio;
	}

	/**
	 * Error path: only the progress dialog 3 is removed, and no track fields change.
	 */
	@Override
	public void run() {
		// Close the dialog
    	this.audio.removeDialog(3);
		// Display the Error
		Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
