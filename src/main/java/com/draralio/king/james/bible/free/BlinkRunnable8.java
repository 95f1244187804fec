package com.draralio.king.james.bible.free;

    /**
     * Each run flips the current-time label between visible (0) and invisible (4), so repeated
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
                    activity.timeCurrentView.setVisibility(0);
                }
                else {
                    activity.timeCurrentView.setVisibility(4);
                }
                activity.dataLoading = !activity.dataLoading;
            }
        }
    }
