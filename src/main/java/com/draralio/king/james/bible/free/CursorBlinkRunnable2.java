/*
 * Toggles the current-time view once per run: it shows or hides the view from cursorVisible, then
 * flips the flag so the next run does the opposite; nothing happens when the view is null.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class CursorBlinkRunnable2 implements Runnable {
    final Audio83637 activity;

    CursorBlinkRunnable2(Audio83637 audio83637) {
        this.activity = audio83637;
    }

    @Override
    public void run() {
        boolean nextVisible = false;
        if(this.activity.currentTimeView != null) {
            if(this.activity.cursorVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            boolean wasVisible = this.activity.cursorVisible;
            if(!wasVisible){nextVisible = true;}
            this.activity.cursorVisible = nextVisible;
        }
    }
}
