/*
 * Blinks Audio83638's current-time view one step per run, using metadataPending as the visibility
 * flag: true shows the view, false hides it, and the flag is then inverted.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class CursorBlinkRunnableB implements Runnable {
    final Audio83638 activity;

    CursorBlinkRunnableB(Audio83638 audio83638) {
        this.activity = audio83638;
    }

    @Override
    public void run() {
        boolean nextVisible = false;
        if(this.activity.currentTimeView != null) {
            if(this.activity.metadataPending) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            boolean wasVisible = this.activity.metadataPending;
            // Example: true on entry shows the view and leaves false, so the following run hides
            // it; a null view skips the toggle entirely.
            if(!wasVisible){nextVisible = true;}
            this.activity.metadataPending = nextVisible;
        }
    }
}
