/*
 * When the dialog is cancelled while an Audio83663 track-info loader exists, it calls cancel(true)
 * on the loader. It then runs the screen's dialog-cancel and dialog-hider helpers and removes
 * dialog 3.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelCacheTaskOnCancelListener implements DialogInterface.OnCancelListener {
    CancelCacheTaskOnCancelListener(final Audio83663 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        // With no loader, cancelling does nothing here, and dialog 3 stays.
        if (player.trackInfoLoader != null) {
            player.trackInfoLoader.cancel(true);

            player.allowTrackInfoDialogCancel();
            player.cancelDialogHider();
            player.removeDialog(3);
        }
    }

    final Audio83663 player;
}
