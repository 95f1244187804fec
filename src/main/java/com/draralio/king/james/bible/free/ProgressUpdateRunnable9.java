/*
 * Each run copies the playback service's current position into the host's seek bar and time text.
 * With no seek bar it calls updateElapsedText instead, and with no service it does nothing.
 */
package com.draralio.king.james.bible.free;

// ProgressUpdateRunnable - Update seek bar progress
final class ProgressUpdateRunnable9 implements Runnable {

    // The activity
    final Audio83623 host;

    // Constructor
    ProgressUpdateRunnable9(Audio83623 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        
        if (host.audioService != null) {
            int duration;
            
            if (host.seekBar != null) {
                duration = host.audioService.getCurrentPosition();
                
                if (duration != -1) {
                    // We have a valid position
                    host.seekBar.setProgress(duration);
                    host.setCurrentTime(Audio83623.formatTime(duration));
                } else {
                    // No position available
                    host.seekBar.setProgress(duration);
                    host.setCurrentTime("0:00");
                }

                // Rerun this task shortly
                if (host.audioService.isPlaying()) {
                    // View.postDelayed queues host.progressUpdater on the UI thread one second
                    // later. Updates therefore repeat only while the service reports playing and
                    // stop by themselves otherwise.
                    host.seekBar.postDelayed(host.progressUpdater, 1000L);
                }
            } else {
                Audio83623.updateElapsedText();
            }
        }
    }
    
}
