package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Handle dialog cancel request.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

	final Audio83662 audio;

	/**
	 * Constructor.
	 * @param audio Audio
	 */
	DialogCancelListener2(Audio83662 audio) {
		this.audio = audio;
	}

	/**
	 * Clears the flag so the track info dialog can be opened again after a cancel.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Allow user to trigger dialog
		this.audio.showingTrackInfo = false;
	}
}
