/*
 * Any button click clears showingTrackInfo on the Audio83663 screen, whatever the which value.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    ResetFlagOnClickListener(final Audio83663 player) {
        this.player = player;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        player.showingTrackInfo = false;
    }

    final Audio83663 player;
}
