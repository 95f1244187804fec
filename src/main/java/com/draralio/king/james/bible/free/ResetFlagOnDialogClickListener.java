/*
 * Any button click clears showingTrackInfo on the Audio83664 screen, whatever the which value.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class ResetFlagOnDialogClickListener implements DialogInterface.OnClickListener {
    ResetFlagOnDialogClickListener(final Audio83664 player) {
        this.player = player;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        player.showingTrackInfo = false;
    }

    final Audio83664 player;
}
