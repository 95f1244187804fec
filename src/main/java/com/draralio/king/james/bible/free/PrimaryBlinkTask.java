package com.draralio.king.james.bible.free;

/**
 * Toggles the current-time view between shown and hidden on each run, so repeated posting makes it
 * blink; nothing happens while the view is null.
 */
final class PrimaryBlinkTask implements Runnable {
    final Audio83617 audioActivity;

    PrimaryBlinkTask(Audio83617 activity) {
        audioActivity = activity;
    }

    @Override
    public final void run() {
        if (audioActivity.currentTimeView != null) {
            if (audioActivity.pendingHeaderFlag) {
                audioActivity.currentTimeView.setVisibility(0);
            } else {
                audioActivity.currentTimeView.setVisibility(4);
            }
            // The flag flips after each run, so visible and invisible alternate.
            audioActivity.pendingHeaderFlag = !audioActivity.pendingHeaderFlag;
        }
    }
}
