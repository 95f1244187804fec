/*
 * Clears Audio83674's showingTrackInfo flag on any button click of the attached dialog. Which
 * button was pressed does not matter.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Dialog button listener - reset flag
final class ResetFlagOkListener implements DialogInterface.OnClickListener {

    final Audio83674 player;

    ResetFlagOkListener(Audio83674 p) {
        player = p;
    }

    public final void onClick(DialogInterface d, int w) {
        player.showingTrackInfo = false;
    }
}
