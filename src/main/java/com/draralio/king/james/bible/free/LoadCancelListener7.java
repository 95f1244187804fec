package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears the flag that says it is shown.
 */
final class LoadCancelListener7 implements DialogInterface.OnCancelListener {
	final Audio83641 audio;
	
	LoadCancelListener7(Audio83641 audio) {
		this.audio = audio;
	}

    @Override
    public final void onCancel(DialogInterface dialog) {
        // the track info dialog is no longer showing
        audio.showingTrackInfo = false;
    }
}
