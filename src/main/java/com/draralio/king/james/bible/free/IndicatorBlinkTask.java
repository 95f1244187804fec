package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Task to handle the indicator blink.
 */
final class IndicatorBlinkTask implements Runnable {

    /**
     * Each run flips the indicator once; it blinks only if the caller reposts this task.
     */
    final Audio83662 audio;

    /**
     * Constructor.
     */
    IndicatorBlinkTask(Audio83662 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        // Does nothing while there is no indicator view, and the blink state stays as it is.
        if (this.audio.indicator != null) {
            if (this.audio.blinkVisible) {
                this.audio.indicator.setVisibility(View.VISIBLE);
            } else {
                this.audio.indicator.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
