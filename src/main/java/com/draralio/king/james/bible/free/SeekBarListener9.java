/*
 * Reacts only to user drags of the seek bar. When a playlist is playing it seeks playback to the
 * new position, and it updates the time label whenever a service exists. Touch start and stop do
 * nothing.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekBarListener9 implements SeekBar.OnSeekBarChangeListener {
        final Audio83639 audio;

        SeekBarListener9(Audio83639 audio) {
                this.audio = audio;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out programmatic setProgress calls, such as those made by the
                // progress updater. Without a service, even the label is left unchanged.
                if (fromUser && audio.audioService != null) {
                    if (audio.isPlayingPlaylist()) {
                        audio.audioService.seekTo(progress);
                    }
                    audio.setCurrentTime(Audio83639.formatTime(progress));
                }
        }
}
