/*
 * Cancelling the dialog, for example with the back key, resets showingTrackInfo on the Audio83621
 * screen.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
    PlaybackCancelListener(Audio83621 audio) {
        activity = audio;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }

    final Audio83621 activity;
}
