/*
 * Flips the activity's current-time view between visible and invisible on each run, so posting it
 * repeatedly makes the view blink. It does nothing while that view is null.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class BlinkRunnable11 implements Runnable {
    final Audio83636 activity;

    BlinkRunnable11(Audio83636 audio83636) {
        super();
        activity = audio83636;
    }

    public final void run() {
        boolean nextVisible;
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                nextVisible = false;
            } else {
                nextVisible = true;
            }
            // Visibility follows the flag's old value and the flag flips afterwards. A run with
            // blinkVisible true shows the view and leaves the flag false.
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = nextVisible;
        }
    }
}
