/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * player as the toast's context.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

// Error runnable
final class TrackInfoErrorRunnable5 implements Runnable {

    final Audio83674 player;

    TrackInfoErrorRunnable5(Audio83674 p) {
        player = p;
    }

    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
