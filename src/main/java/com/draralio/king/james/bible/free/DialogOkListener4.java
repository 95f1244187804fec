package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * The button only clears the flag and does nothing else.
 */
final class DialogOkListener4 implements DialogInterface.OnClickListener {
    final Audio83670 audio;

    DialogOkListener4(Audio83670 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /* Resets the track info flag when the dialog button is clicked. */
        this.audio.showingTrackInfo = false;
    }
}
