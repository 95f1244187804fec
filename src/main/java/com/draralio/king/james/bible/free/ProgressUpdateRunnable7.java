/*
 * Refreshes Audio83621's seek bar and current-time label from the service's position and, while
 * the service is playing, reposts activity.seekUpdater on the seek bar one second later; without a
 * service it does nothing.
 */
package com.draralio.king.james.bible.free;

    final class ProgressUpdateRunnable7 implements Runnable {
        final Audio83621 activity;

        ProgressUpdateRunnable7(final Audio83621 activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            if (activity.audioService != null) {
                if (activity.seekBar != null) {
                    final int position = activity.audioService.getCurrentPosition();
                    // A position of -1 is still written to the seek bar, but the label shows 0:00
                    // instead of a formatted time.
                    if (position != -1) {
                        activity.seekBar.setProgress(position);
                        activity.setTimeCurrent(Audio83621.access$3000(position));
                    }
                    else {
                        activity.seekBar.setProgress(position);
                        activity.setTimeCurrent("0:00");
                    }
                    if (activity.audioService.isPlaying()) {
                        activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
                    }
                }
                else {
                    // Without a seek bar it calls access$4000 and does not repost.
                    Audio83621.access$4000();
                }
            }
        }
    }
