package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * A button press on the info dialog clears the same flag as cancelling does.
 */
final class LoadDismissListener implements DialogInterface.OnClickListener {
	final Audio83641 audio;
	
	LoadDismissListener(Audio83641 audio) {
		this.audio = audio;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // the track info dialog is no longer showing
        audio.showingTrackInfo = false;
    }
}
