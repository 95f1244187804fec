/*
 * Flips Audio83674's current-time view between visible and invisible on each run.
 * player.unusedFlag records which state comes next. Nothing happens while that view is null.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

// Runnable for blinking effect
final class BlinkRunnable6 implements Runnable {

    final Audio83674 player;

    BlinkRunnable6(Audio83674 p) {
        player = p;
    }

    public final void run() {
        if (player.currentTimeView != null) {
            if (player.unusedFlag) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            player.unusedFlag = !player.unusedFlag;
        }
    }
}
