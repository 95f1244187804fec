/*
 * Resets Audio83650's showingTrackInfo flag when the dialog is cancelled, so the activity no
 * longer treats track info as displayed.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Dialog cancel listener for track info
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio83650 audio;

    DialogCancelListener(Audio83650 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
