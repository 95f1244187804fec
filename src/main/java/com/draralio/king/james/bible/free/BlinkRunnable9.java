/*
 * Each run shows or hides the host activity's current-time view according to its shared blinkOn
 * flag; while the view is null the flag is left as it is.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

// Class BlinkRunnable - Task to blink the "current time" field
final class BlinkRunnable9 implements Runnable {

    // The activity
    final Audio83623 host;

    // Constructor
    BlinkRunnable9(Audio83623 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        if (host.currentTimeView != null) {
            if (host.blinkOn) {
                host.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                host.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped only after it has been used, so a run with blinkOn true shows
            // the view and the next run hides it.
            host.blinkOn = !host.blinkOn;
        }
    }
    
}
