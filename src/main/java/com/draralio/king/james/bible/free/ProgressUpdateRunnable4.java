/*
 * Copies the service's current position into the seek bar and time label. While the service is
 * playing, it reposts audio.progressRunnable one second later, so the ticker stops on its own once
 * playback stops. With no service, nothing happens.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateRunnable4 implements Runnable
{
    final Audio83672 audio;

    ProgressUpdateRunnable4(Audio83672 audio)
    {
        this.audio = audio;
    }

    @Override
    public void run()
    {
        if (audio.service != null)
        {
            if (audio.seekBar != null)
            {
                int ms = audio.service.getCurrentPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (ms != -1)
                {
                    audio.seekBar.setProgress(ms);
                    String timeStr = TimeFormat.format(ms);
                    audio.setCurrentTime(timeStr);
                }
                else
                {
                    audio.seekBar.setProgress(ms);
                    audio.setCurrentTime("0:00");
                }
                if (audio.service.isPlaying())
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            }
            else
            {
                // Without a seek bar, this calls Audio83672.access$4000 and does not repost.
                Audio83672.access$4000();
            }
        }
    }
}
