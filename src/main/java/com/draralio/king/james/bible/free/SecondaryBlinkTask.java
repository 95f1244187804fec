/*
 * Each run flips currentTimeView between visible and invisible, so repeated runs make the time
 * label blink. With no view it does nothing and leaves the flag as it is.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class SecondaryBlinkTask implements Runnable {
    final Audio83618 audioActivity;

    SecondaryBlinkTask(Audio83618 activity) {
        audioActivity = activity;
    }

    @Override
    public final void run() {
        if (audioActivity.currentTimeView != null) {
            // A true flag shows the view and is then cleared, so the following run hides it.
            if (audioActivity.pendingHeaderFlag) {
                audioActivity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audioActivity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audioActivity.pendingHeaderFlag = !audioActivity.pendingHeaderFlag;
        }
    }
}
