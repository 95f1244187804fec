/*
 * On an Audio83663 screen, removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
    TrackInfoFailureRunnable(final Audio83663 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
    }

    final Audio83663 player;
}
