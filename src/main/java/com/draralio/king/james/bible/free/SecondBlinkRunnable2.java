/*
 * Blinks Audio83620's current-time view: each run shows the view when expandedFlag is true and
 * hides it otherwise, then inverts expandedFlag, so successive runs alternate. A null view leaves
 * the flag unchanged.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class SecondBlinkRunnable2 implements Runnable {
    final Audio83620 activity;

    SecondBlinkRunnable2(Audio83620 audio83620) {
        this.activity = audio83620;
    }

    @Override
    public final void run() {
        boolean flip = false;
        if (this.activity.currentTimeView != null) {
            if (this.activity.expandedFlag) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (!this.activity.expandedFlag) {
                flip = true;
            }
            this.activity.expandedFlag = flip;
        }
    }
}
