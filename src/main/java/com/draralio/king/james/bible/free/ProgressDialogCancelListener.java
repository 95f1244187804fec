/*
 * Dialog cancel hook for the Audio83670 screen; it lowers showingTrackInfo, the flag the track
 * info handlers raise before calling showDialog.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio83670 audio;

    ProgressDialogCancelListener(Audio83670 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        /* Clears showingTrackInfo flag when the dialog is cancelled. */
        this.audio.showingTrackInfo = false;
    }
}
