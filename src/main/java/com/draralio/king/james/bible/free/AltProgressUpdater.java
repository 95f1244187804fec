/*
 * Copies the playback service's position into the seek bar and time text. While the service is
 * playing, it re-posts the activity's progressUpdater after 1000 ms, so the loop ends by itself
 * once playback stops and has to be posted again to restart.
 */
package com.draralio.king.james.bible.free;

final class AltProgressUpdater implements Runnable {
    final Audio83630 activity;
    
    AltProgressUpdater(Audio83630 audio) {
        activity = audio;
    }
    
    @Override
    public final void run() {
        if (activity.audioService != null) {
            // Without a seek bar the controls are refreshed instead, and nothing is re-posted.
            if (activity.seekBar != null) {
                int pos = activity.audioService.getCurrentPosition();
                
                // -1 means there is no position, so the text shows 0:00 while the bar still
                // receives -1.
                if (pos != -1) {                
                    activity.seekBar.setProgress(pos);
                    activity.setTimeText(Audio83630.formatTime(pos));
                }
                else {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeText("0:00");
                }
                
                if (activity.audioService.isPlaying()) activity.seekBar.postDelayed(activity.progressUpdater, 1000);
            }
            else activity.refreshControls();
        }
    }
}
