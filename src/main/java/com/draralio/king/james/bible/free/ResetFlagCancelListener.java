/*
 * Clears Audio83674's showingTrackInfo flag when the attached dialog is cancelled, for example by
 * the back key.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Dialog cancel listener - reset flag
final class ResetFlagCancelListener implements DialogInterface.OnCancelListener {

    final Audio83674 player;

    ResetFlagCancelListener(Audio83674 p) {
        player = p;
    }

    public final void onCancel(DialogInterface d) {
        player.showingTrackInfo = false;
    }
}
