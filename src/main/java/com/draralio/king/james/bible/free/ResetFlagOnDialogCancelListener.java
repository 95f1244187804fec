/*
 * Cancelling the dialog clears showingTrackInfo on the Audio83664 screen; nothing else changes.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class ResetFlagOnDialogCancelListener implements DialogInterface.OnCancelListener {
    ResetFlagOnDialogCancelListener(final Audio83664 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(final DialogInterface dlg) {
        player.showingTrackInfo = false;
    }

    final Audio83664 player;
}
