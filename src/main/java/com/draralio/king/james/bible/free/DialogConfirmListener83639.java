/*
 * Handles a click on a dialog button by clearing showingTrackInfo on Audio83639; the button index
 * is ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogConfirmListener83639 implements DialogInterface.OnClickListener {
        final Audio83639 audio;

        DialogConfirmListener83639(Audio83639 audio) {
                this.audio = audio;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            audio.showingTrackInfo = false;
        }
}
