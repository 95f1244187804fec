/*
 * Refreshes an Audio83624 host's progress display once per run. The service's position goes to the
 * seek bar and time text, with 0:00 shown when the position is -1. Without a seek bar it calls
 * updatePositionViews, and without a service it does nothing.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateRunnableB implements Runnable {

    final Audio83624 host;

    ProgressUpdateRunnableB(Audio83624 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        if (host.audioService != null) {
            int duration;
            if (host.seekBar != null) {
                duration = host.audioService.getCurrentPosition();
                if (duration != -1) {
                    host.seekBar.setProgress(duration);
                    host.setCurrentTime(Audio83624.formatTime(duration));
                } else {
                    host.seekBar.setProgress(duration);
                    host.setCurrentTime("0:00");
                }
                // The next update is chained a second later only while the service is playing.
                if (host.audioService.isPlaying()) {
                    host.seekBar.postDelayed(host.progressUpdater, 1000L);
                }
            } else {
                Audio83624.updatePositionViews();
            }
        }
    }
    
}
