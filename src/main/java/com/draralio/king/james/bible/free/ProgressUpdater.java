/*
 * Updates the seek bar and the current-time text from the player position, then reposts
 * progressRunnable after one second while playback continues. If the service is missing, it does
 * nothing. If the seek bar is missing, it calls access$4000 instead.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdater
    implements Runnable
{
    final Audio83669 audio;

    @Override
    public final void run()
    {
        if(audio.audioService != null)
            if(audio.seekBar != null)
            {
                int position = audio.audioService.getCurrentPosition();
                // A position of -1 is still passed to setProgress, but the time text is set to the
                // fixed string 0:00 instead of being formatted.
                if(position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText(Audio83669.formatTime(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText("0:00");
                }
                // Reposting happens only while playing, so the loop stops once playback stops and
                // must be posted again to resume.
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            } else
            {
                Audio83669.access$4000();
            }
    }

    ProgressUpdater(Audio83669 audio)
    {
        this.audio = audio;
    }
}
