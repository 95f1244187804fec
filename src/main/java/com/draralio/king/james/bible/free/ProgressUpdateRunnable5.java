/*
 * Updates the seek bar and position text from the service's current position, and while playback
 * runs it posts progressUpdater again after one second.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateRunnable5
    implements Runnable
{

    final Audio83673 audio;

    ProgressUpdateRunnable5(Audio83673 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        // With no service, nothing is updated and nothing is rescheduled.
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int i = audio.audioService.getCurrentPosition();
                // A position of -1 is still passed to the seek bar, but the text shows 0:00
                // instead of a formatted time.
                if (i != -1)
                {
                    audio.seekBar.setProgress(i);
                    String s = Audio83673.access$3000(i);
                    audio.setPositionText(s);
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setPositionText("0:00");
                }
                // Keep ticking once a second while playback runs.
                if (audio.audioService.isPlaying())
                {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else
            {
                // Without a seek bar, an activity step runs instead of any update.
                Audio83673.access$4000();
            }
        }
    }
}
