/*
 * Cancelling the dialog clears Audio83624's showingTrackInfo flag, so the track-info dialog is no
 * longer marked as shown.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class AudioCancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio83624 audio;
    AudioCancelFlagListener(Audio83624 activity) { audio = activity; }
    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
