package com.draralio.king.james.bible.free;

import android.view.View;

    /**
     * Each run flips the current-time label between visible and invisible, so repeated
     * posting makes it blink. The dataLoading flag serves as the toggle.
     */
    final class BlinkRunnable8 implements Runnable {
        final Audio83621 activity;

        BlinkRunnable8(final Audio83621 activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            if (activity.timeCurrentView != null) {
                if (activity.dataLoading) {
                    activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                else {
                    activity.timeCurrentView.setVisibility(View.INVISIBLE);
                }
                activity.dataLoading = !activity.dataLoading;
            }
        }
    }
