/*
 * UI tick that copies the service's current position to the seek bar and the time label, then
 * reposts itself after 1000 ms while playback continues. Rescheduling stops once the service stops
 * playing, when the service is null, or when the seek bar is missing.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateRunnable13 implements Runnable
{
    final Audio83640 activity;

    ProgressUpdateRunnable13(Audio83640 activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        if (this.activity.audioService == null)
            return;

        if (this.activity.seekBar == null)
        {
            Audio83640.ensureSeekBarPositionOK();
            return;
        }

        int progress = this.activity.audioService.getCurrentPosition();

        // A position of -1 still goes to the seek bar, but the label shows "0:00" instead of a
        // formatted time.
        if (progress != -1)
        {
            this.activity.seekBar.setProgress(progress);
            this.activity.setCurrentTime(TimeFormat.format(progress));
        }
        else
        {
            this.activity.seekBar.setProgress(progress);
            this.activity.setCurrentTime("0:00");
        }

        if (this.activity.audioService.isPlaying())
        {
            // It reposts activity.progressRunnable, not this, so the loop continues only if that
            // field holds this runnable.
            this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
        }
    }
}
