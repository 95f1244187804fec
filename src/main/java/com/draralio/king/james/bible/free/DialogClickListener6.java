/*
 * Any button on Audio83650's track info dialog clears its showingTrackInfo flag, so the dialog no
 * longer counts as showing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Dialog button listener for track info
final class DialogClickListener6 implements DialogInterface.OnClickListener {
    final Audio83650 audio;

    DialogClickListener6(Audio83650 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
