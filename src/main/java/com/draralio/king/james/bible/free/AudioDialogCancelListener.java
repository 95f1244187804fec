/*
 * Cancelling the dialog clears Audio83625's showingTrackInfo flag, so the activity no longer
 * treats the track-info dialog as shown.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class AudioDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio83625 audio;
    AudioDialogCancelListener(Audio83625 activity) { audio = activity; }
    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
