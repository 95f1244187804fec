/*
 * Each run shows or hides the activity's current-time view according to progressVisible, then
 * flips that flag, so repeated runs make the time blink; nothing happens while the view is null.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class AudioBlinkRunnable implements Runnable {
    final Audio83625 audio;
    AudioBlinkRunnable(Audio83625 activity) { audio = activity; }
    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.progressVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.progressVisible = !audio.progressVisible;
        }
    }
}
