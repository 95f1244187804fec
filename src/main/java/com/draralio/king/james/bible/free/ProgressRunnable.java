/*
 * Copies the service's playback position to the seek bar and the time text. While playing, it
 * reposts progressUpdater one second later, so updates stop once playback stops. With no seek bar
 * it calls access$4000 instead; with no service it does nothing.
 */
package com.draralio.king.james.bible.free;

final class ProgressRunnable
        implements Runnable
{
    ProgressRunnable(Audio83654 audio83654)
    {
        audio = audio83654;
    }

    public final void run()
    {
        if(audio.audioService != null)
            if(audio.seekBar != null)
            {
                int i = audio.audioService.getCurrentPosition();
                // A position of -1 still goes to the seek bar, but the time text shows "0:00"
                // instead of a formatted value.
                if(i != -1)
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText(TimeFormat.format(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText("0:00");
                }
                // keep refreshing once a second while playback runs
                if(audio.audioService.isPlaying())
                {
                    // Reposts audio.progressUpdater, not necessarily this instance.
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                    return;
                }
            } else
            {
                Audio83654.access$4000();
            }
    }

    final Audio83654 audio;
}
