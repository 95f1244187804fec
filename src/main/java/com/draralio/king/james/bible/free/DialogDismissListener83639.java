/*
 * When a dialog is cancelled, for example with the back key, it clears showingTrackInfo on
 * Audio83639.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogDismissListener83639 implements DialogInterface.OnCancelListener {
        final Audio83639 audio;

        DialogDismissListener83639(Audio83639 audio) {
                this.audio = audio;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            audio.showingTrackInfo = false;
        }
}
