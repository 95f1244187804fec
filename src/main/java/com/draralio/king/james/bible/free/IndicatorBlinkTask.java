/*
 * Each run shows the current time view when listFlag is true and hides it otherwise, then flips
 * the flag, so repeated runs make it blink; a null view skips the run.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Task to handle the indicator blink.
 */
final class IndicatorBlinkTask implements Runnable {

    final Audio83662 audio;

    /**
     * Constructor.
     */
    IndicatorBlinkTask(Audio83662 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.listFlag) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.listFlag = !this.audio.listFlag;
        }
    }
}
