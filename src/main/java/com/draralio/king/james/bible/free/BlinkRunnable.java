/*
 * Each run toggles the current-time text: it is shown when trackInfoRequested is true and hidden
 * otherwise, and then the flag is flipped so the next run does the opposite.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class BlinkRunnable implements Runnable {
    BlinkRunnable(final Audio83664 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // With no time view nothing changes, not even the flag.
        if (player.currentTimeText != null) {
            if (player.trackInfoRequested) {
                player.currentTimeText.setVisibility(View.VISIBLE);
            }
            else {
                player.currentTimeText.setVisibility(View.INVISIBLE);
            }

            player.trackInfoRequested = !player.trackInfoRequested; 
        }
    }

    final Audio83664 player;
}
