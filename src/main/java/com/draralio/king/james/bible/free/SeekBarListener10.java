package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

/**
 * Seeks the service only for user drags while playing from the playlist; drags still update the
 * time label.
 */
final class SeekBarListener10 implements SeekBar.OnSeekBarChangeListener {
	final Audio83642 audio;
	
	SeekBarListener10(Audio83642 audio) {
		this.audio = audio;
	}
	@Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Notification that the progress level has changed. 
        // Clients can use the fromUser parameter to distinguish user-initiated changes from those that occurred programmatically.
        if (fromUser) {
            if (audio.mAudioService != null) { // safety check
                if (audio.isPlayingFromPlaylist()) {
                    // Progress is used as the seek position, the same units the updater writes
                    // from getCurrentPosition.
                    audio.mAudioService.seekTo(progress);
                }
                
                // update display
    			audio.setCurrentTime(Audio83642.formatTime(progress));
            }
        }
    }
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    	// Notification that the user has started a touch gesture.
    	 
    }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    	// Notification that the user has finished a touch gesture.
    }
};
