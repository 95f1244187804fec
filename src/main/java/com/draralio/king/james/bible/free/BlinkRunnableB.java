/*
 * Each run shows or hides the current-time view of an Audio83624 host according to its blinkOn
 * flag, then flips the flag, so repeated runs make it blink; a null view is skipped.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class BlinkRunnableB implements Runnable {

    final Audio83624 host;

    BlinkRunnableB(Audio83624 host) {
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
            host.blinkOn = !host.blinkOn;
        }
    }
    
}
