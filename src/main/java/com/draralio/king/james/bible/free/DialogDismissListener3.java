/*
 * Clearing showingTrackInfo on Audio83621 when any dialog button is clicked means the screen no
 * longer treats the track info as shown.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogDismissListener3 implements DialogInterface.OnClickListener {
    DialogDismissListener3(Audio83621 audio) {
        activity = audio;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }

    final Audio83621 activity;
}
