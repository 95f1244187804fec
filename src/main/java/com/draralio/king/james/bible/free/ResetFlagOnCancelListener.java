/*
 * Cancelling the dialog clears showingTrackInfo on the Audio83663 screen; nothing else changes.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    ResetFlagOnCancelListener(final Audio83663 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(final DialogInterface dlg) {
        player.showingTrackInfo = false;
    }

    final Audio83663 player;
}
