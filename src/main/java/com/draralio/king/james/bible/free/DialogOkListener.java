package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Handler to remove dialog.
 */
final class DialogOkListener implements DialogInterface.OnClickListener {

	final Audio83662 audio;

	/**
	 * Constructor.
	 * @param parent Audio
	 */
	DialogOkListener(Audio83662 parent) {
		this.audio = parent;
	}

	/**
	 * Any button press clears the flag, so another info dialog can be opened.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Allow the user to trigger this/another dialog
		this.audio.showingTrackInfo = false;
	}
}
