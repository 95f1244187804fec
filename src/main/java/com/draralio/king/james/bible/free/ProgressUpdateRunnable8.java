/*
 * Refreshes the Audio83622 seek bar and time label from the service position. It posts
 * activity.seekBarUpdater again after one second only while the service reports playing, so
 * updates stop when playback stops.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateRunnable8 implements Runnable 
{

    ProgressUpdateRunnable8(Audio83622 audio)
    {
        activity = audio;
    }

    public final void run()
    {
        if(activity.audioService != null)
            if(activity.seekBar != null)
            {
                int i = activity.audioService.getCurrentPosition();
                // A position of -1 is still passed to setProgress, but the label shows "0:00"
                // instead of a formatted value.
                if(i != -1)
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(Audio83622.formatTime(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
            } else
            {
                // With no seek bar, only the cache status is refreshed and nothing is rescheduled.
                Audio83622.updateCacheStatus();
                return;
            }
    }

    final Audio83622 activity;
}
