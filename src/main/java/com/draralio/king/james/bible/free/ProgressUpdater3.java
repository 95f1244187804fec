/*
 * Refreshes seek bar progress and the current-time label from the audio service, then posts itself
 * again after one second while the service is playing. Once playback stops the loop ends until
 * something posts it again.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdater3 implements Runnable {
    final Audio83636 activity;

    ProgressUpdater3(Audio83636 audio83636) {
        super();
        activity = audio83636;
    }

    public final void run() {
        // Without a service nothing is reposted, which also ends the loop.
        if (activity.audioService == null) {
            return;
        }
        if (activity.seekBar != null) {
            int i = activity.audioService.getCurrentPosition();
            if (i == -1) {
                activity.seekBar.setProgress(i);
                activity.setCurrentTime("0:00");
            } else {
                activity.seekBar.setProgress(i);
                activity.setCurrentTime(TimeFormat.format(i));
            }
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
        } else {
            Audio83636.access$4000();
        }
    }
}
