package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

// ProgressSeekBarListener - updates the player when the user changes the position of the SeekBar tracker
final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   
    // Our instance data
    final Audio83624 host;
    
    // Constructor
    ProgressSeekBarListener(Audio83624 host) {
        this.host = host;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar,
            int progress, boolean fromUser) {
        // Only user drags act; progress set by the updater itself is ignored.
        if (fromUser && (host.audioService != null)) {
            // Seeking happens only when this playlist is playing, but the time label updates
            // either way.
            if (host.isAudioServiceBound()) {
                // Set the player to the indicated position
                host.audioService.seekTo(progress);
            }
            // Show the progress on the main display
            host.setCurrentTime(Audio83624.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
    
}
