/*
 * Handles a click on a dialog button by clearing showingTrackInfo on Audio83638, whichever button
 * was pressed.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogConfirmListener83638 implements DialogInterface.OnClickListener {
        final Audio83638 audio;

        DialogConfirmListener83638(Audio83638 audio) {
                this.audio = audio;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            audio.showingTrackInfo = false;
        }
}
