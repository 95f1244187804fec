/*
 * Each run flips the visibility of the activity's currentTimeView and inverts deferredRefresh, so
 * calling it repeatedly makes the time text blink.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class BlinkTask4 implements Runnable {
        final Audio83639 audio;

        BlinkTask4(Audio83639 audio) {
                this.audio = audio;
        }

        @Override
        public void run() {
                // Without a view the flag is left as is.
                if (audio.currentTimeView == null) {
                    return;
                }
                // Example: a true flag shows the view and becomes false, so the next run hides it.
                if (audio.deferredRefresh) {
                    audio.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    audio.currentTimeView.setVisibility(View.INVISIBLE);
                }
                audio.deferredRefresh = !audio.deferredRefresh;
        }
}
