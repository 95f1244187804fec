/*
 * When the dialog is cancelled while an Audio83664 track-info loader exists, it calls cancel(true)
 * on the loader, clears the loader and pendingTrack, and removes dialog 3.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelCacheTaskOnDialogCancelListener implements DialogInterface.OnCancelListener {
    CancelCacheTaskOnDialogCancelListener(final Audio83664 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        if (player.trackInfoLoader != null) {
            player.trackInfoLoader.cancel(true);

            // Nulling the loader makes later checks like the one above see no lookup.
            player.trackInfoLoader = null;
            player.pendingTrack = null;
            player.removeDialog(3);
        }
    }

    final Audio83664 player;
}
