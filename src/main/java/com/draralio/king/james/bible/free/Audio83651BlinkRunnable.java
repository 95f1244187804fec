package com.draralio.king.james.bible.free;

import android.view.View;

// Runnable that toggles the visibility of the current time view
final class Audio83651BlinkRunnable implements Runnable {
    /**
     * The activity whose currentTimeView and autoPlayPending fields every run reads and changes.
     */
    final Audio83651 audio;

    Audio83651BlinkRunnable(Audio83651 audio) {
        this.audio = audio;
    }

    /**
     * This changes a view's visibility, so it has to run on the UI thread.
     */
    @Override
    public final void run() {
        // Does nothing when there is no time view. Each run flips visibility, so repeated posts
        // make it blink.
        if (this.audio.currentTimeView != null) {
            // Toggle visibility using tracked state instead of checking view visibility
            if (audio.autoPlayPending) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Toggle the state
            this.audio.autoPlayPending = !this.audio.autoPlayPending;
        }
    }
}
