/*
 * Cancelling the track info dialog resets Audio83651's showingTrackInfo, the flag
 * ShowTrackRunnableB sets just before showing that dialog.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Dialog cancel listener for track info
final class DialogCancelListenerB implements DialogInterface.OnCancelListener {
    final Audio83651 audio;

    DialogCancelListenerB(Audio83651 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
