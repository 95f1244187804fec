/*
 * Refreshes the seek bar and elapsed-time text from the playback position. While playback
 * continues it posts audio.seekUpdater again after one second, so the loop stops once playback
 * stops.
 */
package com.draralio.king.james.bible.free;

final class Audio83665ProgressUpdater implements Runnable
{
    final Audio83665 audio;
    
    Audio83665ProgressUpdater(final Audio83665 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                final int position = this.audio.audioService.getCurrentPosition();
                // A position of -1 shows 0:00 instead of a formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTimeText(Audio83665.formatTime(position));
                }
                else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTimeText("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
                }
            }
            else {
                // Without a seek bar it calls requestSeekBarUpdate instead of touching views. With
                // no playback service nothing happens.
                Audio83665.requestSeekBarUpdate();
            }
        }
    }
}
