/*
 * Turns user drags on Audio83621's seek bar into seeks and current-time label updates.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

    final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
        final Audio83621 activity;

        SeekBarProgressListener(final Audio83621 activity) {
            this.activity = activity;
        }

        @Override
        public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean b) {
            // Programmatic setProgress calls, such as the one-second updater's, arrive with
            // fromUser false and are ignored, so they never feed back into seekTo.
            if (b && activity.audioService != null) {
                if (activity.isPlaybackActive()) {
                    // When playback is not active the label still follows the drag, but no seek is
                    // made.
                    activity.audioService.seekTo(progress);
                }
                activity.setTimeCurrent(Audio83621.access$3000(progress));
            }
        }

        @Override
        public final void onStartTrackingTouch(final SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(final SeekBar seekBar) {
        }
    }
