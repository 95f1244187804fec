/*
 * Each run applies blinkVisible to blinkView and then flips the flag, so repeated posts make the
 * Audio83629 view blink. Nothing happens while blinkView is null.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class VisibilityBlinker implements Runnable {
    final Audio83629 activity;
    
    VisibilityBlinker(Audio83629 audio) {
        activity = audio;
    }
    
    @Override
    public final void run() {
        if (activity.blinkView != null) {
            if (activity.blinkVisible) activity.blinkView.setVisibility(View.VISIBLE);
            else activity.blinkView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
