package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Each run flips the flag, so repeated posting makes the time view alternate between visible and
 * hidden.
 */
final class BlinkRunnable4 implements Runnable {
    final Audio83670 audio;

    BlinkRunnable4(Audio83670 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        /* Visual blink effect for the current time view: toggles its
         * visibility on each run. */
        if (this.audio.timeCurrentView != null) {
            // The view is shown when the flag is true before the toggle, and hidden otherwise.
            if (this.audio.metadataEnabled) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.audio.metadataEnabled = !this.audio.metadataEnabled;
        }
    }
}
