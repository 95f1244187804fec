/*
 * Clears Audio83673's showingTrackInfo flag when any button of the attached dialog is clicked. The
 * button index is ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Dialog button listener - reset flag
final class ResetFlagClickListener implements DialogInterface.OnClickListener {

    final Audio83673 player;

    ResetFlagClickListener(Audio83673 p) {
        player = p;
    }

    public final void onClick(DialogInterface d, int w) {
        player.showingTrackInfo = false;
    }
}
