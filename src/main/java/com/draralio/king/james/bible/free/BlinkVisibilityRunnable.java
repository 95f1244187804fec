/*
 * Flips Audio83675's current-time view between visible and invisible on each run.
 * player.trackingFlag records which state the next run applies. A null view skips the whole step,
 * flag included.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

// Blink visibility toggle
final class BlinkVisibilityRunnable implements Runnable {

    final Audio83675 player;

    BlinkVisibilityRunnable(Audio83675 p) {
        player = p;
    }

    public final void run() {
        if (player.currentTimeView != null) {
            if (player.trackingFlag) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            player.trackingFlag = !player.trackingFlag;
        }
    }
}
