/*
 * When a dialog is cancelled, for example with the back key, it clears showingTrackInfo on
 * Audio83638.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogDismissListener83638 implements DialogInterface.OnCancelListener {
        final Audio83638 audio;

        DialogDismissListener83638(Audio83638 audio) {
                this.audio = audio;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            audio.showingTrackInfo = false;
        }
}
