/*
 * Toggles the activity's current-time view between visible and invisible, using the activity's
 * stopped flag as the blink phase and inverting it on each run, so successive runs alternate;
 * nothing happens while that view is null.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class BlinkRunnable7 implements Runnable {
    final Audio83619 activity;

    BlinkRunnable7(Audio83619 audio83619) {
        this.activity = audio83619;
    }

    @Override
    public final void run() {
        boolean flip = false;
        if (this.activity.currentTimeView != null) {
            if (this.activity.stopped) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (!this.activity.stopped) {
                flip = true;
            }
            this.activity.stopped = flip;
        }
    }
}
